/*
 * Scores candidate streams for greedy join ordering from stream input rates and join graph edge
 * values. One score multiplies rates and edge values over a set with the candidate left out. The
 * forward score takes the smallest edge value linking the candidate to the streams already in the
 * plan.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.heuristic;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Vertex;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Stream;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Streams;

public class ReverseHeuristic
{
    public static double calculateHeuristic(Stream _candidate, JoinGraph _graph, Streams _set)
    {
        double heuristic = 1;
        
        // Returns -1 when the set is null, empty or lacks the candidate; a set holding only the
        // candidate scores 1.
        if (_set != null && _set.size() > 0)
        {
            int _candidateIndex = _set.getIndexOf(_candidate);
            
            if (_candidateIndex >= 0)
            {
                for (int i=0; i < _set.size(); i++)
                {
                    if ( i != _candidateIndex)
                    {
                        // Example: set {A, B, C} with candidate B gives rate(A) * rate(C) * value
                        // of edge A-C, with the edge factor only if that edge exists.
                        heuristic *= _set.get(i).getInputRate();
                        for (int j = i+1; j < _set.size(); j++)
                        {
                            try
                            {
                                if (j != _candidateIndex && _graph.hasEdge(_set.get(i), _set.get(j)))
                                    heuristic *= _graph.getEdge(_set.get(i), _set.get(j)).getValue();
                            }
                            catch (Exception e)
                            {
                                // A failing pair is printed and skipped, leaving the product
                                // unchanged.
                                e.printStackTrace();
                            }
                        }
                    }
                }
                
                return heuristic;
            }
        }
        
        return -1;
    }
    
    public static double calculateForwardHeuristic(Streams _setStreamsAlreadyInPlan, Stream _candidate, JoinGraph _graph, Streams _set)
    {
        // Stays Integer.MAX_VALUE when no in-plan stream shares an edge with the candidate; with
        // edges to in-plan A at 0.4 and C at 0.1 the result is 0.1.
        double heuristic = Integer.MAX_VALUE;
        
        try
        {
            for(int i=0; i < _setStreamsAlreadyInPlan.size(); i++)
            {                        
                Stream currStream = _setStreamsAlreadyInPlan.get(i);

                Vertex vA = (Vertex) currStream;
                Vertex vB = (Vertex) _candidate;
                
                if (_graph.hasEdge(vA, vB))
                {
                    double currCost = _graph.getEdge(vA, vB).getValue();
                    
                    if (currCost < heuristic)
                    {
                        heuristic = currCost;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An exception ends the scan, so the smallest value found before it is returned.
            e.printStackTrace();
        }
        
        return heuristic;
    }
}
