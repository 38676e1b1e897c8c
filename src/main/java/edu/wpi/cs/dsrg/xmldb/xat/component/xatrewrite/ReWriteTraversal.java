package edu.wpi.cs.dsrg.xmldb.xat.component.xatrewrite;

import edu.wpi.cs.dsrg.utils.Debugger;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObjectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.FOR;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Traverses an XAT tree, trying each of the re-write rules
 * at each node it encounters.  This class will perform the actual
 * re-write functionality.
 */
public class ReWriteTraversal extends XATQueryObjectImp {
	/**
	 * The tree being rewritten; doPushdown changes it in place and returns the same object.
	 */
	protected XATTree reWriteTree;
	/**
	 * Maps each operator (not node) to whether it has reached its final position. It is replaced
	 * after each operator type, so marks last for one type's pass only.
	 */
	protected Hashtable reWriteList;
	protected ReWriteRules rules;
	/**
	 * Operator class names, matched against getClass().getName(), so they must be fully qualified.
	 * doPushdown works on a copy and never changes this list.
	 */
	protected Vector reWriteOrder;
	
        public static final int DOWN = 1;
        public static final int UP = 0;
	
	protected boolean stepThrough;
	
	/**
	 * Created only by the four-argument constructor; with the other one it stays null and
	 * getStepTrees returns null.
	 */
	protected Vector stepTrees;

	// Allow direct access to a hashtable of XATTrees which a given node belongs
	// to.
	Hashtable node_tree;
	/**
	 * Set when a rule swaps or deletes a node during a pass; doRewrite repeats passes while it is
	 * true.
	 */
	private boolean isChanged;
	
	public ReWriteTraversal(XATTree tree, ReWriteRules rewriteRules, Vector order) {
		reWriteTree = tree;
		rules = rewriteRules;
		reWriteOrder = order;
		stepThrough = false;
		reWriteList = new Hashtable();
		node_tree = new Hashtable();
		isChanged = false;
	}

	public ReWriteTraversal(XATTree tree, ReWriteRules rewriteRules, Vector order, boolean step) {
		reWriteTree = tree;
		rules = rewriteRules;
		reWriteOrder = order;
		stepThrough = step;
		reWriteList = new Hashtable();
		stepTrees = new Vector();
		node_tree = new Hashtable();
		isChanged = false;
	}

