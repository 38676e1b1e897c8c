package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Edge;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Vertex;

/**
 * Java Class: EdgeImpl
 */
public class EdgeImpl implements Edge {

	/**
	 * A and B keep the order given to the constructor. JoinGraphImpl looks edges up in either
	 * order.
	 */
	private Vertex vertexA;
	private Vertex vertexB;

    private double value;

    /**
     * EdgeImpl
     * @param _start
     * @param _end
     */
    public EdgeImpl(Vertex _start, Vertex _end) {
		// This form leaves value at 0.0.
		this.vertexA = _start;
		this.vertexB = _end;
	}

    /**
     * EdgeImpl
     * @param _start
     * @param _end
     * @param _value
     */
    public EdgeImpl(Vertex _start, Vertex _end, double _value) {
		this.vertexA = _start;
		this.vertexB = _end;
        this.value = _value;
	}

    /**
     * Method: getVertexA
     * @return Vertex
     */
    public Vertex getVertexA() {
		return vertexA;
	}

    /**
     * Method: getVertexB
     * @return Vertex
     */
    public Vertex getVertexB() {
		return vertexB;
	}

    /**
     * Method: setValue
     * @param _value
     */
    public void setValue(double _value) {
		this.value = _value;
	}

    /**
     * Method: getValue
     * @return double
     */
    public double getValue() {
		return this.value;
	}

    /**
     * Method: toString
     * @return String
     */
    public String toString() {
       // Labels are joined with no separator, so vertices "1" and "23" with value 0.5 give
       // "123:0.5".
       return  vertexA.getLabel() + vertexB.getLabel() + ":" + value;
    }
    public void print() {
       System.out.println(vertexA.getLabel() + vertexB.getLabel() + ":" + value);
    }

} // end of EdgeImpl
