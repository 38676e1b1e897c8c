package edu.wpi.cs.dsrg.xmldb.xat.component.scheduler;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.ConfigFileParser;

/**
 * An adapter that keeps the first configured scheduler for the whole run.
 */
public class NeverRotateAdapter extends XATExecutionAdapter {

	/**
	 * @param pd Configuration file parser
	 * @param xt Tree
	 */
	public NeverRotateAdapter(ConfigFileParser pd, XATTree xt) {
		super(pd, xt);
	}

	/**
	 * @param md Machine configuration
	 * @param xt Trees
	 */
	public NeverRotateAdapter(Machine md, XATTree[] xt) {
		super(md, xt);
	}

	/**
	 * A forced change keeps the current scheduler.
	 */
	public XATScheduler forceChange() throws IllegalStateException {
		return getCurrentScheduler();
	}

	/**
	 * The current scheduler is never replaced.
	 */
	public XATScheduler getNextScheduler() {
		return getCurrentScheduler();
	}

	public LightWeightQueryObject getLightWeightQueryObject() {
		return new LightWeightQueryObject("NeverRotate", 1, this.getClass().getName(), true);
	}
}
