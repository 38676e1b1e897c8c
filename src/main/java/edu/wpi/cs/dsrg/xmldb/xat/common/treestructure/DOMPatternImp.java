package edu.wpi.cs.dsrg.xmldb.xat.common.treestructure;

import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.AttributeNode;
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
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * The DOMPatternImp class is used to represent an xml pattern
 * created by an XmlConstr operator.  It is flexible enough to represent
 * any XML pattern.
 *
 */

public class DOMPatternImp implements DOMPattern {
	protected RootNode rootNode;
	int level;
	/**
	 * Constructors Public Constructors
	 */
	public DOMPatternImp() {
		super();
	}
	/**
	 * Creates a pattern with the given root node.
	 */
	public DOMPatternImp(RootNode rn) {
		rootNode = rn;
	}
	/**
	 * Add newNode to the tree DOMPattern and sets its parent node to parentNode
	 * by adding it to the DOMPatternNode parentNode.
	 * @param newNode the node to be added.
	 * @param parentNode the parent of the newNode
	 */
	public void addNode(DOMPatternNode newNode, DOMPatternNode parentNode) {
		// The parent link is set before the child is attached, so both sides point at each other
		// once this returns; parentNode must not be null.
		newNode.setParent(parentNode);
		parentNode.addChild(newNode);
	}

	/**
	 * Descend the DOMPattern DOMPatternNode tree to find a ColumnNameNode
	 * @param columnName the name of the column
	 * @return true if a pattern contains the columnName
	 */
	 public boolean containsColumn(String columnName) {
	 	// The whole tree is flattened from the root on every call, so the cost grows with the size
	 	// of the pattern.
	 	return toListPattern(getRoot()).containsColumn(columnName);
	}

	/**
	 * @return the list of column names in the pattern.  Can be used by parent operator.
	 */
	public String[] getColumnNames() {
		// Only ColumnNameImp entries of the flattened list are kept; tag strings and quoted text
		// are skipped. A tag a with one column child x flattens to "<a", ">", x, "</a>" and yields
		// {"x"}.
		ListPattern lp1 = toListPattern(getRoot());
		java.util.Vector listP= lp1.getList();
		Vector returnV= new Vector();
		for(int i = 0; i < listP.size(); i++){
			if((listP.elementAt(i)) instanceof ColumnNameImp){
				String s1= new String(((ColumnNameImp)listP.elementAt(i)).getColumnName());
				returnV.addElement(s1);
			}
		}
		// An empty array, not null, is returned when the pattern has no columns.
		return (String[])returnV.toArray(new String[0]);
	}
		
