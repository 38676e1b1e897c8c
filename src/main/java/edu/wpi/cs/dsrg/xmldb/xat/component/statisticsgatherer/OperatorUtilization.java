package edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * The operator utilization property
 */
public class OperatorUtilization extends StatisticsObject {
	
	/**
	 *  Same as the {@link edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject#StatisticsObject()}
	 */
	public OperatorUtilization() {
		super();
	}
	
	/**
	 *  Same as the {@link edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject#StatisticsObject(String,XATQueryObject)}
	 */
	public OperatorUtilization(String name, XATQueryObject queryObject) {
		super(name, queryObject);
	}

	/**
	 * calculate the operator utilization for the associated operator.
	 * <br>formula: utilization = (sum over the tree's operators of {@link edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer#getValue(String, XATOperator, int)}, param 1: NUMBER_OF_TUPLES_DEQUEUED_TOTAL, param 2: XATOperator, param 3: -4) / (see {@link edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer#getValue(String, XATQueryObject)},  param 1: NUMBER_OF_TIMES_OPERATORS_WERE_RUN, param 2: associated XATQueryObject)  
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject#calculateNewValue()
	 */
	public void calculateNewValue() {
		//get the number of tuples dequeued
		double util = 0.0;
		// The associated query object must be an XATTree, or the cast throws.
		XATNode[] nodes = ((XATTree)getAssociatedQueryObject()).convertToArray();
		for( int i = 0; i < nodes.length; i++){
			XATOperator operator = nodes[i].getOperator();
			util += Double.parseDouble(stats.getValue("NUMBER_OF_TUPLES_DEQUEUED_TOTAL", operator, -4));
		}
		//divide the tuples dequeued by the number of times the query object's operators were run
		double totalRun = Double.parseDouble(stats.getValue("NUMBER_OF_TIMES_OPERATORS_WERE_RUN", getAssociatedQueryObject()));
		// Example: dequeued totals of 30 and 20 over 10 runs give 5.0. Zero runs give Infinity or
		// NaN rather than an exception.
		util /= totalRun;
		setPropertyValue("" + util);
	}
}
