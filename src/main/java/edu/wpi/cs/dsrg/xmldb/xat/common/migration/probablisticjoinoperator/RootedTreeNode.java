/*
 * Node of a tree keyed by stream index: each node keeps its index, a parent link, a Vector of
 * child nodes, a tail flag and three doubles (cvalue, tvalue, rank). These are read and written
 * only through accessors, and nothing here computes them. Parent and child links are kept
 * separately, so callers keep them consistent.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator;

import java.util.Vector;

public class RootedTreeNode{

	boolean tailNode = false;
	int nodeIndex = 0;  // represents that this is a index for the stream
	double cvalue; // constant value
	double tvalue; // tailing value
	double rank;
	RootedTreeNode parent;
	Vector children;
	
	public RootedTreeNode(int index){
		// Each node starts with its own empty Vector, so addChild works without a prior
		// setChildren.
		children = new Vector();
		nodeIndex = index;
	}

	public void setParent(RootedTreeNode parentnode){
		this.parent = parentnode;
	}

	/**
	 * Adopts the given Vector itself, so later addChild or removeChild calls change the caller's
	 * Vector; passing null makes hasChildren and addChild throw.
	 */
	public void setChildren(Vector children){
		this.children = children;
	}

	public void addChild(RootedTreeNode c){
		children.add(c);
	}
	
	/**
	 * Vector.remove drops only the first match, compared with equals, which this class does not
	 * override, so the match is by identity.
	 */
	public void removeChild(RootedTreeNode c){
		children.remove(c);
	}

	public void setAsTailNode(){
		tailNode = true;
	}

	public boolean isTailNode(){
		return tailNode;
	}

	public double getCValue(){
		return cvalue;
	}
	
	public void setCValue(double cvalue){
		this.cvalue = cvalue;
	}

	public double getTValue(){
		return tvalue;
	}
	
	public void setTValue(double tvalue){
		this.tvalue = tvalue;
	}
	
	public void setRank(double rank){
		this.rank = rank;
	}

	public double getRank(){
		return rank;
	}

	public Vector getChildren(){
		return children;
	}

	public boolean hasChildren(){
		if (children.size() > 0 ){
			return true;
		}
		return false;
	}

	public int getNodeIndex(){
		return nodeIndex;
	}

	@Override
	public String toString(){
		String rs = new String();
		rs += "(NODE: ";
		rs += "index= " + nodeIndex + 
				" rank= " + rank +	")";
		return rs;

	}
}
