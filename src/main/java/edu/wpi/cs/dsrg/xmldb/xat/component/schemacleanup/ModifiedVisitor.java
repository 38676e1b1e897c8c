/*
 * Computes, for one operator node, which columns that operator may change. The answer is either a
 * Set of column names or Boolean true, which means the change cannot be narrowed to listed
 * columns. visit(XATNode) forwards the node's operator to the matching overload. Most operators
 * answer with an empty set or true, Expose and Distinct answer with their single column, and
 * GroupBy merges the answers over its embedded tree through aggregateModified. PCMVisitor stores a
 * Set as the modified list and a Boolean as the allModified flag.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.schemacleanup;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Expose;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.FOR;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Merge;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumn;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SQLStmt;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.Function;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.CartesianProduct;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Distinct;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.GroupBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Intersection;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Join;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.OrderBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.OuterUnion;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Project;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Select;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Union;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Aggregate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Composer;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavCollection;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnest;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Tagger;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.XMLUnion;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.HashSet;
import java.util.Set;

public class ModifiedVisitor extends InheritableVisitor {

	/**
	 * Merges answers over a subtree, depth first. It starts from a copy of the node's own set and
	 * adds each child's merged set. A Boolean from the node or from any child ends the merge and
	 * is returned unchanged, and any other kind of result becomes true. Example: a root giving {a}
	 * with children giving {b} and {} yields {a, b}; if the second child had given true instead,
	 * the whole answer would be true even though {b} was already collected.
	 */
	private Object aggregateModified(XATNode node) {
		Object o = visit(node);
		if (o instanceof Set) {
			// Adds into a copy, so the set that visit returned is left unchanged.
			Set s = new HashSet((Set) o);
			XATNode[] children = node.getOpChildren();
			for (int i = 0; i < children.length; i++) {
				Object childmod = aggregateModified(children[i]);
				if (childmod instanceof Set) {
					s.addAll((Set) aggregateModified(children[i]));
				} else if (childmod instanceof Boolean) {
					return childmod;
				} else {
					return new Boolean(true);
				}
			}
			return s;
		} else if (o instanceof Boolean) {
			return o;
		} else {

			return new Boolean(true);
		}
	}

	/**
	 * Answers true, the widest possible result; PCMVisitor turns it into allModified = true.
	 */
	public Object dispatch() {
		if (isDebug())
			System.out.println("ModifiedVisitor.dispatch(null)");
		return new Boolean(true);
	}

	public Object dispatch(Object o) {
		if (isDebug())
			System.out.println("ModifiedVisitor.dispatch(" + o.getClass() + ")");
		return new Boolean(true);
	}

	/**
	 * Debug output is on whenever the DEBUG_SchemaCleanUp system property is set to any value.
	 */
	public static boolean isDebug() {
		if (System.getProperty("DEBUG_SchemaCleanUp") != null)
			return true;
		else
			return false;
	}

	private Set oneElementSet(Object o) {
		Set hs = new HashSet();
		hs.add(o);
		return hs;
	}

	/**
	 * The exposed column is the only one this operator reports as changed.
	 */
	public Object visit(Expose node) {
		return oneElementSet(node.getColumnName());
	}

	public Object visit(FOR node) {
		return new HashSet();
	}

	public Object visit(Function node) {
		return new HashSet();
	}

	public Object visit(Merge node) {
		return new Boolean(true);
	}

	public Object visit(NameColumn node) {
		return new HashSet();
	}

	public Object visit(Source node) {
		return new HashSet();
	}

	public Object visit(SQLStmt node) {
		return new HashSet();
	}

	public Object visit(CartesianProduct node) {
		return new HashSet();
	}

	/**
	 * Only the input column named by the Distinct counts as changed.
	 */
	public Object visit(Distinct node) {
		return oneElementSet(node.getInputColumnName());
	}

	/**
	 * A single operator in the grouped tree that answers true makes the whole GroupBy answer true.
	 */
	public Object visit(GroupBy node) {
		XATTree tree = node.getXATTree();
		return aggregateModified(tree.getRoot());

	}

	/**
	 * Intersection, Join, OrderBy, Select, Union, Merge, Aggregate and NavUnnest answer true, so
	 * every column counts as modified below them.
	 */
	public Object visit(Intersection node) {
		return new Boolean(true);
	}

	public Object visit(Join node) {
		return new Boolean(true);
	}

	public Object visit(OrderBy node) {
		return new Boolean(true);
	}

	public Object visit(OuterUnion node) {
		return new HashSet();
	}

	public Object visit(Project node) {
		return new HashSet();
	}

	public Object visit(Select node) {
		return new Boolean(true);
	}

	public Object visit(Union node) {
		return new Boolean(true);

	}

	public Object visit(Aggregate node) {
		return new Boolean(true);
	}

	public Object visit(Composer node) {
		return new HashSet();
	}

	public Object visit(NavCollection node) {
		return new HashSet();
	}

	public Object visit(NavigationStep n1) {
		return new HashSet();
	}

	public Object visit(NavUnnest n1) {
		return new Boolean(true);
	}

	public Object visit(Tagger n1) {
		return new HashSet();
	}

	public Object visit(XMLUnion n1) {
		return new HashSet();
	}

	/**
	 * Forwards the node's operator, so the answer depends on the operator rather than on the node
	 * that wraps it.
	 */
	public Object visit(XATNode n1) {
		return visit(n1.getOperator());

	}

}
