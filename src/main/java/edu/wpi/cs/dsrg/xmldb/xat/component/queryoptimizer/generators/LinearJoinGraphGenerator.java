/*
 * Chains a graph's vertices into a path that starts at a given source: the source links to the
 * first other vertex, then each vertex links to the next. The source is recognised among the
 * vertices by label. Every edge value is a random selectivity from Utils.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.generators;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Vertex;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.interfaces.Source;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Java Class: LinearJoinGraphGenerator
 */
public class LinearJoinGraphGenerator {

    /**
     * Method: generate
     * @param _graph
     * @param _start
     * @return
     */
		public static JoinGraph generate(JoinGraph _graph, Source _start) {
		if ( _graph != null ) {
			Enumeration enums = _graph.getVertices();
			Vector vertices = new Vector();
			while ( enums.hasMoreElements() )	{
				Vertex next = (Vertex) enums.nextElement();
				// Leaving the source out of the list by label means it appears only as the head of
				// the chain.
				if ( next.getLabel().compareTo(_start.getLabel()) != 0 )
					vertices.add( next );
			}
			int vertexCount = vertices.size();
			// With fewer than two other vertices no edge is added and the graph is returned
			// unchanged.
			if ( vertexCount > 1 ) {
					try {
					    // add source node
						_graph.addEdge((Vertex) _start,(Vertex) vertices.elementAt(0),Utils.generateRandomSelectivity());
						// make linear
						for (int i=0; i < vertexCount-1;i++) {
                                _graph.addEdge((Vertex) vertices.elementAt(i),(Vertex) vertices.elementAt(i+1),Utils.generateRandomSelectivity());
                        }
                    } catch (Exception e) {
                        // One try covers the whole chain, so a failed addEdge keeps the edges
                        // added before it and skips the rest. With source A and B, C, D listed
                        // after it, the edges are A-B, B-C and C-D.
                        e.printStackTrace();
                    }
				return _graph;
			} else {
				return _graph;
			}
		}  else {
			return _graph;
		}
	}
}
