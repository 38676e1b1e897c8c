package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.redistribution;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.CostTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.StatisticsTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;

import java.util.ArrayList;

/**
 * A redistribution policy decides, from the current cost of the machines, how
 * the work should be moved between them. The distribution manager builds it
 * by name (REDISTRIBUTION_POLICY) through its no-argument constructor.
 */
public abstract class XATRedistributionPolicy {

	/**
	 * Nodes that must stay where they are.
	 */
	protected ArrayList inEligibleNodes = new ArrayList();

	public XATRedistributionPolicy() {
	}

	/**
	 * Whether the node may be moved to another machine.
	 */
	protected boolean isEligible(XATNode n) {
		return !inEligibleNodes.contains(n);
	}

	/**
	 * Moves nodes between machines.
	 *
	 * @param currTable the current distribution
	 * @param currCost the current cost of the machines and nodes
	 * @param ineligibleNodes nodes that must not move (may be null)
	 * @param ineligibleMachines machines that must not take part
	 * @return the new distribution
	 */
	public abstract DistributionTable redistribute(DistributionTable currTable, CostTable currCost,
			XATNode[] ineligibleNodes, Machine[] ineligibleMachines);

	/**
	 * Chooses how partitions of a partitioned plan should move.
	 *
	 * @return null for no move; [Machine, operator id, amount] to push
	 *         partitions on one machine; or [from Machine, to Machine, operator
	 *         id, amount] to move partitions between machines
	 */
	public abstract ArrayList redistribute(DistributionTable currTable, CostTable currCost,
			StatisticsTable staTable, Machine[] eligibleMachines, Machine unionMachine);
}
