package edu.wpi.cs.dsrg.xmldb.xat.component.scheduler;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

/**
 * This is a super class for the decision made by a scheduler.
 * 
 * It describes which operator is to be executed next.
 * 
 */

public class XATSchedulerDecision {

	/**
	 * Pairs the operator to run next with how many tuples it should process. toString prints
	 * across several lines.
	 */
	protected XATStreamOperator nextOperator;
	
	//represents a service time measured in a # of tuples to process
	protected int numberOfTuples;
	
	public XATStreamOperator getNextOperator() {
		return this.nextOperator;
	}
	
	public int getNumberOfTuples() {
		return this.numberOfTuples;
	}
	
	public void setNextOperator(XATStreamOperator newNextOperator) {
		this.nextOperator = newNextOperator;
	}
	
	/**
	 * No range check is made; the count is stored as given.
	 */
	public void setNumberOfTuples(int newNumberOfTuples) {
		this.numberOfTuples = newNumberOfTuples;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String rs = new String();
		
		rs = "Decision: \n" + nextOperator +"\n" + "workload: " + numberOfTuples;
		
		return rs;
	}
}
