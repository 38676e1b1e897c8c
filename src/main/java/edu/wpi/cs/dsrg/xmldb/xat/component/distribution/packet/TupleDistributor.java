package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire.SpreadfireOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.ConnectionTable;

import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This class is responsible for retrieving the tuples in each operator that
 * are present in the controlled machine and forwarding them to their parent
 * operators which may or may not be controlled by the current machine.
 * 
 * 
 * 
 */
public class TupleDistributor implements Runnable, Serializable {
	private ConnectionTable table = null;

	private volatile boolean enable = false;

	private Machine machine = null;

	int MAX_NP_SIZE = 2000;

	/**
	 * The constructor of the Tuple Distributor.
	 * 
	 * @param connectionTable
	 *            The connection of this particular machine.
	 * @param machine
	 *            The Machine which owns/controls this class.
	 */
	public TupleDistributor(ConnectionTable connectionTable, Machine machine) {
		this.table = connectionTable;
		this.enable = true;
		this.machine = machine;
	}

	/**
	 * The execution of this function/thread.
	 */
	public void run() {
		XATStreamOperator op = null;
		Packet p = null;
		NetworkPacket np = null;
		while (enable) {
			try {
				Enumeration e = this.table.getKeys();
				while (e.hasMoreElements()) {
					try {
						op = (XATStreamOperator) e.nextElement();

						if (op.isActive()) {
							Object connection = table.getConnectionObject(op);

							if (connection instanceof Hashtable) {
								Hashtable streams = (Hashtable) connection;

								// there is a chance that each operator could have
								// more than one output queue
								Iterator iq = op.getOutputQueues();

								// for each of the output queues
								while (iq.hasNext()) {
									XATQueue q = (XATQueue) iq.next();

									if (!q.getQueueName().equals(machine.getIPAddress())) {
										int queueSize = q.getQueueSize(this);

										if (!q.isRegistered(this)) 
											q.register(this);

										if (queueSize > 0) {
                                           int dQ = queueSize < MAX_NP_SIZE ? queueSize : MAX_NP_SIZE ;
											// Placing them into a NetworkPacket.
											// Add one more to the size to allocate room for the
											// schema.
											np = new NetworkPacket(dQ + 1);
											XATQueueSchema xqs = q.getSchema();
											if (xqs == null)
                                            {
												xqs = op.getOutputQueue().getSchema();
												if (xqs!=null)
												{
												q.setSchema(xqs);
												System.out.println("NULL SCHEMA AGAIN!!!!, Now Reset.");
												}
											}
											if (xqs == null)
												continue;
											XATTuple[] tuples = q.dequeue(dQ, this);
											p = new Packet(op.getProperty("OBJECT_ID"), xqs, "schema");
											np.addPacket(p);

											// Put all the tuples that we got from dequeue into the
											// packet.
											long starttime = System.currentTimeMillis();
											for (int i = 0; i < tuples.length; i++) {
												p = new Packet(op.getProperty("OBJECT_ID"), tuples[i], "");
												np.addPacket(p);
											}
											starttime = System.currentTimeMillis();

											// Retrieve the stream and forward the tuples to the
											// respective operators.
											if (((XATStreamOperator) (q.getQueueOwner().get(0))) instanceof SpreadfireOperator) {
												Enumeration en = streams.elements();
												ObjectOutputStream currentStream;
												while (en.hasMoreElements()) {
													currentStream = (ObjectOutputStream) en.nextElement();
													currentStream.reset();
													currentStream.writeObject(np);				
												}
											} else {
												(
														(ObjectOutputStream) streams.get(q
																.getQueueName())).reset();
												(
														(ObjectOutputStream) streams.get(q
																.getQueueName()))
														.writeObject(np);				
											}
											Thread.yield();
											tuples = null;
											np = null;
										}
									}
								}
								streams = null;
							} else {
								if (op.getOutputQueue() != null) {
									int queueSize = op.getOutputQueue().getQueueSize(this);
									if (!op.getOutputQueue().isRegistered(this)) 
										op.getOutputQueue().register(this);
									if (queueSize > 0) {
                                        int dQ = queueSize < MAX_NP_SIZE ? queueSize : MAX_NP_SIZE ;
										XATQueueSchema xqs = op.getOutputQueue().getSchema();
										if (xqs == null)
											continue;
										XATTuple[] tuples = op.getOutputQueue().dequeue(dQ , this);

										// Placing them into a NetworkPacket
										// Add one more to the size to allocate room for the schema
										np = new NetworkPacket(dQ + 1);
										p = new Packet(op.getProperty("OBJECT_ID"),
												xqs, "schema");
										np.addPacket(p);

										// Put all the tuples that we got from dequeue into the packet.
										long starttime = System.currentTimeMillis();
										for (int i = 0; i < tuples.length; i++) {
											p = new Packet(op.getProperty("OBJECT_ID"),
													tuples[i], "");
											np.addPacket(p);
										}
										starttime = System.currentTimeMillis();
										table.getConnection(op).reset();
										table.getConnection(op).writeObject(np);
										Thread.yield();
									}
								}
							}
						}
					} catch (NullPointerException ne) {
						System.out.println("The key " + op.toString() + " no longer exists in the output table.");
						ne.printStackTrace();
					} catch (IllegalArgumentException iag) {
						System.out.println("============= IllegalArgumentException ============");
						System.out.println(iag.getLocalizedMessage());
						System.out.println(iag.getMessage());
						System.out.println(op.toString());
						System.out.println(op.getOutputQueue().getSchema());
						iag.printStackTrace();
						System.out.println("====================================");
					}
				}
			} catch (XATQueueException xqe) {
				System.out.println("============= XATQueueException ============");
				System.out.println(op);
				xqe.printStackTrace();
				System.out.println(xqe.getStackTrace());
				System.out.println("====================================");
			} catch (NotSerializableException nse) {
				System.out.println("===== NotSerializableException =====");
				System.out.println(nse.getMessage());
				nse.printStackTrace();
				System.out.println(nse.getStackTrace());
				System.out.println("====================================");
			} catch (Exception ex) {
				System.out.println("============= Exception ============");
				ex.printStackTrace();
				System.out.println("Message: " + ex.getMessage());
				System.out.println("Stack Trace: " + ex.getStackTrace().toString());
				System.out.println("====================================");
			}
		}
	}

	/**
	 * Requests this running instance to stop.
	 */
	public void requestStop() {
		this.enable = false;
	}

}
