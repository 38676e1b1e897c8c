/*
 * Builds a star-shaped join graph in which one hub vertex gets an edge to every other vertex, each
 * with a random selectivity from Utils. The one-argument form picks the hub at random from the
 * graph's own vertices. The two-argument form uses a given source as the hub and recognises it
 * among the vertices by label. Neither form removes edges that are already present.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.generators;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Vertex;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.interfaces.Source;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Java Class: StarJoinGenerator
 */
public class StarJoinGenerator {

    /**
     * Method: generate
     * @param _graph
     * @return
     */
	public static JoinGraph generate(JoinGraph _graph) {
		if ( _graph != null ) {
			Enumeration enums = _graph.getVertices();
			Vector vertices = new Vector();
			while ( enums.hasMoreElements() )	{
				vertices.add( (Vertex) enums.nextElement() );
			}
			int vertexCount = vertices.size();
			// select random starter node & skip adding edge from starter node to itself.
			int start = vertexCount > 0 ? Utils.random(vertexCount) : 0;
			if ( vertexCount > 0 ) {
				for (int i = 0; i < vertexCount; i++) {
						try {
                            // The hub is always passed as the start vertex, and comparing indexes
                            // keeps it from being linked to itself.
                            if ( i != start)
                                _graph.addEdge((Vertex) vertices.elementAt(start),(Vertex) vertices.elementAt(i),Utils.generateRandomSelectivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
				}
				return _graph;
			} else {
				return _graph;
			}
		}  else {
			return _graph;
		}
	}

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
				vertices.add( (Vertex) enums.nextElement() );
			}
			int vertexCount = vertices.size();
			// select source node as start node & skip adding edge from source node to itself
			if ( vertexCount > 0 ) {
				for (int i = 0; i < vertexCount; i++) {
						try {
						    // A vertex whose label equals the source's label is skipped, so the
						    // hub gets no edge to itself even when the source is one of the
						    // graph's vertices.
						    if ( ((Vertex) vertices.elementAt(i)).getLabel().compareTo( _start.getLabel()) != 0 )
                                _graph.addEdge( _start, (Vertex) vertices.elementAt(i), Utils.generateRandomSelectivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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
