/*
 * Computes mean processing time per tuple as total run time divided by tuples dequeued, both read
 * from the shared statistics store under this object's category.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.AggregateStatisticsObject;

public class AverageTupleProcessingTime extends AggregateStatisticsObject {
	public AverageTupleProcessingTime() {
	}
	public AverageTupleProcessingTime(String name, XATQueryObject queryObject) {
		super(name, queryObject);
	}

	public void calculateNewValue() {
		Object oldCategory = stats.getCurrentCategory();
		// The store's current category is shared; it is saved, switched for these lookups and
		// restored afterwards.
		stats.setCurrentCategory(this.getCategory());
		
		double time = Double.parseDouble(stats.getValue("TIME_TOOK_TO_RUN_TOTAL", this.getAssociatedQueryObject()));
		double dequeued = Double.parseDouble(stats.getValue("NUMBER_OF_TUPLES_DEQUEUED_TOTAL",this.getAssociatedQueryObject()));
		
		/* If nothing was dequeued then we can't divide anything */
		if (	dequeued == 0) {
			this.setPropertyValue("0");
		} else {
			/* Otherwise, divide time by the number of dequeued tuples */
			double average_time = time/dequeued;
			// For example, a total of 50 over 20 dequeued tuples gives "2.5".
			this.setPropertyValue(average_time+"");
		}
		stats.setCurrentCategory(oldCategory);
	}	
}
