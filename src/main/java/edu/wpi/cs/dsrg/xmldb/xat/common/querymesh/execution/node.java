/*
 * A tree node holding parallel lists, where the type code at index i of IdType gives the kind of
 * the object at index i of obj, plus a parent link and a default ruster path. The Is checks
 * compare the code at an index with the constants, and addObject appends to both lists at once to
 * keep them aligned.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution;

import java.util.ArrayList;

public class node {
	public static final int RootId = -1;
	public static final int UndefinedId = 0;
	public static final int RusterId = 1;
	public static final int EqualOperatorNodeId = 2;
	public static final int RangeNodeId = 3;

	public ArrayList<Object> obj = new ArrayList<Object>();
	public ArrayList<Integer> IdType = new ArrayList<Integer>();
	public node parent;
	public RusterNode DefaultPath;

	public node(int typ, Object o) {
		IdType.add(typ);
		obj.add(o);
	}

	public node() {

	}

	/**
	 * Copies both lists shallowly, so entries are shared but later appends leave the caller's
	 * lists alone.
	 */
	public node(ArrayList<Integer> typ, ArrayList<Object> o) {
		IdType = (ArrayList<Integer>) typ.clone();
		obj = (ArrayList<Object>) o.clone();

	}

	public boolean IsRoot(int i) {
		if (IdType.get(i) == node.RootId)
			return true;
		return false;

	}

	public boolean IsUndefined(int i) {
		if (IdType.get(i) == node.UndefinedId) {
			return true;
		}
		return false;
	}

	public boolean IsRuster(int i) {
		if (IdType.get(i) == node.RusterId) {
			return true;
		}
		return false;
	}

	public boolean IsEqualOperatorNode(int i) {
		if (IdType.get(i) == node.EqualOperatorNodeId) {
			return true;
		}
		return false;
	}

	public boolean IsRangeNode(int i) {
		if (IdType.get(i) == node.RangeNodeId) {
			return true;
		}
		return false;
	}

	public void addObject(int type, Object o) {
		IdType.add(type);
		obj.add(o);
	}
}
