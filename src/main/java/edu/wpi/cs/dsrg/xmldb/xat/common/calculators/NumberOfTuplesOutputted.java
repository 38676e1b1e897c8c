/*
 * Computes tuples output since the last reading as the change in the
 * NUMBER_OF_TUPLES_IN_OUTPUT_QUEUES statistic relative to the previous value passed in, read under
 * this object's category.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.AggregateStatisticsObject;

public class NumberOfTuplesOutputted extends AggregateStatisticsObject {
	public NumberOfTuplesOutputted() {
	}

	public NumberOfTuplesOutputted(String nm,XATOperator operator) {
		super(nm,operator);
	}

	public void calculateNewValue(String oldValue){
		/* Switch to this object's category */
		Object oldCategory = stats.getCurrentCategory();
		stats.setCurrentCategory(this.getCategory());
				
		int newOut = Integer.parseInt(stats.getValue("NUMBER_OF_TUPLES_IN_OUTPUT_QUEUES", this.getAssociatedQueryObject()));
		int oldOut = Integer.parseInt(oldValue);
		// For example, 25 now against 18 before gives 7; a drop in queue size gives a negative
		// result.
		int difference = newOut-oldOut;
		this.setPropertyValue(difference+"");

		
		stats.setCurrentCategory(oldCategory);
	}
}
