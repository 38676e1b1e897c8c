package edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * Implements an Aggregate Statistics object that
 * finds the total number of tuples across all queues in
 * an associated XATQueryObject.   If the tree has no
 * operators, this returns 0.0, as would be expected.
 */
public class TotalTuplesInAllQueues extends AggregateStatisticsObject {

    /**
     * Default Constructor
     */
    public TotalTuplesInAllQueues() {
    }

    public TotalTuplesInAllQueues(String name, XATQueryObject obj) {
        super(name, obj);
    }

    //------------------------------------------------------

    /**
     * Cycles through all operators in the tree and
     * sums the number of tuples in their input queues.
     */
    public void calculateNewValue() {
        // The associated query object must be an XATTree whose node operators are all
        // XATStreamOperators, or these casts throw ClassCastException.
        XATTree tree = (XATTree)this.getAssociatedQueryObject();
        XATNode[] nodes = tree.convertToArray();
        double tupleCount = 0.0;
        for (int i = 0; i < nodes.length; i++) {
            XATStreamOperator operator = (XATStreamOperator)nodes[i].getOperator();
            // The statistic is refreshed for each operator just before it is read, so the sum uses
            // current queue sizes.
            this.stats.updateValue(
                "NUMBER_OF_TUPLES_IN_INPUT_QUEUES", operator);
            double thisCount = Double.parseDouble(this.stats.getValue(
                "NUMBER_OF_TUPLES_IN_INPUT_QUEUES", operator));
            tupleCount += thisCount;
        }
        // Stored as text, e.g. queues holding 3 and 4 tuples give "7.0".
        this.setPropertyValue(tupleCount + "");
    }
}
