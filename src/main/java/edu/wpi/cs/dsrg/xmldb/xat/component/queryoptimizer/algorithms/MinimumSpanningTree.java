/*
 * Builds a minimum spanning tree, or forest, of a join graph using Kruskal's method.
 * computeWeightedJoinGraph copies a JoinGraph into a WeightedJoinGraphImpl, and the JoinGraph
 * overload of kruskalAlgorithm runs that copy before the weighted version. The weighted version
 * repeatedly takes the lightest remaining edge and keeps it unless it closes a cycle. It returns a
 * new JoinGraphImpl with all vertices and the kept edges.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.JoinGraphImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.WeightedEdgeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.WeightedJoinGraphImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Edge;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Vertex;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class generates a MST for a given JoinGraph
 */
public class MinimumSpanningTree {

	/**
	 * This static method computes a weighted join graph out of a given join graph
	 */
	public static WeightedJoinGraphImpl computeWeightedJoinGraph(JoinGraph _graph)
	{
		WeightedJoinGraphImpl result = new WeightedJoinGraphImpl();
		
		Enumeration enums = _graph.getEdges();
		
		while(enums.hasMoreElements())
		{
			Edge nextEdge = (Edge)enums.nextElement();
			// An edge that addEdge rejects is printed and skipped, so the copy can have fewer
			// edges than the input.
			try
			{
				result.addEdge( nextEdge.getVertexA() , nextEdge.getVertexB() , nextEdge.getValue());
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		enums = _graph.getVertices();
		
		while(enums.hasMoreElements())
		{
			result.addVertex((Vertex)enums.nextElement());
		}
		
		return result;
	}
	
	public static JoinGraph kruskalAlgorithm(WeightedJoinGraphImpl _weightedGraph)
	{
		JoinGraphImpl result = new JoinGraphImpl();		
		double minWeight;
		int indexOfMinWeightEdge = 0;
				
		Vector<WeightedEdgeImpl> minSpanningEdges = new Vector<WeightedEdgeImpl>();
	    WeightedEdgeImpl cheapestEdge;
	    
	    int flagIndex, flagA, flagB;
		flagIndex = 0;
	    
		Enumeration enums = _weightedGraph.getEdges();		 
		Vector<WeightedEdgeImpl> edges = new Vector<WeightedEdgeImpl>();
		
		while(enums.hasMoreElements())
		{
			edges.add((WeightedEdgeImpl)enums.nextElement());
		}

		enums = _weightedGraph.getVertices();

		Vector<Vertex> vertices = new Vector<Vertex>();

		while(enums.hasMoreElements())
		{
			vertices.add((Vertex)enums.nextElement());
		}

		// With no edges or no vertices the method returns null rather than an empty graph.
		if(edges==null || edges.size()<=0 || vertices==null || vertices.size()<=0)
			return null;
		
		//Start Kruskal Alg
		
		int[] flags = new int[vertices.size()];
		
		// flags[i] is the component label of vertices.get(i), and 0 means no kept edge touches it
		// yet; flagIndex only grows, so each new component gets a label not used before.
		for(int i  = 0 ; i <vertices.size();i++)
			flags[i] = flagIndex;
		
		int totalNumberOfEdge = edges.size();
	    
	    // Each pass removes one edge, so all edges are examined in rising weight order; ties go to
	    // the earliest edge because the comparison is strict.
	    for(int k =0 ; k < totalNumberOfEdge; k++)
	    {
	    	minWeight = Double.MAX_VALUE;	    	
	    	//Find minimum weight edge
		    for(int i  = 0 ; i <edges.size();i++)
		    {
		    	if(edges.get(i).getWeight() < minWeight)
		    	{
		    		minWeight = edges.get(i).getWeight();
		    		indexOfMinWeightEdge = i;
		    	}
		    }
		    
		    // If both endpoints already carry the same nonzero label, no branch below matches and
		    // the edge is dropped, since it would close a cycle.
		    cheapestEdge = edges.remove(indexOfMinWeightEdge);
		    
		    //Check if the each vertex of edge has already been visited.
		    if(flags[vertices.indexOf(cheapestEdge.getVertexA())]==0 && flags[vertices.indexOf(cheapestEdge.getVertexB())]==0)
		    {
		    	//Neither vertex is visited yet, so the edge starts a new component
		    	minSpanningEdges.add(cheapestEdge);
		    	flagIndex++;
				flags[vertices.indexOf(cheapestEdge.getVertexA())]  = flagIndex;
				flags[vertices.indexOf(cheapestEdge.getVertexB())]  = flagIndex;		    	
		    }
		    else if(flags[vertices.indexOf(cheapestEdge.getVertexA())]!=0  && flags[vertices.indexOf(cheapestEdge.getVertexB())]==0)
		    {
		    	// Only A is labelled, so B joins A's component; the next branch is the same case
		    	// with A and B swapped.
		    	minSpanningEdges.add(cheapestEdge);
				flags[vertices.indexOf(cheapestEdge.getVertexB())]  = flags[vertices.indexOf(cheapestEdge.getVertexA())];		    			    	
		    }		    
		    else if(flags[vertices.indexOf(cheapestEdge.getVertexA())]==0  && flags[vertices.indexOf(cheapestEdge.getVertexB())]!=0)
		    {
		    	minSpanningEdges.add(cheapestEdge);
				flags[vertices.indexOf(cheapestEdge.getVertexA())]  = flags[vertices.indexOf(cheapestEdge.getVertexB())];				    	
		    }		    
		    else
			    if(flags[vertices.indexOf(cheapestEdge.getVertexA())]!=flags[vertices.indexOf(cheapestEdge.getVertexB())])
			    {
			    	//Both vertices belong to different components: merge them under a new flag
			    	minSpanningEdges.add(cheapestEdge);
			    	flagIndex++;
		    		flagA = flags[vertices.indexOf(cheapestEdge.getVertexA())];
		    		flagB = flags[vertices.indexOf(cheapestEdge.getVertexB())];
		    		// Both old labels become the new one, e.g. flags [1,1,2,2] and an edge from
		    		// vertex 0 to vertex 2 give flagIndex 3 and flags [3,3,3,3].
		    		for(int j = 0 ;j < flags.length; j++)
		    		{
		    			if(flags[j]==flagA)
		    				flags[j]=flagIndex;
		    			else
		    				if(flags[j]==flagB)
		    					flags[j]=flagIndex;
		    		}
			    }
	    }
	    
		// Every input vertex is added, so a disconnected graph yields one tree per component.
		for(int i  = 0 ; i <vertices.size();i++)			
			result.addVertex(vertices.get(i));
		
		for(int i = 0 ; i < minSpanningEdges.size(); i++)
		{
			try
			{
				// The copy carries the edge's value, not its weight; a failing addEdge is printed
				// and that edge is left out.
				result.addEdge(minSpanningEdges.get(i).getVertexA(), minSpanningEdges.get(i).getVertexB(), minSpanningEdges.get(i).getValue());
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public static JoinGraph kruskalAlgorithm(JoinGraph _graph)
	{
		WeightedJoinGraphImpl weightedGraph = computeWeightedJoinGraph(_graph);
		return kruskalAlgorithm(weightedGraph);
	}

}
