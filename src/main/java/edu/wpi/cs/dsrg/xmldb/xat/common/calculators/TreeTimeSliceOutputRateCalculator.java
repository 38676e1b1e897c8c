/*
 * Measures the output rate over the slice since the previous calculation as the change in
 * THROUGHPUT divided by elapsed milliseconds. It then moves the slice start and the baseline count
 * to the current reading.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.AggregateStatisticsObject;

public class TreeTimeSliceOutputRateCalculator extends AggregateStatisticsObject {

	/**
	 * Both fields belong to each instance, so constructing an instance starts only its own
	 * slice.
	 */
	private long lastStartTime;

	/**
	 * The THROUGHPUT reading from the end of the previous slice, zero at construction.
	 */
	private long lastTupleCount;

	public TreeTimeSliceOutputRateCalculator() {
		lastStartTime = System.currentTimeMillis();
		lastTupleCount = 0;
	}

	public TreeTimeSliceOutputRateCalculator(String name,
			XATQueryObject queryObject) {
		super(name, queryObject);
		lastStartTime = System.currentTimeMillis();
		lastTupleCount = 0;
	}

	public void calculateNewValue() {
		long timeNow = System.currentTimeMillis();

		Object oldCategory = stats.getCurrentCategory();
		stats.setCurrentCategory(getCategory());

		long timeRun = timeNow - lastStartTime;
		double throughput = Double.parseDouble(stats.getValue("THROUGHPUT",
				getAssociatedQueryObject()));
		// For example, a throughput of 150 against 100 last time, over 500 ms, gives 0.1 tuples
		// per millisecond.
		double rate = (throughput - lastTupleCount) / (timeRun);

		setPropertyValue(rate + "");

		stats.setCurrentCategory(oldCategory);

		// Both fields are updated only after the rate is stored, so the next slice starts from
		// this reading.
		lastStartTime = timeNow;
		lastTupleCount = (long) throughput;
	}
}
