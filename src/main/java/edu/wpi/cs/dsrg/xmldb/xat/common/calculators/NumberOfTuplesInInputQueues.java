package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.util.Iterator;

public class NumberOfTuplesInInputQueues extends TuplesInQueueCalculator {
    public NumberOfTuplesInInputQueues() {
    }

    public NumberOfTuplesInInputQueues(String name, XATQueryObject queryObject) {
        super(name, queryObject);

    }

    //**********************************************************************************************************
    public void calculateNewValue() {
        XATStreamOperator op = (XATStreamOperator) this.getAssociatedQueryObject();

        /* Grab the total length of all the lengths */
        int count = 0;
        Iterator queues = op.getInputQueues();

        /* Go through each input queue */
        while (queues.hasNext()) {
            XATQueue queue = (XATQueue) queues.next();

            /* Lazily register the operator with the queue, since it might not be done yet */
            if (!queue.isRegistered(op))
                queue.register(op);

            /* Verify that the registration worked */
            if (!queue.isRegistered(op)) {
                System.out.println("Error in stats calculation of NumberOFTuplesInInputQueues!");
                System.out.println("op: " + op + " is not registered customer of queue: " + queue);
                continue;
            }

            // The per-operator size is used here, which depends on the registration checked above.
            count += queue.getQueueSize(op);
        }

        this.setPropertyValue(count+"");
    }// calculateNewValue()
}
