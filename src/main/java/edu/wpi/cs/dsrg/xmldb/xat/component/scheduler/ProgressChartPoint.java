package edu.wpi.cs.dsrg.xmldb.xat.component.scheduler;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

/**
 * One point of a progress chart. It holds the operator's own selectivity and average tuple time,
 * plus the cumulative values up to and including this operator.
 */
public class ProgressChartPoint {
     private XATStreamOperator operator;
     private double selectivity;
     private double avgProcessTime;
     private double relativeSelectivity;
	private double relativeAverageProcessTime;
     
     /**
      * The relative values keep their field default of 0 until set.
      */
     public ProgressChartPoint() {
     	operator = null;
     	selectivity = 0;
     	avgProcessTime = 0;
     }

	/**
	 * Returns the avgProcessTime.
	 * @return double
	 */
	public double getAvgProcessTime() {
		return avgProcessTime;
	}

	/**
	 * Returns the operator.
	 * @return XATStreamOperator
	 */
	public XATStreamOperator getOperator() {
		return operator;
	}

	/**
	 * Returns the relativeAverageProcessTime.
	 * @return double
	 */
	public double getRelativeAverageProcessTime() {
		return relativeAverageProcessTime;
	}

	/**
	 * Returns the relativeSelectivity.
	 * @return double
	 */
	public double getRelativeSelectivity() {
		return relativeSelectivity;
	}

	/**
	 * Returns the selectivity.
	 * @return double
	 */
	public double getSelectivity() {
		return selectivity;
	}

	/**
	 * Sets the avgProcessTime.
	 * @param avgProcessTime The avgProcessTime to set
	 */
	public void setAvgProcessTime(double avgProcessTime) {
		this.avgProcessTime = avgProcessTime;
	}

	/**
	 * Sets the operator.
	 * @param operator The operator to set
	 */
	public void setOperator(XATStreamOperator operator) {
		this.operator = operator;
	}

	/**
	 * Sets the relativeAverageProcessTime.
	 * @param relativeAverageProcessTime The relativeAverageProcessTime to set
	 */
	public void setRelativeAverageProcessTime(double relativeAverageProcessTime) {
		this.relativeAverageProcessTime = relativeAverageProcessTime;
	}

	/**
	 * Sets the relativeSelectivity.
	 * @param relativeSelectivity The relativeSelectivity to set
	 */
	public void setRelativeSelectivity(double relativeSelectivity) {
		this.relativeSelectivity = relativeSelectivity;
	}

	/**
	 * Sets the selectivity.
	 * @param selectivity The selectivity to set
	 */
	public void setSelectivity(double selectivity) {
		this.selectivity = selectivity;
	}
	
	/**
	 * Needs an operator to be set; a null operator throws NullPointerException here.
	 */
	public String toString() {
		return "Sel: " + getSelectivity() + "ATP: " + getAvgProcessTime() + "Rel-ATP: " + getRelativeAverageProcessTime() + " Rel-Sel: " + getRelativeSelectivity()
						+ " Operator: " +getOperator().toString();
	}
}
