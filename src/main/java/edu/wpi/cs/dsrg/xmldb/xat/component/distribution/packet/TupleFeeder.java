/*
 * Drains a shared receive pool on one thread and routes each packet by its identifier, through the
 * connection table, to an operator input queue. Schema packets set that queue's schema,
 * replace-entry packets rekey the table, and other packets are enqueued as tuples once the
 * operator is active, until requestStop clears the flag.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.ConnectionTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.OperatorQueue;

public class TupleFeeder implements Runnable {
	private PacketPool pool;
	private ConnectionTable table;
	
	private volatile boolean enable;
	
	public TupleFeeder(PacketPool receivePool, ConnectionTable ct) {
		pool = receivePool;
		table = ct;
		enable = true;
	}
	
	public synchronized void run() {
		int count = 0;
		
		while (enable) {
			Packet p = null;
			try {
				p = pool.removePacket();
				
				String from = p.getIdentifier();
				
				// A packet whose identifier has no connection, or whose connection has no
				// operator, is neither routed nor put back in the pool, so it is dropped.
				OperatorQueue oq = table.getConnection(from);
				XATStreamOperator op = null;
				if (oq != null)
					op = oq.getOperator();
				
				if (op != null) {
					if (p.getObject() instanceof XATQueueSchema) {
						if (p.getIdentifier().matches(".*[a-zA-Z].*"))
							System.out.println("Received XATQueueSchema with signature "+p.getIdentifier());
						op.getInputQueue(oq.getQueueNum()).setSchema((XATQueueSchema)p.getObject());
						continue;
					}
					
					if (p.getObject() instanceof ReplaceInConnectionEntry) {
						ReplaceInConnectionEntry entry = (ReplaceInConnectionEntry) p.getObject();
						String oldop = entry.getOldOperatorID();
						String newop = entry.getNewOperatorID();
						// Only replace the entry if the old one exists in the current receiver:
						// remove the old entry and add the new one.
						OperatorQueue newoq = table.getConnection(oldop);

						// The existing OperatorQueue is kept and only its key changes, so later
						// packets carrying the new identifier reach the same operator queue.
						if (newoq != null) {
							table.removeConnection(oldop);
							table.addConnection(newop, newoq);
							System.out.println("\n\nReplace in-connection entry from: "+oldop+" to "+newop);
						}
						
						System.out.println("\n\nIn-connection Table: \n"+table);
						continue;
					} 
					
					// When the operator is inactive or lacks this input queue, the packet goes
					// back into the pool and is retried on a later pass.
					if (op.isActive() && op.getInputQueue(oq.getQueueNum()) != null) {
						try {
							// Only a numeric identifier passes parseInt; for a non-numeric one the
							// exception is swallowed and the tuple is still enqueued below.
							Integer.parseInt(from);
							if(((XATTuple)p.getObject()).getObjTypeID() == 208){
								System.out.println("Received a command for operator "+op.getOperatorID()+" which will now be queued behind "+op.getInputQueue(oq.getQueueNum()).getQueueSize(op)+" tuples.");
							}
						}
						catch (NumberFormatException nfe) {}
						XATTuple nexttuple = (XATTuple)p.getObject();
						op.getInputQueue(oq.getQueueNum()).enqueue(nexttuple, null);
						count++;
					}
					else
						pool.addPacket(p);
				}
			}
			catch (NullPointerException npe) {
				System.out.println(npe.getMessage());
				npe.printStackTrace();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		System.out.println("# of tuples received: "+count);
	}
	
	public void requestStop() {
		enable = false;
	}
}
