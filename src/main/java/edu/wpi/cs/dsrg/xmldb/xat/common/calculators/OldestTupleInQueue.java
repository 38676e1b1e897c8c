/*
 * Finds the smallest minimum timestamp among the head tuples of a stream operator's input queues
 * and records it as this statistic's value.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

import java.util.Iterator;

public class OldestTupleInQueue extends StatisticsObject {

	public OldestTupleInQueue(){
	
	}
	
	public OldestTupleInQueue(String name, XATQueryObject queryObject){
		super(name, queryObject);
	}

	public void calculateNewValue(){
		
		XATStreamOperator op = (XATStreamOperator)getAssociatedQueryObject();
		Iterator queues = op.getInputQueues();
		// Starting at Long.MAX_VALUE lets any peeked timestamp replace it, so if every queue is
		// empty the stored value stays Long.MAX_VALUE.
		long oldest = Long.MAX_VALUE;
		
		while ( queues.hasNext() ) {
			XATQueue queue = (XATQueue) queues.next();
			
			// Only non-empty queues are peeked, each in this operator's view, and only each
			// queue's head tuple is examined.
			if ( queue.getQueueSize( op ) > 0 ) {
				XATTuple tuple = queue.peek(op);
				oldest = Math.min(oldest, tuple.getMinTimeStamp());
			}
		}
		
		setPropertyValue(oldest + "");
	}
}
