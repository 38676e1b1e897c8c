package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import edu.wpi.cs.dsrg.eddy.operator.EddyOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.StreamSplitOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.SymmMwayHashJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OnlineClassifierOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.STQM_Analyzer;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.Deactivated;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.LocalMigrationFinishes;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.LocalMigrationStarts;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.OldPartitionsExpired;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.PartitionsToMove;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.ReceivePartitionsInTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.Received;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.DistributionConfiguration;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.ConnectionListener;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.ConnectionTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.UpdatePartitionStatistics;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationcontroller.MigrationKeeper;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationcontroller.SubPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.PacketPool;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.TupleDistributor;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.TupleFeeder;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.TupleReceiver;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.TupleSender;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.partitionadaptation.Adapter;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUIDistributionManager;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUIQueryEngine;
import edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.heuristics.Optimizer;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATExecutionAdapter;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATScheduler;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATSchedulerDecision;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATSchedulerException;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.LightWeightStatistic;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsPrinter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The execution controller of a query processor in the distributed system.
 *
 * It receives its configuration (machines, query plans, statistics to gather)
 * from the distribution manager, builds the connection tables, packet pools
 * and the threads that move tuples between machines (tuple receiver, tuple
 * feeder, tuple distributor, tuple sender and connection listener), and runs
 * the operators the manager activates on this machine. While running it sends
 * its lightweight statistics to the manager (port 23000); at the end it sends
 * the result file of its statistics printer to the manager (port 22000).
 *
 * It also carries out the processor side of the partition adaptation and plan
 * migration protocols, called from the connection handlers.
 */
public class DistributedExecutionController extends ExecutionController {

	/** Port the manager receives statistics and protocol replies on. */
	public static final int MANAGER_STATISTICS_PORT = 23000;

	/** Port the manager receives the result files on. */
	public static final int MANAGER_RESULT_PORT = 22000;

	// ------------------------------------------------------------------------
	// Storage shared with the query mesh operators
	// ------------------------------------------------------------------------

	public static Hashtable hashSTQMRouteSignaturesGlobalStorage = new Hashtable();

	public static Hashtable hashSTQMDataSamplesGlobalStorage = new Hashtable();

	public static Hashtable hashSTQMExecutionStatisticsSamplesGlobalStorage = new Hashtable();

	public static OnlineClassifierOperatorImp OnlineClassifierRef = null;

	public static boolean bIsSTQMDoPhysicalMigration = false;

	public static boolean bIsSTQMExecuting = false;

	public static STQM_Analyzer.STQM_TUNING_RECOMMENDATIONS currentPhysicalRecommendations = null;

	public static long stqmLastTime = 0;

	/** The controller of this process (the last one constructed). */
	private static DistributedExecutionController controller = null;

	// ------------------------------------------------------------------------
	// State used by the subclasses
	// ------------------------------------------------------------------------

	protected DistributionConfiguration config;

	protected Machine machine;

	protected String clientName;

	/** The query plans (XATDag) this machine runs. */
	protected ArrayList tree;

	protected XATDag[] treeArray;

	protected SystemObject system;

	protected StatisticsPrinter printer;

	protected XATExecutionAdapter adapter;

	protected XATScheduler currentScheduler;

	protected Adapter localAdapter;

	protected Optimizer optimizer;

	/** Distribution information shown by the query engine GUI. */
	protected String[] distInfo;

	protected boolean debug;

	protected boolean debug_scheduling_notice;

	protected Hashtable lastTimeOperatorUpdated;

	protected Hashtable schedulerCount;

	protected long lastTimeStatusChecked;

	protected long lastTimeTreesUpdated;

	/** Names of the statistics the manager asked for (set through setLightweightStats). */
	protected ArrayList lightStats;

	/** Packets received from other machines and stream servers. */
	protected PacketPool inPool;

	/** Packets to be sent by the tuple sender. */
	protected PacketPool outPool;

	protected String[] everyTimeOperatorStatistics;

	protected String[] periodicOperatorStatistics;

	protected String[] periodicTreeStatistics;

	protected String[] everyTimeSystemStatistics;

	protected int starveCount = 0;

	// ------------------------------------------------------------------------
	// State written by the connection handlers and spreadfire manager
	// ------------------------------------------------------------------------

	public boolean inGlobalAdaptation = false;

	public boolean treeLocked = false;

	public boolean stateReceived = false;

	public MigrationKeeper migrationkeeper = null;

	/** Socket to the manager's statistics port. */
	public Socket sStat = null;

	/** Stream on sStat; one per socket. */
	public ObjectOutputStream outStat = null;

	// ------------------------------------------------------------------------
	// Private state
	// ------------------------------------------------------------------------

	private ConnectionTable inTable;

	private ConnectionTable outTable;

	private TupleReceiver receiver;

	private TupleFeeder feeder;

	private TupleDistributor distributor;

	private TupleSender sender;

	private ConnectionListener listener;

	private CAPE_GUI gui = null;

	/** Memory used by the system itself, measured once everything is set up. */
	private long systemOverhead;

	/** Set by terminateExecutionNow; ends the run loop. */
	private boolean terminateNow = false;