	/**
	 * Kick off the pushdown.  For each operator type in the rewrite order,
	 * this will traverse the tree looking for that operator and
	 * then give that node to the ReWriteRules object for processing.
	 */
	public XATTree doPushdown(int direction) {
		Vector sourceSet = new Vector();
		Vector childSet = new Vector();
		boolean pushedDown = false;
		ReWriteResult result = new ReWriteResult();
		Debugger debugger = new Debugger(reWriteTree);

		setIsChanged(false);

		// Set the debugging flag on our rules.
		rules.setDebug(isDebug());

		// Put the re-write order in a temporary vector.  As we need
		// to rewrite, the element at zero will be removed.
		Vector reWriteOrderCopy = new Vector(reWriteOrder);

		// Get all of the source nodes of this tree.
		getAllSourceNodes(sourceSet, reWriteTree.getRoot(), reWriteTree);

		if (isDebug())
			System.out.println("Found this many leaf nodes: " + sourceSet.size());

		// Get the first element of the rewrite order
		// vector.  This is the class of operator we will be
		// searching the xatTree for.
		while (reWriteOrderCopy.size() > 0) {
			// A fully qualified class name, compared with getClass().getName() in findNextNode.
			String operatorToPush = (String)reWriteOrderCopy.elementAt(0);
			
			if (isDebug()) {
				System.out.println("&&&&&&&&&Pushing down " + reWriteOrderCopy.elementAt(0).toString() + "&&&&&&&&");
			}

			XATNode currentNode = new XATNodeImp();

			// Go through all the source nodes, looking for our
			// operator type.
			for (int x = sourceSet.size() - 1; x >= 0; x-- ) {
				XATNode sourceNode = (XATNode) sourceSet.elementAt(x);
				// getAllSourceNodes filled node_tree, so leaves inside a FOR's nested tree map to
				// that tree rather than to reWriteTree.
				XATTree curTree = (XATTree)node_tree.get(sourceNode);

				// Start at the bottom, look for operatorToPush.	
				currentNode = findNextNode(curTree, sourceNode, operatorToPush);

				// If we found an operator of type operatorToPush,
				// we'll continue doing so until we do not find an
				// operator of this type.
				while (currentNode != null) {
					// Keep applying the rules until the node is marked as pushed down.
					do {
						try {
							XATNode child = null;
							XATNode parent = currentNode;

							// Get the children of our current node
	                    				getChildren(childSet, parent);

							// Kept as text and parsed back below; for example 1000 and 1012 give a
							// run time of "12".
							String timeBefore = "" + System.currentTimeMillis();
							try {
								// Throws ArrayIndexOutOfBoundsException when the node has no
								// children, which sends a leaf to the catch below. Only the first
								// child is passed to the rules.
								child = (XATNode) childSet.elementAt(0);
								if (statsPresent) {
									stats.updateValue("NUMBER_OF_TIMES_RULES_APPLIED", this);
								}
								// Call the appropriate rule based on the direction.
		                        			if (direction == DOWN) {
									result = rules.evaluateRules(parent, child);
			                        			}
								else if (direction == UP) {
									result = rules.evaluateRules(currentNode, currentNode.getParent());
			                        			}
							}
                                                    	catch (ArrayIndexOutOfBoundsException oob)
                                                    	{
								// No children: going DOWN, evaluate the rules on the node alone.
								if (direction == DOWN) {
        	                                        		result = rules.evaluateRules(parent);
                	                        		}
								else if (direction == UP) {
									result = rules.evaluateRules(currentNode, currentNode.getParent());
								}
                        	                		}

							if (statsPresent) {
								String timeAfter = "" + System.currentTimeMillis();
								String timeRun = "" + (Long.parseLong(timeAfter) - Long.parseLong(timeBefore));
								stats.updateValue("TIME_SPENT_EVALUATING_RULE", this, timeRun);
								stats.updateValue("TIME_SPENT_EVALUATING_RULES_TOTAL", this);
							}
                        				// On a DOWN swap the locals are exchanged, so currentNode,
                        				// set from parent below, becomes the former child for the
                        				// next round.
                        				if (result.isSwapped()) {
								setIsChanged(true);

								if (direction == UP) {
									parent = currentNode.getParent();
			                                	}
								else {
									XATNode temp = parent;
									parent = child;
									child = temp;
								}
                        	    			}
						
							// This mark is what ends the do-while, because currentNode is set to
							// parent before the loop test.
							if (result.isFinalPosition()) {
       								setPushedDown(parent.getOperator(), true);
							}
			
							// Deletions count as changes so doRewrite runs another full pass.
							if (result.isDeleteParentNode()) {
								setIsChanged(true);
								XATNode deletedParent = (direction == UP) ? currentNode.getParent() : parent;
								curTree.deleteNode(deletedParent);
								if (isDebug()) {
									System.out.println("Deleted " + deletedParent.toString());
								}
							}
	
							if (result.isDeleteChildNode()) {
								setIsChanged(true);
								XATNode deletedChild = (direction == UP) ? currentNode : child;
								curTree.deleteNode(deletedChild);
								if (isDebug()) {
									System.out.println("Deleted " + deletedChild);
								}
								// Done deleting child.
							}
	
							if (result.isMoved()) {
							}

							currentNode = parent;
						}
						catch (Exception e) {
							try {
        							setPushedDown(currentNode.getOperator(), true);
							}
							catch (Exception e2) {
								System.out.println(e2.getMessage());
							}
						// Done evaluating the rule on this node.
						}
					} while (!isPushedDown(currentNode.getOperator()));

					// Since we are done evaluating on this node, step
					// up to see if there are any other nodes of the
					// same type.
					// NODE IS FULLY PUSHED DOWN WHEN PUSH RULE RETURNS FALSE OR CANNOT PUSH.
					currentNode = findNextNode(curTree, sourceNode, operatorToPush);
				}	
			}

			// Clears all marks so the next operator type starts with none pushed down.
			reWriteList = new Hashtable();

			// If we allow stepping through the rewrite tree, we must keep
			// track of each tree that results from us trying the current
			// operator on all the nodes of the tree.
			if (isStepThrough())
				stepTrees.addElement(reWriteTree.clone());

			// Move on to the next operator type.
			reWriteOrderCopy.removeElementAt(0);

			if (System.getProperty("DEBUG_ReWriteTraversal_printTree") != null)
				debugger.printTree();
		}

		return reWriteTree;
	}

	/**
	 * Repeats whole passes until one makes no swap or deletion; it ends only when the rules stop
	 * changing the tree.
	 */
	public XATTree doRewrite(int direction) {
		do {
			reWriteTree = doPushdown(direction);
		} while (isIsChanged());

		return reWriteTree;
	}

