/*
 * Schedules by pushing tuples upward: a leaf is chosen round robin, and while the last chosen
 * operator reports output tuples the next candidate is its parent, rotating among the parents of
 * DAG nodes that have several. The first candidate that is active with positive workload is
 * returned; otherwise the search goes on, and a scheduler exception is thrown once the leaf picks
 * reach the tree's node count. State carries from call to call in lastOperator, index and
 * parentTable.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.scheduler;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;

import java.util.Hashtable;

public class PushTuplesThroughScheduler extends XATScheduler {

	private int index;
	private XATStreamOperator lastOperator;
	/**
	 * Maps each multi-parent DagNode to the parent index used last.
	 */
	private Hashtable parentTable;
	private int nodesCount;

	public PushTuplesThroughScheduler() {
		init();
	}

	private void init() {
		// With no tree yet, the leaves stay unset until setTree is called.
		if (getTree() != null) {
			nodes = getTree().getLeaves();
			nodesCount = getTree().convertToArray().length;
		}
		index = 0;
		parentTable = new Hashtable();
	}

	public XATSchedulerDecision makeNextDecision() throws XATSchedulerException {
		XATSchedulerDecision retValue = new XATSchedulerDecision();
		int totalTuples = 0;
		int parentIndex;
		int oldParentIndex;
		DagNode dagNode;
		int operatorsChecked = 0;
		int workload;
		double numTuples;

		do {
			XATStreamOperator operator = null;
			if(lastOperator!=null){
				numTuples = Double.parseDouble(
						StatisticsGatherer.getStatisticsGather().
						getValue("NUMBER_OF_TUPLES_OUTPUTTED",
								lastOperator, -1));
				
				// No output leaves operator null, so lastOperator becomes null and the next pass
				// takes a leaf.
				if (numTuples > 0) {
					// get the parent from the this operator
					try {
						// Rotation for a node with three parents: the first visit stores 0, later
						// visits 1 and 2, then wrap back to 0.
						parentIndex = 0;
						dagNode = (DagNode) lastOperator.getNode();
						if (dagNode.getParentsSize() > 1) {
							if (parentTable.containsKey(dagNode)) {
								oldParentIndex =
									((Integer) parentTable.get(dagNode))
										.intValue();
								oldParentIndex++;
								if (oldParentIndex
									>= dagNode.getParentsSize())
									parentIndex = 0;
								else
									parentIndex = oldParentIndex;
							}
							parentTable.put(dagNode, new Integer(parentIndex));
						}
						//Get the parent
						DagNode node = null;
						// An out-of-range parent index means there is no parent, which sends the
						// next pass back to the leaves.
						try {
							node = dagNode.getParent(parentIndex);
						} catch (IndexOutOfBoundsException ioobe) {
							//nothing to do.  there is no parent
						}
						//Check to see if there is a parent
						if (node != null)
							operator = (XATStreamOperator) node.getOperator();

					} catch (ClassCastException cce) {
						// node is a tree node but not a dag node so just get the parent
						XATNode node = lastOperator.getNode().getParent();
						if (node != null)
							operator = (XATStreamOperator) node.getOperator();
					}
				}
			 }else{
				 operator = (XATStreamOperator) nodes[index].getOperator();
				 index++;
				 if (index >= nodes.length)
					index = 0;
				 
				 // Only leaf picks count toward the limit of nodesCount, the number of all nodes
				 // in the tree.
				 operatorsChecked++;
			 }
		     
			 lastOperator = operator;

			 //check to see if there is an operator to run
			 if (operator != null) {
				workload = calculateWorkLoad(operator);
				if (workload > 0 && operator.isActive()) {
					retValue.setNextOperator(operator);
					retValue.setNumberOfTuples(workload);
					return retValue;
				} else {
					if (index >= nodes.length)
						index = 0;
					if (operatorsChecked == nodesCount)
						throw new XATSchedulerException(
								"Looked at all leaves and there is no work left to do");
				}
			}

		} while (true);
	}

	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATScheduler#setTree(edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree)
	 */
	public void setTree(XATTree newTree) {
		super.setTree(newTree);
		// Refreshes the leaves and node count and clears lastOperator so the next decision starts
		// at a leaf; index and parentTable are kept.
		nodes = getTree().getLeaves();
		nodesCount = getTree().convertToArray().length;
		lastOperator = null;
	}
	public String toString() {
		String rs = new String();
		String sName = getClass().getName();
		int index = 0;
		for (index = sName.length() - 1; index >= 0; index--) {
			if (sName.charAt(index) == '.')
				break;
		}
		rs = sName.substring(index + 1) + " " + this.hashCode();
		return rs;
	}
}
