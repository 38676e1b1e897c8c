/*
 * Copies the associated query object's NUMBER_OF_TUPLES_TO_DEQUEUE property, unchanged, as this
 * statistic's value on each recalculation.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

public class NumberOfTuplesToDequeue extends StatisticsObject {

	public NumberOfTuplesToDequeue(){
		
	}
	
	public NumberOfTuplesToDequeue(String name, XATOperator operator){
		super(name, operator);
	}
	
	public void calculateNewValue(){
		setPropertyValue(getAssociatedQueryObject().getProperty(
			"NUMBER_OF_TUPLES_TO_DEQUEUE"));
	}
}
