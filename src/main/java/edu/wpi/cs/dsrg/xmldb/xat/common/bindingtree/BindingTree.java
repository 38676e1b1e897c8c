/*
 * Converts an array of navigation steps into a tree of pattern nodes, can prune that tree, and
 * flattens it back into steps. Building starts in the array constructor and runs through makeTree,
 * which walks the steps right to left. It uses makeNode for each step and locateOpenTag to pair
 * tag steps, and it stores the result in the inherited rootNode. reduce removes tag nodes found
 * under step or text nodes, and toNavigationStep rebuilds steps through toVector. reduce,
 * toNavigationStep and toString all read the root that makeTree set, so the tree must be built
 * before they are called.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.bindingtree;

import edu.wpi.cs.dsrg.utils.BindingTable;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.AttributeNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.ColumnNameNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.ColumnNameNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.DOMPatternNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.RootNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.RootNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.TagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.TagNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.TextNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.TextNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.AttStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.DescendantStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.FunctionStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NodeStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NodeStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.StringStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.StringStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.TagStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.TagStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.TextStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.TextStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.UnnestStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.DOMPatternImp;

import java.lang.reflect.Array;
import java.util.Vector;

public class BindingTree extends DOMPatternImp {

	public BindingTree() {
		super();
	}

	/**
	 * Builds the tree at once; a null or empty array leaves the root as the no-argument
	 * constructor set it.
	 */
	public BindingTree(NavigationStep[] value) {
		this();
		makeTree(value);
	}

	/**
	 * Returns level spaces, so 3 gives three spaces, while zero or a negative level gives no
	 * spaces.
	 */
	String indent(int level) {
		StringBuffer space = new StringBuffer();
		for (int i = 0; i < level; ++i) {
			space.append(' ');
		}
		return space.toString();
	}

	// a recurisve travesal to locate the first Tag node.
	DOMPatternNode locateFirstTagNode(DOMPatternNode node) {
		// The search is depth-first and pre-order: the node itself is checked before its children,
		// and children are searched in order, so the first tag node in document order is returned.
		if (node == null)
			return null;
		if (node instanceof TagNode)
			return node;

		DOMPatternNode[] children = node.getChildren();
		for (int i = 0; i < children.length; i++) {
			DOMPatternNode result = locateFirstTagNode(children[i]);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	// returns the index of the first TagStep in [left, right] carrying the given tag, or -1.
	int locateOpenTag(NavigationStep[] value, int left, int right, String tag) {
		// The window is clamped to the array: a right bound past the end stops at the last index
		// and a negative left starts at 0. A window wholly outside the array, a null array or a
		// null tag yields -1. makeTree calls this with left equal to right, as a test of whether
		// one step is a tag step with that tag.
		if (value == null)
			return -1;
		if (right >= value.length)
			right = value.length - 1;
		if (left >= value.length || right < 0)
			return -1;
		if (left < 0)
			left = 0;
		if (tag == null)
			return -1;
		for (int istep = left; istep <= right; ++istep) {
			if (value[istep] instanceof TagStep && tag.equals(BindingTable.getTagValue(value[istep].getStepValue()))) {
				return istep;
			}
		}
		return -1;
	}

	// translate a {@link NavigationStep} to a {@link DOMPatternNode}.
	// the conversion is regarding to the type of the NavigationStep step
	DOMPatternNode makeNode(NavigationStep step) {
		// NodeStep and DescendantStep both become StepNodeImp, and StringStep and TextStep both
		// become TextNodeImp. The step value is passed unchanged, except for tag steps, whose tag
		// is extracted first. An unknown step type yields null after the error message.
		DOMPatternNode node = null;
		if (step == null)
			return null;
		if (step instanceof TagStep) {
			node = (DOMPatternNode)new TagNodeImp(BindingTable.getTagValue(step
					.getStepValue()));
		} else if (step instanceof AttStep) {
			node = (DOMPatternNode)new AttributeNodeImp(step.getStepValue());
		} else if (step instanceof VarStep) {
			node = (DOMPatternNode)new ColumnNameNodeImp(step.getStepValue());
		} else if (step instanceof StringStep) {
			node = (DOMPatternNode)new TextNodeImp(step.getStepValue());
		} else if (step instanceof NodeStep) {
			node = (DOMPatternNode)new StepNodeImp(step.getStepValue());
		}else if (step instanceof TextStep) {
			node = (DOMPatternNode)new TextNodeImp(step.getStepValue());
		}else if (step instanceof FunctionStep) {
			node = (DOMPatternNode)new FunctionNodeImp(step.getStepValue());
		}else if (step instanceof UnnestStep) {
			node = (DOMPatternNode)new UnnestNodeImp(step.getStepValue());
		}else if (step instanceof DescendantStep) {
			node = (DOMPatternNode)new StepNodeImp(step.getStepValue());
		}
		else {
			System.err.println("ERROR! unknown type of "
					+ "NavigationStep in BindingTable.makeNode()");
		}
		return node;
	}

	// translate a NavigationStep array to a {@link DOMPatternNode}.
	void makeTree(NavigationStep[] value) {
		// A null or empty array leaves rootNode unchanged.
		if (value == null || value.length == 0)
			return;
		this.rootNode = (RootNode)makeTree(value, 0, value.length - 1);
	}

	// recursive constructor for {@link makeTree(NavigationStep[] value)}
	DOMPatternNode makeTree(NavigationStep[] value, int left, int right) {
		// Each call builds under a fresh temporary root, so a subrange can be built on its own and
		// its children moved under a tag node later. An empty, inverted or negative window yields
		// that root with no children.
		DOMPatternNode root = new RootNodeImp();
		if (value == null || value.length == 0)
			return root;
		if (right < 0 || left < 0)
			return root;
		if (right < left)
			return root;
		// A single step goes straight under the root through the inherited addNode.
		if (right == left) {
			DOMPatternNode node = makeNode(value[left]);
			addNode(node, root);
			return root;
		}
		DOMPatternNode cur = root;
		// Steps are read right to left, and each non-tag step is inserted first under cur and then
		// becomes the new cur. Later steps therefore become ancestors of earlier ones: [A, B, C]
		// gives root, C, B, A, each the child of the one before.
		for (int istep = right; istep >= left; --istep) {
			// A tag step pairs with the nearest earlier open step in the window that has the same
			// tag, skipping nested pairs of that tag. For [T0, s1, T2], where T0 and T2 share a
			// tag, T2 becomes the node, s1 its child, and the loop resumes left of T0.
			if (value[istep] instanceof TagStep) {
				String tag = BindingTable.getTagValue(value[istep].getStepValue());
				int iopen = istep - 1;
				// Scanning left, a same-tag step whose value begins with "</" raises depth, any
				// other same-tag step lowers it, and the scan stops at one met with depth zero.
				// For four same-tag steps whose values are open, open, close, close, a scan from
				// index 3 raises depth to 1 at index 2, lowers it to 0 at index 1 and stops at
				// index 0.
				for (int depth = 0; iopen >= left; --iopen) {
					if (locateOpenTag(value, iopen, iopen, tag) == iopen) {
						if (value[iopen].getStepValue().startsWith("</"))
							++depth;
						else if (depth-- == 0)
							break;
					}
				}
				// With no partner in the window, iopen falls back to istep, so the subrange is
				// empty, the tag node gets no children and the loop continues just left of it.
				if (iopen < left)
					iopen = istep;
				DOMPatternNode node = makeNode(value[istep]);
				// cur does not move to the tag node, so the steps left of the pair attach beside it,
				// not beneath it, and go ahead of it as each node below goes first under cur.
				node.setParent(cur);
				cur.addChild(node, 0);
				// The subrange lies strictly between the pair, so neither tag step is converted a
				// second time.
				DOMPatternNode subroot = makeTree(value, iopen + 1, istep - 1);
				// Every child of the subrange's temporary root is moved under the tag node.
				DOMPatternNode[] subchildren = subroot.getChildren();
				for (int isub = 0; isub < subchildren.length; isub++) {
					addNode(subchildren[isub], node);
				}
				// The loop's decrement then resumes at iopen - 1, so the opening partner itself
				// never produces a node.
				istep = iopen;
			} else {
				DOMPatternNode node = makeNode(value[istep]);
				node.setParent(cur);
				cur.addChild(node, 0);
				cur = node;
			}
		}
		return root;
	}

	public void reduce() {
		// Prunes from the root returned by the inherited getRoot.
		reduce(getRoot());
	}

	/**
	 * Repeatedly finds the first tag node under node, including node itself. Under a step parent
	 * named UNNEST, only that parent is removed. Under a text parent, both the tag node and the
	 * parent are removed. Under any other step parent, the nodes are removed as handled below.
	 */
	private void reduce(DOMPatternNode node) {
		DOMPatternNode tagNode = locateFirstTagNode(node);
		while (tagNode != null) {
			DOMPatternNode[] children = tagNode.getChildren();
			DOMPatternNode parentNode = tagNode.getParent();
			// if the parent is step.
			if (parentNode instanceof StepNode) {
				if ("UNNEST".equals(parentNode.getTagName())) {
					removeNode(parentNode);
				} else {
					children = tagNode.getChildren();
					// Only tag and step children whose name differs from the step parent's are cut
					// off with their whole subtree; matching children and other node kinds stay
					// before the tag node and parent are removed.
					for (int ichild = 0; ichild < children.length; ichild++) {
						if (children[ichild] instanceof TagNode) {
							if (!children[ichild].getTagName().equals(
									parentNode.getTagName())) {
								removeSubtree(children[ichild]);
							}
						} else if (children[ichild] instanceof StepNode) {
							if (!children[ichild].getTagName().equals(
									parentNode.getTagName())) {
								removeSubtree(children[ichild]);
							}
						}
					}
					removeNode(tagNode);
					removeNode(parentNode);
				}
				// The tree has changed, so the search restarts from node instead of continuing
				// from the removed tag node.
				tagNode = locateFirstTagNode(node);
			} else if (parentNode instanceof TextNode) {
				children = tagNode.getChildren();
				for (int ichild = 0; ichild < children.length; ichild++) {
					if (children[ichild] instanceof TagNode) {

					} else if (children[ichild] instanceof StepNode) {

					}
				}
				removeNode(tagNode);
				removeNode(parentNode);
				tagNode = locateFirstTagNode(node);
			} else {
				// With a parent that is neither a step nor a text node, the tag node is kept and
				// each child is pruned on its own; clearing tagNode ends the loop.
				for (int ichild = 0; ichild < children.length; ++ichild) {
					reduce(children[ichild]);
				}
				tagNode = null;
			}
		}
	}

	/**
	 * remove the subtree rooted at {@code subroot} from its parent.
	 * 
	 * @param subroot
	 *            the subroot of a subtree to be removed.
	 */
	public void removeSubtree(DOMPatternNode subroot) {
		// Only the link to the parent is cut, and the subroot keeps its own children, so the
		// detached subtree stays whole. A node with no parent is left as it is.
		DOMPatternNode parent = subroot.getParent();
		if (parent != null) {
			parent.deleteChild(subroot);
			subroot.setParent(null);
		}
	}

	public NavigationStep[] toNavigationStep() {
		Vector steps = toVector(this.getRoot());
		int size = steps.size();
		NavigationStep[] newBindingNav = new NavigationStepImp[size];

		// Each vector entry maps to one step at the same index. Strings starting with '<', closing
		// tags included, become tag steps, and other strings, such as the closing-quote-and-'>'
		// fragment after a variable attribute, become string steps. Column names become variable
		// steps, step nodes become node steps named by their tag name, and text nodes become empty
		// text steps. Any other entry leaves a null slot.
		for (int i = 0; i < size; i++) {
			Object temp = steps.elementAt(i);
			if (temp instanceof String) {
				String tag = (String) temp;
				NavigationStep tempStep = null;
				if (tag.charAt(0) == '<') {
					tempStep = new TagStepImp(tag);
				} else {
					tempStep = new StringStepImp((String) temp);
				}

				newBindingNav[i] = tempStep;

			} else if (temp instanceof ColumnName) {
				VarStep vartemp = new VarStepImp(((ColumnName) temp)
						.getColumnName());
				newBindingNav[i] = vartemp;
			}else if (temp instanceof StepNode) {
				newBindingNav[i] = new NodeStepImp(((StepNode) temp).getTagName());
			} else if (temp instanceof TextNode) {
				newBindingNav[i] = new TextStepImp();
			}
		}

		return newBindingNav;
	}

	@Override
	public String toString() {
		return toString(this.rootNode, 0);
	}

	public String toString(DOMPatternNode node, int level) {
		StringBuffer result = new StringBuffer();
		// Each child line gets indent(level) from here plus its own indent(level + 1), so below a
		// level-0 node a child starts with 1 space and a grandchild with 3.
		result.append(indent(level) + node.toString());
		DOMPatternNode[] children = node.getChildren();
		if (children == null || children.length == 0) {
			return result.toString();
		}
		result.append("(\n");
		for (int i = 0; i < children.length; i++) {
			result.append(indent(level) + toString(children[i], level + 1)
					+ "\n");
		}
		result.append(indent(level) + ")");
		return result.toString();
	}

	/**
	 * Flattens a subtree into strings, ColumnNameImp values and text or step node objects, in step
	 * order. Text and step nodes emit their children before themselves, which undoes makeTree's
	 * nesting of earlier steps under later ones, so root, C, B, A comes out as A, B, C. A node
	 * matching none of the listed kinds emits nothing, and neither does its subtree.
	 */
	Vector toVector(DOMPatternNode node) {
		Vector result = new Vector();
		if (node == null) {
			return result;
		}
		DOMPatternNode[] children = node.getChildren();
		if (node instanceof RootNodeImp) {
			for (int i = 0; i < children.length; i++) {
				result.addAll(toVector(children[i]));
			}
			return result;
		} else if (node instanceof TagNodeImp) {
			StringBuffer openTag = new StringBuffer();
			openTag.append("<" + node.getTagName());
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof AttributeNodeImp) {
					// Attributes are folded into the open tag, and a text value is written inline.
					// A variable value splits the tag: the text so far is emitted, then a
					// ColumnNameImp, and then a new buffer begins. An attribute id bound to a
					// variable thus gives the string <a id=" followed by the column name and then
					// the string ">.
					openTag.append(" " + children[i].getTagName() + "=\"");
					DOMPatternNode attValue = children[i].getChild(0);
					if (attValue instanceof TextNode) {
						openTag.append(((TextNode) attValue).getTagValue());
					} else if (attValue instanceof ColumnNameNode) {
						/**
						 * In order to get the variable name, we need to take
						 * the first element of the tag value array.
						 * */
						Object o = Array.get(attValue.getTagValue(),0);
						String stepValue =((NavigationStep)o).getStepValue(); 
						result.add(openTag.toString());
						result.add(new ColumnNameImp(stepValue));
						openTag = new StringBuffer();
					}
					openTag.append("\"");
				}
			}
			openTag.append(">");
			result.add(openTag.toString());
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof AttributeNodeImp) {
					;
				} else {
					result.addAll(toVector(children[i]));
				}
			}
			result.add("</" + node.getTagName() + ">");
			return result;
		} else if (node instanceof ColumnNameNodeImp) {
			// Column-name nodes emit themselves before their children, the reverse of text and
			// step nodes, and take the name from the first element of the node's tag-value array.
			Object o = Array.get(node.getTagValue(),0);
			String stepValue =((NavigationStep)o).getStepValue();
			result.add(new ColumnNameImp(stepValue));
			for (int i = 0; i < children.length; ++i) {
				result.addAll(toVector(children[i]));
			}
			return result;
		} else if (node instanceof TextNodeImp){
			for (int i = 0; i < children.length; ++i) {
				result.addAll(toVector(children[i]));
			}
			result.add(node);
			return result;
		}else if (node instanceof StepNodeImp){
			for (int i = 0; i < children.length; ++i) {
				result.addAll(toVector(children[i]));
			}
			result.add(node);
			return result;
		} else {
			return result;
		}
	}
}
