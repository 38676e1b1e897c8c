package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms;

import java.util.Hashtable;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel.CostEstimator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.BinaryJoinNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.Plan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.interfaces.Source;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Stream;

import java.util.Enumeration;
import java.util.Vector;

public class MJoinDynamicAlgorithm {

    /**
     * Shared static table: prune replaces it on every call, and the subclass also reads and clears
     * it.
     */
    public static Hashtable plansTable;

    protected static CostEstimator costEst = new CostEstimator();

    public static Vector<QueryPlan> generatePairs(Plan _input, JoinGraph _graph) {

        Vector<QueryPlan> plans = new Vector<QueryPlan>();
        
        // get all the not visited sources
        Vector<Source> remainingSources = Utils.notVisitedSources(_graph, _input);

        if(remainingSources != null && remainingSources.size() > 0 ) {

            // for each of the source construct a new plan and add it to the list
            for( int i=0; i<remainingSources.size(); i++) {
                BinaryJoinNodeImpl joinNode = new BinaryJoinNodeImpl();
                // The input plan is cloned, so each new plan owns its left subtree. Example: a
                // plan over {A} with B and C remaining yields A⋈B and A⋈C.
                joinNode.addLeftChild( _input.clone() );
                joinNode.addRightChild( remainingSources.elementAt( i ) );
                QueryPlan nQueryPlan = new QueryPlan(joinNode);
                plans.add(nQueryPlan);
            }

            return plans;
        }
        // Returns an empty vector, never null, when no sources remain.
        return plans;
    }

    /**
     * Keeps the cheapest plan for each set of sources
     * @param _plans
     * @param _graph
     * @return
     */
    public static Vector<QueryPlan> prune(Vector<QueryPlan> _plans, JoinGraph _graph) {
        // A fresh table each call, so only plans from this round survive.
        plansTable = new Hashtable();
        if(_plans!=null && _plans.size()>0) {
            for(int i=0; i<_plans.size(); i++) {
                QueryPlan nextPlan = _plans.get(i);
                
                // generate cost
                nextPlan.setCost(costEst.generateCost(nextPlan, _graph));

                // get the naming scheme
                String name = Utils.sortedName(nextPlan);
                {
                    // the key name (computed name) does not exist yet
                    if(plansTable.get(name)==null){
                        // Plans are keyed by sorted source names, so plans over the same set
                        // compete. A strict greater-than keeps the earlier plan on equal cost.
                        plansTable.put(name, nextPlan);
                    }
                    // the key name has already existed, get the current cost version
                    else{
                        QueryPlan otherPlan = (QueryPlan)plansTable.get(name);

                        // need to update cost version
                        if(otherPlan.getCost()>nextPlan.getCost())
                            plansTable.put(name, nextPlan);
                    }
                }
            }
        }

        // expand the hashtable into vectors
        Vector<QueryPlan> result = new Vector<QueryPlan>();
        // Output follows Hashtable key order, not insertion order.
        Enumeration enums = plansTable.keys();
        while(enums.hasMoreElements()) {
            result.add((QueryPlan)plansTable.get(enums.nextElement()));
        }
        return result;
    }

    /**
     * Iterate until the Graph is fully visited
     * @param _plans all the possible canidate plans
     * @param _graph the join graph
     * @return optimal query plan by cost model
     */
    public static QueryPlan iterate(Vector<QueryPlan> _plans, JoinGraph _graph) {

        // initalize variables
        Vector<QueryPlan> newPlans = new Vector<QueryPlan>();

        // max plan count
        int maxCount = _graph.getVerticesCount()-1;
        // Each round adds one source, so vertex count - 1 rounds grow a one-source plan to all
        // sources (4 streams take 3 rounds). With no plan left the result is null.
        for(int count =1; count<=maxCount; count++) {

            // generate pairs for each existing plans
            if(_plans != null && _plans.size() > 0 ) {
                // clear the prev pairs
                newPlans = new Vector<QueryPlan>();
                for(int i=0; i<_plans.size(); i++)
                    newPlans.addAll(generatePairs( _plans.elementAt( i ), _graph));
                // prune plans using the cost model
                _plans = prune(newPlans, _graph);
            }
        }

        // return the complete plan
        return (_plans!=null && _plans.size()>0) ? _plans.get(0) : null;
    }

    public static QueryPlan order(JoinGraph _graph, Stream _start) {

        // count the sources
        int numberOfSource = _graph.getVerticesCount();

        // add the start stream as an existing plan - there is only 1 plan in the first iteration
        QueryPlan startPlan = new QueryPlan(_start);
        Vector<QueryPlan> ps = new Vector<QueryPlan>();
        // The search starts from exactly one plan holding only the start stream.
        ps.add(new QueryPlan(_start));

        // find optimal order
        return MJoinDynamicAlgorithm.iterate(ps, _graph);
    }
}
