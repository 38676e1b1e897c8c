/*
 * Builds a left-deep join tree greedily from the top down. order resets the shared neighbour
 * table, calls greedy and attaches a CostEstimator cost to the resulting QueryPlan. At each level
 * greedy creates a join node, gives it as right child the unvisited stream that ReverseHeuristic
 * scores lowest, and hangs it as left child of the previous level. At the last level it puts the
 * start stream at the leftmost leaf, so streams picked first are joined last.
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

/**
 * This class give the reverse heuristic-based join orderer algorithm
 */
public class bGreedyAlgorithm {

	/**
	 * Shared by every call; order replaces it with an empty table each time, and
	 * PopulateNeighborHash fills it.
	 */
	static Hashtable hashNeighbors = new Hashtable();

	/**
	 * This method implements Reverse Greedy Algorithm 
	 * 
	 * @param _graph The join graph
	 * @param _startStream The stream placed at the leftmost leaf
	 * @return The greedily built query plan with its estimated cost
	 * 
	 *  This method will return the join ordering (left-deep) tree corresponding
	 *  to the input Query Graph.  
	 */
	public static QueryPlan order( JoinGraph _graph, Stream _startStream )
	{
		hashNeighbors = new Hashtable();
		CostEstimator cE = new CostEstimator();

		QueryPlan newPlan = new QueryPlan();
		Node rootNode = greedy(null, null, _graph, _startStream, 1);

		newPlan = new QueryPlan(rootNode);
		newPlan.setCost(cE.generateCost(newPlan, _graph));

		return newPlan;
	}

	//This method gets one stream and will populate a hash of its direct neighbors

	private static void PopulateNeighborHash(JoinGraph _graph, Stream _start)
	{

		Vertex currVertex = _graph.getVertex(_start.getLabel());

		Vector currEdges = _graph.getEdges(currVertex);

		for (int v=0; v<currEdges.size(); v++)
		{

			EdgeImpl empl = (EdgeImpl) currEdges.get(v);

			// Each incident edge contributes the endpoint whose label differs, ignoring case, from
			// the start stream's label; the label is both key and value, and repeats are skipped.
			if (!(empl.getVertexA().getLabel().equalsIgnoreCase(_start.getLabel())))
			{
				String neighbor = empl.getVertexA().getLabel();

				if (!hashNeighbors.containsKey(neighbor))
				{
					hashNeighbors.put(neighbor, neighbor);
				}

			}    

			if (!(empl.getVertexB().getLabel().equalsIgnoreCase(_start.getLabel())))
			{
				String neighbor = empl.getVertexB().getLabel();

				if (!hashNeighbors.containsKey(neighbor))
				{
					hashNeighbors.put(neighbor, neighbor);
				}      

			}
		}
	}




	private static Stream findCheapestCandidate(JoinGraph _graph, Streams _set, Stream _start)
	{
		Stream cheapest = null;
		// initial cost is a large upper bound
		double cost = Integer.MAX_VALUE;

		if (_set != null)
		{
			// One candidate is returned as is, and with two the one not at the start's index is
			// returned, without consulting the heuristic.
			if (_set.size() == 1)
			{
				return _set.get(0);
			}

			else if (_set.size() == 2)
			{
				int index = _set.getIndexOf(_start);
				if(index==0)
					return _set.get(1);
				else
					return _set.get(0);
			}
			else
			{
				Iterator sIter = _set.iterator();

				while(sIter.hasNext())
				{
					Stream nextStream = (Stream) sIter.next();
					// The start stream is skipped by label; among the rest the lowest score wins
					// and ties keep the earlier stream. The result is null if no score falls below
					// the initial bound.
					if (nextStream.getLabel().compareTo(_start.getLabel()) != 0)
					{
						double tempCost = ReverseHeuristic.calculateHeuristic(nextStream, _graph, _set);
						if (Double.compare(tempCost, cost) < 0)
						{
							cost = tempCost;
							cheapest = nextStream;
						}
					}
				}
			}
			return cheapest;
		}
		else
			return null;
	}

	private static Streams getUnVisitedStreams(QueryPlan _plan, JoinGraph _graph, Stream _start)
	{
		Streams temp = new Streams();

		Enumeration sourceEnum = _graph.getVertices();

		while(sourceEnum.hasMoreElements())
		{
			Object next = sourceEnum.nextElement();
			// The start stream is not filtered out here; findCheapestCandidate skips it instead.
			if(next instanceof Stream)
			{
				if (_plan == null)
				{
					temp.add((Stream)next);
				}
				else if (!(_plan.visited((SourceImpl)next)))
				{
					temp.add((Stream)next);
				}
			}			
		}
		return temp;
	}

	private static Streams getUnVisitedStreamsBasedOnJoinGraph(QueryPlan _plan, JoinGraph _graph, Stream _start)
	{

		Streams temp = new Streams();

		Vector candidates = _graph.getEdges(_start);

		for (int i=0; i<candidates.size(); i++)
		{

			EdgeImpl e = (EdgeImpl) candidates.get(i);

			Stream tmpStream;

			// The neighbour is the endpoint whose label does not match the start, and a new Stream
			// is built from that label rather than reusing the graph's vertex.
			if (e.getVertexA().getLabel().equalsIgnoreCase(_start.getLabel()))
			{
				tmpStream = new Stream(e.getVertexB().getLabel()); 
			}
			else 
			{
				tmpStream = new Stream(e.getVertexA().getLabel());
			}

			if (_plan == null)
			{
				temp.add(tmpStream);
			}
			else if (!(_plan.visited(tmpStream)))
			{
				temp.add(tmpStream);
			}
		}

		return temp;
	}



	private static Node greedy(QueryPlan _plan, Node node, JoinGraph _graph, Stream _startStream, int _index)
	{
		BinaryJoinNodeImpl joinNode = new BinaryJoinNodeImpl();

		if (_index>0)
		{
			// Each level below the vertex count adds one join node, so n vertices give n-1 joins.
			// For streams S, A, B starting at S, picking A then B gives join(join(S, B), A).
			if (_index<_graph.getVerticesCount())
			{
				Streams candidates = getUnVisitedStreams(_plan, _graph, _startStream);

				Node rightChild = findCheapestCandidate(_graph, candidates, _startStream);

				joinNode.addChild(1, rightChild);

				if (node==null)
				{
					// The first join node becomes the root of the plan that later levels pass to
					// getUnVisitedStreams.
					_plan = new QueryPlan(joinNode);
				}    
				else
				{      
					node.addChild(0, joinNode);
				}

				greedy(_plan, joinNode, _graph, _startStream, _index+1);
				return joinNode;
			}
			else
			{
				if (node==null)
				{
					// A graph with at most one vertex yields just the start stream, with no join.
					return _startStream;
				}
				node.addChild(0, _startStream);
				return node;
			}
		}
		return null;
	}
}
