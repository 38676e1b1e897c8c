package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces;

/**
 *
 * The Rooted Tree Interface
 *
 */
public interface RootedTree {

  /**
   * The root is typed as Node, so getting parent or descendant access needs a cast.
   */
  Node getRoot();
}
