/*
 * Base for plan-rewriting heuristics, which the optimizer checks on a box and then applies.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.heuristics;

import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.migrationcontroller.XATBox;

public abstract class Heuristic {
    /**
     * Subclasses set this from ApplyHeuristic; it is null when applied directly to a tree.
     */
    XATBox box;
    XATTree tree;

    public abstract boolean ApplyHeuristic(XATBox newbox, XATTree oldtree);

    public abstract boolean CheckHeuristic(XATBox box, XATTree tree);

}