	/**
	 * Builds the controller of the machine named clientName.
	 *
	 * @param dc the configuration received from the distribution manager
	 * @param clientName the name of this machine in the configuration
	 */
	public DistributedExecutionController(DistributionConfiguration dc, String clientName) throws Exception {
		super();
		this.config = dc;
		this.clientName = clientName;
		this.tree = new ArrayList();
		this.system = new SystemObject();
		controller = this;

		initExecution();

		if (machine == null)
			machine = config.getMachine(clientName);

		inTable = new ConnectionTable();
		outTable = new ConnectionTable();
		inPool = new PacketPool();
		outPool = new PacketPool();

		receiver = new TupleReceiver(machine.getTupleReceiverPort(), inPool, tree);
		feeder = new TupleFeeder(inPool, inTable);
		distributor = new TupleDistributor(outTable, machine);
		sender = new TupleSender(outPool, outTable);
		listener = new ConnectionListener(machine.getConnectionListenerPort(), inTable, outTable, this);

		// The partitioned joins report remote partition statistics through this controller.
		for (int count = 0; count < tree.size(); count++) {
			XATNode[] nodes = ((XATTree) tree.get(count)).convertToArray();
			for (int i = 0; i < nodes.length; i++)
				if (nodes[i].getOperator() instanceof SymmMwayHashJoinOperatorImp)
					((SymmMwayHashJoinOperatorImp) nodes[i].getOperator()).setDistributedExectionControllerRef(this);
		}

		Runtime rt = Runtime.getRuntime();
		systemOverhead = rt.totalMemory() - rt.freeMemory();
	}

	/**
	 * The controller of this process.
	 */
	public static DistributedExecutionController getDistributedExecutionController() {
		return controller;
	}

	/**
	 * Sets up the plans, statistics, scheduler adapter and printer of this
	 * machine from the configuration.
	 */
	protected void initExecution() throws Exception {
		// Statistics properties of the configuration first, then the machine's
		// own properties, which override them.
		Enumeration e = config.getProperties();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			String value = config.getProperty(name);
			if (isValidStatistic(name))
				setProperty(name, value);
		}

		distInfo = new String[4];
		String pattern = config.getProperty("DISTRIBUTION_PATTERN");
		distInfo[0] = "Initial distribution algorithm: " + pattern.substring(pattern.lastIndexOf(".") + 1);
		String policy = config.getProperty("REDISTRIBUTION_POLICY");
		distInfo[1] = "Redistribution algorithm: " + policy.substring(policy.lastIndexOf(".") + 1);
		distInfo[2] = "Redistribution interval: " + (Integer.parseInt(config.getProperty("REDISBRIBUTION_TIME")) / 1000);
		distInfo[3] = "Redistribution percentage: " + config.getProperty("REDISTRIBUTION_PERCENT") + "%";

		machine = config.getMachine(clientName);
		Enumeration en = machine.getProperties();
		while (en.hasMoreElements()) {
			String name = (String) en.nextElement();
			String property = machine.getProperty(name);
			if (isValidPropertyName(name))
				setProperty(name, property);
		}

		Iterator i = config.getQueryPlans();
		while (i.hasNext()) {
			QueryPlan qp = (QueryPlan) i.next();
			tree.add(qp.getQueryPlan());
		}

		debug = new Boolean(getProperty("EXECUTION_DEBUG")).booleanValue();
		debug_scheduling_notice = new Boolean(getProperty("SCHEDULING_NOTIFICATION_DEBUG")).booleanValue();

		lastTimeOperatorUpdated = new Hashtable();
		lastTimeStatusChecked = System.currentTimeMillis();
		lastTimeTreesUpdated = System.currentTimeMillis();
		schedulerCount = new Hashtable();

		stats.setProperty("TIMER", getProperty("STATS_TABLE_STATS"));

		treeArray = new XATDag[tree.size()];
		for (int t = 0; t < tree.size(); t++)
			treeArray[t] = (XATDag) tree.get(t);

		stats.initStatsTable(treeArray);
		stats.addNewQueryObject(system);

		if (debug)
			System.out.println(tree);

		for (int count = 0; count < tree.size(); count++) {
			XATNode[] nodes = ((XATTree) tree.get(count)).convertToArray();
			for (int n = 0; n < nodes.length; n++)
				if (nodes[n].getOperator() instanceof XATStreamOperator)
					lastTimeOperatorUpdated.put(nodes[n].getOperator(), new Long(0));
		}

		// The adapter is built through its (Machine, XATTree[]) constructor.
		String className = getProperty("ADAPTIVE_HEURISTIC");
		Constructor[] constructors = Class.forName(className).getConstructors();
		for (int c = 0; c < constructors.length; c++) {
			Class[] parameters = constructors[c].getParameterTypes();
			if (parameters.length == 2 && parameters[0].getName().equals(Machine.class.getName()))
				adapter = (XATExecutionAdapter) constructors[c].newInstance(new Object[] { machine, treeArray });
		}
		if (adapter == null)
			throw new Exception("The Adapter could not be instantiated.");

		currentScheduler = adapter.getCurrentScheduler();
		updateSchedulerCount();

