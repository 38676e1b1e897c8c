/*
 * Helpers for the experiment drivers: they write stream and selectivity listings and iteration
 * banners into log writers, close several writers at once, and turn a ranked tree into a left-deep
 * QueryPlan. Write errors in the logging helpers are swallowed, so a failed log write never stops
 * an experiment.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.experiments;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Edge;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.BinaryJoinNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.Node;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.interfaces.Source;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Stream;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Enumeration;

public class Utils {
  /**
   * Writes each vertex as a stream with its cardinality in parentheses, then each edge's text,
   * under two headings; every vertex is cast to Stream.
   */
  public static void writeSelectivity(JoinGraph _graph, BufferedWriter _out) {
    try {
      Enumeration enums = _graph.getVertices();
      _out.write("Streams: \n");
      while (enums.hasMoreElements()) {
        Object nextObject = enums.nextElement();
        _out.write(((Stream) nextObject).toString()+" ("+((Stream) nextObject).getCardinality()+") \n");
      }
      
      enums = _graph.getEdges();
      _out.write("Join Selectivities: \n");
      while (enums.hasMoreElements()) {
        Edge nextEdge = (Edge) enums.nextElement(); 
        _out.write(nextEdge.toString()+"\n");
      }
    }
    catch (IOException e) {}
  }
  
  /**
   * Writes a three-line banner with the run ID, so entries in the selectivity, MST and tree logs
   * can be matched to CSV rows.
   */
  public static void writeIterationInformation(BufferedWriter _out, int _i) {
    try {
      _out.write("-----------------------------\n");
      
      _out.write(" ID: "+_i+"\n");
      
      _out.write("-----------------------------\n");
    }
    catch (IOException e) {}
  }
  
  /**
   * Closes each writer that was opened; a failing close is printed and the others still close.
   */
  public static void closeWriters(BufferedWriter... writers) {
    for (BufferedWriter writer : writers) {
      if (writer == null) continue;
      try {
        writer.close();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Builds a plan from the stream named by the node's label; with no parent the plan is just that
   * stream, otherwise the parent plan becomes the left input and the stream the right input of a
   * new binary join, which nests left-deep.
   */
  public static QueryPlan generateQueryPlan(QueryPlan _parent, Node _currentNode, JoinGraph _graph) {
      QueryPlan plan;

      if (_parent == null) plan = new QueryPlan((Source) _graph.getVertex(_currentNode.getLabel())); 
      else {
        BinaryJoinNodeImpl joinNode = new BinaryJoinNodeImpl();
        joinNode.addLeftChild(_parent);
        joinNode.addRightChild((Source) _graph.getVertex(_currentNode.getLabel()));
        plan = new QueryPlan(joinNode);
      }

      // The walk continues only when the node has exactly one child; with none or several children
      // the plan built so far is returned, so, for example, a root labelled "1" with no children
      // yields a plan holding stream 1 alone.
      if (_currentNode.chidrenCount() == 1) {
        plan = Experiment_1.generateQueryPlan(plan, (Node) _currentNode.getChild(0), _graph);
      }

      return plan;
  }
  
}
