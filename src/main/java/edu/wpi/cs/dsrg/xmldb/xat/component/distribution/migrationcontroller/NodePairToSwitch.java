package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationcontroller;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;

import java.util.ArrayList;

/**
 * A container object for a parent node and one of its child nodes that need to be switched,
 * together with the machines they ran on before the switch and their operator ids.
 *
 */
public class NodePairToSwitch{
	XATNode parentNode;
	XATNode childNode;
	Machine parentNodeOldMachine;
	Machine childNodeOldMachine;
	ArrayList ids;
	// true, if the child node is the left child of the parent node otherwise the right child
	boolean isLeftChild;

	
	/**
	 * Operator ids are read once, here. Index 0 is the parent's and index 1 the child's. Both
	 * nodes need a stream operator at construction.
	 */
	public NodePairToSwitch(XATNode high, XATNode low, Machine parentmachine, Machine childmachine){
		parentNode = high;
		childNode = low;
		parentNodeOldMachine = parentmachine;
		childNodeOldMachine = childmachine;
		ids = new ArrayList(2);
		ids.add(new Integer(parentNode.getStreamOperator().getObjectID()));
		ids.add(new Integer(childNode.getStreamOperator().getObjectID()));
	}
	
	
	public void setIsLeftChild(boolean lc) { isLeftChild = lc; }

	public boolean getIsLeftChild() { return isLeftChild; };

	public XATNode getParentNode() { return parentNode; }

	public XATNode getChildNode() { return childNode; }

	public Machine getParentOldMachine() { return parentNodeOldMachine; }
	
	public Machine getChildOldMachine() { return childNodeOldMachine; }
	
	public int getParentOperatorID() { 
		if (ids == null) {
			ids = new ArrayList(2);
			ids.add(new Integer(parentNode.getStreamOperator().getObjectID()));
			ids.add(new Integer(childNode.getStreamOperator().getObjectID()));
		}
		return ((Integer)ids.get(0)).intValue(); 
	}

	public int getChildOperatorID() { 
		if (ids == null) {
			ids = new ArrayList(2);
			ids.add(new Integer(parentNode.getStreamOperator().getObjectID()));
			ids.add(new Integer(childNode.getStreamOperator().getObjectID()));
		}
		return ((Integer)ids.get(1)).intValue(); 
	}
	
	/**
	 * Returns the internal list, so changes made by the caller alter what the two id getters
	 * return afterwards.
	 */
	public ArrayList getOperatorIDs() { 
		if (ids == null) {
			ids = new ArrayList(2);
			ids.add(new Integer(parentNode.getStreamOperator().getObjectID()));
			ids.add(new Integer(childNode.getStreamOperator().getObjectID()));
		}
		return ids;
	}
}
