package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

import java.util.Iterator;

/**
 * This class is an abstract class extended from StatisticsObject to inherit
 * all the properties and capabilities. It adds a helper for calculating the
 * total number of tuples in a collection of queues.
 */
abstract public class TuplesInQueueCalculator extends StatisticsObject
{

    /**
     * Default constructor creates a default tuple counter
     */
    public TuplesInQueueCalculator() {
        //do nothing
    }

    /**
     * Constructor takes its name and the queryobject that it is contained in
     *
     * @param name
     *            The name of the object
     * @param queryObject
     *            The query object that this object is contained in
     */
    public TuplesInQueueCalculator(String name, XATQueryObject queryObject) {
        super(name, queryObject);
    }

    /**
     * Calculate the total number of all tuples in all input queues
     *
     * @param queues
     *                A collection of XATQueues
     * @return A string of total number of all tuples in all input queues
     */
    public String calculateTupleCount(Iterator queues) {
        // Sums getQueueSize over every queue, so an empty iterator gives "0". Each element must be
        // an XATQueue, or the cast throws ClassCastException.
        int count = 0;
        while (queues.hasNext()) {
            XATQueue queue = (XATQueue) queues.next();

            count += queue.getQueueSize();
        }

        // The count is returned as a decimal string: queues holding 3 and 5 tuples give "8".
        return (count + "");
    }
}
