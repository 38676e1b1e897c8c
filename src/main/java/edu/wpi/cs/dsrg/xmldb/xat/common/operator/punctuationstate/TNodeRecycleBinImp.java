package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class is to recycle TNodes by stores the freed TNodes for later reuse.
 */
public class TNodeRecycleBinImp implements TNodeRecycleBin, Serializable {

	/**
	 * Nodes are handed out first in, first out from index 0. numTNodes always equals
	 * tnodeList.size(), since every add or remove is paired with a count change.
	 */
	ArrayList tnodeList = new ArrayList();
	int numTNodes = 0;
	
	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.TNodeRecycleBin#hasMoreTNode()
	 */
	public boolean hasMoreTNode() {
		if ( numTNodes > 0 ) return true;
		return false;
	}
	
	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.TNodeRecycleBin#getNextTNode()
	 */
	public TNode getNextTNode() {
		// The node is returned as stored; unlike createTNode, its tuple and links are not reset.
		if (numTNodes == 0) return null;
		
		TNode nextTNode = (TNode)tnodeList.get(0);
		tnodeList.remove(0);
		numTNodes--;
		
		return nextTNode;
	}
	
	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.TNodeRecycleBin#insertTNode(edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.TNode)
	 */
	public void insertTNode(TNode node) {
		tnodeList.add(node);
		numTNodes++;
	}

	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.TNodeRecycleBin#createTNode(edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple, int)
	 */
	public TNode createTNode(XATTuple tuple, int joinAttrPos) {
		TNode node = null;
		if( numTNodes > 0 ) {
			node = (TNode)tnodeList.get(0);
			// A reused node still carries links into earlier time or same-value lists. Without the
			// resets below, appending it would splice those old chains into the new lists.
			node.setTuple(tuple);
			// clear previous joining pointer, make sure it's pointing to null
			node.setNextSameValueTNode(null);
			// clear previous time list pointer, make sure it's pointing to null
			node.setNextTNodeInTimeList(null);
			
			tnodeList.remove(0);
			numTNodes--;
		} else {
			node = new TNodeImp(tuple);
		}
		return node;
	}
}
