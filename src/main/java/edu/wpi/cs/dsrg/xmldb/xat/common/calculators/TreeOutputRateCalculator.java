/*
 * Reports a query's average output rate as the THROUGHPUT statistic divided by whole seconds
 * elapsed since this calculator was constructed, reading under its own category and restoring the
 * caller's.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.AggregateStatisticsObject;

public class TreeOutputRateCalculator extends AggregateStatisticsObject {
	
	/**
	 * Set at construction, so the rate is measured from when the instance was created, not from
	 * the first calculation.
	 */
	private long startTime = System.currentTimeMillis();
	
	public TreeOutputRateCalculator(){
		
	}
	
	public TreeOutputRateCalculator(String name, XATQueryObject queryObject){
		super(name, queryObject);
	}
	
	public void calculateNewValue(){
		Object oldCategory = stats.getCurrentCategory();
		stats.setCurrentCategory(getCategory());
		// Elapsed time is truncated to whole seconds; for example, 5,900 ms gives 5, and a
		// throughput of 100 then gives 20.0.
		long timeRun = (System.currentTimeMillis() - startTime) / 1000;
		double throughput = Double.parseDouble(stats.getValue("THROUGHPUT", getAssociatedQueryObject()));
		double rate = (throughput / timeRun);
		setPropertyValue(rate + "");
		stats.setCurrentCategory(oldCategory);
	}
}
