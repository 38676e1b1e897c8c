/*
 * Builds a left-deep join plan greedily from a start stream. Each step scores every Stream vertex
 * the current plan has not visited with the forward heuristic against the streams already in the
 * plan. The lowest scorer is joined as the right child above the previous join, and then becomes
 * the start of the next step. Recursion stops when the step index reaches the graph's vertex
 * count, and the finished tree is costed once with CostEstimator.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.heuristic.ReverseHeuristic;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.EdgeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel.CostEstimator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Vertex;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.BinaryJoinNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.Node;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.classes.SourceImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Stream;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Streams;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class bGreedyAlgorithmForward
{
    /**
     * Neighbor labels keyed by themselves, so each label is stored once; being static, it is
     * shared by every call.
     */
    static Hashtable hashNeighbors = new Hashtable();
    
    public static QueryPlan order(JoinGraph _graph, Stream _startStream)
    {
        // Cleared so that labels from an earlier order call do not carry over.
        hashNeighbors = new Hashtable();
        CostEstimator cE = new CostEstimator();
        QueryPlan newPlan = new QueryPlan();

        // Index 1 with a null plan and node makes greedy create the first join with the start
        // stream as its left child.
        Node rootNode = greedy(null, null, _graph, _startStream, 1);
        newPlan = new QueryPlan(rootNode);

        newPlan.setCost(cE.generateCost(newPlan, _graph));
        
        return newPlan;
    }
    
    /**
     * Adds the label at the far end of each edge touching the start vertex; the comparison ignores
     * case, so an endpoint differing from the start only by case is skipped.
     */
    private static void PopulateNeighborHash(JoinGraph _graph, Stream _start)
    {
        Vertex currVertex = _graph.getVertex(_start.getLabel());
        Vector currEdges = _graph.getEdges(currVertex);
        for(int v=0; v < currEdges.size(); v++)
        {
            EdgeImpl empl = (EdgeImpl) currEdges.get(v);
            if(!empl.getVertexA().getLabel().equalsIgnoreCase(_start.getLabel()))
            {
                String neighbor = empl.getVertexA().getLabel();
                if(!hashNeighbors.containsKey(neighbor))
                    hashNeighbors.put(neighbor, neighbor);
            }
            if(!empl.getVertexB().getLabel().equalsIgnoreCase(_start.getLabel()))
            {
                String neighbor = empl.getVertexB().getLabel();
                if(!hashNeighbors.containsKey(neighbor))
                    hashNeighbors.put(neighbor, neighbor);
            }
        }
    }
    
    private static Stream findCheapestCandidate(JoinGraph _graph, Streams _setStreamsAlreadyInPlan, Streams _set, Stream _start)
    {        
        Stream cheapest = null;
        // The forward heuristic also returns Integer.MAX_VALUE for a stream with no edge to the
        // plan, and only a strictly lower score replaces it. Such streams are never picked, and
        // the method returns null if every candidate is unconnected.
        double cost = Integer.MAX_VALUE;
        
        if(_set != null)
        {
            // A lone candidate is returned without scoring and without the start-label check
            // below.
            if(_set.size() == 1)
                return _set.get(0);

            Iterator sIter = _set.iterator();
            Stream nextStream;
            double tempCost;
            
            while(sIter.hasNext())
            {
                // Skips the current start by exact, case-sensitive label match; on equal scores
                // the earlier stream in iteration order wins.
                if((nextStream = (Stream) sIter.next()).getLabel().compareTo(_start.getLabel()) != 0)
                {
                    tempCost = ReverseHeuristic.calculateForwardHeuristic(_setStreamsAlreadyInPlan, nextStream, _graph, _set);
                    if(Double.compare(tempCost, cost) < 0)
                    {
                        cost = tempCost;
                        cheapest = nextStream; 
                    }
                }
            }
            
            return cheapest;
        }
        else
            return null;
    }
    
    /**
     * Non-Stream vertices are never included; a null plan counts every Stream vertex as already in
     * the plan.
     */
    private static Streams getStreamsAlreadyInPlan(QueryPlan _plan, JoinGraph _graph)
    {
        Streams temp = new Streams();
        Enumeration sourceEnum = _graph.getVertices();
        
        Object next;
        while(sourceEnum.hasMoreElements())
        {
            next = sourceEnum.nextElement();
            
            if(next instanceof Stream)
            {
                if(_plan == null)
                    temp.add((Stream) next);
                else
                {
                    if(_plan.visited((SourceImpl) next))
                        temp.add((Stream) next);
                }
            }
        }
        return temp;
    }
    
    /**
     * Complement of getStreamsAlreadyInPlan: Stream vertices the plan has not visited, or all of
     * them when the plan is null.
     */
    private static Streams getUnVisitedStreams(QueryPlan _plan, JoinGraph _graph, Stream _start)
    {
        Streams temp = new Streams();
        Enumeration sourceEnum = _graph.getVertices();
        
        Object next;
        while(sourceEnum.hasMoreElements())
        {
            next = sourceEnum.nextElement();
            
            if(next instanceof Stream)
            {
                if(_plan == null)
                    temp.add((Stream) next);
                else
                {
                    if(!_plan.visited((SourceImpl) next))
                        temp.add((Stream) next);
                }
            }
        }
        return temp;
    }
    
    /**
     * Builds a new Stream from the far endpoint's label for each edge at the start, so a neighbor
     * reached by two edges is added twice.
     */
    private static Streams getUnVisitedStreamsBasedOnJoinGraph(QueryPlan _plan, JoinGraph _graph, Stream _start)
    {
        Streams temp = new Streams();
        Vector candidates = _graph.getEdges(_start);
        Stream tmpStream;
        EdgeImpl e;
        
        for(int i=0; i < candidates.size(); i++)
        {
            e = (EdgeImpl) candidates.get(i);
            
            if( e.getVertexA().getLabel().equalsIgnoreCase(_start.getLabel()) )
                tmpStream = new Stream(e.getVertexB().getLabel());
            else
                tmpStream = new Stream(e.getVertexA().getLabel());
            
            if(_plan == null)
                temp.add(tmpStream);
            else
            {
                if(!_plan.visited(tmpStream))
                    temp.add(tmpStream);
            }
        }
        
        return temp;
    }
    
    /**
     * Example with three vertices and start S: index 1 builds join(S, X) and recurses with X;
     * index 2 builds join(join(S, X), Y); index 3 equals the vertex count, so that join is
     * returned. Index zero or less yields null.
     */
    private static Node greedy(QueryPlan _plan, Node node, JoinGraph _graph, Stream _startStream, int _index) 
    {
        BinaryJoinNodeImpl joinNode = new BinaryJoinNodeImpl();
        Node rightChild;
                        
        if(_index == 1)
        {
            joinNode.addChild(0, _startStream);
            _plan = new QueryPlan(joinNode);
        }
        
        if(_index > 0 )
        {
            if(_index < _graph.getVerticesCount())
            {
                // Visited sets come from the plan rebuilt at the previous step, which excludes
                // streams chosen earlier.
                Streams candidates = getUnVisitedStreams(_plan, _graph, _startStream);
                Streams setStreamsAlreadyInPlan = getStreamsAlreadyInPlan(_plan, _graph);
                rightChild = findCheapestCandidate(_graph, setStreamsAlreadyInPlan, candidates, _startStream);
                joinNode.addChild(1, rightChild);

                // On the first step node is null and the start stream set above stays the left
                // child; afterwards the previous join becomes the left subtree.
                if(node == null)
                    _plan = new QueryPlan(joinNode);
                else
                {
                    joinNode.addChild(0, node);
                    _plan = new QueryPlan(joinNode);
                }

                // The chosen stream is the start stream of the next step.
                Stream nextStream = (Stream) rightChild;
                Node planRoot = greedy(_plan, joinNode, _graph, nextStream, _index + 1);
				return planRoot;
            }
			else
				return node;
        }
        else
            return null;
    }
}
