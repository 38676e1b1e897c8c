package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.classes.SourceImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.interfaces.Source;

import java.util.Vector;

/**
 *
 * The Plan Interface represents a rooted tree and methods for obtaining its cost.
 *
 */
public interface Plan {

  /**
   * The root is a Node, not necessarily a RootedTreeNode.
   */
  public Node getRoot();

  public double getCost();

  public void setCost(double _c);

  public void print();

  public void printPretty();

  /**
   * Takes the concrete SourceImpl rather than Source.
   */
  public boolean visited(SourceImpl c);
/**
 * @return a vector of all the sources involved in the plan tree
 */
public Vector getSources();

/**
 * 
 * @param _S a source node
 * @return true if _S is present in this plan
 */
public boolean isSourcePresent(Source _S);

public Object clone();


public String toString();

/**
 * The cardinality, CPU, memory and probe figures are stored apart from the total cost set by
 * setCost.
 */
public void setCardinality(double _cardinality);
public double getCardinality();
public void setCPUCost(double _cpu);
public double getCPUCost();
public void setMemoryCost(double _mem);
public double getMemoryCost();
public void setProbes(double _probes);
public double getProbes(); 
}
