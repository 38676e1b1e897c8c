/*
 * Orders joins greedily by full plan cost, starting from a plan that holds only the start stream.
 * Each step tries every unvisited source as the right child of a join over the current plan and
 * estimates each trial plan with CostEstimator. The cheapest trial becomes the plan for the next
 * step, until the index reaches the vertex count or no source is left. The final plan is then
 * costed again.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel.CostEstimator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.BinaryJoinNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.interfaces.Source;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Stream;

import java.util.Vector;

public class fGreedyAlgorithm
{
    public static QueryPlan order(JoinGraph _graph, Stream _startStream)
    {
        CostEstimator cE = new CostEstimator();
        QueryPlan newPlan = new QueryPlan(_startStream);

        newPlan = greedy(newPlan, _graph, 1);
        newPlan.setCost(cE.generateCost(newPlan, _graph));
        
        return newPlan;
    }
    
    private static QueryPlan greedy(QueryPlan _plan, JoinGraph _graph, int _index) 
    {
        BinaryJoinNodeImpl joinNode = new BinaryJoinNodeImpl();
        // Only a strictly lower cost replaces the best so far, so on ties the source earlier in
        // the vector is kept.
        double currentCheapestCost = Float.MAX_VALUE;
        Source cheapestStream = null;
        Source tempStream = null;
        
        CostEstimator costEstimator = new CostEstimator();

        // Counting from 1, a graph with four vertices gets three joins, at indexes 1, 2 and 3.
        if(_index != _graph.getVerticesCount())
        {
            Vector<Source> unVisitedStreams = Utils.notVisitedSources(_graph, _plan);
            
            if( unVisitedStreams != null && unVisitedStreams.size() > 0)
            {
                for(int i=0; i < unVisitedStreams.size(); i++)
                {
                    tempStream = unVisitedStreams.get(i);
                    // The same join node is reused for every trial and for the final pick below.
                    joinNode.addChild(0, _plan);
                    joinNode.addChild(1, tempStream);
                    QueryPlan tempPlan = new QueryPlan(joinNode);
                    double tempCost = costEstimator.generateCost(tempPlan, _graph);
                    
                    if( tempCost < currentCheapestCost )
                    {
                        currentCheapestCost = tempCost;
                        cheapestStream = tempStream;
                    }
                }
                
                joinNode.addChild(0, _plan);
                joinNode.addChild(1, cheapestStream);
                QueryPlan tempPlan = new QueryPlan(joinNode);
                
                return greedy(tempPlan, _graph, _index + 1);
            }
            else
                return _plan;
        }
        else
            return _plan;
    }
}
