package edu.wpi.cs.dsrg.xmldb.xat.component.querymerger;

import edu.wpi.cs.dsrg.utils.BindingTableComputer;
import edu.wpi.cs.dsrg.utils.RewriteUtilities;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.ExposeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumn;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumnImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.TwoParamVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;

import java.lang.reflect.Array;

public class MergeVisitor extends TwoParamVisitor {
	/**
	 * This field contains the user-defined XAT.
	 */
	protected XATTree userXAT;
	/**
	 * This field contains the view-defined XAT.
	 */
	protected XATTree viewXAT;

	/**
	 * The constructor will receive two XAT trees and store them for later
	 * merging.
	 * 
	 * @param userTree
	 *                 The user-defined XAT tree.
	 * @param viewTree
	 *                 The view-defined XAT tree.
	 */
	public MergeVisitor(XATTree userTree, XATTree viewTree) {
		userXAT = userTree;
		viewXAT = viewTree;
	}

	/**
	 * Overridden TwoParameterVisitor dispatch method.
	 */
	public Object dispatch() {
		return null;
	}

	/**
	 * Overridden TwoParameterVisitor dispatch method.
	 */
	public Object dispatch(Object obj) {
		return null;
	}

	/**
	 * Overridden TwoParameterVisitor dispatch method.
	 */
	public Object dispatch(Object obj1, Object obj2) {
		return null;
	}

	/**
	 * Method returns userXAT data member.
	 * 
	 * @return userXAT
	 */
	public XATTree getUserXAT() {
		return userXAT;
	}

	/**
	 * Method returns viewXAT data member.
	 * 
	 * @return viewXAT
	 */
	public XATTree getViewXAT() {
		return viewXAT;
	}

	/**
	 * This version provides backward compatibility to calls to mergeTrees not
	 * containing mergeTagger. It calls the normal version with mergeTagger set
	 * to true;
	 * 
	 */
	public void mergeTrees() {
		// Same as mergeTrees(true).
		mergeTrees(true);
	}

	/**
	 * The method will get a leaves of node, sends each one to the visit method
	 * as the parameter, and then call cleanXATAfterGeneration procedure.
	 * 
	 * @param mergeTagger
	 */
	public void mergeTrees(boolean mergeTagger) {
		// Each leaf operator is visited against the view tree; the tree is then cleaned and its
		// binding table rebuilt.
		XATNode[] xnaLeaves = userXAT.getLeaves();

		// Now go through the leaves and evaluate them.
		for (int i = 0; i < Array.getLength(xnaLeaves); i++)
			visit(xnaLeaves[i].getOperator(), viewXAT);

		RewriteUtilities.cleanXATAfterGeneration(userXAT, mergeTagger);

		// Recomputed last because the visits and the cleanup change userXAT's shape, so any
		// earlier binding table would be stale.
		userXAT.setBindingTable(new BindingTableComputer()
				.computeBindingTable(userXAT));

	}

	/**
	 * The method will set protected data member userXAT as a parameter.
	 * 
	 * @param newUserXAT
	 *                   The user-defined XAT tree.
	 */
	public void setUserXAT(XATTree newUserXAT) {
		userXAT = newUserXAT;
	}

	/**
	 * The method will set protected data member viewXAT as a parameter.
	 * 
	 * @param newViewXAT
	 *                   The view-defined XAT tree.
	 */
	public void setViewXAT(XATTree newViewXAT) {
		viewXAT = newViewXAT;
	}

	/**
	 * This is special source operator which only goes into the merge visitor.
	 * 
	 */
	public Object visit(Source s, XATTree viewTree)
			throws XATNodeDoesNotExistException {

		// Create and attach the name column operator.
		XATNode xnoRename = new XATNodeImp();
		// Insert the name column operator instead of s
		// So set our parent's child to be xnoRename.
		try {
			// The new rename node takes the child slot the Source holds in its parent.
			int childIndex = 0;
			while (s.getNode().getParent().getChild(childIndex) != s.getNode())
				childIndex++;
			s.getNode().getParent().setChild(childIndex, xnoRename);
		} catch (XATNodeDoesNotExistException neuro) {
			// A fresh exception is thrown, so the original one is not passed on as the cause.
			throw new XATNodeDoesNotExistException();
		}

		// Set the new column name.
		String viewOutput = viewTree.getRoot().getOperator()
				.getOutputColumnName();

		// Set the new name column operator.
		xnoRename.setParent(s.getNode().getParent());
		// Links the view root's output column with the column name the replaced Source produced.
		// viewOutput is read before the Expose check below, so it comes from the Expose operator
		// when one is at the root.
		NameColumn ncRename = new NameColumnImp(xnoRename, viewOutput, s
				.getOutputColumnName());
		xnoRename.setOperator(ncRename);

		// Now copy the view XAT into the new XAT.
		XATNode viewRoot = viewTree.getRoot();
		// A root Expose is removed from viewTree itself, not from a copy, so after this call the
		// caller's view tree starts at the Expose's first child.
		if (viewRoot.getOperator() instanceof ExposeImp) {
			viewTree.setRoot((XATNode) viewRoot.getChild(0));
			viewRoot = viewTree.getRoot();
		}

		// The parent and child links are set in both directions so the view subtree hangs under
		// the rename node.
		viewRoot.setParent(xnoRename);
		xnoRename.addChild(viewRoot);

		return null;
	}
}
