package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Vertex;

import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * The Rooted Tree Node Interface
 *
 */
public interface RootedTreeNode extends Node{

  /**
   *  Returns the parent of this node.
   *
   *  @return the parent.
   */
	public RootedTreeNode getParent();

  /**
   *
   * Set the parent of this node.
   *
   * @param _parent
   */
  public void setParentNode(RootedTreeNode _parent);

  /**
   *
   * Returns an <code>Enumeration</code> of the children.
   *
   * @return the children of this node
   */
  public Enumeration getChildren();

  /**
   *  Returns the source vertex.
   *
   *  @return the source vertex.
   */
  
  public Vertex getVertex();

/**
 * Gets all the descendent nodes of this node in the rooted tree
 * @return a vector containing the descendents
 */
public Vector getDescendants();
}
