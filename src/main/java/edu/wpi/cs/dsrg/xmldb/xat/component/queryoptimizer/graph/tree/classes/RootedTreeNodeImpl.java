package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Vertex;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.RootedTreeNode;

import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * The Rooted Tree Node Implementation Class
 */
public class RootedTreeNodeImpl implements RootedTreeNode {

  /**
   * Set only through setParentNode; neither addChild overload sets it, so the caller must link the
   * parent separately.
   */
  private RootedTreeNode parent;

  
  
  /** The children of this node */
  private Vector children = new Vector();

  /** The node source equivalent */
  private Vertex source;

  /**
   * The Rooted Tree Node Implementation Class <code>RootedTreeNodeImpl</code>
   * constructor.
   *
   * @param _source the node source
   */
  public RootedTreeNodeImpl(Vertex _source) {
    source = _source;
  }

  /**
   *  Returns the source node label.
   *
   *  @return the label of the source node.
   */
  public String getLabel() {
    if (source != null) {
      return source.getLabel();
    } else {
      return null;
    }
  }

  /**
   *  Returns the children count.
   *
   *  @return the number of children.
   */
  public int chidrenCount() {
    if (children != null) {
      return children.size();
    } else {
      return 0;
    }
  }

  /**
   *  Returns the child at a specified location.
   *
   *  @param _index the child index
   *  @return the child at the specified index.
   */
  public Object getChild(int _index) {
    // An index at or past the end gives null, but a negative index still throws from
    // Vector.elementAt.
    if ((children != null) && (children.size() > _index)) {
      return children.elementAt(_index);
    } else {
      return null;
    }
  }

  /**
   *  Adds a child at a specified location.
   *
   *  @param _index the location where to add the child.
   *  @param _child the child to add.
   */
  public void addChild(int _index, Object _child) {
    if (children == null) {
      children = new Vector();
    }
    // Vector.add throws if _index is negative or greater than the current size. An index equal to
    // the size appends.
    children.add(_index, _child);
  }

  /**
   *  Adds a child at the end of the children vector.
   *
   *  @param _child the node child to add.
   */
  public void addChild(Object _child) {
    if (children == null) {
      children = new Vector();
    }
    children.add(_child);
  }

  
  public void print() {
    if (source != null) {
      System.out.println(source.getLabel());
    } else {
      System.out.println(" NO LABEL ");
    }
  }

  
  public void printPretty() {
    if (source != null) {
      System.out.print("[" + source.getLabel() + "]");
    } else {
      System.out.print(" NO LABEL ");
    }
  }

  /**
   *  Cloning is not supported by this node.
   *
   *  @return always null.
   */
  @Override
  public Object clone() {
      return null;
    
  }

  
  public void setParentNode(RootedTreeNode _parent) {
    parent = _parent;
  }

  
  public RootedTreeNode getParent() {
    return parent;
  }

  
  public Enumeration getChildren() {
    return children.elements();
  }

  
  /**
   * The value is always 0 and setValue discards its argument.
   */
  public double getValue() {
    return 0;
  }

  
  public void setValue(double _value) {
  }

  
  public Vertex getVertex() {
    return source;
  }

  
  /**
   * Depth-first, pre-order. For a root with children A (which has child B) and C, the result is
   * [A, B, C]. Every child must be a RootedTreeNode or the cast throws ClassCastException.
   */
  public Vector<RootedTreeNode> getDescendants() {
    Vector<RootedTreeNode> result = new Vector<RootedTreeNode>();
    for (int i = 0; i < chidrenCount(); i++) {
      RootedTreeNode nextChild = (RootedTreeNode) getChild(i);
      result.add(nextChild);
      result.addAll(nextChild.getDescendants());
    }
    return result;
  }
/**
 * Dump all the children of the current node.
 */
public void removeAllChildren() {
	// This swaps in a new Vector, so an Enumeration already taken from getChildren keeps walking
	// the old children.
	children = new Vector();	
}

public String toXmlString() {
	return null;
}
}
