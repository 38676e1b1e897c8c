package edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;

import java.util.Iterator;

/**
 * Implements a Single Value Aggregate Statistics Object
 * that calculates the throughput of the root operator(s)
 * of the associated tree or DAG.
 *
 */
public class TreeThroughputCalculator extends AggregateDifference {

    /**
     * Default constructor
     */
    public TreeThroughputCalculator() {
    }

    public TreeThroughputCalculator(String name, XATQueryObject obj) {
        super(name, obj);
    }

    //-------------------------------------------

    /**
     * This method gets the difference in the number of tuples
     * outputted by the root operator(s) since the last value.
     */
    public void calculateNewValue() {

        //Switch to this object's category, restoring the old one afterwards.
        Object oldCategory = this.stats.getCurrentCategory();
        // The category is switched before any lookup so getValue reads under this object's
        // category; the old one is put back only if nothing throws.
        this.stats.setCurrentCategory(getCategory());

        //If this is a DAG, then have multiple roots.  Accumulate
        //the total.
        if (this.getAssociatedQueryObject() instanceof XATDag) {
            XATDag dag = (XATDag)this.getAssociatedQueryObject();
            // This is an int, so each parsed count added with += is truncated, e.g. "2.0" and
            // "3.0" give 5.
            int throughput = 0;
            Iterator i = dag.getRoots();
            while(i.hasNext()) {
                DagNode dagnode = (DagNode)i.next();
                XATOperator op = dagnode.getOperator();
                throughput += Double.parseDouble(this.stats.getValue(
                    "NUMBER_OF_TUPLES_OUTPUTTED", op));
            }
            // The stored property value must already parse as a number; the new value is the
            // current total minus it, e.g. 15 minus 10 gives "5.0".
            double oldThroughput = Double.parseDouble(this.getPropertyValue());
            this.setPropertyValue((throughput-oldThroughput) + "");
        } else {
            // A tree has exactly one root, so only its output count is used.
            XATOperator op = ((XATTree)this.getAssociatedQueryObject()).getRoot().getOperator();
            double oldThroughput = Double.parseDouble(this.getPropertyValue());
            double newThroughput = Double.parseDouble(this.stats.getValue(
                "NUMBER_OF_TUPLES_OUTPUTTED", op));
            this.setPropertyValue((newThroughput-oldThroughput) + "");
        }
        this.stats.setCurrentCategory(oldCategory);
    }
}
