package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Base class for objects that calculate the cost of the current distribution
 * of the QueryObjects in the query.
 */
public abstract class CostModel
{
	//Quantifiers to determine if we are minimizing or maximizing for normalization
	/**
	 * The quantifier to maximize a CostTable in linearLormalize.
	 */
	public final int MAXIMIZE = 1;
	/**
	 * The quantifier to minimize a CostTable in linearLormalize.
	 */
	public final int MINIMIZE = 0;
	
	/* Statistics that are required to compute the cost */
	protected ArrayList requiredStats;
	/* The statistics table this Cost Model uses */
	protected StatisticsTable st;
	/* The distribution table this Cost Model is applied to */
	protected DistributionTable dt;
	
	/**
	 * Returns the required statistics that must be gathered
	 * to compute the cost.
	 * @return the required statistics that must be gathered
	 * to compute the cost.
	 */
	public abstract Iterator requiredStatistics();
	
	/**
	 * Computes the Cost based on the current distribution.
	 *
	 * @return the table of costs for the machines and the nodes
	 */
	public abstract CostTable calculateCost(StatisticsTable st, DistributionTable dt);
	
	/**
	 * Adds memory statistics to the cost model. Subclasses call this
	 * from their own setStatistics before adding their statistics.
	 */
	protected void setStatistics()
	{
		//add the statistics that will be used to compute the cost
		requiredStats.add("USED_MEMORY");
		// Every subclass's list starts with these two names, ahead of its own.
		requiredStats.add("MAX_MEMORY");
	}//setStatistics
	
	/**
	 * Normalizes the costs to 0-1. If maximize (quantifier 1) is passed, the raw
	 * costs are divided by the maximum raw cost and stored as the machine costs.
	 * If minimize (quantifier 0) is passed, the table is returned unchanged.
	 *
	 * @return the normalized machine costs.
	 */
	public CostTable linearLormalize(CostTable ct, int quantifier)
	{
		// c is the same object as ct, so normalizing changes the caller's table in place, and the
		// returned table is that same table.
		CostTable c = ct;
		boolean maximize = false;		
		double maxCost = 0.0;
		double minCost = 0.0;
		
		// Only 1 maximizes. Any other value, including MINIMIZE, returns the table with its
		// machine costs unchanged.
		if (quantifier == 1) maximize = true;
		
		if(maximize)
		{
			// Example: raw costs 2, 4 and 8 become machine costs 0.25, 0.5 and 1.0. If the maximum
			// is 0, every machine cost is stored as 0.
			maxCost = c.maxRawCost();
			
			Enumeration e = ct.getMachines();
			while(e.hasMoreElements())
			{
				Machine m = (Machine) e.nextElement();
				
				double rawCost = c.getRawCost(m);
				double normalizedCost;
				if(maxCost == 0)
					normalizedCost =0;
				else
					normalizedCost = rawCost/maxCost;
				
				c.put(m,normalizedCost);
				
			}//e
			return c;	
		}//if max
		else
		{
			minCost = c.minRawCost();
			return c;
		}
	}//normilizeCost	
	
}//class
