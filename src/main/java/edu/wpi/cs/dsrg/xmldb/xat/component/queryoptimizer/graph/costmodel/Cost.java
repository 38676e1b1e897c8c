package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel;

/**
 * Groups the three figures a plan is costed on: memory, CPU and cardinality.
 */
public class Cost
{
	/**
	 * Memory cost of a query plan
	 */
	private double memoryCost;

	/**
	 * CPU cost of a query plan
	 */
	private double cpuCost;

	/**
	 * Cardinality of a query plan
	 */
	private double cardinality;
}
