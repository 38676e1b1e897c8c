package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.utils;

/**
 * A stop watch for the experiments: start, stop, then read the time between the two in
 * milliseconds.
 */
public class Timer {

	private long startTime;
	private long stopTime;

	public void start() {
		startTime = System.currentTimeMillis();
		stopTime = startTime;
	}

	public void stop() {
		stopTime = System.currentTimeMillis();
	}

	/**
	 * Milliseconds between the last start and stop.
	 */
	public long duration() {
		return stopTime - startTime;
	}
}
