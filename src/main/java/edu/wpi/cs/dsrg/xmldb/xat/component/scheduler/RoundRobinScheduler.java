/*
 * Hands out operators round robin over every node of all assigned trees, flattened tree by tree
 * into one array by init, which runs on each setTree or setTrees call. Each call walks the array
 * backwards from the last position, skipping inactive operators, and returns the first active one
 * with its workload; makeNextDecision is synchronized, so concurrent callers share index.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.scheduler;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * The strategy which performs round robin.
 *
 */
public class RoundRobinScheduler extends XATScheduler {

	private int index;

	public RoundRobinScheduler() {
	}

	private void init() {

		XATTree[] trees = getTrees();
		int c = 0;
		int size = 0;
		
		XATNode[] temp;
		for (int i = 0; i < trees.length; i++)
			size += getTree(i).size();

		nodes = new XATNode[size];

		for (int i = 0; i < trees.length; i++) {
			temp = getTree(i).convertToArray();
			for (int j = 0; j < temp.length; j++) {
				nodes[c] = temp[j];
				c++;
			}
		}

		index = size - 1;
	}

	public synchronized XATSchedulerDecision makeNextDecision()
		throws XATSchedulerException {
		XATSchedulerDecision retValue = new XATSchedulerDecision();
		int totalTuples = 0;
		XATStreamOperator operator;
		int count = 0;

		do {
			try {
				// Polls every second until nodes covers index; an interruption prints its trace
				// and exits the process.
				while (nodes==null||nodes.length <= index)
					Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(-1);
			}

			operator = (XATStreamOperator) nodes[index].getOperator();
			// Moves backward with wrap: with three nodes the order is 2, 1, 0, 2.
			index--;
			count++;
			if (index < 0)
				index = nodes.length - 1;

			// With three nodes, the fourth pick throws before its operator is checked, after each
			// node has been tried once.
			if (count > nodes.length) {
				throw new XATSchedulerException();
			}

		} while (!operator.isActive()); //Make sure we alweays return someone whose active

		int workload = calculateWorkLoad(operator);
		retValue.setNextOperator(operator);
		retValue.setNumberOfTuples(workload);

		return retValue;
	}

	/**
	 * Counts the active operators across all trees.
	 */
	public int NumberOfActivateOperators() {
		int count = 0;
		XATStreamOperator operator;
		for (int i = 0; i < nodes.length; i++) {
			operator = (XATStreamOperator) nodes[i].getOperator();
			if (operator.isActive())
				count++;
		}
		
		return count;
	}
	/**
	 * Returns all of the operators, one per line
	 */
	public String getAllOperators() {
		String ret = "";
		XATStreamOperator operator;
		for (int i = 0; i < nodes.length; i++) {
			operator = (XATStreamOperator) nodes[i].getOperator();
			ret = ret + i + ":" + operator + "\n"; 
		}
		
		return ret;
	}
	

	public int getIndex() {
		
		return index;
	}

	public void setTree(XATTree newTree) {
		super.setTree(newTree);
		// Rebuilds the array and resets index to the last node whenever the trees change.
		init();
	}

	public void setTrees(XATTree[] newTree) {
		super.setTrees(newTree);
		init();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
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
