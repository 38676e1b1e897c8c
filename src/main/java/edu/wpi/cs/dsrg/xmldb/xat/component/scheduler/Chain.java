package edu.wpi.cs.dsrg.xmldb.xat.component.scheduler;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.util.Vector;

/**
 * One chain of the progress chart: consecutive operators on one segment of the lower envelope,
 * with the slope of that segment.
 */
public class Chain {

	private double slope;

	private Vector operators = new Vector();

	public Chain() {
	}

	public void setSlope(double slope) {
		this.slope = slope;
	}

	public void addOperator(XATStreamOperator operator) {
		operators.addElement(operator);
	}
}
