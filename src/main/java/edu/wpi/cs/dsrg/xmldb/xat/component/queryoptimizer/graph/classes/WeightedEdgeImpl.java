package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Vertex;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.WeightedEdge;

/**
 * Java Class: WeightedEdgeImpl
 */
public class WeightedEdgeImpl extends EdgeImpl implements WeightedEdge {

    /**
     * Stays 0 when the edge is built without a value.
     */
    private double weight = 0;

    /**
     * WeightedEdgeImpl
     * @param _start
     * @param _end
     */
    public WeightedEdgeImpl(Vertex _start, Vertex _end) {
		super( _start, _end);
	}

    /**
     * WeightedEdgeImpl
     * @param _start
     * @param _end
     * @param _value
     */
    public WeightedEdgeImpl(Vertex _start, Vertex _end, double _value) {
		super( _start, _end, _value);
        // Weight is fixed at construction as endpoint values times selectivity, for example 10 ×
        // 20 × 0.5 = 100. A later setValue does not change it.
        weight = getVertexA().getValue() * getVertexB().getValue() * getValue();
	}

    /**
     * Method: print
     */
	public void print() {
       System.out.println(getVertexA().getLabel() + getVertexB().getLabel() + " : " + weight);
    }

    /**
     * Method: getWeight
     * @return double
     */
	public double getWeight() {
        return weight;
    }

} // end of WeightedEdgeImpl
