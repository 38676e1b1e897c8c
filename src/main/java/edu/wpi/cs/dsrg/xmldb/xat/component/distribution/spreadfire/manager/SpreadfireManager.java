/*
 * Coordinates memory-driven replication of stateful stream operators across machines. After an
 * operator runs, doSpreadfirePostExecution reads the local memory saturation and then does one of
 * three things: it sends an emergency shutdown, asks for help with the largest token-held state
 * through chooseOpForAssistance and requestReplicationAssistance, or reports an operator whose
 * states are all empty. On the side that holds the DistributionTable, passToken picks a machine to
 * hold a state's storage token and activates the operator there when needed. deactivateOperator
 * and activateOperator update the table and tell the affected machines to reroute. Every message
 * is a serialized object written on a fresh socket; the two thresholds and the
 * MAX_TOTAL_STATE_SIZE system property are static state shared by all callers in the JVM.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.manager;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire.ReplicatedStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WOperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.DistributionConfiguration;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.Activate;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.Connection;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.DeActivate;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.ReceiveData;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.SendData;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.StatisticsTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.AddMachineToInput;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.AddMachineToOutput;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.DeactivateEmptyStateOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.PassStorageToken;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.RemoveMachineFromInput;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.RemoveMachineFromOutput;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.ReplicatedOperatorAssistance;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.ReplicationStyleProtocol;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.SpreadfireEmergencyShutdown;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedExecutionController;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATScheduler;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.LightWeightStatistic;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Iterator;

public class SpreadfireManager
{
	/**
	 * Saturation fraction at or above which a still-rising reading triggers a request for
	 * assistance; 0.0 means not yet configured, which makes doSpreadfirePostExecution call
	 * setThresholds.
	 */
	public static double HIGH_THRESHOLD = 0.0;
	/**
	 * Saturation fraction under which an active machine can take a storage token in passToken's
	 * first pass; 0.0 here also means not yet configured.
	 */
	public static double LOW_THRESHOLD = 0.0;

	/**
	 * Each property is used only when it is present and parses to a value above zero; otherwise
	 * the default applies, 0.7 for high and 0.3 for low. A present but non-numeric value makes
	 * Double.parseDouble throw NumberFormatException out of this method.
	 */
	public static void setThresholds(DistributionConfiguration config)
	{
		if (config.getProperty("SPREADFIRE_HIGH_THRESHOLD") != null && !(Double.parseDouble(config.getProperty("SPREADFIRE_HIGH_THRESHOLD")) <= 0.0))
			HIGH_THRESHOLD = Double.parseDouble(config.getProperty("SPREADFIRE_HIGH_THRESHOLD"));
		else
			HIGH_THRESHOLD = 0.7;

		if (config.getProperty("SPREADFIRE_LOW_THRESHOLD") != null && !(Double.parseDouble(config.getProperty("SPREADFIRE_LOW_THRESHOLD")) <= 0.0))
			LOW_THRESHOLD = Double.parseDouble(config.getProperty("SPREADFIRE_LOW_THRESHOLD"));
		else
			LOW_THRESHOLD = 0.3;
	}

	/**
	 * Estimates how much heap the operator states may use: the heap left after the system
	 * overhead, split in proportion to state cells versus queued cells. Of the three debug
	 * switches only cell counting is on, so statetotal and queuetotal come from the loop below.
	 * The result, divided by 1024, is stored in the MAX_TOTAL_STATE_SIZE system property and also
	 * returned.
	 */
	public static long setMaxStateSize()
	{
		//DEBUG VARIABLES
		boolean DEBUG_SIMPLE_CALC = false;
		boolean DEBUG_COUNT_TUPLES = false;
		boolean DEBUG_COUNT_CELLS = true;

		double statetotal = 0.0;
		double queuetotal = 0.0;
		if (DEBUG_COUNT_TUPLES)
		{
			StatisticsGatherer stats = StatisticsGatherer.getStatisticsGather();
			queuetotal = Double.parseDouble(stats.getValue("TOTAL_TUPLES_IN_QUEUES", stats.getQueryObject("TOTAL_TUPLES_IN_QUEUES", -1)));
			statetotal = Double.parseDouble(stats.getValue("TOTAL_TUPLES_IN_STATES", stats.getQueryObject("TOTAL_TUPLES_IN_STATES", -1)));
		}
		if (DEBUG_COUNT_CELLS)
		{
			Iterator it = StatisticsGatherer.getStatisticsGather().getAllKnownOperators();
			while (it.hasNext())
			{
				XATStreamOperator op = (XATStreamOperator) it.next();
				if (op instanceof ReplicatedStreamOperator)
				{
					// A state's cells are its tuple count times the length of its earliest tuple;
					// a state with no earliest tuple counts as zero, and a queue counts its size
					// times its schema length unless it has no schema.
					for (int i = 0; i < ((ReplicatedStreamOperator) op).getState().length; i++)
					{
						WOperatorState s = (WOperatorState) ((ReplicatedStreamOperator) op).getNthState(i);
						XATTuple t = s.getEarlistTuple();
						if (t != null)
							statetotal += ((double) (s.getStateSize() * t.getLength()));
					}
					for (int i = 0; i < ((ReplicatedStreamOperator) op).getInputQueueCount(); i++)
					{
						XATQueue q = op.getInputQueue(i);
						if (q.getSchema() != null)
							queuetotal += ((double) (q.getQueueSize() * q.getSchema().getLength()));
					}
				}
			}
		}

		DistributedExecutionController exec = DistributedExecutionController.getDistributedExecutionController();
		double maxstatememory;
		if (DEBUG_SIMPLE_CALC)
			maxstatememory = (Runtime.getRuntime().maxMemory() - exec.getSystemOverhead()) / 2;
		else
			maxstatememory = ((Runtime.getRuntime().maxMemory() - exec.getSystemOverhead()) * statetotal) / (statetotal + queuetotal);
		System.setProperty("MAX_TOTAL_STATE_SIZE", (maxstatememory / 1024.0) + "");
		// The cast binds before the division, so 450000 is returned as 450000 / 1024 = 439 while
		// the property holds 439.453125; a NaN estimate casts to 0.
		return (long) maxstatememory / 1024;
	}

	/**
	 * Picks the machine that should hold the storage token for state statenum of operator opID,
	 * then sends that choice to the machine of the child operator. Machines are tried in three
	 * passes, each only if the earlier ones found none: an active machine below LOW_THRESHOLD,
	 * then the least saturated machine not yet running the operator (activated first), then the
	 * least saturated active machine.
	 */
	public static void passToken(DistributionTable ddt, StatisticsTable table, Machine[] machines, int opID, int statenum)
	{
		double currentlow = 0L;
		Machine lowestmachine = null;

		String opIDStr = Integer.toString(opID);

		Machine[] activeMachines = ddt.getMachineArray(ddt.getNode(opIDStr));
		Machine[] inactiveMachines;

		for (int i = 0; i < activeMachines.length; i++)
		{
			LightWeightStatistic mls = table.get(activeMachines[i]);
			double currentpct = Double.parseDouble(mls.get("MEMORY_SATURATION"));
			// The first pass keeps the fullest active machine still under LOW_THRESHOLD. Example
			// with LOW_THRESHOLD 0.3 and saturations 0.1, 0.25 and 0.4: 0.25 wins. A reading of
			// exactly 0 never beats the starting value.
			if (currentpct > currentlow)
			{
				if (currentpct < LOW_THRESHOLD)
				{
					currentlow = currentpct;
					lowestmachine = activeMachines[i];
				}
			}
		}

		if (lowestmachine == null)
		{
			// Sizing assumes each active machine appears exactly once in machines; the nested loop
			// collects the others by equals.
			inactiveMachines = new Machine[machines.length - activeMachines.length];
			int k = 0;
			for (int i = 0; i < machines.length; i++)
			{
				boolean foundMachine = false;
				for (int j = 0; j < activeMachines.length; j++)
					if (machines[i].equals(activeMachines[j]))
						foundMachine = true;
				if (!foundMachine)
					inactiveMachines[k++] = machines[i];
			}
			// Only a machine below saturation 1.0 can be picked here. A NaN reading counts as 0,
			// and a machine whose statistic is missing is logged and skipped through the caught
			// NullPointerException.
			currentlow = 1.0;
			System.out.println("Saturation for nonparticipating machines:");
			for (int n = 0; n < inactiveMachines.length; n++)
			{
				LightWeightStatistic mls = table.get(inactiveMachines[n]);
				try
				{
					double currentpct = Double.parseDouble(mls.get("MEMORY_SATURATION"));
					if (Double.isNaN(currentpct))
						currentpct = 0.0;
					System.out.println(inactiveMachines[n].getMachineName() + ": " + currentpct);
					if (currentpct < currentlow)
					{
						currentlow = currentpct;
						lowestmachine = inactiveMachines[n];
					}
				} catch (NullPointerException npe)
				{
					System.err.println("Getting MEMORY_SATURATION failed for machine " + inactiveMachines[n].getMachineName());
				}
			}
			// The chosen idle machine is added to the operator's machines, and its activation
			// messages go out before the token message below.
			if (lowestmachine != null)
				activateOperator(ddt, machines, ddt.getNode(Integer.toString(opID)), lowestmachine);
		}

		if (lowestmachine == null)
		{
			// Last resort: the least saturated active machine, again only if it is below 1.0.
			currentlow = 1.0;
			for (int i = 0; i < activeMachines.length; i++)
			{
				LightWeightStatistic mls = table.get(activeMachines[i]);
				double currentpct = Double.parseDouble(mls.get("MEMORY_SATURATION"));
				if (currentpct < currentlow)
				{
					currentlow = currentpct;
					lowestmachine = activeMachines[i];
				}
			}
		}

		if (lowestmachine == null)
		{
			System.err.println("No machine available to receive the storage token for operator " + opIDStr);
			return;
		}

		// The child at index statenum is taken as the one feeding that state, so the token message
		// goes to the single machine ddt.getMachine gives for that child.
		XATNode childNode = ddt.getNode(opIDStr).getOpChild(statenum);
		XATStreamOperator childOperator = (childNode).getStreamOperator();
		int childID = childOperator.getObjectID();
		Machine childMachine = ddt.getMachine(childNode);
		ReplicationStyleProtocol p = new PassStorageToken(childID, statenum, lowestmachine.getMachineName());
		try
		{
			// Connection failures are only printed; table changes made by an activation above are
			// not undone.
			sendToConnectionListener(childMachine, new Packet("SPREADFIRE", p));
		} catch (UnknownHostException uhe)
		{
			uhe.printStackTrace();
		} catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}

	/**
	 * Writes one object to the machine's connection listener on a connection of its own, and
	 * closes that connection.
	 */
	private static void sendToConnectionListener(Machine m, Object o) throws IOException
	{
		// The finally block closes the socket even when writing fails; the IOException still
		// reaches the caller.
		Socket s = new Socket(m.getIPAddress(), m.getConnectionListenerPort());
		try
		{
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject(o);
			out.flush();
		} finally
		{
			s.close();
		}
	}

	/**
	 * Removes the machine named in the message from the operator's machines. Each machine housing
	 * a child or parent is told to drop it, and between those two rounds the removed machine
	 * itself is told to deactivate.
	 */
	public static void deactivateOperator(DistributionTable ddt, Machine[] machines, DeactivateEmptyStateOperator mesg)
	{
		//The four-step deactivation protocol:
		//Step one:  Machine asks SStat to deactivate operator
		//Step two:  SStat removes machine from ddt, and notifies all other machines
		//Step three:  SStat asks machine to deactivate
		//Step four:  Parent and child operator reroute

		//STEP TWO:  SStat removes machine from ddt, and notifies all other machines
		Machine[] supported = ddt.getMachineArray(ddt.getNode(Integer.toString(mesg.getOperatorID())));
		// The new array is one shorter, so the named machine must appear exactly once among the
		// supporting machines; if it is absent the copy overruns and throws
		// ArrayIndexOutOfBoundsException.
		Machine[] newsupported = new Machine[supported.length - 1];
		int curr = 0;
		Machine currentMachine = null;
		for (int i = 0; i < supported.length; i++)
			if (supported[i].getMachineName().equals(mesg.getMachineName()))
				currentMachine = supported[i];
			else
				newsupported[curr++] = supported[i];
		ddt.add(ddt.getNode(Integer.toString(mesg.getOperatorID())),newsupported);
		
		// Children that are not XATNode are skipped; each machine housing a child operator gets a
		// RemoveMachineFromOutput naming the removed machine.
		Object[] children = ddt.getNode(Integer.toString(mesg.getOperatorID())).getChildren();
		
		for (int i=0;i<children.length;i++)
		{
			if (children[i] instanceof XATNode)
			{
				ReplicationStyleProtocol c = new RemoveMachineFromOutput(Integer.toString(((XATNode)children[i]).getStreamOperator().getObjectID()),currentMachine);
				Packet p = new Packet("remove input",c);
				Machine[] childhoused = ddt.getMachines((XATNode)children[i]);
				for (int j=0;j<childhoused.length;j++)
				{
					try
					{
						sendToConnectionListener(childhoused[j], p);
					} 
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}
			}
		}
		
		//STEP THREE:  SStat asks machine to deactivate
		try
		{
			// By this point currentMachine is set, since a name with no match already failed the
			// copy above.
			Connection c = new DeActivate(Integer.toString(ddt.getNode(Integer.toString(mesg.getOperatorID())).getStreamOperator().getObjectID()));
			Packet p = new Packet("reconnection",c);
			Socket thirdStep = new Socket(currentMachine.getIPAddress(),currentMachine.getConnectionListenerPort());
			ObjectOutputStream deacOut = new ObjectOutputStream(thirdStep.getOutputStream());
			deacOut.writeObject(p);
			deacOut.close();
			thirdStep.close();						
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		
		//STEP FOUR:  Parent and child operator reroute
		//INITIATE PARENT SIDE		
		Iterator parents = ddt.getNode(Integer.toString(mesg.getOperatorID())).getParents();		
		// The parent side mirrors the child side: every machine of each XATNode parent gets a
		// RemoveMachineFromInput naming the removed machine. A failed send to one machine is
		// printed and the loop moves on to the next.
		while (parents.hasNext())
		{
			Object parent = parents.next();
			if (parent instanceof XATNode)
			{
				XATStreamOperator parentOp = ((XATNode)parent).getStreamOperator();				
				ReplicationStyleProtocol c = new RemoveMachineFromInput(Integer.toString(parentOp.getObjectID()),currentMachine);
				Packet p = new Packet("remove output",c);
				Machine[] parenthoused = ddt.getMachines((XATNode)parent);
				for (int j=0;j<parenthoused.length;j++)
				{
					try
					{
						sendToConnectionListener(parenthoused[j], p);
					} 
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}			
			}
		}
	}

	/**
	 * Adds newM to the machines housing opNode and tells newM to activate the operator. Parents
	 * and children on other machines then learn of newM, and newM is told where to send output and
	 * where to read input.
	 */
	public static void activateOperator(DistributionTable ddt, Machine[] machines, XATNode opNode, Machine newM)
	{
		// copy list of machines housing operator
		// create new list with new machine
		// add to ddt

		Machine[] supported = ddt.getMachineArray(opNode);
		// newM is appended after the current machines; the list is not checked for newM already
		// being present.
		Machine[] newsupported = new Machine[supported.length + 1];
		int curr = 0;
		for (int i = 0; i < supported.length; i++)
			newsupported[i] = supported[i];
		newsupported[newsupported.length - 1] = newM;
		ddt.add(opNode, newsupported);

		/*
		 * Activation Protocol
		 *	
		 * Step Two:  DDT_Distributed is updated
		 * Step Three:  New machine is told to activate the operator
		 * Step Four:  Parents and children are rerouted to the newly activated operator
		 */

		// STEP THREE:  New machine is told to activate the operator
		try
		{
			// The activation packet travels on its own connection, ahead of the rerouting messages
			// below.
			Connection c = new Activate(Integer.toString(opNode.getStreamOperator().getObjectID()));
			Packet p = new Packet("reconnection", c);
			Socket thirdStep = new Socket(newM.getIPAddress(), newM.getConnectionListenerPort());
			ObjectOutputStream acOut = new ObjectOutputStream(thirdStep.getOutputStream());
			acOut.writeObject(p);
			acOut.close();
			thirdStep.close();
		} catch (IOException ioe)
		{
			ioe.printStackTrace();
		}

		// STEP FOUR:  Parents update their input, new operator is told to send to each parent
		// INITIATE PARENT SIDE
		Iterator parents = opNode.getParents();
		while (parents.hasNext())
		{
			Object parent = parents.next();
			Machine[] parenthoused = ddt.getMachines((XATNode) parent);
			if (parent instanceof XATNode)
				if (!ddt.getMachine((XATNode) parent).equals(newM))
				{
					XATStreamOperator parentOp = ((XATNode) parent).getStreamOperator();
					ReplicationStyleProtocol c = new AddMachineToInput(Integer.toString(parentOp.getObjectID()), newM);
					Packet p = new Packet("add input", c);
					for (int j = 0; j < parenthoused.length; j++)
					{
						try
						{
							sendToConnectionListener(parenthoused[j], p);
						} catch (IOException ioe)
						{
							ioe.printStackTrace();
						}
					}

				}

			try
			{
				// Every parent, including one on newM, gets a single connection to newM carrying
				// one SendData per machine housing that parent, each with 0 as its second
				// argument. Example: a parent housed on two machines yields two SendData packets
				// on one stream.
				Socket stepfourparttwo = new Socket(newM.getIPAddress(), newM.getConnectionListenerPort());
				ObjectOutputStream fourtwoout = new ObjectOutputStream(stepfourparttwo.getOutputStream());
				for (int i = 0; i < parenthoused.length; i++)
				{
					Packet p = new Packet("send to parent", new SendData(opNode.getStreamOperator().getProperty("OBJECT_ID"), 0, parenthoused[i]));
					fourtwoout.writeObject(p);
				}
				fourtwoout.close();
			} catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}

		// INITIATE CHILD SIDE
		Object[] children = opNode.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			Machine[] childhoused = ddt.getMachines((XATNode) children[i]);
			if (children[i] instanceof XATNode)
				if (!ddt.getMachine((XATNode) children[i]).equals(newM))
				{
					ReplicationStyleProtocol c = new AddMachineToOutput(Integer.toString(((XATNode) children[i]).getStreamOperator().getObjectID()), newM);
					Packet p = new Packet("add input", c);
					for (int j = 0; j < childhoused.length; j++)
					{
						try
						{
							sendToConnectionListener(childhoused[j], p);
						} catch (IOException ioe)
						{
							ioe.printStackTrace();
						}
					}
				}

			try
			{
				Socket stepfourparttwo = new Socket(newM.getIPAddress(), newM.getConnectionListenerPort());
				ObjectOutputStream fourtwoout = new ObjectOutputStream(stepfourparttwo.getOutputStream());
				// ReceiveData carries the child's object ID, this operator's object ID and the
				// child's position i; each child gets its own connection to newM.
				Packet p = new Packet("receive from child", new ReceiveData(((XATNode) children[i]).getStreamOperator().getProperty("OBJECT_ID"), opNode
						.getStreamOperator().getProperty("OBJECT_ID"), i));
				fourtwoout.writeObject(p);
				fourtwoout.close();
			} catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Returns the current memory saturation, or 1.0 after an emergency shutdown, for use as the
	 * next lastMemoryUsage.
	 */
	public static double doSpreadfirePostExecution(DistributedExecutionController exec, XATScheduler currentScheduler, XATStreamOperator operator,
			long systemOverhead, double lastMemoryUsage)
	{
		// A collection is requested before saturation is read, so the reading counts less
		// unreclaimed garbage.
		System.gc();

		// Setup is lazy: thresholds load on the first call that finds them unset. The state budget
		// is computed only while the MAX_TOTAL_STATE_SIZE property is missing, so once per JVM
		// unless that property is cleared.
		if (HIGH_THRESHOLD <= 0.0 || LOW_THRESHOLD <= 0.0)
			setThresholds(exec.getConfig());
		if (System.getProperty("MAX_TOTAL_STATE_SIZE") == null)
			setMaxStateSize();

		double currentMemoryUsage = Double.parseDouble(StatisticsGatherer.getStatisticsGather().getValue("MEMORY_SATURATION", currentScheduler.getTree()));

		// if >=0.99 then emergency shutdown
		if (currentMemoryUsage >= 0.99)
		{
			try
			{
				Socket newSStat = new Socket(exec.sStat.getInetAddress(), exec.sStat.getPort());
				ObjectOutputStream oos = new ObjectOutputStream(newSStat.getOutputStream());
				oos.writeObject(new SpreadfireEmergencyShutdown());
				oos.flush();
				oos.close();
			} catch (IOException e)
			{
			}

			return 1.0;
		}

		// above the high threshold and still rising: request assistance for the largest state

		if (currentMemoryUsage >= HIGH_THRESHOLD && currentMemoryUsage >= lastMemoryUsage + 0.01)
			SpreadfireManager.chooseOpForAssistance(exec, currentScheduler);
		lastMemoryUsage = currentMemoryUsage;

		OperatorState[] opStates = operator.getState();
		boolean allstatesempty = true;
		// An operator with no states at all also counts as all empty and is reported for
		// deactivation.
		for (int i = 0; i < opStates.length; i++)
			if (opStates[i].getStateSize() > 0)
				allstatesempty = false;
		// if all states are empty, the operator can be deactivated
		if (allstatesempty)
			try
			{
				// Like requestReplicationAssistance, this opens a new connection to the address
				// and port of the controller's socket.
				Socket tempsocket = new Socket(exec.getSocket().getInetAddress(), exec.getSocket().getPort());
				ObjectOutputStream conduit = new ObjectOutputStream(tempsocket.getOutputStream());
				// The message carries the operator's object ID and this machine's NAME system
				// property; a failed send is ignored.
				conduit.writeObject(new DeactivateEmptyStateOperator(operator.getObjectID(), System.getProperty("NAME")));
				conduit.flush();
				conduit.close();
			} catch (IOException e)
			{
			}
		// lastMemoryUsage now holds the current reading, so the saturation printed and returned is
		// the one just measured.
		System.out.println("Current saturation is " + new DecimalFormat("#.#####").format(lastMemoryUsage) + " with memory usage at "
				+ new DecimalFormat("#.#####").format(Double.parseDouble(StatisticsGatherer.getStatisticsGather().getValue("USED_MEMORY_PERCENTAGE",
						StatisticsGatherer.getStatisticsGather().getQueryObject("USED_MEMORY_PERCENTAGE", -1)))));
		return lastMemoryUsage;
	}

	/**
	 * Asks for replication help on one state by opening a new connection to the address and port
	 * of the controller's socket. It carries a ReplicatedOperatorAssistance holding the operator,
	 * this client's name and the state number. An IOException is discarded, so the caller cannot
	 * tell whether the request went out.
	 */
	public static void requestReplicationAssistance(DistributedExecutionController dec, ReplicatedStreamOperator op, int statenum)
	{
		//Create connection to SStat
		//Send info about what's needed

		ObjectOutputStream conduit;
		try
		{
			Socket tempsocket = new Socket(dec.getSocket().getInetAddress(), dec.getSocket().getPort());
			conduit = new ObjectOutputStream(tempsocket.getOutputStream());
			conduit.writeObject(new ReplicatedOperatorAssistance(op, dec.getClientName(), statenum));
			conduit.flush();
			conduit.close();
		} catch (IOException e)
		{
		}

	}

	/**
	 * Scans all scheduler nodes and requests assistance for the state with the most fields, among
	 * active, stateful, replicated operators and only for states whose storage token the operator
	 * holds. Fields are state size times schema length. The largest strictly wins, so ties keep
	 * the earlier state, and all-empty states request nothing.
	 */
	public static void chooseOpForAssistance(DistributedExecutionController dec, XATScheduler currentScheduler)
	{
		XATNode[] allops = currentScheduler.getAllXATNodes();
		int nodes = allops.length;
		XATStreamOperator currentop;
		XATStreamOperator largeststateop = null;
		long largeststatesize = 0L;
		int statewithlargest = -1;
		for (int i = 0; i < nodes; i++)
		{
			currentop = allops[i].getStreamOperator();
			if (currentop.isActive() && currentop.hasState() && currentop instanceof ReplicatedStreamOperator)
			{
				long fieldcount = 0L;
				OperatorState[] currentstates = currentop.getState();
				// When states and input queues match one to one, state j is weighted by queue j's
				// schema length. Example: length 4 with 100 tuples gives 400 and length 2 with 300
				// tuples gives 600, so state 1 wins.
				if (currentstates.length == currentop.getInputQueueCount())
				{
					for (int j = 0; j < currentstates.length; j++)
					{
						try
						{
							// only states whose storage token this operator holds
							if (((ReplicatedStreamOperator) currentop).hasTokenForState(j))
							{
								int schemalength = currentop.getInputQueue(j).getSchema().getLength();
								fieldcount = schemalength * currentstates[j].getStateSize();
								if (fieldcount > largeststatesize)
								{
									largeststatesize = fieldcount;
									largeststateop = currentop;
									statewithlargest = j;
								}
							}
						} catch (ArrayIndexOutOfBoundsException oobe)
						{
							// An index error ends this operator's scan but keeps the best state
							// found so far.
							break;
						}
					}
				} else
				{
					// average size of schema amongst queues multiplied by each state size
					double averageschemasize = 0.0;
					int queuecount = currentop.getInputQueueCount();
					for (int j = 0; j < queuecount; j++)
						averageschemasize += currentop.getInputQueue(j).getSchema().getLength();
					averageschemasize /= queuecount;

					for (int j = 0; j < currentstates.length; j++)
					{
						if (((ReplicatedStreamOperator) currentop).hasTokenForState(j))
						{
							fieldcount = (long) (averageschemasize * currentstates[j].getStateSize());
							if (fieldcount > largeststatesize)
							{
								largeststatesize = fieldcount;
								largeststateop = currentop;
								statewithlargest = j;
							}
						}
					}

				}
			}
		}

		// request assistance for the largest sized state
		if (largeststateop != null)
			SpreadfireManager.requestReplicationAssistance(dec, (ReplicatedStreamOperator) largeststateop, statewithlargest);
	}

	/**
	 * Chooses the largest token-held state of one operator by raw tuple count, with no schema
	 * weighting, and requests assistance for it. Starting at -1 lets an empty state be chosen,
	 * unlike in chooseOpForAssistance. Ties keep the earliest state, and if no token is held
	 * nothing is sent.
	 */
	public static void chooseStateForAssistance(DistributedExecutionController dec, XATScheduler currentScheduler, XATStreamOperator op)
	{
		XATStreamOperator largeststateop = null;
		long largeststatesize = -1L;
		int statewithlargest = -1;
		OperatorState[] currentstates = op.getState();
		if (op.isActive() && op.hasState() && op instanceof ReplicatedStreamOperator)
		{
			for (int j = 0; j < currentstates.length; j++)
				try
				{
					if (((ReplicatedStreamOperator) op).hasTokenForState(j))
						if (currentstates[j].getStateSize() > largeststatesize)
						{
							largeststatesize = currentstates[j].getStateSize();
							statewithlargest = j;
						}
				} catch (ArrayIndexOutOfBoundsException oobe)
				{
					break;
				}
			if (statewithlargest >= 0)
				requestReplicationAssistance(dec, (ReplicatedStreamOperator) op, statewithlargest);
		} else
			System.err.println("Error in chooseStateForAssistance:  nonReplicated operator used");
	}
}
