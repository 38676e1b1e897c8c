/*
 * Join graph whose edges are WeightedEdgeImpl objects, so each edge also carries a weight. Both
 * addEdge forms refuse endpoints that share a label.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.exceptions.JoinGraphException;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Vertex;

/**
 * Java Class: WeightedJoinGraphImpl
 */
public class WeightedJoinGraphImpl extends JoinGraphImpl {

   /**
	 * Method: addEdge
	 * @param _start
	 * @param _end
	**/
	public void addEdge( Vertex _start, Vertex _end) throws JoinGraphException {
		if ( _start.getLabel().compareTo( _end.getLabel()) == 0 ) {
			JoinGraphException e = new JoinGraphException( " Start Vertex and End Vertex have same label");
			throw e;
	    }
	    // Without a value, the edge's value and its weight both stay 0.
	    WeightedEdgeImpl newEdge = new WeightedEdgeImpl( _start, _end);
	    // Unlike the parent, put silently replaces any edge already stored under the same key.
	    edges.put( _start.getLabel() + ":" + _end.getLabel(), newEdge);
    }

	/**
	 * Method: addEdge
	 * @param _start
	 * @param _end
	 * @param _value
	**/
	public void addEdge( Vertex _start, Vertex _end, double _value) throws JoinGraphException {
		if ( _start.getLabel().compareTo( _end.getLabel()) == 0 ) {
			JoinGraphException e = new JoinGraphException( " Start Vertex and End Vertex have same label");
			throw e;
	    }
	    // The weight is the product of both vertex values and the edge value: vertex values 2 and
	    // 5 with a value of 0.5 give a weight of 5.0.
	    WeightedEdgeImpl newEdge = new WeightedEdgeImpl( _start, _end, _value);
	    edges.put( _start.getLabel() + ":" + _end.getLabel(), newEdge);
    }

} // end of WeightedJoinGraphImpl
