package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Vertex;

/**
 *
 * The Rooted Tree Node Interface
 * 
 */
public interface Node extends Vertex{

  /**
   *  Returns the children count.
   *
   *  @return the children number.
   */
  int chidrenCount();

  /**
   *  Returns the child at a specified location.
   *
   *  @param  _index
   *          the child index
   *
   *  @return the child at the specified index.
   */
  Object getChild(int _index);


  /**
   *
   * Adds a child to the node
   */
  public void addChild(Object _child);

  /**
   *
   * Adds a child at a specified location.
   *
   * @param _index the location where to add the child.
   *
   * @param _child the child to add.
   */
  void addChild(int _index, Object _child);

  /**
   * Redeclared here so callers can clone through the interface. Some implementations return null.
   */
  public Object clone();

  /**
  * Dump all the children of the current node.
  */
 public void removeAllChildren();

  
  public String toXmlString();
}