		initStatsToGather();
		initStatisticsPrinter();
		stats.setCurrentCategory(adapter.getCategory());
		printer.setCategory(stats.getCurrentCategory());

		// The local partition adapter is built from its (ArrayList) constructor.
		className = getProperty("LOCAL_PARTITION_ADAPTER");
		if (!className.equals("none")) {
			Constructor[] ctors = Class.forName(className).getConstructors();
			localAdapter = (Adapter) ctors[0].newInstance(new Object[] { tree });
		}

		System.out.println("Initialization...done.");
	}

	/**
	 * Reads the names of the statistics to gather from the configuration.
	 */
	protected void initStatsToGather() {
		everyTimeOperatorStatistics = populateStatistics(config.getEveryTimeOperator());
		periodicOperatorStatistics = populateStatistics(config.getPeriodicOperator());
		periodicTreeStatistics = populateStatistics(config.getPeriodicTree());
		everyTimeSystemStatistics = populateStatistics(config.getEveryTimeSystem());
	}

	/**
	 * Builds the statistics printer from the configuration's output format
	 * and column names. Its machine name is the name of this machine.
	 */
	protected void initStatisticsPrinter() throws Exception {
		printer = new StatisticsPrinter();
		Iterator i = config.getPrinterOutputFormat();
		while (i.hasNext()) {
			NameValuePair pair = (NameValuePair) i.next();
			printer.setProperty(pair.getName(), pair.getValue());
		}
		printer.setProperty("MACHINE_NAME", clientName);

		ArrayList columnList = new ArrayList();
		Iterator columns = config.getPrinterColumnNames();
		while (columns.hasNext())
			columnList.add(columns.next());
		printer.setColumnHeaders(columnList);
	}

	private String[] populateStatistics(Iterator iterator) {
		ArrayList list = new ArrayList();
		while (iterator.hasNext())
			list.add(((NameValuePair) iterator.next()).getName());
		return (String[]) list.toArray(new String[0]);
	}

	/**
	 * Counts how many times each scheduler was chosen.
	 */
	protected void updateSchedulerCount() {
		if (!schedulerCount.containsKey(currentScheduler))
			schedulerCount.put(currentScheduler, new Integer(0));
		int count = ((Integer) schedulerCount.get(currentScheduler)).intValue() + 1;
		schedulerCount.put(currentScheduler, new Integer(count));
	}

	/**
	 * Prepares the operator of the decision to run.
	 *
	 * @return true if the operator has work to do
	 */
	protected boolean performPreExecTasks(XATSchedulerDecision decision) throws Exception {
		// An eddy that holds tuples in its levels has work even when its input queues are empty:
		// it routes them only when it runs.
		if (decision.getNumberOfTuples() < 1 && decision.getNextOperator() instanceof EddyOperator
				&& ((EddyOperator) decision.getNextOperator()).getNumHeldTuples() > 0)
			decision.setNumberOfTuples(1);
		if (decision.getNumberOfTuples() >= 1) {
			starveCount = 0;
			XATStreamOperator operator = decision.getNextOperator();
			if (debug) {
				System.out.println("Next operator to run: " + operator);
				System.out.println("Dequeuing this many tuples: " + decision.getNumberOfTuples() + "\n");
			}
			operator.setProperty("NUMBER_OF_TUPLES_TO_DEQUEUE", Integer.toString(decision.getNumberOfTuples()));
			stats.updateValue("NUMBER_OF_TUPLES_IN_OUTPUT_QUEUES", operator);

			Iterator i = operator.getInputQueues();
			while (i.hasNext()) {
				XATQueue queue = (XATQueue) i.next();
				int work = queue.getQueueSize(operator);
				stats.updateValue("TUPLE_COUNT", queue, Integer.toString(work));
			}
			return true;
		}

		starveCount++;
		if (starveCount == Integer.parseInt(getProperty("STARVATION_CHECK"))) {
			starveCount = 0;
			checkExecStatus(true);
		}
		return false;
	}

	/**
	 * Updates the statistics of an operator that has just run.
	 *
	 * @param operator the operator
	 * @param timeAfter the time the run ended (ms)
	 * @param timeRun how long the run took (ms)
	 * @param oldOutput the number of tuples in its output queues before the run
	 */
	protected void updatePostExecStats(XATStreamOperator operator, String timeAfter, String timeRun, int oldOutput) {
		stats.updateValue("LAST_TIME_RUN", operator, timeAfter);
		stats.updateValue("TIME_TOOK_TO_RUN", operator, timeRun);
		stats.updateValue("NUMBER_OF_TUPLES_IN_OUTPUT_QUEUES", operator);
		stats.updateValue("NUMBER_OF_TUPLES_OUTPUTTED", operator, Integer.toString(oldOutput));

		for (int i = 0; i < everyTimeOperatorStatistics.length; i++)
			stats.updateValue(everyTimeOperatorStatistics[i], operator);

		for (int i = 0; i < everyTimeSystemStatistics.length; i++)
			stats.updateValue(everyTimeSystemStatistics[i], system);

		try {
			XATNode parent = operator.getNode().getParent();
			if (parent != null)
				stats.updateValue("NUMBER_OF_TUPLES_IN_INPUT_QUEUES", parent.getOperator());
		} catch (Exception e) {
			// no parent
		}

		try {
			for (int i = 0; i < operator.getNode().getOpChildren().length; i++) {
				XATOperator child = operator.getNode().getOpChild(i).getOperator();
				stats.updateValue("NUMBER_OF_TUPLES_IN_OUTPUT_QUEUES", child);
			}
		} catch (XATNodeDoesNotExistException e) {
		}

		long frequency = Long.parseLong(getProperty("UPDATE_OPERATOR_PROPERTY_FREQUENCY"));
		Long last = (Long) lastTimeOperatorUpdated.get(operator);
		long lastTime = last == null ? 0 : last.longValue();
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastTime > frequency)
			for (int i = 0; i < periodicOperatorStatistics.length; i++)
				stats.updateValue(periodicOperatorStatistics[i], operator);
		lastTimeOperatorUpdated.put(operator, new Long(currentTime));

		frequency = Long.parseLong(getProperty("UPDATE_TREE_PROPERTY_FREQUENCY"));
		if (currentTime - lastTimeTreesUpdated > frequency) {
			for (int i = 0; i < periodicTreeStatistics.length; i++)
				for (int t = 0; t < tree.size(); t++)
					stats.updateValue(periodicTreeStatistics[i], (XATTree) tree.get(t));
			lastTimeTreesUpdated = System.currentTimeMillis();
		}
	}

	/**
	 * Lets the adapter choose the next scheduler once every
	 * STATUS_CHECK_FREQUENCY ms.
	 */
	protected void checkSchedulerStatus() {
		checkExecStatus(false);
	}

	private void checkExecStatus(boolean forceChange) {
		long frequency = Long.parseLong(getProperty("STATUS_CHECK_FREQUENCY"));
		if (!forceChange && System.currentTimeMillis() - lastTimeStatusChecked < frequency)
			return;

		for (int t = 0; t < tree.size(); t++) {
			XATNode[] nodes = ((XATTree) tree.get(t)).convertToArray();
			for (int j = 0; j < nodes.length; j++) {
				for (int i = 0; i < periodicOperatorStatistics.length; i++)
					stats.updateValue(periodicOperatorStatistics[i], nodes[j].getOperator());
				lastTimeOperatorUpdated.put(nodes[j].getOperator(), new Long(System.currentTimeMillis()));
			}
		}

		if (debug)
			System.out.println("*****Time to check Execution Status*****");

		if (forceChange)
			currentScheduler = adapter.forceChange();
		else
			currentScheduler = adapter.getNextScheduler();

		stats.setCurrentCategory(adapter.getCategory());
		if (debug)
			System.out.println("***** Next Scheduler is: " + adapter.getCategory() + " *****");
		printer.setCategory(stats.getCurrentCategory());
		lastTimeStatusChecked = System.currentTimeMillis();
		updateSchedulerCount();
	}

	/**
	 * Runs the operators of this machine for EXECUTION_DURATION ms, sending
	 * the lightweight statistics to the manager every REDISBRIBUTION_TIME ms.
	 * Then prints the statistics and sends the result file to the manager.
	 */
	public void run() {
		System.out.println("Starting a new Distributed Execution Controller.");

		XATSchedulerDecision d = null;
		long startTime = System.currentTimeMillis();
		long currentTime = startTime;
		long lastRedistTime = currentTime;
		boolean timeUp = false;

		int reDistTime = Integer.parseInt(config.getProperty("REDISBRIBUTION_TIME"));
		int runTime = Integer.parseInt(config.getProperty("EXECUTION_DURATION"));
		long sleepTime = Long.parseLong(getProperty("NO_WORK_SLEEP_TIME"));

		System.out.println("Will process data for " + runTime + " milliseconds.");
		// a partition adaptation under way is carried to its end
		while ((!timeUp || inGlobalAdaptation) && !terminateNow) {
			try {
				currentTime = System.currentTimeMillis();
				if (currentTime - startTime > runTime)
					timeUp = true;

				if (currentTime - lastRedistTime > reDistTime) {
					lastRedistTime = currentTime;
					sendLightWeightStatistics();
				}

				if (treeLocked) {
					Thread.sleep(sleepTime);
					continue;
				}

				d = currentScheduler.makeNextDecision();
				if (performPreExecTasks(d)) {
					XATStreamOperator operator = d.getNextOperator();
					int oldOutput = Integer.parseInt(stats.getValue("NUMBER_OF_TUPLES_IN_OUTPUT_QUEUES", operator));
					long timeBefore = System.currentTimeMillis();
					boolean runSuccess;
					operator.setRunning(true);
					try {
						runSuccess = operator.run();
					} finally {
						operator.setRunning(false);
					}
					long timeAfter = System.currentTimeMillis();
					if (runSuccess)
						updatePostExecStats(operator, Long.toString(timeAfter), Long.toString(timeAfter - timeBefore), oldOutput);
					checkSchedulerStatus();
				}
			} catch (XATSchedulerException xse) {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException ie) {
				}
			} catch (OutOfMemoryError oome) {
				System.out.println("Out of memory. Sending whatever statistics we can.");
				Runtime.getRuntime().gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		System.out.println("Completed Execution, will now print and send statistics.");
		printAndSendResults();
	}

	/**
	 * Sends the lightweight statistics the manager asked for on the
	 * statistics socket.
	 */
	protected void sendLightWeightStatistics() {
		if (lightStats == null)
			return;
		// the values are brought up to date before they are read
		Iterator objects = stats.getAllKnownQueryObjects();
		while (objects.hasNext()) {
			XATQueryObject qo = (XATQueryObject) objects.next();
			for (int i = 0; i < lightStats.size(); i++)
				if (qo.isValidStatistic((String) lightStats.get(i)))
					stats.updateValue((String) lightStats.get(i), qo);
		}
		try {
			sendToManager(new LightWeightStatistic(clientName, lightStats));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes an object on the statistics connection to the manager.
	 */
	protected synchronized void sendToManager(Object o) throws Exception {
		getSocket();
		if (outStat == null)
			outStat = new ObjectOutputStream(sStat.getOutputStream());
		outStat.writeObject(o);
		outStat.flush();
		outStat.reset();
	}

	/**
	 * Gathers the final statistics, prints them and sends the result file to
	 * the manager's result port.
	 */
	protected void printAndSendResults() {
		System.out.print("Printing Statistics....");
		for (int count = 0; count < tree.size(); count++) {
			XATNode[] nodes = ((XATTree) tree.get(count)).convertToArray();
			for (int j = 0; j < nodes.length; j++)
				for (int i = 0; i < periodicOperatorStatistics.length; i++)
					stats.updateValue(periodicOperatorStatistics[i], nodes[j].getOperator());
		}
		for (int i = 0; i < periodicTreeStatistics.length; i++)
			for (int j = 0; j < tree.size(); j++)
				stats.updateValue(periodicTreeStatistics[i], (XATTree) tree.get(j));

		printer.interrupt();
		Enumeration e = stats.getCategories();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			if (!"GENERIC".equals(o)) {
				printer.setCategory(o);
				printer.gatherStatistics();
			}
		}
		printer.print();
		System.out.print("done.\n");

		if (debug_scheduling_notice) {
			System.out.println("Number of times algorithms chosen:");
			Enumeration keys = schedulerCount.keys();
			while (keys.hasMoreElements()) {
				Object next = keys.nextElement();
				System.out.println(next + ":\t" + schedulerCount.get(next));
			}
		}

		String resultFilename = printer.getFileName(false);
		System.out.println("Sending result stats in " + resultFilename + " to Distribution Manager...");
		Socket s = null;
		BufferedInputStream in = null;
		try {
			s = new Socket(config.getManagerIPAddress(), MANAGER_RESULT_PORT);
			in = new BufferedInputStream(new FileInputStream(resultFilename));
			BufferedOutputStream out = new BufferedOutputStream(s.getOutputStream());
			out.write(clientName.getBytes());
			out.write((byte) '@');
			int ch;
			while ((ch = in.read()) != -1)
				out.write(ch);
			in.close();
			// end marker, as DistributedMigrationExecutionController sends it; the manager writes the file up to it
			out.write((byte) 0xFF);
			out.close();
			s.close();
			synchronized (this) {
				if (outStat != null)
					outStat.close();
				if (sStat != null)
					sStat.close();
			}
			System.out.print("done.\n");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException ioe) {
			}
			try {
				if (s != null)
					s.close();
			} catch (IOException ioe) {
			}
		}
	}

	// ------------------------------------------------------------------------
	// Accessors
	// ------------------------------------------------------------------------

	public XATScheduler getCurrentScheduler() {
		return currentScheduler;
	}

	public StatisticsPrinter getPrinter() {
		return printer;
	}

	public void setLightweightStats(ArrayList lightweightStats) {
		this.lightStats = lightweightStats;
	}

	/**
	 * Forgets the statistics list; the manager sends a new one.
	 */
	public void resetLightWeightStats() {
		this.lightStats = null;
	}

	public TupleReceiver getTupleReceiver() {
		return receiver;
	}

	public ConnectionListener getConnectionListener() {
		return listener;
	}

	public TupleFeeder getTupleFeeder() {
		return feeder;
	}

	public TupleDistributor getTupleDistributor() {
		return distributor;
	}

	public TupleSender getTupleSender() {
		return sender;
	}

	public ConnectionTable getInConnectionTable() {
		return inTable;
	}

	public ConnectionTable getOutConnectionTable() {
		return outTable;
	}

	/**
	 * The GUI of this machine, of the GUI_TYPE of the machine's configuration.
	 */
	public CAPE_GUI getGUI() {
		if (gui == null) {
			if (machine.getProperty("GUI_TYPE").equals("DISTRIBUTION_MANAGER"))
				gui = new CAPE_GUIDistributionManager(getTree(), clientName, system);
			else
				gui = new CAPE_GUIQueryEngine(getTree(), clientName, system, distInfo);
		}
		return gui;
	}

	public XATTree[] getTree() {
		return (XATTree[]) tree.toArray(new XATTree[0]);
	}

	public DistributionConfiguration getConfig() {
		return config;
	}

	public String getClientName() {
		return clientName;
	}

	public long getSystemOverhead() {
		return systemOverhead;
	}

	/**
	 * The socket to the manager's statistics port, opened on first use.
	 */
	public synchronized Socket getSocket() throws IOException {
		if (sStat == null)
			sStat = new Socket(config.getManagerIPAddress(), MANAGER_STATISTICS_PORT);
		return sStat;
	}

	public MigrationKeeper getMigrationkeeper() {
		if (migrationkeeper == null)
			migrationkeeper = new MigrationKeeper();
		return migrationkeeper;
	}

	/**
	 * Ends the run loop; the statistics are still printed and sent.
	 */
	public void terminateExecutionNow() {
		terminateNow = true;
	}

	// ------------------------------------------------------------------------
	// Partition adaptation (processor side)
	// ------------------------------------------------------------------------

	/**
	 * The active operators of this machine that are partitioned joins.
	 */
	private ArrayList getActiveJoins() {
		ArrayList joins = new ArrayList();
		for (int t = 0; t < tree.size(); t++) {
			XATNode[] nodes = ((XATTree) tree.get(t)).convertToArray();
			for (int i = 0; i < nodes.length; i++)
				if (nodes[i].getOperator() instanceof SymmMwayHashJoinOperatorImp
						&& ((XATStreamOperator) nodes[i].getOperator()).isActive())
					joins.add(nodes[i].getOperator());
		}
		return joins;
	}

	/**
	 * The active split operators of this machine.
	 */
	private ArrayList getActiveSplits() {
		ArrayList splits = new ArrayList();
		for (int t = 0; t < tree.size(); t++) {
			XATNode[] nodes = ((XATTree) tree.get(t)).convertToArray();
			for (int i = 0; i < nodes.length; i++)
				if (nodes[i].getOperator() instanceof StreamSplitOperatorImp
						&& ((XATStreamOperator) nodes[i].getOperator()).isActive())
					splits.add(nodes[i].getOperator());
		}
		return splits;
	}

	/**
	 * Chooses the partitions holding about rate tuples to move off this
	 * machine and reports them to the manager (PartitionsToMove).
	 */
	public void computePartitionsToMoveInTree(XATStreamOperator operator, double rate) {
		ArrayList toMove = new ArrayList();
		if (localAdapter != null) {
			for (int t = 0; t < tree.size(); t++) {
				ArrayList parts = localAdapter.computePartitionsToMoveInTree((XATTree) tree.get(t), rate, true);
				for (int i = 0; i < parts.size(); i++)
					if (!toMove.contains(parts.get(i)))
						toMove.add(parts.get(i));
			}
		} else
			System.out.println("No LOCAL_PARTITION_ADAPTER on " + clientName + "; no partitions to move.");
		System.out.println("Partitions to move from " + clientName + ": " + toMove);
		// The joins of this machine count the end markers the splits send once the partitions
		// are deactivated; they start counting now, before any split can send one.
		ArrayList joins = getActiveJoins();
		for (int i = 0; i < joins.size(); i++) {
			SymmMwayHashJoinOperatorImp join = (SymmMwayHashJoinOperatorImp) joins.get(i);
			join.setPartitionsToMove(toMove);
			join.setStartChecking(true);
		}
		try {
			sendToManager(new PartitionsToMove(toMove));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops routing the partitions: the active splits of this machine hold
	 * their tuples back and send an end marker to the machine that gives the
	 * partitions away (whose joins count them since computePartitionsToMoveInTree).
	 * Reports Deactivated to the manager.
	 */
	public void deactivatePartitionsInTree(ArrayList partitions, String senderIPAddr) {
		ArrayList splits = getActiveSplits();
		for (int i = 0; i < splits.size(); i++)
			((StreamSplitOperatorImp) splits.get(i)).deactivatePartitions(partitions, senderIPAddr);
		try {
			sendToManager(new Deactivated("Partitions deactivated on " + clientName, machine));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Once every input of the joins has delivered its end marker, takes the
	 * partitions out of the joins and sends them to the receiving machine
	 * (ReceivePartitionsInTree).
	 */
	public void sendPartitionsInTree(ArrayList partitions, Machine receiverMachine) {
		ArrayList joins = getActiveJoins();
		ArrayList moved = new ArrayList();
		for (int i = 0; i < joins.size(); i++) {
			SymmMwayHashJoinOperatorImp join = (SymmMwayHashJoinOperatorImp) joins.get(i);
			try {
				while (!join.getDeactivatedCompleteFlag())
					Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			join.setStartChecking(false);
			moved.add(join.getPartitionsByID(partitions));
		}
		Socket s = null;
		try {
			s = new Socket(receiverMachine.getIPAddress(), receiverMachine.getConnectionListenerPort());
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject(new Packet("protocol", new ReceivePartitionsInTree(partitions, moved)));
			out.close();
			s.close();
			System.out.println("Sent partitions " + partitions + " to " + receiverMachine.getMachineName());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (s != null)
					s.close();
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * Puts partitions received from another machine into one join and
	 * reports Received to the manager.
	 */
	public void receivePartitions(XATStreamOperator operator, ArrayList ids, ArrayList partitions) {
		if (operator instanceof SymmMwayHashJoinOperatorImp)
			((SymmMwayHashJoinOperatorImp) operator).setPartitionsByID(ids, partitions);
		try {
			sendToManager(new Received("Partitions received on " + clientName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts partitions received from another machine into the joins of this
	 * machine, the n-th list into the n-th join, and reports Received to the
	 * manager.
	 */
	public void receivePartitionsInTree(ArrayList ids, ArrayList partitions) {
		ArrayList joins = getActiveJoins();
		for (int i = 0; i < joins.size() && i < partitions.size(); i++) {
			ArrayList parts = (ArrayList) partitions.get(i);
			ArrayList presentIds = new ArrayList();
			ArrayList presentParts = new ArrayList();
			for (int p = 0; p < ids.size(); p++)
				if (parts.get(p) != null) {
					presentIds.add(ids.get(p));
					presentParts.add(parts.get(p));
				}
			((SymmMwayHashJoinOperatorImp) joins.get(i)).setPartitionsByID(presentIds, presentParts);
		}
		System.out.println("Received partitions " + ids + " on " + clientName);
		try {
			sendToManager(new Received("Partitions received on " + clientName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes the partitions to their new machine again.
	 */
	public void reactivatePartitionsInTree(ArrayList partitions, Machine toMachine) {
		ArrayList splits = getActiveSplits();
		for (int i = 0; i < splits.size(); i++)
			((StreamSplitOperatorImp) splits.get(i)).reactivatePartitions(partitions, toMachine.getIPAddress());
		inGlobalAdaptation = false;
	}

	/**
	 * Pushes partitions of a join holding about rate tuples to disk.
	 */
	public void forcePartitionsToPush(XATStreamOperator operator, double rate) {
		if (!(operator instanceof SymmMwayHashJoinOperatorImp))
			return;
		SymmMwayHashJoinOperatorImp join = (SymmMwayHashJoinOperatorImp) operator;
		try {
			sendToManager(new LocalMigrationStarts("Pushing partitions to disk", clientName));
			ArrayList toPush;
			if (localAdapter != null)
				toPush = localAdapter.computePartitionsToMove(join, rate, join.getPartitionIDsPushedToDisk(), true);
			else {
				int total = 0;
				Enumeration keys = join.getHashJoinStates().keys();
				while (keys.hasMoreElements())
					total += ((edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.HashStatePartitionGroup) join
							.getHashJoinStates().get(keys.nextElement())).getTotalNumOfTuples();
				toPush = join.computePartitionsToPush(total > 0 ? rate / total : 0, true);
			}
			join.pushPartitionsToDisk(toPush);
			System.out.println("Pushed partitions " + toPush + " to disk.");
			sendToManager(new LocalMigrationFinishes("Pushed partitions to disk", clientName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts sending the tuples of the partitions to the receiving machine as
	 * well (parallel track).
	 */
	public void sendDuplicatePartitions(ArrayList partitions, Machine fromMachine, Machine toMachine) {
		ArrayList splits = getActiveSplits();
		for (int i = 0; i < splits.size(); i++)
			((StreamSplitOperatorImp) splits.get(i)).sendDuplicatePartitions(partitions, fromMachine.getIPAddress(),
					toMachine.getIPAddress());
	}

	/**
	 * Hands the duplicated partitions over to the receiving machine for good
	 * and reports OldPartitionsExpired to the manager.
	 */
	public void stopDuplicatePartitions(ArrayList partitions, Machine fromMachine, Machine toMachine) {
		ArrayList splits = getActiveSplits();
		for (int i = 0; i < splits.size(); i++)
			((StreamSplitOperatorImp) splits.get(i)).stopDuplicatePartitions(fromMachine.getIPAddress());
		if (machine.getIPAddress().equals(fromMachine.getIPAddress())) {
			ArrayList joins = getActiveJoins();
			for (int i = 0; i < joins.size(); i++)
				((SymmMwayHashJoinOperatorImp) joins.get(i)).getPartitionsByID(partitions);
		}
		inGlobalAdaptation = false;
		try {
			sendToManager(new OldPartitionsExpired("Old partitions expired on " + clientName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the output counts of partitions held on other machines to those
	 * machines (UpdatePartitionStatistics), one message per machine.
	 *
	 * @param idMachineMap machine IP address to the partition IDs it holds
	 * @param partitionOutput partition ID to its output count
	 * @param operatorID the join whose partitions they are
	 */
	public void propagatePartitionStats(Hashtable idMachineMap, Hashtable partitionOutput, int operatorID,
			boolean finalOutput, double interRate) {
		Enumeration ips = idMachineMap.keys();
		while (ips.hasMoreElements()) {
			String ip = (String) ips.nextElement();
			Machine m = config.getMachineByIP(ip);
			if (m == null || m == machine)
				continue;
			ArrayList ids = (ArrayList) idMachineMap.get(ip);
			Hashtable values = new Hashtable();
			for (int i = 0; i < ids.size(); i++)
				values.put(ids.get(i), partitionOutput.get(ids.get(i)));
			try {
				Socket s = new Socket(m.getIPAddress(), m.getConnectionListenerPort());
				ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
				out.writeObject(new Packet("propagate", new UpdatePartitionStatistics(operatorID, ids, values, finalOutput,
						interRate)));
				out.close();
				s.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A finalized join no longer takes part in the partition adaptation.
	 */
	public void updateJoinReferences(int operatorID) {
		if (localAdapter != null)
			localAdapter.tearDownJoinReferences(operatorID);
	}

	// ------------------------------------------------------------------------
	// Plan migration (processor side)
	// ------------------------------------------------------------------------

	/**
	 * Takes the old sub plan out of the plans of this machine.
	 *
	 * @param oldOperators the operators of the old sub plan
	 * @return the nodes next to the sub plan: first the parents of its root
	 *         (operators outside the sub plan reading its output), then the
	 *         operators outside the sub plan it reads from
	 */
	public ArrayList disconnectOldSubPlan(ArrayList oldOperators) {
		ArrayList parents = new ArrayList();
		ArrayList children = new ArrayList();
		for (int i = 0; i < oldOperators.size(); i++) {
			XATStreamOperator op = (XATStreamOperator) oldOperators.get(i);
			op.setActive(false);
			XATNode node = op.getNode();
			XATNode parent = node.getParent();
			if (parent != null && !oldOperators.contains(parent.getOperator()) && !parents.contains(parent))
				parents.add(parent);
			XATNode[] opChildren = node.getOpChildren();
			for (int c = 0; c < opChildren.length; c++)
				if (!oldOperators.contains(opChildren[c].getOperator()) && !children.contains(opChildren[c]))
					children.add(opChildren[c]);
			lastTimeOperatorUpdated.remove(op);
		}
		ArrayList ret = new ArrayList(parents);
		ret.addAll(children);
		return ret;
	}

	/**
	 * Puts the new sub plan in place of the old one: the new operators read
	 * the output queues of the operators the old sub plan read from (matched by
	 * queue id), and the new root writes into the queue the old root wrote
	 * into.
	 */
	public void connectNewSubPlan(SubPlan subplan, ArrayList disconnectedNodes) {
		Hashtable outputs = new Hashtable();
		for (int i = 0; i < disconnectedNodes.size(); i++) {
			XATStreamOperator op = ((XATNode) disconnectedNodes.get(i)).getStreamOperator();
			Iterator queues = op.getOutputQueues();
			while (queues.hasNext()) {
				XATQueue q = (XATQueue) queues.next();
				outputs.put(new Integer(q.getQueueID()), q);
			}
		}
		ArrayList newOps = subplan.getOperators();
		for (int i = 0; i < newOps.size(); i++) {
			XATStreamOperator op = (XATStreamOperator) newOps.get(i);
			for (int q = 0; q < op.getInputQueueCount(); q++) {
				XATQueue in = op.getInputQueue(q);
				XATQueue local = (XATQueue) outputs.get(new Integer(in.getQueueID()));
				if (local != null && local != in)
					op.replaceInputQueue(in, local);
			}
		}
		XATStreamOperator oldRoot = getMigrationkeeper().getOldSubplanRootOperator();
		ArrayList roots = subplan.getRootOperators();
		if (oldRoot != null && roots.size() > 0) {
			XATStreamOperator newRoot = (XATStreamOperator) roots.get(0);
			XATNode parent = oldRoot.getNode().getParent();
			if (parent != null)
				parent.getStreamOperator().replaceInputQueue(oldRoot.getOutputQueue(), newRoot.getOutputQueue());
		}
		for (int i = 0; i < newOps.size(); i++) {
			XATStreamOperator op = (XATStreamOperator) newOps.get(i);
			stats.addNewQueryObject(op);
			lastTimeOperatorUpdated.put(op, new Long(0));
			op.setActive(true);
		}
	}

	// ------------------------------------------------------------------------
	// Properties
	// ------------------------------------------------------------------------

	protected void setDefaultProperties() {
		super.setDefaultProperties();
		addProperty("ADAPTIVE_HEURISTIC", "edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.NeverRotateAdapter");
		addProperty("LOCAL_PARTITION_ADAPTER", "none");
		addProperty("EXECUTION_DEBUG", "false");
		addProperty("SCHEDULING_NOTIFICATION_DEBUG", "false");
		addProperty("STATS_TABLE_STATS", "false");
		addProperty("UPDATE_OPERATOR_PROPERTY_FREQUENCY", "1000");
		addProperty("UPDATE_TREE_PROPERTY_FREQUENCY", "1000");
		addProperty("STATUS_CHECK_FREQUENCY", "1000");
		addProperty("STARVATION_CHECK", "30");
		addProperty("YIELD_PROBABILITY", "0.9");
		addProperty("NO_WORK_SLEEP_TIME", "100");
	}

	public LightWeightQueryObject getLightWeightQueryObject() {
		return new LightWeightQueryObject("ExecutionController", this.getClass().getName(), true);
	}

	public String toString() {
		String sName = this.getClass().getName();
		return sName.substring(sName.lastIndexOf('.') + 1) + " " + clientName;
	}
}
