/*
 * Returns the given plan unchanged, with no costing or search, and shares the MultiJoinOptimizer
 * base and constructor with the other optimizers.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.mjoinoptimizer;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;

/**
 * Optimizer that returns the given plan unchanged.
 */

public class HybridHeuristicOptimizer extends MultiJoinOptimizer {
    public HybridHeuristicOptimizer(XATDag dag) {
        super(dag);
    }

    @Override
    public XATDag optimize(XATDag olddag) {

        return olddag;
    }
}
