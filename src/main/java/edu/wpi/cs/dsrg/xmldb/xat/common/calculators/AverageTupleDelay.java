/*
 * Aggregate statistic whose two recalculation methods each set the property value to "0"; neither
 * reads gathered statistics, so the published value stays constant.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.AggregateStatisticsObject;

public class AverageTupleDelay extends AggregateStatisticsObject {
	public AverageTupleDelay() {
	}
	public AverageTupleDelay(String name, XATQueryObject queryObject) {
		super(name, queryObject);
	}

	public void calculateNewValue(){
		/* Define relevant variables in this scope */
		boolean remove = (this.getCategory()=="HISTORICAL");
		this.setPropertyValue("0");
	}
	/**
	 * The passed-in value is ignored; the result is the same "0" as the no-argument form.
	 */
	public void calculateNewValue(String newValue){
		/* Define relevant variables in this scope */
		boolean remove = (this.getCategory()=="HISTORICAL");
		this.setPropertyValue("0");

	}
}
