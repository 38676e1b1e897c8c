package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

import java.util.Iterator;

/**
 * Keeps, for each input queue of a stream operator, a running sum of the difference between that
 * queue's TUPLE_COUNT statistic and its current size for the operator. The value stored is the sum
 * of all these per-queue sums.
 */
public class SumOfTuplesInInputQueue extends StatisticsObject {
	
	/**
	 * Holds one running sum per input queue, sized on the first calculation from the operator's
	 * input-queue count and kept across calls; slots follow the order the input-queue iterator
	 * returns.
	 */
	private long[] queueCounts = null;

	public SumOfTuplesInInputQueue() {

	}

	public SumOfTuplesInInputQueue(String name, XATQueryObject queryObject) {
		super(name, queryObject);
	}

	public void calculateNewValue() {

		XATStreamOperator op = (XATStreamOperator) getAssociatedQueryObject();
		
		if(queueCounts == null){
			queueCounts = new long[op.getInputQueueCount()];
		}
		
		long total = 0;
		int count = 0;

		if (op instanceof XATMultiQueueStreamOperator) {
			int index = 0;
		}

		Iterator i = op.getInputQueues();

		while (i.hasNext()) {
			XATQueue queue = (XATQueue) i.next();

			int oldQueue = Integer.parseInt(stats.getValue("TUPLE_COUNT", queue));
			int newQueue = queue.getQueueSize(op);
			
			// For example, a TUPLE_COUNT of 10 and a current size of 4 adds 6 to that queue's
			// slot.
			long difference = oldQueue - newQueue;
			
			queueCounts[count] = queueCounts[count] + difference;
			
			count++;
			
		}

		// Sums every slot; the branch on total == 0 yields the same result as plain addition.
		for(int index = 0; index < queueCounts.length; index++){
			if(total == 0)
				total = queueCounts[index];
			else
				total += queueCounts[index];
		}
		
		setPropertyValue(total + "");
	}
}
