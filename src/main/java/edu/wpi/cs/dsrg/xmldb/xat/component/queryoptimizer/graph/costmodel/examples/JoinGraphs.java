package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel.examples;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.JoinGraphImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Stream;

/**
 * Fixture graphs for the cost models. Each call builds new streams and a new graph. Any exception
 * is printed and null is returned.
 */
public class JoinGraphs
{

	/**
	 * <pre>
	 * 
	 *  (50)    (20)    (100)
	 * [A]-----[B]-----[C]
	 *     0.1     0.3
	 *   
	 * </pre>
	 * @return
	 */
	public static JoinGraphImpl abc1()
	{
		// Create the nodes
		Stream a = new Stream("A");
		// Same rates and edges as example1 builds by hand.
		a.setInputRate(50);
		Stream b = new Stream("B");
		b.setInputRate(20);
		Stream c = new Stream("C");
		c.setInputRate(100);

		// Create the graph
		JoinGraphImpl graph = new JoinGraphImpl();
		graph.addVertex(a);
		graph.addVertex(b);
		graph.addVertex(c);

		// Add the edges
		try
		{
			graph.addEdge(a, b, 0.1);
			graph.addEdge(b, c, 0.3);

			return graph;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A null here makes callers such as QueryPlans fail at their first getVertex.
			return null;
		}
	}

	/**
	 * <pre>
	 * 
	 *   input rate -- all the streams have an input rate of 20
	 * [A]-----[B]--------------[C]--------------[D] 
	 *   0.02       0.2                   0.05 
	 *   
	 *   selectivity A-B = 0.02 
	 *   B-C = 0.2 
	 *   C-D = 0.05
	 * </pre>
	 * @return
	 */
	public static JoinGraphImpl abcd1()
	{
		// Create the nodes
		Stream a = new Stream("A");
		// All rates are equal, so only the selectivities distinguish join orders.
		a.setInputRate(20);
		Stream b = new Stream("B");
		b.setInputRate(20);
		Stream c = new Stream("C");
		c.setInputRate(20);
		Stream d = new Stream("D");
		d.setInputRate(20);

		// Create the graph
		JoinGraphImpl graph = new JoinGraphImpl();
		graph.addVertex(a);
		graph.addVertex(b);
		graph.addVertex(c);
		graph.addVertex(d);

		// Add the edges
		try
		{
			graph.addEdge(a, b, 0.02);
			graph.addEdge(b, c, 0.2);
			graph.addEdge(c, d, 0.05);

			return graph;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 
	 * @return
	 */
	public static JoinGraphImpl abcd()
	{
		// Create the nodes
		Stream a = new Stream("A");
		// Chain A-B-C-D with the same rates as abcde1. Q3 joins in chain order, so each step has a
		// connecting edge.
		a.setInputRate(10);
		Stream b = new Stream("B");
		b.setInputRate(30);
		Stream c = new Stream("C");
		c.setInputRate(50);
		Stream d = new Stream("D");
		d.setInputRate(20);

		// Create the graph
		JoinGraphImpl graph = new JoinGraphImpl();

		try
		{
			graph.addVertex(a);
			graph.addVertex(b);
			graph.addVertex(c);
			graph.addVertex(d);

			// Add the edges
			graph.addEdge(a, b, 0.1);
			graph.addEdge(b, c, 0.08);
			graph.addEdge(c, d, 0.1);

			return graph;
		}

		catch (Exception exp)
		{
			exp.printStackTrace();
			return null;
		}

	}

	/**
	 * <pre>
	 * 
	 *   input rate  A = 10, B = 30, C = 50, D = 20, E = 100, F = 100
	 * 
	 *   selectivity A-B = 0.1
	 *               A-C = 0.08    
	 *   			 C-D = 0.1
	 *           	 D-E = 0.1     
	 *           	 D-F = 0.25
	 * </pre>
	 * @return
	 */
	public static JoinGraphImpl abcde1()
	{
		// Create the nodes
		Stream a = new Stream("A");
		a.setInputRate(10);
		Stream b = new Stream("B");
		b.setInputRate(30);
		Stream c = new Stream("C");
		c.setInputRate(50);
		Stream d = new Stream("D");
		d.setInputRate(20);
		Stream e = new Stream("E");
		e.setInputRate(100);
		Stream f = new Stream("F");
		f.setInputRate(100);

		// Create the graph
		JoinGraphImpl graph = new JoinGraphImpl();

		try
		{
			graph.addVertex(a);
			graph.addVertex(b);
			graph.addVertex(c);
			graph.addVertex(d);
			graph.addVertex(e);
			graph.addVertex(f);

			// Add the edges
			graph.addEdge(a, b, 0.1);
			// C links to A, not B. In Q1's (A B) C step the selectivity is therefore 0.08. In (D
			// E) F it is 0.25, and the top join crosses only C-D at 0.1.
			graph.addEdge(a, c, 0.08);
			graph.addEdge(c, d, 0.1);
			graph.addEdge(d, e, 0.1);
			graph.addEdge(d, f, 0.25);

			return graph;
		}

		catch (Exception exp)
		{
			exp.printStackTrace();
			return null;
		}

	}
	
	
}