	/**
	 * return the root node of the DOMPattern DOMPatternNode
	 * @return the root node of the DOMPattern DOMPatternNode
	 */
	public RootNode getRoot() {
		return rootNode;
	}
	/**
	 * is there a DOMPatternNode in the DOMPattern tree.
	 * @param node the DOMPatternNode
	 * @return true if the DOMPatternNode node is in the DOMPattern
	 */
	public boolean isInTree(DOMPatternNode node) {
		// rootNode must be set first; the no-argument constructor leaves it null until setRoot is
		// called.
		return isInSubtree(rootNode, node);
	}
	/**
	 * Searches the descendants of parent for a node matching node.
	 */
	private boolean isInSubtree(DOMPatternNode parent, DOMPatternNode node) {
		DOMPatternNode[] children = parent.getChildren();
		int size = Array.getLength(children);
		for (int i = 0; i < size; i++) {

			String nodeClass = children[i].getClass().toString();
			String nodeTagName = children[i].getTagName();
			// Nodes match by runtime class and tag name, not by identity, so any other node of the
			// same kind and tag counts as present.
			if (nodeClass.equals(node.getClass().toString()) && nodeTagName.equals(node.getTagName())) {
				return true;
			}
			if (isInSubtree(children[i], node)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Remove the DOMPattern node node from the DMOPattern tree.  Connect the parent of
	 * the node to be remove to the children of the node.
	 * @param node to be removed
	 */
	public void removeNode(DOMPatternNode node) {
		// Children are read before the node is detached. They are appended after the parent's
		// existing children, so their position among siblings can change. The node must have a
		// parent.
		DOMPatternNode[] children = node.getChildren();
		DOMPatternNode parent = node.getParent();
		parent.deleteChild(node);
		// attach the removed node's children to its parent
		int length = Array.getLength(children);
		for (int i = 0; i < length; i++) {
			children[i].setParent(parent);
			parent.addChild(children[i]);
		}
	}
	/**
	 * Set the root of the DOMPattern tree.
	 * @param rn the root node of the DOMPatternNodes.
	 */
	public void setRoot(RootNode rn) {
		this.rootNode = rn;
	}
	/**
	 * @return the indented view of the DOMPattern
	 */
	public String toIndentString() {
		// Starting at -1 makes the root depth 0 after the first increment; every call increments
		// on entry and decrements on exit, so level is back at -1 when done.
		this.level = -1;
		return this.toIndentString(rootNode);
	}

	/**
	 * @param rn the root of the tree to be converted to a IndentString
	 * @return a String representation of the DOMPattern in indent form.
	 */
	public String toIndentString(DOMPatternNode rn) {
		level++;
		String result = "";
		if (rn instanceof RootNode) {
			DOMPatternNode[] children = rn.getChildren();
			if (children.length > 0) {
				// Separators go only between siblings. Three root children a, b, c give
				// "a,\nb,\nc".
				for (int i = 0; i < children.length - 1; i++) {
					result = result + this.toIndentString(children[i]) + ",\n";
				}
				result = result + this.toIndentString(children[children.length - 1]);
			}
		}
		else if (rn instanceof AttributeNode) {

			// Attribute values are joined with "," and no newline.
			result = result + (((AttributeNode) rn).getTagName()) + ":";
			DOMPatternNode[] children = rn.getChildren();
			if (children.length > 0) {
				for (int i = 0; i < children.length - 1; i++) {
					result = result + this.toIndentString(children[i]) + ",";
				}
				result = result + this.toIndentString(children[children.length - 1]);
			}

		}
		else if (rn instanceof ColumnNameNode) {
			result = ((ColumnNameNode) rn).getColumnName();

		}

		else if (rn instanceof TagNode) {
			// Each child goes on its own line. A tag p with children x and y gives
			// "<p>\nx,\ny\n</p>".
			result = "<" + ((TagNode) rn).getTagName() + ">\n";
			DOMPatternNode[] children = rn.getChildren();
			if (children.length > 0) {
				for (int i = 0; i < children.length - 1; i++) {

					result = result + this.toIndentString(children[i]) + ",\n";
				}
				result = result + this.toIndentString(children[children.length - 1]) + "\n";
			}
			result = result + "</" + ((TagNode) rn).getTagName() + ">";
		}
		else if (rn instanceof TextNode) {
			result = ((TextNode) rn).getTagValue().toString();
		}
		else {
			result = rn.toString();
		}
		level--;
		return result;

	}

	/**
	 * @param dpn the root of the tree to be converted to a ListPattern
	 * @return a ListPattern representation of the DOMPattern.
	 */
	public ListPattern toListPattern(DOMPatternNode dpn) {
		DOMPatternNode[] children = dpn.getChildren();
		ListPattern result = new ListPatternImp();
		if (dpn instanceof RootNodeImp) {
			for (int i = 0; i < children.length; i++) {
				result.add(this.toListPattern(children[i]));
			}
			return result;
		}
		else if (dpn instanceof TagNodeImp) {
			// When the tag has children, "<name" is emitted alone and attributes go into a fresh
			// buffer. A tag p with attribute id="1" and text child t gives "<p", " id=\"1\">",
			// "\"t\"", "</p>". Without children it is the single entry "<p>".
			StringBuffer openTag = new StringBuffer();
			openTag.append("<" + dpn.getTagName());

			//process AttributeNodes
			if (children.length > 0) {
				result.add(openTag.toString());
				openTag= new StringBuffer();
				for (int i = 0; i < children.length; i++) {
					if (children[i] instanceof AttributeNodeImp) {
						openTag.append(" " + children[i].getTagName() + "=\"");
						// Only the first child of an attribute node is used as its value.
						DOMPatternNode attValue = children[i].getChild(0);
						if (attValue instanceof TextNode) {
							openTag.append(((TextNode) attValue).getTagValue());
						}
						
						else if (attValue instanceof ColumnNameNode) {
							// A column-valued attribute flushes the text so far and inserts the
							// column, so id={c} gives " id=\"", column c, "\">". The tag value
							// must be a non-empty array whose first element is a NavigationStep.
							Object o = Array.get(((ColumnNameNode) attValue).getTagValue(), 0);
							String stepValue=((NavigationStep) o).getStepValue();
							result.add(openTag.toString());
							result.add(new ColumnNameImp(stepValue));
							openTag= new StringBuffer();

						}
						openTag.append("\"");
					}

				}
			}

			openTag.append(">");
			result.add(openTag.toString());

			// Non-attribute children follow the open tag in child order; attributes were already
			// written above.
			for (int i = 0; i < children.length; i++) {
				if (!(children[i] instanceof AttributeNodeImp))
					result.add(this.toListPattern(children[i]));
			}
			result.add(new String("</" + dpn.getTagName() + ">"));
			return result;
		}

		else if (dpn instanceof ColumnNameNodeImp) {
			// Same rule as attributes: the column name is the step value of the first element of
			// the tag value array.
			Object o = Array.get(((ColumnNameNode) dpn).getTagValue(), 0);
			String stepValue=((NavigationStep) o).getStepValue();
			result.add(new ColumnNameImp(stepValue));
		}
		else if (dpn instanceof TextNodeImp) {
			// The value is cast to String and wrapped in double quotes.
			result.add(new String("\"" + (String) dpn.getTagValue() + "\""));
		}

		// Any other node type yields an empty list.
		return result;

	}
	/**
	 * Returns the pattern with all tags as a String.
	 */

	public String toString() {
		// Columns appear in braces, so tag p holding column c prints as <p>{c}</p>.
		ListPattern lp = this.toListPattern(getRoot());
		return lp.toString();

	}

}
