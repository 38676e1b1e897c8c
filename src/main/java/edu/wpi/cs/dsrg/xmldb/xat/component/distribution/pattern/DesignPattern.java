package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;

import java.util.Hashtable;

/**
 * Distribute the input XAT query plan by using different design rules based on
 * the actual implementation of the design patterns.
 * 
 */
public abstract class DesignPattern implements XATDesignPattern
{
	/**
	 * Both arrays are kept as passed in, so the subclasses share them with the caller.
	 */
	protected Machine[] machines;
	protected QueryPlan[] queryPlans;
	
	public DesignPattern(Machine[] m, QueryPlan[] qp) {
		machines = m;
		queryPlans = qp;
	}
	
	abstract public DistributionTable distribute();
	
	/**
	 * Returns null because there is no partition map here; none of the distributions shown
	 * override it.
	 */
	public Hashtable mapPartitions() {return null;}
}
