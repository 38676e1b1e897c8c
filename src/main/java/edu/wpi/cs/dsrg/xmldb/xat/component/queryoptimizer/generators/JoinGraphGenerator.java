/*
 * Turns an existing join graph into a complete one by linking every pair of its vertices with an
 * edge. Each edge gets a random nonzero selectivity from Utils.generateRandomSelectivity. The
 * vertices are copied into a list first so that pairs can be picked by index.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.generators;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Vertex;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Java Class: JoinGraphGenerator
 */
public class JoinGraphGenerator {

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
			if ( vertexCount > 0 ) {
				for (int i = 0; i < vertexCount; i++) {
					// Starting j at i+1 visits each unordered pair once, so 4 vertices give 6
					// edges. Each add has its own try, so a pair that fails is skipped and the
					// remaining pairs are still added.
					for (int j = i+1; j < vertexCount; j++) {
							try {
                                _graph.addEdge((Vertex) vertices.elementAt(i),(Vertex) vertices.elementAt(j),Utils.generateRandomSelectivity());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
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
