package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.generators;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.Math.Functions;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Stream;

/**
 * Java Class: StreamGenerator
 */
public class StreamGenerator {


    /**
     * Method: generate
     * @param _graph
     * @param _numOfStreams
     * @return
     */
    public static JoinGraph generate(JoinGraph _graph, int _numOfStreams) {
		// Clears the graph first, so the result holds only the newly made streams.
		_graph.removeAllVertex();
		for ( int i = 1; i <= _numOfStreams; i++ ) {
			// Labels run from "1" to _numOfStreams. A count of zero or less leaves the graph
			// empty.
			Stream nextStream = new Stream( Integer.toString(i) );
			nextStream.setInputRate( generateRandomStreamInput() );
			_graph.addVertex(nextStream);
		}
		return _graph;
	}

    /**
     * Method: generateRandomStreamInput returns a random number greater than 1 and at most 100
     * @return
     */
    private static double generateRandomStreamInput()  {
        final double result = Functions.round(Math.random() * 100);
		// Values of 1 or less are drawn again, so every input rate is above 1.
		if (result > 1)
			return result;
		else
			return generateRandomStreamInput();
	}
}
