/*
 * Optimizer whose optimize hands back the dag it receives unchanged; construction only passes the
 * dag to the superclass.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.mjoinoptimizer;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;

public class FlexibleHeuristicOptimizer extends MultiJoinOptimizer {

    public FlexibleHeuristicOptimizer(XATDag dag) {
        super(dag);
    }

    public XATDag optimize(XATDag tree) {
        return tree;
    }

}
