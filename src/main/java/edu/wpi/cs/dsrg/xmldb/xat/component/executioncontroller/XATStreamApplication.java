/*
 * Acts as the single end-user consumer of a query tree's results. connectApplicationToTree gives
 * each root operator a new end-user output queue and registers this object with every output queue
 * of those roots. calculateAverageTupleAge then reads the values waiting in those queues and can
 * empty them, adding the number removed to a running count. reset clears the shared instance so
 * the next getXATStreamApplication call builds a new one.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATEndUserApplicationQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATEndUserApplicationQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObjectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * <p>Description: This class exists so we can better keep track of the systems application.</p>
 */

public class XATStreamApplication extends XATQueryObjectImp
{
	/**
	 * Set only by connectApplicationToTree; it must be called before calculateAverageTupleAge,
	 * which reads queues.length.
	 */
	private XATEndUserApplicationQueue[] queues;

	private Random rand = new Random();

	/**
	 * Running total of tuples removed by calculateAverageTupleAge when removeTuples is true.
	 */
	private long count = 0;

	private static XATStreamApplication app = null;

	private XATStreamApplication()
	{
	}

	/**
	 * This method calculates the current average tuple age and optionally prunes the result tuples.
	 * @param removeTuples boolean
	 */
	public double calculateAverageTupleAge(boolean removeTuples)
	{
		long ageCount = 0;
		int totalSizes = 0;
		int size = 0;
		for (int i = 0; i < queues.length; i++)
		{
			size = queues[i].getQueueSize(this);
			totalSizes += size;

			if(size > 0)
			{
				List<Long> ages = queues[i].peekN(size, this);

				for (int j = 0; j < ages.size(); j++) {
					ageCount = ageCount + ages.get(j);
				}
			}

			if (removeTuples)
			{
				queues[i].removeAllTuples();
				count += size;
			}
		}


		// Averages over all waiting tuples, not per queue: sizes 2 and 0 with values 10 and 30
		// give 40/2 = 20; with no tuples it returns 0 instead of dividing by zero.
		double avg = totalSizes > 0 ? (double) ageCount / totalSizes : 0;
		return avg;
	}

	public void connectApplicationToTree(XATTree tree)
	{
		ArrayList<XATEndUserApplicationQueue> tempQ = new ArrayList<XATEndUserApplicationQueue>();
		Iterator q;
		Iterator<XATNode> i = tree.getRoots();

		while (i.hasNext())
		{
			XATStreamOperator operator = (XATStreamOperator)i.next().getOperator();

			operator.setOutputQueue(new XATEndUserApplicationQueueImp(operator));

			// All of the root's output queues are collected, not only the one just added, and each
			// must be an end-user queue for the cast to succeed.
			q = operator.getOutputQueues();
			while (q.hasNext())
			{
				tempQ.add((XATEndUserApplicationQueue)q.next());
			}
		}

		queues = new XATEndUserApplicationQueueImp[tempQ.size()];
		for (int index = 0; index < tempQ.size(); index++)
		{
			queues[index] = tempQ.get(index);
			// Registering this object lets the getQueueSize and peekN calls, which pass this, read
			// the queue.
			queues[index].register(this);
		}
	}

	public long getCount()
	{
		return count;
	}

	public static XATStreamApplication getXATStreamApplication()
	{
		if (app == null)
		{
			app = new XATStreamApplication();
		}
		return app;
	}

	public void reset()
	{
		app = null;
	}

	public LightWeightQueryObject getLightWeightQueryObject() {
		return new LightWeightQueryObject("XATStreamApplication",getClass().getName(),true);
	}
}
