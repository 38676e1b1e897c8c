package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.generators;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.Math.Functions;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Vertex;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/**
 * Java Class: Utils
 */
public class Utils {

    /**
     * Method: generateRandomSelectivity returns a random number between 0-1 (never 0)
     * @return double
    **/
    public static double generateRandomSelectivity() {
        final double result = Functions.round(Math.random());
		// A zero result is drawn again through recursion, so the selectivity is never 0.
		if (result > 0)
			return result;
		else
			return generateRandomSelectivity();
	}

    /**
     * Method: random returns a random integer from 0 (inclusive) to _n (exclusive)
     * @param _n
     * @return
     */
    public static int random(int _n ) {
		Random generator = new Random();
		// nextInt throws IllegalArgumentException when _n is zero or negative, which is why
		// callers check the count first.
		int number = generator.nextInt(_n);
		return  number;
	}

    /**
     * Method: generateCompleteGraph
     * This is responsible for generating only bare bones complete graph
     * we can create special join graphs using these functions
     * @param _graph
     * @return JoinGraph
     */
    public static JoinGraph generateCompleteGraph(JoinGraph _graph) {
		// A null graph is returned as is. Otherwise only pairs with no edge in either direction
		// get a new one, so existing edges keep their values.
		if ( _graph != null ) {
			Enumeration enums = _graph.getVertices();
			Vector vertices = new Vector();
			while ( enums.hasMoreElements() )	{
				vertices.add( (Vertex) enums.nextElement() );
			}
			int vertexCount = vertices.size();
			for (int i = 0; i < vertexCount; i++) {
					for (int j = i+1; j < vertexCount; j++) {
					    if ( _graph.hasEdge( (Vertex) vertices.elementAt(i), (Vertex) vertices.elementAt(j)) ==  false ) {
                            try {
                                _graph.addEdge( (Vertex) vertices.elementAt(i),(Vertex) vertices.elementAt(j), generateRandomSelectivity());
                            } catch (Exception e) {
                                // A failure for one pair is printed, and the remaining pairs are
                                // still completed.
                                e.printStackTrace();
                            }
                        }
                    }
			}
		}
		return _graph;
	}
}
