/*
 * Turns a list of operators into a join graph and asks a greedy forward ordering algorithm for a
 * query plan starting at a named input. GetPlan rebuilds the graph on every call by running
 * SetupJoinGraph first, then passes the graph and the start stream to the ordering step. Each
 * operator contributes one edge between its first two inputs, weighted by its selectivity.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.bGreedyAlgorithmForward;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.JoinGraphImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Stream;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class SimpleQueryPlanSpecification implements Serializable {

   private ArrayList operators;
   /**
    * Replaced by each SetupJoinGraph call and read by GetPlan afterwards.
    */
   private JoinGraphImpl graph;

                  public SimpleQueryPlanSpecification(ArrayList operatorsVal){
                   this.operators = operatorsVal; //list of OptimizerOp
                  }

                  public ArrayList getOperators(){
                      return this.operators;
                  }
                  /**
                   * Returns the Stream whose name matches startPointName ignoring case, the last
                   * match if there are several, or null if none matches.
                   */
                  private Stream SetupJoinGraph(String startPointName)
                  {
                      graph = new JoinGraphImpl();
                      Stream startPoint = null;

                      // Keyed by exact input name, so an input shared by several operators becomes
                      // one vertex.
                      Hashtable duplCheck = new Hashtable();

                      for (int i = 0; i < operators.size(); i++)
                      {
                            ArrayList tmpStreams = new ArrayList();
                            OptimizerOp op = (OptimizerOp)operators.get(i);
                            for (int j = 0; j < op.getInputs().size(); j++)
                            {
                                OptimizerOpInput input = (OptimizerOpInput)op.getInputs().get(j);


                                Stream s = new Stream(input.getInputName());
                                if (startPointName.equalsIgnoreCase(input.getInputName()))
                                {
                                    startPoint = s;
                                }

                                // Each stream's input rate is the input's cardinality, which may
                                // trigger a statistics-file read the first time.
                                s.setInputRate(input.getCardinality());

                                if (!duplCheck.containsKey(input.getInputName())){
                                    graph.addVertex(s);
                                    duplCheck.put(input.getInputName(), input);
                                }
                                tmpStreams.add(s);

                            }
                            try {

                                // Only the first two inputs form the edge. An operator with fewer
                                // inputs throws, and the exception is printed, so that operator
                                // adds no edge and the loop continues.
                                graph.addEdge((Stream)tmpStreams.get(0), (Stream)tmpStreams.get(1), op.getOpSelectivity());
                            } catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                      }

                      return startPoint;
                  }

                  public QueryPlan GetPlan(String startInputName)
                  {
                      try {
                          System.out.println();

                          Stream startVetix = SetupJoinGraph(startInputName);


                          // The start stream may be null if no input matched the given name, and
                          // it is passed on as is.
                          QueryPlan plan = bGreedyAlgorithmForward.order(graph, startVetix);

                          return plan;
                      } catch(Exception e)
                      {
                          e.printStackTrace();
                          // Any failure while building or ordering yields null instead of a plan.
                          return null;
                      }

                  }
}
