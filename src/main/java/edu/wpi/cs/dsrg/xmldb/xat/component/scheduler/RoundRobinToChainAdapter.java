package edu.wpi.cs.dsrg.xmldb.xat.component.scheduler;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.ConfigFileParser;

/**
 * An adapter class that only runs the round-robin scheduler for a period and then switches to chain.
 */
public class RoundRobinToChainAdapter extends XATExecutionAdapter {
	
	private int roundRobinRunTime = 0;
	/**
	 * The round-robin window is measured from construction of this adapter.
	 */
	private long startTime = System.currentTimeMillis();
	
	/**
	 * @param pd Configuration file parser
	 * @param xt Tree
	 */
	public RoundRobinToChainAdapter(ConfigFileParser pd, XATTree xt) {
		super(pd, xt);
		// Milliseconds, parsed as an int. A non-numeric value throws NumberFormatException out of
		// the constructor.
		roundRobinRunTime = new Integer(this.getProperty(
		"RoundRobinRunTime")).intValue();
		System.out.println("Will run Round Robin for " + roundRobinRunTime + " milliseconds, and then go to chain."); 
		
	}

	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATExecutionAdapter#forceChange()
	 */
	public XATScheduler forceChange() throws IllegalStateException {
		//Switching is not supported
		throw new IllegalStateException("Cannot switch algorithms because this strategy does not support changing");
	}

	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATExecutionAdapter#getNextScheduler()
	 */
	public XATScheduler getNextScheduler() {
		XATScheduler choice;
		// Within the window the "RoundRobin" entry is looked up, and after it the "Chain" entry.
		// With the default of 0 the window has already passed on the first call.
		if((System.currentTimeMillis() - startTime) < (long) roundRobinRunTime) {
			//look up the round robin strategy
			choice = (XATScheduler)schedulers.get("RoundRobin");
			currentCategory = "RoundRobin";
		} else {
			//look up the chain strategy
			choice = (XATScheduler)schedulers.get("Chain");
			currentCategory = "Chain";
		}
		return choice;
	}

	protected void setDefaultProperties() {
		super.setDefaultProperties();
		// 0 makes round robin's window empty.
		addProperty("RoundRobinRunTime", "0");
	}

	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATExecutionAdapter#getLightWeightQueryObject()
	 */
	public LightWeightQueryObject getLightWeightQueryObject() {
		return new LightWeightQueryObject("RRToChain", 1, this.getClass().getName(), true);
	}

}
