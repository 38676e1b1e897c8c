/*
 * Wires a distributed operator plan by sending serialized control packets over short-lived TCP
 * sockets. Shared state is the distribution table (node to one machine or an array of machines),
 * stream servers keyed by stream name, applications keyed by tree ID, partition maps and a stream
 * time value. connect, connectPartitions and connectSubPlan ask stream servers to feed leaf
 * operators, activate each operator on its host, link children to parents on other machines, and
 * point root operators at their application. reconnect moves the operators that differ in a new
 * table and records each move in the current table. Packets for an operator's own machine share
 * one socket per machine; every other message opens, writes and closes its own socket.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.StreamSplitOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Application;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Server;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.Activate;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.ActivatePartition;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.Connection;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.DeActivate;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.PropagatePartitionMaps;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.ReceiveData;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.SendData;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.SendState;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.SendStream;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.StopSend;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class ConnectionManagerImp implements ConnectionManager {
	/**
	 * Maps each plan node to a single Machine or to a Machine array for a partitioned operator;
	 * reconnect updates it in place after each move.
	 */
	private DistributionTable currentTable;
	/**
	 * Keyed by stream name; values are cast to Server and reached on the server's own port, not a
	 * connection listener port.
	 */
	private Hashtable serverTable;
	/**
	 * Keyed by tree ID, holding an ArrayList of Application; read only by rootApplication.
	 */
	private Hashtable appTable;
	/**
	 * Passed unchanged into every SendStream request.
	 */
	private int streamTime;
	/**
	 * Keyed by the StreamSplitOperatorImp operator object, each value a Hashtable partition table.
	 * Only the five-argument constructor sets it, so propagatePartitionMaps and the split branch
	 * of connectPartitions need that constructor.
	 */
	private Hashtable partitionMaps;

	/**
	 * Leaves partitionMaps null, so only the non-partitioned wiring methods can use this instance.
	 */
	public ConnectionManagerImp(DistributionTable table, Hashtable servers,
			Hashtable applications, int st) {
		this.currentTable = table;
		this.serverTable = servers;
		this.appTable = applications;
		this.streamTime = st;
	}

	/**
	 * Same as the four-argument form, plus the partition tables used by propagatePartitionMaps and
	 * connectPartitions.
	 */
	public ConnectionManagerImp(DistributionTable table, Hashtable maps,
			Hashtable servers, Hashtable applications, int st) {
		this.currentTable = table;
		this.partitionMaps = maps;
		this.serverTable = servers;
		this.appTable = applications;
		this.streamTime = st;
	}

	/**
	 * Sends the whole partitionMaps table to each machine's connection listener, in array order,
	 * one socket per machine. The first IOException ends the loop, so the remaining machines get
	 * nothing and the caller is not told.
	 */
	public void propagatePartitionMaps(Machine[] ms) {
		PropagatePartitionMaps pMaps = new PropagatePartitionMaps(
				this.partitionMaps);
		// Built once and reused, so each machine receives an identical packet.
		Packet p = new Packet("propagate", (Object) pMaps);

		Socket s = null;
		try {
			for (int i = 0; i < ms.length; i++) {
				s = new Socket(ms[i].getIPAddress(),
						ms[i].getConnectionListenerPort());
				ObjectOutputStream out = new ObjectOutputStream(s
						.getOutputStream());
				out.writeObject((Object) p);
				// Closing the stream flushes the serialized packet before the socket is closed.
				out.close();
				s.close();
			}
		} catch (IOException ioe) {
			System.out.println("Exceptions in propagatePartitionMaps.");
			closeQuietly(s);
		}
	}

	/**
	 * For every node in the table, and for every machine hosting it: ask the stream servers to
	 * feed it, activate it, link it to its parents, and, for a root, link it to the application.
	 * Returns true only if every step finishes; any exception returns false and leaves the links
	 * made so far in place.
	 */
	public boolean connectPartitions() {
		// Declared outside the try so the failure path can close the last operator socket still
		// open.
		Socket currSocket = null;
		try {
			Enumeration e = this.currentTable.getNodeEnumeration();
			while (e.hasMoreElements()) {
				XATNode currentNode = (XATNode) e.nextElement();
				Object m = this.currentTable.getObjectByNode(currentNode);
				Machine[] machines = null;
				// A table value may be one Machine or an array; a single machine is wrapped in a
				// one-element array so both cases share the loop below.
				if (m.getClass().isArray())
					machines = (Machine[]) m;
				else {
					machines = new Machine[1];
					machines[0] = (Machine) m;
				}

				for (int k = 0; k < machines.length; k++) {
					Machine curMachine = machines[k];
					// This socket carries every packet meant for this operator on this machine,
					// and it is closed only at the end of the machine's iteration.
					currSocket = new Socket(curMachine.getIPAddress(),
							curMachine.getConnectionListenerPort());
					System.out.println("Current operator is: "
							+ currentNode.getOperator().getProperty(
									"OBJECT_ID"));
					ObjectOutputStream currOut = new ObjectOutputStream(
							currSocket.getOutputStream());
					// Only nodes with stream inputs need a stream server to feed them; other nodes
					// go straight to activation.
					if (currentNode.getStreamChildSize() > 0) {
						System.out.println("Streamsize of current node is: "
								+ currentNode.getStreamChildSize());
						System.out
								.println("Children Operators of current node are: "
										+ currentNode.getOpChildrenSize());
						Iterator i = currentNode.getStreamChildNames();
						while (i.hasNext()) {
							String streamName = (String) i.next();
							// A stream name missing from serverTable yields null, and the Socket
							// built from it below throws, which ends in the generic catch and a
							// false result.
							Server server = (Server) this.serverTable
									.get(streamName);
							int queueNum = 0;
							System.out
									.println("Current operator is: "
											+ (XATStreamOperator) currentNode
													.getOperator());

							System.out
									.println("Current operator has: "
											+ ((XATStreamOperator) currentNode
													.getOperator())
													.getInputQueueCount()
											+ " input queues");
							System.out.println("Input stream is: " + streamName);

							// The operator must be an XATStreamOperator; its input queue for this
							// stream gives the queue number the server should write into.
							XATQueue q = ((XATStreamOperator) currentNode
									.getOperator()).getInputQueue(streamName);
							System.out.println(q.getQueueNumber());
							queueNum = q.getQueueNumber();

							// Asks the server to stream into this operator on curMachine; the
							// request goes to the server, not to the operator's machine.
							Connection c = new SendStream(streamName,
									this.streamTime, curMachine, currentNode
											.getOperator().getProperty(
													"OBJECT_ID"), queueNum);
							Packet p = new Packet("connect", (Object) c);

							Socket sgSocket = new Socket(server.getIPAddress(),
									server.getPort());
							ObjectOutputStream sgOut = new ObjectOutputStream(
									sgSocket.getOutputStream());
							sgOut.writeObject((Object) p);
							sgOut.close();
							sgSocket.close();
						}
					}

					// Activate is the first packet written on this machine's socket, ahead of
					// every linking packet for the operator.
					Connection c = new Activate(currentNode
							.getOperator().getProperty("OBJECT_ID"));
					Packet p = new Packet("local", (Object) c);
					currOut.writeObject((Object) p);

					Iterator it = currentNode.getParents();

					while (it.hasNext()) {
						XATNode parentNode = (XATNode) it.next();
						// The operator's single output queue number is used for every parent link.
						int queueNum = ((XATStreamOperator) currentNode
								.getOperator()).getOutputQueue()
								.getQueueNumber();

						Object pm = this.currentTable
								.getObjectByNode(parentNode);

						String curOPName = currentNode.getOperator().getClass()
								.getName();
						// A partitioned parent is linked only when the current operator is a
						// StreamSplitOperatorImp, detected by class-name suffix; any other
						// operator below a partitioned parent gets no link here.
						if (pm.getClass().isArray()) {
							if (curOPName
									.endsWith("StreamSplitOperatorImp")) {
								Machine[] pmachines = (Machine[]) pm;

								// Looks up this split operator's own partition table, using the
								// operator object as the key.
								Hashtable pMaps = (Hashtable) this.partitionMaps
										.get((StreamSplitOperatorImp) currentNode
												.getOperator());
								System.out
										.println("CM:Send partition mapping table to operator "
												+ currentNode.getOperator());
								System.out.println("CM:The partition table is: \n" + pMaps);

								// The split operator first gets its partition table and every
								// parent machine, then a SendData listing the same machines, both
								// on its own machine's socket.
								Connection apc = new ActivatePartition(
										currentNode.getOperator().getProperty(
												"OBJECT_ID"), queueNum, pMaps,
										pmachines, curMachine);
								Packet papc = new Packet("machines",
										(Object) apc);
								currOut.writeObject((Object) papc);

								Connection sdc = new SendData(currentNode
										.getOperator().getProperty(
												"OBJECT_ID"), queueNum,
										pmachines, curMachine);
								Packet psdc = new Packet("machines",
										(Object) sdc);
								currOut.writeObject((Object) psdc);

								// Each parent machine other than the split operator's own gets a
								// ReceiveData on its own socket. For example, with parents on {A,
								// B, C} and the split on B, only A and C are told to receive.
								for (int im = 0; im < pmachines.length; im++) {
									Machine curParentMachine = pmachines[im];
									if (!curParentMachine.equals(curMachine)) {

										Connection rdc = new ReceiveData(
												currentNode.getOperator()
														.getProperty(
																"OBJECT_ID"),
												parentNode.getOperator()
														.getProperty(
																"OBJECT_ID"),
												queueNum);
										Packet prdc = new Packet("machines",
												(Object) rdc);
										Socket parentSocket = new Socket(
												curParentMachine.getIPAddress(),
												curParentMachine
														.getConnectionListenerPort());
										ObjectOutputStream parentOut = new ObjectOutputStream(
												parentSocket.getOutputStream());
										parentOut.writeObject((Object) prdc);
										parentOut.close();
										parentSocket.close();
									}
								}
							}
						} else {
							// A single parent on the same machine needs no network link, so
							// nothing is sent for it.
							Machine parentMachine = (Machine) pm;
							if (!curMachine.equals(parentMachine)) {
								// The sender is told where to send first; the ReceiveData then
								// goes to the parent's machine over a separate socket.
								Connection fc = new SendData(currentNode
										.getOperator().getProperty(
												"OBJECT_ID"), queueNum,
										parentMachine);
								Packet np = new Packet("machines", (Object) fc);
								currOut.writeObject((Object) np);

								Connection tc = new ReceiveData(currentNode
										.getOperator().getProperty(
												"OBJECT_ID"), parentNode
										.getOperator().getProperty(
												"OBJECT_ID"), queueNum);
								Packet mp = new Packet("machines", (Object) tc);

								Socket parentSocket = new Socket(parentMachine
										.getIPAddress(), parentMachine
										.getConnectionListenerPort());
								ObjectOutputStream parentOut = new ObjectOutputStream(
										parentSocket.getOutputStream());
								parentOut.writeObject((Object) mp);
								parentOut.close();
								parentSocket.close();
							}
						}
					}

					// A node with no parents is a plan root, so its output goes to the registered
					// application at queue 0 on the application's IP and port.
					if (currentNode.getParentSize() == 0) {
						Application currApp = rootApplication(currentNode);

						Connection ac = new SendData(currentNode
								.getOperator().getProperty("OBJECT_ID"), 0,
								currApp.getIPAddress(), currApp.getPort());
						Packet ap = new Packet("connect", (Object) ac);
						currOut.writeObject((Object) ap);
					}
					currOut.close();
					currSocket.close();
				}
			}

			return true;
		} catch (ConnectException ce) {
			System.out.println("=======ConnectException=========");
			System.out.println("Message: " + ce.getMessage());
			System.out.println("Cause " + ce.getCause());
			System.out.println(currSocket);

			ce.printStackTrace();
			System.out.println("=========================");
		} catch (Exception e2) {
			System.out.println("=======Exception=========");
			e2.printStackTrace();
			System.out.println("=========================");
		}
		// Sockets from finished iterations were already closed in the loop; only the last operator
		// socket can still be open here.
		closeQuietly(currSocket);
		return false;
	}

	/**
	 * Wires the whole table like connectPartitions but reads machines through getMachine,
	 * getMachineArray and getMachines instead of inspecting raw table values. Returns true when
	 * every packet is written and false on any exception.
	 */
	public boolean connect() {
		Socket currSocket = null;
		try {
			Enumeration e = this.currentTable.getNodeEnumeration();
			System.out.println("distribution table is: " + currentTable.toString());
			while (e.hasMoreElements()) {
				XATNode currentNode = (XATNode) e.nextElement();

				// Stream requests are sent once per node, before the machine loop, rather than
				// once per hosting machine.
				if (currentNode.getStreamChildSize() > 0) {
					System.out.println("Streamsize of current node is: "
							+ currentNode.getStreamChildSize());
					System.out
							.println("Children Operators of current node are: "
									+ currentNode.getOpChildrenSize());
					Iterator i = currentNode.getStreamChildNames();
					while (i.hasNext()) {
						String streamName = (String) i.next();
						Server server = (Server) this.serverTable
								.get(streamName);
						int queueNum = 0;
						System.out.println("Current operator has : "
								+ ((XATStreamOperator) currentNode
										.getOperator()).getInputQueueCount()
								+ " input queues");
						System.out.println("Inputqueue for operator: "
								+ (XATStreamOperator) currentNode.getOperator());
						System.out.println("for stream: " + streamName + " is ");

						XATQueue q = ((XATStreamOperator) currentNode
								.getOperator()).getInputQueue(streamName);
						System.out.println(q.getQueueNumber());
						queueNum = q.getQueueNumber();

						// The server streams to the machine that getMachine returns for this node.
						Connection c = new SendStream(streamName,
								this.streamTime, this.currentTable
										.getMachine(currentNode), currentNode
										.getOperator().getProperty(
												"OBJECT_ID"), queueNum);
						Packet p = new Packet("connect", (Object) c);

						Socket sgSocket = new Socket(server.getIPAddress(),
								server.getPort());
						ObjectOutputStream sgOut = new ObjectOutputStream(
								sgSocket.getOutputStream());
						sgOut.writeObject((Object) p);
						sgOut.close();
						sgSocket.close();
					}
				}

				Machine[] currentMachines = this.currentTable
						.getMachineArray(currentNode);
				for (int icm = 0; icm < currentMachines.length; icm++) {
					currSocket = new Socket(currentMachines[icm].getIPAddress(),
							currentMachines[icm].getConnectionListenerPort());
					System.out.println("Current operator is: "
							+ currentNode.getOperator().getProperty(
									"OBJECT_ID"));
					ObjectOutputStream currOut = new ObjectOutputStream(
							currSocket.getOutputStream());
					Connection c = new Activate(currentNode
							.getOperator().getProperty("OBJECT_ID"));
					Packet p = new Packet("local", (Object) c);
					currOut.writeObject((Object) p);

					Iterator it = currentNode.getParents();
					while (it.hasNext()) {
						XATNode parentNode = (XATNode) it.next();
						// Skips the parent link only when both the operator and the parent sit on
						// exactly one machine and it is the same one. For example, [M1] with
						// parent [M1] is skipped, while [M1] with parent [M1, M2] is linked.
						if (!(currentMachines.length == 1
								&& this.currentTable.getMachineArray(parentNode).length == 1 && currentMachines[icm]
								.equals(this.currentTable
										.getMachineArray(parentNode)[0]))) {
							int queueNum = ((XATStreamOperator) currentNode
									.getOperator()).getOutputQueue()
									.getQueueNumber();

							Connection fc = null;

							// The SendData target is always getMachine for the parent, even when
							// the parent spans several machines.
							fc = new SendData(currentNode
									.getOperator().getProperty(
											"OBJECT_ID"), queueNum,
									this.currentTable
											.getMachine(parentNode));

							Packet np = new Packet("machines", (Object) fc);
							currOut.writeObject((Object) np);

							Machine[] pmachines = this.currentTable
									.getMachines(parentNode);
							for (int im = 0; im < pmachines.length; im++) {
								Machine curParentMachine = pmachines[im];
								// For each parent machine that differs from this one, the output
								// queue is renamed to that machine's IP, replacing any earlier
								// name, so the last differing machine's IP remains. That machine
								// is then sent a ReceiveData on its own socket.
								if (!curParentMachine
										.equals(currentMachines[icm]))
								{

									((XATStreamOperator) currentNode
											.getOperator())
											.getOutputQueue()
											.setQueueName(
													curParentMachine
															.getIPAddress());

									Connection rdc = new ReceiveData(
											currentNode.getOperator()
													.getProperty(
															"OBJECT_ID"),
											parentNode.getOperator()
													.getProperty(
															"OBJECT_ID"),
											queueNum);
									Packet prdc = new Packet("machines",
											(Object) rdc);
									Socket parentSocket = new Socket(
											curParentMachine.getIPAddress(),
											curParentMachine
													.getConnectionListenerPort());
									ObjectOutputStream parentOut = new ObjectOutputStream(
											parentSocket.getOutputStream());
									parentOut.writeObject((Object) prdc);
									parentOut.close();
									parentSocket.close();
								}
							}
						}
					}

					// A root sends its output to its application at queue 0, in the same way as in
					// connectPartitions.
					if (currentNode.getParentSize() == 0) {
						Application currApp = rootApplication(currentNode);

						Connection ac = new SendData(currentNode
								.getOperator().getProperty("OBJECT_ID"), 0,
								currApp.getIPAddress(), currApp.getPort());
						Packet ap = new Packet("connect", (Object) ac);
						currOut.writeObject((Object) ap);
					}
					currOut.close();
					currSocket.close();
				}
			}

			return true;
		} catch (ConnectException ce) {
			System.out.println("=======ConnectException=========");
			System.out.println("Message: " + ce.getMessage());
			System.out.println("Cause " + ce.getCause());
			System.out.println(currSocket);

			ce.printStackTrace();
			System.out.println("=========================");
		} catch (Exception e2) {
			System.out.println("=======Exception=========");
			e2.printStackTrace();
			System.out.println("=========================");
		}
		// Closes only the last operator socket; the server and parent sockets were closed where
		// they were opened.
		closeQuietly(currSocket);
		return false;
	}

	/**
	 * For each node whose machine differs between the tables, re-points the parent link and the
	 * child links at the new machine, stops and ships the operator's state from the old machine,
	 * and activates it on the new one. Returns false on an I/O failure; moves finished before the
	 * failure stay recorded in currentTable.
	 */
	public boolean reconnect(DistributionTable newTable) {
		try {
			// Get difference list.
			DistributionTable diffTable = currentTable.difference(newTable);
			System.out.println("Difference:");
			System.out.println(diffTable);

			Enumeration e = diffTable.getNodeEnumeration();

			while (e.hasMoreElements()) {
				XATNode currentNode = (XATNode) e.nextElement();
				// Only the single parent from getParent is re-linked, and machines are read with
				// getMachine, which gives one machine per node.
				XATNode parentNode = currentNode.getParent();
				XATNode children[] = currentNode.getOpChildren();
				System.out.println("currentNode" + currentNode);
				System.out.println("parentNode" + parentNode);
				// A root has no parent, so parentMachine and parID stay null and step one is
				// skipped.
				Machine parentMachine = parentNode != null ? currentTable
						.getMachine(parentNode) : null;
				Machine currentMachine = currentTable.getMachine(currentNode);
				Machine newMachine = newTable.getMachine(currentNode);
				String opID = currentNode.getStreamOperator().getProperty(
						"OBJECT_ID");
				String parID = parentNode != null ? parentNode
						.getStreamOperator().getProperty("OBJECT_ID") : null;

				System.out.println("Moving " + currentNode + " from "
						+ currentMachine.getMachineName() + " to "
						+ newMachine.getMachineName());

				// If the parent already sits on newMachine, no network link is needed, so nothing
				// is sent. Otherwise the new host is told to send to the parent's machine, and the
				// parent's machine is told to receive.
				if (parentNode != null && !parentMachine.equals(newMachine)) {
					// Tell the new machine to send data to the parent, and the parent to receive it:
					int queueNum = currentNode.getStreamOperator()
							.getOutputQueue().getQueueNumber();
					Connection c = new SendData(opID, queueNum, parentMachine);
					Connection d = new ReceiveData(opID, parID, queueNum);
					Packet p = new Packet("reconnection", (Object) c);
					Packet q = new Packet("reconnection", (Object) d);

					// Declared outside the inner try so the finally block closes whichever of the
					// two sockets was opened last, even after a write fails.
					Socket firstStep = new Socket(newMachine.getIPAddress(),
							newMachine.getConnectionListenerPort());
					try {
					ObjectOutputStream firstOut = new ObjectOutputStream(
							firstStep.getOutputStream());

					firstOut.writeObject((Object) p);
					firstOut.close();
					firstStep.close();

					firstStep = new Socket(parentMachine.getIPAddress(),
							parentMachine.getConnectionListenerPort());
					firstOut = new ObjectOutputStream(firstStep
							.getOutputStream());
					firstOut.writeObject((Object) q);
					firstOut.close();
					firstStep.close();
					} finally {
						closeQuietly(firstStep);
					}
				}
				// Step 2:
				// Each of the children: - If already on the new machine, stop sending.
				// Otherwise redirect the child to the new machine [newMachine]
				// and tell the new machine to receive from it.
				for (int i = 0; i < children.length; i++) {
					Machine childMachine = currentTable.getMachine(children[i]);
					String childID = children[i].getStreamOperator()
							.getProperty("OBJECT_ID");
					if (!childMachine.equals(newMachine)) {
						// The child's own output queue number identifies the link on both ends: in
						// the SendData to the child and in the ReceiveData at newMachine.
						int queueNum = children[i].getStreamOperator()
								.getOutputQueue().getQueueNumber();
						Connection c = new SendData(childID, queueNum,
								newMachine);
						Connection d = new ReceiveData(childID, opID, queueNum);
						Packet p = new Packet("reconnection", (Object) c);
						Packet q = new Packet("reconnection", (Object) d);

						Socket secondStep = new Socket(childMachine
								.getIPAddress(), childMachine
								.getConnectionListenerPort());
						ObjectOutputStream firstOut = new ObjectOutputStream(
								secondStep.getOutputStream());
						firstOut.writeObject((Object) p);
						firstOut.close();
						secondStep.close();

						secondStep = new Socket(newMachine.getIPAddress(),
								newMachine.getConnectionListenerPort());
						firstOut = new ObjectOutputStream(secondStep
								.getOutputStream());
						firstOut.writeObject((Object) q);
						firstOut.close();
						secondStep.close();
					} else {
						// The child now shares newMachine with the operator, so it is only told to
						// stop sending over the network.
						Connection c = new StopSend(childID);
						Packet p = new Packet("reconnection", (Object) c);
						Socket secondStep = new Socket(childMachine
								.getIPAddress(), childMachine
								.getConnectionListenerPort());
						ObjectOutputStream firstOut = new ObjectOutputStream(
								secondStep.getOutputStream());
						firstOut.writeObject((Object) p);
						firstOut.close();
						secondStep.close();
					}
				}

				// Step 3 currentMachine > Deactivate object
				Connection c = new DeActivate(opID);
				// Steps three to five all go to the old machine in this order, each on a fresh
				// socket. Step six reaches the new machine only after they have been written.
				Packet p = new Packet("reconnection", (Object) c);
				Socket thirdStep = new Socket(currentMachine.getIPAddress(),
						currentMachine.getConnectionListenerPort());
				ObjectOutputStream thirdOut = new ObjectOutputStream(thirdStep
						.getOutputStream());
				thirdOut.writeObject((Object) p);
				thirdOut.close();
				thirdStep.close();

				// Step 4 currentMachine > Send object
				c = new SendState(opID, newMachine);
				// SendState names newMachine as the destination for the operator's state.
				p = new Packet("reconnection", (Object) c);
				Socket fourthStep = new Socket(currentMachine.getIPAddress(),
						currentMachine.getConnectionListenerPort());
				ObjectOutputStream fourthOut = new ObjectOutputStream(
						fourthStep.getOutputStream());
				fourthOut.writeObject((Object) p);
				fourthOut.close();
				fourthStep.close();

				// Step 5 currentMachine > Stop Send
				c = new StopSend(opID);
				p = new Packet("reconnection", (Object) c);
				Socket fifthStep = new Socket(currentMachine.getIPAddress(),
						currentMachine.getConnectionListenerPort());
				ObjectOutputStream fifthOut = new ObjectOutputStream(fifthStep
						.getOutputStream());
				fifthOut.writeObject((Object) p);
				fifthOut.close();
				fifthStep.close();

				// Step 6 newMachine > Activate Object
				c = new Activate(opID);
				p = new Packet("reconnection", (Object) c);
				Socket sixthStep = new Socket(newMachine.getIPAddress(),
						newMachine.getConnectionListenerPort());
				ObjectOutputStream sixthOut = new ObjectOutputStream(sixthStep
						.getOutputStream());
				sixthOut.writeObject((Object) p);
				sixthOut.close();
				sixthStep.close();

				// Recording the move here means later iterations read the updated entry when they
				// look up this node as a parent or child.
				this.currentTable.add(currentNode, newMachine);

			}

			return true;

		}

		catch (UnknownHostException e) {
			// Only UnknownHostException and IOException are caught; a runtime exception such as a
			// missing table entry passes to the caller.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Wires only the operators in the given list, each cast to XATStreamOperator and mapped back
	 * to its node. Unlike connect, it also links each node's children to it and links its parents.
	 * Returns true if every packet is written, false on any exception.
	 */
	public boolean connectSubPlan(ArrayList subplanoperators) {
		Socket currSocket = null;
		try {

			System.out.println("distribution table is: "
					+ this.currentTable.toString());
			System.out.println("connecting " + subplanoperators.size()
					+ "operators");
			for (int count = 0; count < subplanoperators.size(); count++) {

				// Each element must be an XATStreamOperator; getNode gives the plan node whose
				// links and machines are used below.
				XATNode currentNode = ((XATStreamOperator) subplanoperators.get(count))
						.getNode();

				if (currentNode.getStreamChildSize() > 0) {
					System.out.println("Streamsize of current node is: "
							+ currentNode.getStreamChildSize());
					System.out
							.println("Children Operators of current node are: "
									+ currentNode.getOpChildrenSize());
					// Stream inputs are requested once per node from the stream's server, as in
					// connect.
					Iterator i = currentNode.getStreamChildNames();
					while (i.hasNext()) {
						String streamName = (String) i.next();
						Server server = (Server) this.serverTable
								.get(streamName);
						int queueNum = 0;
						System.out.println("Current operator has : "
								+ ((XATStreamOperator) currentNode
										.getOperator()).getInputQueueCount()
								+ " input queues");
						System.out.println("Input queue for operator: "
								+ (XATStreamOperator) currentNode.getOperator());
						System.out.println("for stream: " + streamName + " is ");

						XATQueue q = ((XATStreamOperator) currentNode
								.getOperator()).getInputQueue(streamName);
						System.out.println(q.getQueueNumber());
						queueNum = q.getQueueNumber();

						Connection c = new SendStream(streamName,
								this.streamTime, this.currentTable
										.getMachine(currentNode), currentNode
										.getOperator().getProperty(
												"OBJECT_ID"), queueNum);
						Packet p = new Packet("connect", (Object) c);

						Socket sgSocket = new Socket(server.getIPAddress(),
								server.getPort());
						ObjectOutputStream sgOut = new ObjectOutputStream(
								sgSocket.getOutputStream());
						sgOut.writeObject((Object) p);
						sgOut.close();
						sgSocket.close();
					}
				}

				Machine[] currentMachines = this.currentTable
						.getMachineArray(currentNode);
				for (int icm = 0; icm < currentMachines.length; icm++) {
					currSocket = new Socket(currentMachines[icm].getIPAddress(),
							currentMachines[icm].getConnectionListenerPort());
					System.out.println("Current operator is: "
							+ currentNode.getOperator().getProperty(
									"OBJECT_ID"));
					ObjectOutputStream currOut = new ObjectOutputStream(
							currSocket.getOutputStream());
					Connection c = new Activate(currentNode
							.getOperator().getProperty("OBJECT_ID"));
					Packet p = new Packet("local", (Object) c);
					currOut.writeObject((Object) p);

					Object[] childNodes = currentNode.getChildren();

					for (int cnum = 0; cnum < childNodes.length; cnum++) {
						// Entries of getChildren that are not XATNode get no link in this loop,
						// though they still count in the index used as the queue number.
						if (childNodes[cnum] instanceof XATNode) {
							XATNode childNode = (XATNode) childNodes[cnum];

							// Skips the link only when the node and the child each sit on exactly
							// one machine and it is the same one.
							if (!(currentMachines.length == 1
									&& this.currentTable.getMachineArray(
											childNode).length == 1
									&& currentMachines[icm]
											.equals(this.currentTable
													.getMachine(childNode)))) {
								System.out
										.println("child on different machine");

								// The receiving queue number is the child's position in
								// getChildren; for example, the entry at index 2 feeds queue 2.
								int queueNum = cnum;
								Connection fc = null;
								fc = new SendData(childNode.getOperator()
										.getProperty("OBJECT_ID"), queueNum,
										currentMachines[icm]);

								Packet np = new Packet("machines", (Object) fc);
								// The child's machine is told over its own socket to send to this
								// machine.
								Socket childSocket = new Socket(this.currentTable
										.getMachine(childNode).getIPAddress(),
										this.currentTable
												.getMachine(childNode)
												.getConnectionListenerPort());
								ObjectOutputStream childOut = new ObjectOutputStream(
										childSocket.getOutputStream());
								childOut.writeObject((Object) np);
								childOut.close();
								childSocket.close();

								Connection rc = new ReceiveData(
										childNode.getOperator().getProperty(
												"OBJECT_ID"), currentNode
												.getOperator().getProperty(
														"OBJECT_ID"), queueNum);
								Packet rcp = new Packet("machines", (Object) rc);
								// The ReceiveData goes on this machine's socket, so this node's
								// host learns to accept the child's data.
								currOut.writeObject((Object) rcp);

							} else {
								System.out
										.println("child on the same machine ");

							}
						}

					}

					Iterator it = currentNode.getParents();

					while (it.hasNext()) {
						XATNode parentNode = (XATNode) it.next();

						// Parent links follow the same colocation rule and the same sequence of
						// packets as in connect.
						if (!(currentMachines.length == 1
								&& this.currentTable.getMachineArray(parentNode).length == 1 && currentMachines[icm]
								.equals(this.currentTable
										.getMachine(parentNode)))) {
							System.out.println("Parent on differnt machine ");

							int queueNum = ((XATStreamOperator) currentNode
									.getOperator()).getOutputQueue()
									.getQueueNumber();

							Connection fc = null;

							fc = new SendData(currentNode
									.getOperator()
									.getProperty("OBJECT_ID"), queueNum,
									this.currentTable.getMachine(parentNode));

							Packet np = new Packet("machines", (Object) fc);
							currOut.writeObject((Object) np);

							Machine[] pmachines = this.currentTable
									.getMachines(parentNode);
							for (int im = 0; im < pmachines.length; im++) {
								Machine curParentMachine = pmachines[im];
								if (!curParentMachine
										.equals(currentMachines[icm])) {

									((XATStreamOperator) currentNode
											.getOperator()).getOutputQueue()
											.setQueueName(
													curParentMachine
															.getIPAddress());

									Connection rdc = new ReceiveData(
											currentNode.getOperator()
													.getProperty("OBJECT_ID"),
											parentNode.getOperator()
													.getProperty("OBJECT_ID"),
											queueNum);
									Packet prdc = new Packet("machines",
											(Object) rdc);
									Socket parentSocket = new Socket(
											curParentMachine.getIPAddress(),
											curParentMachine
													.getConnectionListenerPort());
									ObjectOutputStream parentOut = new ObjectOutputStream(
											parentSocket.getOutputStream());
									parentOut.writeObject((Object) prdc);
									parentOut.close();
									parentSocket.close();
								}
							}

						} else
							System.out.println("Parent on the same machine ");
					}

					// A root's output goes to its application at queue 0.
					if (currentNode.getParentSize() == 0) {
						Application currApp = rootApplication(currentNode);

						Connection ac = new SendData(currentNode
								.getOperator().getProperty("OBJECT_ID"), 0,
								currApp.getIPAddress(), currApp.getPort());
						Packet ap = new Packet("connect", (Object) ac);
						currOut.writeObject((Object) ap);
					}
					currOut.close();
					currSocket.close();
				}
			}

			return true;
		} catch (ConnectException ce) {
			System.out.println("=======ConnectException=========");
			System.out.println("Message: " + ce.getMessage());
			System.out.println("Cause " + ce.getCause());
			System.out.println(currSocket);

			ce.printStackTrace();
			System.out.println("=========================");
		} catch (Exception e2) {
			System.out.println("=======Exception=========");
			e2.printStackTrace();
			System.out.println("=========================");
		}
		// Closes the last operator socket if a failure left it open.
		closeQuietly(currSocket);
		return false;
	}

	/**
	 * The application registered for the root node's tree. A single registered application with
	 * root ID 0 takes the output of any root in the tree. Otherwise the application whose root ID
	 * equals the node's operator ID is chosen. If none matches, a freshly constructed Application.
	 */
	private Application rootApplication(XATNode currentNode) {
		// Returned unchanged when no registered application matches, so the caller gets a default
		// Application.
		Application currApp = new Application();
		// appTable must hold a list for this tree ID; a missing entry makes the size check throw.
		ArrayList currAppList = (ArrayList) this.appTable
				.get(currentNode.getTreeID());
		// Example: a list holding one application with root ID 0 picks it for any root. A list
		// with root IDs 5 and 7 picks the second for operator ID 7.
		if ((currAppList.size() == 1)
				&& (((Application) currAppList.get(0))
						.getRootID() == 0)) {
			currApp = (Application) currAppList.get(0);
		} else
			for (int i = 0; i < currAppList.size(); i++) {
				if (((Application) currAppList.get(i))
						.getRootID() == ((XATStreamOperator) currentNode
						.getOperator()).getOperatorID()) {
					currApp = (Application) currAppList.get(i);
					break;
				}
			}
		return currApp;
	}

	/**
	 * Accepts null and ignores a failure while closing, so the error paths can call it without
	 * checking whether a socket was opened.
	 */
	private static void closeQuietly(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

}