	/**
	 * Step up, one node at a time, to the next node of type toMatch.
	 */
	protected XATNode findNextNode(XATTree tree, XATNode paramNode, String toMatch) {
		// Walks up from paramNode to the tree's root, inclusive, and returns the first unmarked
		// node whose class name equals toMatch. Each check also records the operator as false in
		// reWriteList.
		String parentClass;
		XATNode parentNode = paramNode;

		// Keep stepping up 1 position until we find a node that matches
		// our target class or we reach the root of the tree.
		while (parentNode != tree.getRoot()) { 
			// Null means the walk went past the top without meeting this tree's root.
			if (parentNode == null) {
				return null;
			}

			parentClass = parentNode.getOperator().getClass().getName();

			if (parentClass.equals(toMatch) && !isPushedDown(parentNode.getOperator())) {
		        	return parentNode;
			}

			parentNode = parentNode.getParent();
		}

		// The loop exits at the root without testing it, so the root is checked here.
		parentClass = parentNode.getOperator().getClass().getName();

		// Check the root itself.
		if (parentClass.equals(toMatch) && !isPushedDown(parentNode.getOperator())) {
	       		return parentNode;
		}

		return null;
	}

	/**
	 * Step up, one node at a time, to the next node of type toMatch.
	 */
	protected XATNode findNextNode(XATNode paramNode, String toMatch) {
		String parentClass;
		// Unlike the overload above, this stops only when getParent returns null.
		XATNode parentNode = paramNode;

		// Keep stepping up 1 position until we find a node that matches
		// our target class or we step off the top of the tree.
		while (parentNode != null) {
			parentClass = parentNode.getOperator().getClass().getName();

			if (parentClass.equals(toMatch) && !isPushedDown(parentNode.getOperator())) {
		        	return parentNode;
			}

			parentNode = parentNode.getParent();
		}

		return null;
	}

	/**
	 * See what the source nodes (i.e. leaf nodes) of the XAT tree are.
	 */
	protected void getAllSourceNodes(Vector sourceSet, XATNode root, XATTree tree) {
		// A FOR's nested tree is searched before the FOR's own children, and its leaves are
		// recorded with the nested tree. A FOR with no children is also a source of the outer
		// tree.
		Vector childrenVector = new Vector();
	
		getChildren(childrenVector, root);

		// If we find a FOR, descend into it recursively.
		if (root.getOperator() instanceof FOR) {
			getAllSourceNodes(sourceSet, ((FOR)root.getOperator()).getXtreFunctions().getRoot(), ((FOR)root.getOperator()).getXtreFunctions());
		}

		// No children = leaf node.
		if (childrenVector.size() == 0) {
			sourceSet.addElement(root);
			// Maps this leaf node to its respective tree.
			node_tree.put(root, tree);
			return;
		}

		for (int x = 0; x < childrenVector.size(); x++) {
			XATNode currentNode = (XATNode) childrenVector.elementAt(x);

			getAllSourceNodes(sourceSet, currentNode, tree);
		}	
	}

	protected void getChildren(Vector destinationVector, XATNode root) {
		XATNode[] children = root.getOpChildren();
		int x = 0;

		// Cleared first so a reused vector such as childSet holds only this node's children.
		destinationVector.removeAllElements();
		
		// Add all the children into the destinationVector.
		for (x = 0; x < children.length; x++) {
			destinationVector.addElement(children[x]);
		}
	}

	public Vector getStepTrees() {
		return stepTrees;
	}

	public boolean isDebug() {
		// The flag is a global system property; setDebug(false) never clears it.
		if (System.getProperty("DEBUG_ReWriteTraversal") != null)
			return true;
		else
			return false;
	}

	public boolean isIsChanged() {
		return isChanged;
	}

	protected boolean isPushedDown(XATOperator toCheck) {
		// A missing operator is stored as false, so this read also writes to reWriteList.
		if (reWriteList.containsKey(toCheck)) {
			return ((Boolean) reWriteList.get(toCheck)).booleanValue();
		}
			
		Boolean pushed = new Boolean(false);
		reWriteList.put(toCheck, pushed);
		return pushed.booleanValue();
	}

	public boolean isStepThrough() {
		return stepThrough;
	}
	
	public void setDebug(boolean newDebug) {
		if (newDebug)
        		System.setProperty("DEBUG_ReWriteTraversal", "OK");
	}

	@Override
	protected void setDefaultProperties() {
		super.setDefaultProperties();
		// Counters start at "0"; doPushdown updates them only when statsPresent is set.
		addProperty("NUMBER_OF_TIMES_RULES_APPLIED", "0");
		addProperty("TIME_SPENT_EVALUATING_RULE", "0");
		addProperty("TIME_SPENT_EVALUATING_RULES_TOTAL", "0");
	}

	public void setIsChanged(boolean newIsChanged) {
		isChanged = newIsChanged;
	}

	protected void setPushedDown(XATOperator toSet, boolean val) {
		Boolean boxed = new Boolean(val);
		reWriteList.put(toSet, boxed);
	}

	public void setStepTrees(Vector newStepTrees) {
		stepTrees = newStepTrees;
	}

	public LightWeightQueryObject getLightWeightQueryObject() {
		return new LightWeightQueryObject("ReWriteTraversal", getClass().getName(), true);
	}
}
