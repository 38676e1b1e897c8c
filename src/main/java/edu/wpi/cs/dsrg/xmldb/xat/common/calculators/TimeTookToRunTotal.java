/*
 * Takes the operator's latest TIME_TOOK_TO_RUN statistic, read under the statistics object's
 * current category, as this statistic's new value within its AggregateDifference base.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.AggregateDifference;

public class TimeTookToRunTotal extends AggregateDifference {

	public TimeTookToRunTotal(){
		
	}
	
	public TimeTookToRunTotal(String name, XATOperator operator){
		super(name, operator);
	}

	public void calculateNewValue(){
		setPropertyValue(stats.getValue("TIME_TOOK_TO_RUN", getAssociatedQueryObject()));
	}
}
