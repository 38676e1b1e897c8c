/*
 * Counts the punctuation tuples held in every output queue of the associated stream operator and
 * stores that count as this statistic's value. Each call rescans all queues from the start rather
 * than updating a running total.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

import java.util.Iterator;
import java.util.List;

/**
 * The number of punctuations a join has put in its output queues that are still held there.
 */
public class NumberOfPunctsOutputtedByJoin extends StatisticsObject {
    public NumberOfPunctsOutputtedByJoin() {
    }

    public NumberOfPunctsOutputtedByJoin(String name, XATOperator operator) {
        super(name, operator);
    }

    public void calculateNewValue() {
        // The associated query object must be an XATStreamOperator; any other operator makes this
        // cast throw ClassCastException.
        XATStreamOperator op = (XATStreamOperator) this.getAssociatedQueryObject();

        int count = 0;
        Iterator queues = op.getOutputQueues();
        while (queues.hasNext()) {
            List contents = ((XATQueue) queues.next()).getContents();
            for (int i = 0; i < contents.size(); i++) {
                // Every element of a queue's contents must be an XATTuple. For example, two queues
                // holding 2 and 1 punctuations give "3".
                if (((XATTuple) contents.get(i)).isPunct())
                    count++;
            }
        }

        this.setPropertyValue(count + "");
    }
}
