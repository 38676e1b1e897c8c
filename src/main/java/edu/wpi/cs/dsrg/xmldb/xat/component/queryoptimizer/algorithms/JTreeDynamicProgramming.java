package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.Plan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.interfaces.Source;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds one plan table per level, keyed by Utils.sortedName.
 */
public class JTreeDynamicProgramming {

    public static Hashtable[] subPlans;

    /**
     * Builds the level 1 plan table from the sources of the graph
     * @param _graph
     */
    public static void order(JoinGraph _graph) {

        // generate dynamic table
        int numberOfSource = _graph.getVerticesCount();
        // One table slot per source count; only slot 0 is filled here.
        subPlans = new Hashtable[numberOfSource];

        // construct level 1 table
        int index = 0;
        // index stays 0, so every single-source plan goes into subPlans[0]. Plans with the same
        // sorted name overwrite each other.
        subPlans[index] = new Hashtable();
        Enumeration sourceEnum = _graph.getVertices();
        while(sourceEnum.hasMoreElements()) {
            QueryPlan nextPlan = new QueryPlan((Source) sourceEnum.nextElement());
            subPlans[index].put( Utils.sortedName( nextPlan ), nextPlan);
        }
    }

    /**
     * Generates the Bell partitions for the next level
     * @param index
     * @param graph
     */
    public static void recurssive(int index, JoinGraph graph) {

        // generate all possible subset
        Utils.generateBellPartitions(index+1);
    }

    public static void generateSubPlans(Hashtable[] subPlans, int index, JoinGraph _graph) {

        _graph.getVertices();

        Enumeration subsetEnum = subPlans[index-1].elements();
        while(subsetEnum.hasMoreElements()) {
            Vector<Source> nextSubSet = (Vector<Source>)subsetEnum.nextElement();
            for(int i=0; i< subPlans[index-1].size(); i++) {
                
            }

        }

    }

    /**
     * mapping must already hold more than index entries, because both the read loop and set()
     * index into it. Recursion stops once index reaches subset.size() - 1.
     */
    public static void iterate(ArrayList<Integer> PT, Vector<Source> subset, int index, JoinGraph _graph, ArrayList<Plan> mapping) {

        // get all the sources has been currently visited
        Vector<Source> currentVisited = new Vector<Source>();
        for(int i=0; i<index; i++) {
            currentVisited.add((Source)mapping.get(i));
        }

        // get the numbers of sources for the sub plan
        int planSize = PT.get(index);

        // find out all the sources are not visited
        Vector<Source> notVisitedSources = new Vector<Source>();
        notVisitedSources = removeVisitedNodes(subset, currentVisited);

        // remove sources that has been visited
        removeVisitedNodes(subset, currentVisited);

        // get all the current sources
        Vector<Plan> finalSubPlan = getSubPlans(planSize, subPlans, notVisitedSources);

        // loop through all the sub plans
        Enumeration<Plan> plans = finalSubPlan.elements();
        while(plans.hasMoreElements()) {
            Plan nextPlan = plans.nextElement();
            mapping.set( index, nextPlan );

            // recurssively call iterate unless the end is reached
            if( index != subset.size() - 1 ) {
                iterate(PT, subset, index + 1, _graph, mapping);
            }
        }
    }

    /**
     * Keeps only plans that contain every not-visited source. With an empty nonVisitedSources
     * list, every plan in subPlans[planSize - 1] is kept. planSize - 1 must be a valid slot.
     */
    public static Vector<Plan> getSubPlans(int planSize, Hashtable[] subPlans, Vector<Source> nonVisitedSources) {

        // initialize the result
        Vector<Plan> finalSubPlans = new Vector<Plan>();

        // looping through all the subPlans[planSize - 1]
        Enumeration<Plan> subPlanEnum = subPlans[planSize - 1].elements();
        boolean add = true;
        while(subPlanEnum.hasMoreElements()) {
            Plan nextPlan = subPlanEnum.nextElement();

            for(int i=0; i< nonVisitedSources.size() && add; i++) {
                Source nextSource = nonVisitedSources.get( i );
                if( !nextPlan.isSourcePresent( nextSource ) ) {
                    add = false;
                }
            }

            if( add ) {
                finalSubPlans.add( nextPlan );
            }

            // Reset per plan; the inner loop stops at the first missing source.
            add = true;
        }
        return finalSubPlans;
    }

    /**
     * Keeps subset order and duplicates; membership uses contains on currentVisited.
     */
    public static Vector<Source> removeVisitedNodes(Vector<Source> subset, Vector<Source> currentVisited) {

        Vector<Source> nonVisitedSources = new Vector<Source>();
        
        for(int i=0; i<subset.size(); i++) {
            Object o = subset.get( i );
            if( !currentVisited.contains( o ) )
                nonVisitedSources.add( subset.get( i ) );
        }
        return nonVisitedSources;

    }
}
