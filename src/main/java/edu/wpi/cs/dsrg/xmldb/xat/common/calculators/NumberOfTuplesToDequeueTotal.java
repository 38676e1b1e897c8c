/*
 * Accumulates tuples scheduled for dequeue. Each recalculation adds the query object's current
 * NUMBER_OF_TUPLES_TO_DEQUEUE property to the stored NUMBER_OF_TUPLES_DEQUEUED_TOTAL statistic,
 * read under whatever category is currently set.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.AggregateStatisticsObject;

public class NumberOfTuplesToDequeueTotal extends AggregateStatisticsObject {

	public NumberOfTuplesToDequeueTotal(){
		// Starting at "0" means the statistic holds a parseable zero until the first
		// recalculation.
		setPropertyValue("0");
	}
	
	public NumberOfTuplesToDequeueTotal(String name, XATOperator operator){
		super(name, operator);
		setPropertyValue("0");
	}
	
	public void calculateNewValue(){
		int currValue = (int)Double.parseDouble(stats.getValue("NUMBER_OF_TUPLES_DEQUEUED_TOTAL", getAssociatedQueryObject()));
		int newValue = Integer.parseInt(getAssociatedQueryObject().getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		
		int total = currValue + newValue;
		
		setPropertyValue(total + "");
	}
}
