package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms;

import java.util.Hashtable;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Stream;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Same search as the parent, but each plan's extensions are costed and merged into plansTable as
 * soon as they are generated.
 */
public class MJoinDynamicCheaperAlgorithm extends MJoinDynamicAlgorithm {

    /**
     * A static method, so this hides the parent's iterate rather than overriding it;
     * MJoinDynamicAlgorithm.order still calls the parent version. plansTable must be non-null
     * before this runs.
     */
    public static QueryPlan iterate(Vector<QueryPlan> _plans, JoinGraph _graph) {

        // initalize variables
        Vector<QueryPlan> newPlans = new Vector<QueryPlan>();

        // max plan count
        int maxCount = _graph.getVerticesCount()-1;
        for(int count =1; count<=maxCount; count++) {

            // generate pairs for each existing plans
            if(_plans != null && _plans.size() > 0 ) {

                for(int i=0; i<_plans.size(); i++) {
                    // Overwritten for each input plan; the batch is folded into plansTable
                    // straight away.
                    newPlans = generatePairs( _plans.elementAt( i ), _graph);

                    if(newPlans==null || newPlans.size()==0 )
                        continue;

                    // prune plans using the cost model
                    for(int j=0; j<newPlans.size(); j++) {

                        QueryPlan nextPlan = newPlans.get(j);
                
                        // generate cost
                        nextPlan.setCost(costEst.generateCost(nextPlan, _graph));

                        // get the naming scheme
                        String name = Utils.sortedName(nextPlan);
                        {
                            // the key name (computed name) does not exist yet
                            if(plansTable.get(name)==null){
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
                _plans.removeAllElements();
                // _plans is refilled in place, so the caller's vector is overwritten.
                Enumeration enums = plansTable.keys();
                while(enums.hasMoreElements()) {
                    _plans.add((QueryPlan)plansTable.get(enums.nextElement()));
                }
                // Cleared so the next round only compares plans of the next size.
                plansTable.clear();
            }
        }

        // return the complete plan
        return (_plans!=null && _plans.size()>0) ? _plans.get(0) : null;
    }

    public static QueryPlan order(JoinGraph _graph, Stream _start) {

        // initalize plans table
        plansTable = new Hashtable();

        // count the sources
        int numberOfSource = _graph.getVerticesCount();

        // add the start stream as an existing plan - there is only 1 plan in the first iteration
        QueryPlan startPlan = new QueryPlan(_start);
        Vector<QueryPlan> ps = new Vector<QueryPlan>();
        // plansTable is created before iterate because iterate reads it without allocating.
        ps.add(new QueryPlan(_start));

        // find optimal order
        return iterate(ps, _graph);
    }
}
