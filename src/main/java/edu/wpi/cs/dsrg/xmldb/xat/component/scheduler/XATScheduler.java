package edu.wpi.cs.dsrg.xmldb.xat.component.scheduler;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATPropertiesImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;

import java.util.ArrayList;

/**
 * This is an abstract class for all schedulers
 * 
 */
public abstract class XATScheduler extends XATPropertiesImp {

	private XATTree[] tree;

	private StatisticsGatherer stats;
	
	/**
	 * @element-type XATNode
	 */
	protected XATNode nodes[];

	public boolean isLocked = false;

	/**
	 * Returns the XATNodes known to the scheduler.
	 * @return nodes
	 */
	public XATNode[] getAllXATNodes(){
		return nodes;
	}

	public XATScheduler() {
		// The statistics gatherer is fetched once, when the scheduler is constructed.
		stats=StatisticsGatherer.getStatisticsGather();
	}

	/**
	 * This method queries the statistical info gathered from the execution and
	 * calculates how much work should be put on the operator
	 * 
	 * @param op
	 *            the operator to schedule work on
	 * @return the tuplesToProcess
	 */
	protected int calculateWorkLoad(XATStreamOperator op) {
		//get the current number of tuples queued
		int tuplesToDequeue = Integer.parseInt(stats.getValue("NUMBER_OF_TUPLES_IN_INPUT_QUEUES", op));

		//If it has no tuples then we must update
		// the metastats and read again
		if(tuplesToDequeue == 0) {
			stats.updateValue("NUMBER_OF_TUPLES_IN_INPUT_QUEUES", op);
			tuplesToDequeue = Integer.parseInt(stats.getValue("NUMBER_OF_TUPLES_IN_INPUT_QUEUES", op));
		}

		double ratio = Double.parseDouble(getProperty("WORKLOAD_RATIO"));
		int threshold = Integer.parseInt(getProperty("WORKLOAD_THRESHOLD"));

		//if what is to be processed is greater then the threshold use the ratio to determine the workload
		if (tuplesToDequeue * ratio > threshold)
			tuplesToDequeue = new Double(tuplesToDequeue * ratio).intValue();

		return tuplesToDequeue;
	}

	/**
	 * Returns the 1st, and generally only, tree
	 * 
	 * @return queryTree
	 */
	public XATTree getTree() {
		// null until setTree or setTrees has been called.
		return tree == null ? null : tree[0];
	}

	/**
	 * Returns the passed indexed tree. 
	 * 
	 * @return queryTree
	 */
	public XATTree getTree(int location) {
		return tree[location];
	}

	/**
	 * Returns the array containing all XATTrees
	 * 
	 * @return queryTree
	 */
	public XATTree[] getTrees() {
		return tree;
	}

	/**
	 * This returns the next operator in the operator tree to perform
	 * @return nextOperator
	 */
	public abstract XATSchedulerDecision makeNextDecision() throws XATSchedulerException;

	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATPropertiesImp#setDefaultProperties()
	 */
	@Override
	protected void setDefaultProperties() {
		super.setDefaultProperties();
		// With these defaults, only queues longer than 20 tuples are halved.
		this.addProperty("WORKLOAD_RATIO", "0.5");
		this.addProperty("WORKLOAD_THRESHOLD", "10");
		this.addProperty("SCHEDULER_TYPE", "Regular");
	}

	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATPropertiesImp#setProperty(java.lang.String, java.lang.String)
	 */
	@Override
	public void setProperty(String name, String value) throws Exception {
		// First we must validate property
		if (isValidPropertyName(name)) {
			// Second we must validate property value
			if ("WORKLOAD_RATIO".equals(name)) {
				try {
					double selectivity = Double.parseDouble(value);

					// The negated comparisons also reject NaN, since NaN >= 0 is false.
					if (!(selectivity >= 0) || !(selectivity <= 1)) {
						System.out.println("Trying to set WORKLOAD_RATIO to: " + selectivity);
						
						throw new NumberFormatException("The property named " + name + " requires a double value between 0 and 1 (inclusive)");
					} else
						setNewPropertyValue(name, value);
				} catch (NumberFormatException e) {
					// Parse failures and out-of-range values both end up here with the same
					// message.
					throw new NumberFormatException("The property named " + name + " requires a double value between 0 and 1 (inclusive)");
				}
			} else
				super.setProperty(name, value);
		} else
			throw new Exception("The object does not support the property named " + name);
	}

	/**
	 * This sets the intial XATree that the scheduler will use
	 * 
	 * @param queryTree
	 */
	public void setTree(XATTree queryTree) {
		ArrayList trees = new ArrayList();
		trees.add(queryTree);

		// The single tree becomes a one-element array, so getTree() reads it at index 0.
		this.tree = (XATTree[])trees.toArray(new XATTree[0]);
	}

	/**
	 * This sets the intial XATrees that the scheduler will use
	 * 
	 * @param queryTree
	 */
	public void setTrees(XATTree[] queryTree) {
		// The caller's array is kept, not copied, so later changes to it show through here.
		this.tree = queryTree;
	}

}
