/*
 * Sums the sizes of all output queues of the associated stream operator into one count, stored as
 * a decimal string.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.util.Iterator;

public class NumberOfTuplesInOutputQueues extends TuplesInQueueCalculator {
    public NumberOfTuplesInOutputQueues() {
    }

    public NumberOfTuplesInOutputQueues(String nm, XATQueryObject operator) {
        super(nm, operator);

    }

    public void calculateNewValue() {
        XATStreamOperator op = (XATStreamOperator) this.getAssociatedQueryObject();

        /* Grab the total length of all the lengths */
        int count = 0;

        Iterator queues = op.getOutputQueues();
        while (queues.hasNext()) {
            XATQueue queue = (XATQueue) queues.next();
            // Uses the queue's plain getQueueSize(), not a per-consumer count; queues of 3 and 4
            // give 7, and no queues give 0.
            count += queue.getQueueSize();
        }

        this.setPropertyValue(count+"");
    }
}
