package edu.wpi.cs.dsrg.xmldb.xat.testfiles;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableOutOfRangeException;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Expose;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.LeftSemiJoin;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Project;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.RightSemiJoin;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Union;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.schemacleanup.ProducedVisitor;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * This class is used for statistic purpose. It provides a
 * method can visit a tree and return a set of columns that are produced by
 * those operators under that node
 */
public class StatisticsGatheringVisitor extends InheritableVisitor {
  /**
   * A hash table used to store the return values
   */
  Hashtable hash = new Hashtable();

  /**
   * A ProducedVisitor is used to decide how a specific operator would produce
   * new columns
   */
  ProducedVisitor p = new ProducedVisitor();

  /**
   * Trees added through addTempTree, visited by visitTempTrees
   */
  static Vector tempTrees = new Vector();

  /**
   * tempTrees is static, so trees added here are shared by all instances until resetTempTrees.
   */
  public static void addTempTree(XATTree tree) {
    tempTrees.add(tree);
  }

  /**
   * We do not know how to visit a null object, so return an empty set
   *
   * @return an empty set
   */
  public Object dispatch() {
    return new HashSet();
  }

  /**
   * We do not know how to visit an unknown object, so return an empty set
   *
   * @return an empty set no matter what obj is
   */
  public Object dispatch(Object obj) {
    // Returns a fresh set each time, so callers may add to it.
    return new HashSet();
  }

  /**
   * Get number of nodes in this tree
   *
   * @return the number of nodes in this tree
   */
  public int getNumberOfNodes() {
    // Counts visited nodes, since hash holds one entry per node.
    return hash.size();
  }

  /**
   * Get number of columns that are saved
   *
   * @return the number of columns that are saved
   */

  public int getNumberOfSavedColumns() {
    // Counts columns produced below each node but absent from its output table. Each stored set
    // is copied before columns are removed, so a set shared between two nodes stays intact.
    Set keys = hash.keySet();
    int count = 0;
    for (Iterator i = keys.iterator(); i.hasNext(); ) {
      try {
        XATNode node = (XATNode) i.next();
        Set columns = new HashSet((Set) hash.get(node));
        XATTable table = (XATTable) node.getOperator().getOutputDataSource();
        // Column indices run from 1 to getNumberOfColumns.
        for (int j = 1; j <= table.getNumberOfColumns(); j++) {
          try {
            columns.remove(table.getColumnName(j));
          }
          catch (XATTableOutOfRangeException e) {

          }
        }
        count += columns.size();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    return count;
  }

  public static void resetTempTrees() {
    tempTrees = new Vector();
  }

  /**
   * Visit a XATTree If we need to visit a XATTree, we only need to visit its
   * root
   *
   * @return a set of String (it's column name's). Here we actually implement
   *   an inteface. So it's not good practice to cast it to a set. But it's the
   *   way the visitor design pattern works. Furtherly, we can create a
   *   certain class to be returned in this method.
   */
  public Object visit(XATTree tree) {
    return visit(tree.getRoot());
  }

  /**
   * Visit a node It will return a set of String which represent the produced
   * columns
   *
   * @param node The node need to be visited
   * @return a set of String (it's column name's). Here we actually implement
   *   an inteface. So it's not good practice to cast it to a set. But it's the
   *   way the visitor design pattern works. Furtherly, we can create a
   *   certain class to be returned in this method.
   */

  public Object visit(XATNode node) {
    // Children are visited first, so every node in the subtree gets its own hash entry.
    XATNode[] children = node.getOpChildren();
    XATOperator op = node.getOperator();
    Set s = new HashSet();

    // first gather the values from the children

    for (int i = 0; i < children.length; i++) {
      try {
        s.addAll( (Set) visit(children[i]));
      }
      catch (ClassCastException e) {
        e.printStackTrace();
      }
    }

    // if it's a project, then save the columns it projects
    if (op instanceof Project) {
      // Project discards its children's columns; only the projected names count.
      s = new HashSet();
      // get a list of column names
      String[] columns = ( (Project) op).getColumnNames();
      for (int i = 0; i < columns.length; i++) {
        s.add(columns[i]);
      }
    }

    // if it's an Expose, then it will only save its own column
    else if (op instanceof Expose) {
      s = new HashSet();
      s.add( ( (Expose) op).getColumnName());
    }

    // if it's a semijoin, then it will only save the first child's columns
    else if (op instanceof LeftSemiJoin || op instanceof Union) {
      // Union is handled like LeftSemiJoin. children[0] must exist.
      s = new HashSet();
      try {
        // The first child is visited again, and its new set is stored both for that child and for
        // this node.
        s = (Set) visit(children[0]);
      }
      catch (ClassCastException e) {
        e.printStackTrace();
      }
    }

    // only save the last child column for right semi-join
    else if (op instanceof RightSemiJoin) {
      s = new HashSet();
      try {
        // Uses the last child, so a node with no children throws here.
        s = (Set) visit(children[children.length-1]);
      }
      catch (ClassCastException e) {
        e.printStackTrace();
      }
    }

    else {
      // use ProducedVisitor to find if this operator would produce
      // any new columns
      try {
        // Other operators keep their children's columns plus whatever ProducedVisitor reports for
        // the operator.
        s.addAll( (Set) p.visit(op));
      }
      catch (ClassCastException e) {
        e.printStackTrace();
      }
    }

    hash.put(node, s);
    return s;
  }

  /**
   * Call visit for all the trees in tempTrees vector
   */
  public void visitTempTrees() {
    for (Iterator i = tempTrees.iterator(); i.hasNext(); ) {
      // Visits the shared static list, so trees added through any instance are included.
      visit(i.next());
    }
  }
}
