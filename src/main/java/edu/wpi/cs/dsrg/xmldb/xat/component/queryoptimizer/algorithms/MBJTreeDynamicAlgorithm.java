/*
 * Keeps per-level plan tables in a shared static array. order allocates one Hashtable slot per
 * graph vertex and returns null, and iterate fills slot 1 with a single-source QueryPlan for each
 * vertex. iterate writes into tables, so order has to run first; other levels stay empty.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.interfaces.Source;

import java.util.Enumeration;
import java.util.Hashtable;

public class MBJTreeDynamicAlgorithm {

    /**
     * Indexed by level; slot 1 maps each plan's sorted name to its plan. A new order call replaces
     * the whole array.
     */
    public static Hashtable[] tables;

    /**
     * Builds the plan table for the given level
     * @param _graph
     * @param _index
     */
    public static void iterate(JoinGraph _graph, int _index) {
        // ending condition
        if( _index == _graph.getVerticesCount() )
            return;
        // case 1
        if( _index == 1 ) {

            // construct level 1 table
            tables[_index] = new Hashtable();
            Enumeration sourceEnum = _graph.getVertices();
            while(sourceEnum.hasMoreElements()) {
                QueryPlan nextPlan = new QueryPlan((Source) sourceEnum.nextElement());
                // Hashtable.put replaces any earlier plan with the same sorted-name key.
                tables[_index].put( Utils.sortedName( nextPlan ), nextPlan);
            }
            return;
        }
    }

    public static QueryPlan order(JoinGraph _graph) {

        // generate tables
        int numberOfSource = _graph.getVerticesCount();
        // There is one slot per vertex, so levels run from 0 to count - 1. With 3 vertices,
        // iterate returns at index 3 before touching a slot that does not exist.
        tables = new Hashtable[numberOfSource];

        return null;

    }


}
