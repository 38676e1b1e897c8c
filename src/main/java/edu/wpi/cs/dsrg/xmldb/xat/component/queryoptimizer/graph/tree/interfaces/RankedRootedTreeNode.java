/*
 * Extends the rooted tree node with a settable rank and two further settable double values, named
 * C and T.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces;

/**
 * Rank Rooted Tree Nodes, their rank, and values.
 *
 */
public interface RankedRootedTreeNode extends RootedTreeNode {

  public double getRank();

  public void setRank(double _rank);

  public double getCValue();

  public void setCValue(double _cValue);

  public double getTValue();

  public void setTValue(double _tValue);
  
  public void printPretty();
}
