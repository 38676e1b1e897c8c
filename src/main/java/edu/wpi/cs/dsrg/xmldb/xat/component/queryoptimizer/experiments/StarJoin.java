/*
 * Runs a star-join experiment that compares join-ordering algorithms on randomly generated
 * star-shaped join graphs for stream counts from minN to maxN. For each size, main generates
 * maxCount graphs. It runs every algorithm first on a minimum spanning tree of each graph
 * (runAcyclic) and then on the completed graph (runCyclic). Each run appends plan, cost and time
 * columns to a CSV row and counts how often each algorithm matches the dynamic algorithm's cost.
 * All of this goes through the static fields, so runs happen one at a time, and graph and
 * firstStream must be set before either run method is called.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.experiments;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.IKAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.MJoinDynamicCheaperAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.MinimumSpanningTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.bGreedyAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.fGreedyAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.generators.StarJoinGenerator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.generators.StreamGenerator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.JoinGraphImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel.CostEstimator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.RankedRootedTreeNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Stream;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.utils.Timer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;

public class StarJoin {
  /**
   * Smallest stream count tried; main loops from this value up to maxN inclusive.
   */
  public static int minN;
  public static int maxN;
  /**
   * Number of random graphs generated and measured for each stream count.
   */
  public static int maxCount;
  public static Timer myTimer;
  public static CostEstimator cE;
  
  /**
   * Stream labelled "1" in the current graph; every algorithm starts its ordering from it.
   */
  public static Stream firstStream;
  public static String folderName;
  
  public static BufferedWriter selectivityWriter;
  public static BufferedWriter mstWriter;
  public static BufferedWriter cyclicWriter;
  public static BufferedWriter acyclicWriter;
  public static BufferedWriter summaryWriter;
  public static BufferedWriter treeWriter;
  
  public static String selectivityFName;
  public static String mstFName;
  public static String cyclicFName;
  public static String acyclicFName;
  public static String summaryFName;
  public static String treeFName;
  
  public static RankedRootedTreeNodeImpl newNode;
  /**
   * Plans of the latest run, overwritten on each call to runCyclic or runAcyclic.
   */
  public static QueryPlan ikPlan, optPlan, bGreedyPlan, fGreedyPlan;
  public static JoinGraphImpl graph;
  
  /**
   * Counts, for the cyclic graphs of the current stream count, how often each algorithm (or the
   * best of a group) reaches exactly the dynamic plan's cost; main resets them for every stream
   * count.
   */
  public static int optIK, optBGreedy, optFGreedy, optFABGreedy, optIKFBGreedy;
  /**
   * Acyclic counterparts of the counters above, filled by runAcyclic.
   */
  public static int acyclicOptIK, acyclicOptBGreedy, acyclicOptFGreedy, acyclicOptFABGreedy, acyclicOptIKFBGreedy;
  
  
  /**
   * Builds the CSV header: an ID column, then plan/cost/time triples in the order runCyclic and
   * runAcyclic write them (dynamic, IK, F-Greedy, B-Greedy), then five cost ratios, ending with a
   * newline.
   */
  public static String generateHeadling() {
    String headline = new String();
   
    headline += "ID,";
    
    headline += "Dynamic Plan,";
    headline += "Dynamic Plan Cost,";
    headline += "Time,";
    
    headline += "IK Plan,";
    headline += "IK Plan Cost,";
    headline += "Time,";
    
    headline += "F-Greedy Plan,";
    headline += "F-Greedy Plan Cost,";
    headline += "Time,";
    
    headline += "B-Greedy Plan,";
    headline += "B-Greedy Plan Cost,";
    headline += "Time,";
    
    headline += "IK/Optimal,";
    headline += "F-Greedy/Optimal,";
    headline += "B-Greedy/Optimal,";
    headline += "FAB-Greedy/Optimal,";
    headline += "ALL/Optimal,";
    headline += "\n";
    
    return headline;
  }
  
  /**
   * Writes the rest of one CSV row for the complete graph in graph; the caller has already written
   * the ID column and a comma.
   */
  public static void runCyclic() throws IOException {
      //Dynamic
      myTimer.start();
      // The dynamic algorithm's plan is the reference cost that every other plan is divided by and
      // compared against.
      optPlan = MJoinDynamicCheaperAlgorithm.order(graph, StarJoin.firstStream);
      myTimer.stop();
      // Clears the algorithm's static plans table so entries built for this graph are not left
      // behind for the next call.
      MJoinDynamicCheaperAlgorithm.plansTable.clear();
      System.gc();
      
      cyclicWriter.write(optPlan.toString() + "," + optPlan.getCost() + "," + Long.toString(myTimer.duration())+",");
      
      //IK
      myTimer.start();
      // Uses the MJoin variant of IK on the cyclic graph, which also receives mstWriter; only this
      // call is timed, because building and costing the plan happen after stop.
      newNode = (RankedRootedTreeNodeImpl) IKAlgorithm.generateOptimalMJoinOrdering(graph, StarJoin.firstStream, StarJoin.mstWriter);
      myTimer.stop();
      ikPlan = Utils.generateQueryPlan(null, newNode, graph);
      // The IK result is a tree node rather than a priced plan, so it is turned into a QueryPlan
      // and costed with the shared estimator before its cost is used.
      ikPlan.setCost(StarJoin.cE.generateCost(ikPlan, graph));
      
      cyclicWriter.write(ikPlan.toString() + "," + ikPlan.getCost() + "," + Long.toString(myTimer.duration())+",");
      
      //Forward Greedy
      myTimer.start();
      fGreedyPlan = fGreedyAlgorithm.order(graph, StarJoin.firstStream);
      myTimer.stop();
      
      cyclicWriter.write(fGreedyPlan.toString() + "," + fGreedyPlan.getCost() + "," + Long.toString(myTimer.duration())+",");
      
      //Backward Greedy
      myTimer.start();
      bGreedyPlan = bGreedyAlgorithm.order(graph, StarJoin.firstStream);
      myTimer.stop();

      cyclicWriter.write(bGreedyPlan.toString() + "," + bGreedyPlan.getCost() + "," + Long.toString(myTimer.duration())+",");
      
      // Five ratios against the dynamic cost: IK, F-Greedy, B-Greedy, the better of the two greedy
      // plans, and the best of all three; a ratio equal to 1 means the algorithm matched the
      // reference.
      cyclicWriter.write(ikPlan.getCost()/optPlan.getCost()+","+fGreedyPlan.getCost()/optPlan.getCost()+","+bGreedyPlan.getCost()/optPlan.getCost()+","+Math.min(bGreedyPlan.getCost(), fGreedyPlan.getCost())/optPlan.getCost()+","+Math.min(ikPlan.getCost(), Math.min(bGreedyPlan.getCost(), fGreedyPlan.getCost()))/optPlan.getCost());
      
      System.gc();
      
      // Counts only exact cost equality with the dynamic plan; a plan that is slightly more
      // expensive does not count.
      if (ikPlan.getCost() == optPlan.getCost()) StarJoin.optIK++;
      if (bGreedyPlan.getCost() == optPlan.getCost()) StarJoin.optBGreedy++;
      if (fGreedyPlan.getCost() == optPlan.getCost()) StarJoin.optFGreedy++;
      // Counts a run once when either greedy plan is optimal, even if both are.
      if ((bGreedyPlan.getCost() == optPlan.getCost()) || (fGreedyPlan.getCost() == optPlan.getCost())) StarJoin.optFABGreedy++;
      if ((bGreedyPlan.getCost() == optPlan.getCost()) || (fGreedyPlan.getCost() == optPlan.getCost()) || (ikPlan.getCost() == optPlan.getCost())) StarJoin.optIKFBGreedy++;
      
      cyclicWriter.write("\n");
  }
  
  /**
   * Same measurement as runCyclic, but on a minimum spanning tree of graph; graph itself is not
   * replaced.
   */
  public static void runAcyclic() throws IOException {
      // The acyclic graph is derived from the current graph, so this must run before main replaces
      // graph with its completed version.
      JoinGraph acyclicJoinGraph = MinimumSpanningTree.kruskalAlgorithm(graph);
      // Logs the tree's streams and edge selectivities to the tree file under the iteration banner
      // main wrote.
      Utils.writeSelectivity(acyclicJoinGraph, StarJoin.treeWriter);
      //Dynamic
      myTimer.start();
      optPlan = MJoinDynamicCheaperAlgorithm.order(acyclicJoinGraph, StarJoin.firstStream);
      myTimer.stop();
      MJoinDynamicCheaperAlgorithm.plansTable.clear();
      System.gc();
      
      acyclicWriter.write(optPlan.toString() + "," + optPlan.getCost() + "," + Long.toString(myTimer.duration())+",");
      
      //IK
      myTimer.start();
      // On the tree, IK uses generateOptimalOrdering instead of the MJoin variant, and no writer
      // is passed.
      newNode = (RankedRootedTreeNodeImpl) IKAlgorithm.generateOptimalOrdering(acyclicJoinGraph, StarJoin.firstStream);
      myTimer.stop();
      ikPlan = Utils.generateQueryPlan(null, newNode, acyclicJoinGraph);
      ikPlan.setCost(StarJoin.cE.generateCost(ikPlan, acyclicJoinGraph));
      
      acyclicWriter.write(ikPlan.toString() + "," + ikPlan.getCost() + "," + Long.toString(myTimer.duration())+",");

      
      //Forward Greedy
      myTimer.start();
      fGreedyPlan = fGreedyAlgorithm.order(acyclicJoinGraph, StarJoin.firstStream);
      myTimer.stop();
      
      acyclicWriter.write(fGreedyPlan.toString() + "," + fGreedyPlan.getCost() + "," + Long.toString(myTimer.duration())+",");
      
      //Backward Greedy
      myTimer.start();
      bGreedyPlan = bGreedyAlgorithm.order(acyclicJoinGraph, StarJoin.firstStream);
      myTimer.stop();

      acyclicWriter.write(bGreedyPlan.toString() + "," + bGreedyPlan.getCost() + "," + Long.toString(myTimer.duration())+",");
      
      acyclicWriter.write(ikPlan.getCost()/optPlan.getCost()+","+fGreedyPlan.getCost()/optPlan.getCost()+","+bGreedyPlan.getCost()/optPlan.getCost()+","+Math.min(bGreedyPlan.getCost(), fGreedyPlan.getCost())/optPlan.getCost()+","+Math.min(ikPlan.getCost(), Math.min(bGreedyPlan.getCost(), fGreedyPlan.getCost()))/optPlan.getCost());
      
      System.gc();
      
      if (ikPlan.getCost() == optPlan.getCost()) StarJoin.acyclicOptIK++;
      if (bGreedyPlan.getCost() == optPlan.getCost()) StarJoin.acyclicOptBGreedy++;
      if (fGreedyPlan.getCost() == optPlan.getCost()) StarJoin.acyclicOptFGreedy++;
      if ((bGreedyPlan.getCost() == optPlan.getCost()) || (fGreedyPlan.getCost() == optPlan.getCost())) StarJoin.acyclicOptFABGreedy++;
      if ((bGreedyPlan.getCost() == optPlan.getCost()) || (fGreedyPlan.getCost() == optPlan.getCost()) || (ikPlan.getCost() == optPlan.getCost())) StarJoin.acyclicOptIKFBGreedy++;
      
      acyclicWriter.write("\n");
  }
  
  /**
   * Expects args minN, maxN, maxCount and an optional output folder, and writes six files per
   * stream count into that folder.
   */
  public static void main(String[] args) {
    StarJoin.myTimer = new Timer();
    StarJoin.cE = new CostEstimator();
    
    // With fewer than three arguments the program returns without output; non-numeric values make
    // parseInt throw.
    if ((args.length < 3) || (args[0] == null) || (args[1] == null) || (args[2] == null)) {
      return;
    }
    
    StarJoin.minN = Integer.parseInt(args[0]);
    StarJoin.maxN = Integer.parseInt(args[1]);
    StarJoin.maxCount = Integer.parseInt(args[2]);
    
    // Without a fourth argument the folder is the empty string, so each file name starts with "/".
    if (args.length > 3 && args[3] != null) {
      StarJoin.folderName = args[3];
    }
    else StarJoin.folderName = "";
    
    String headline = Run1.generateHeadling();
    StarJoin.graph = new JoinGraphImpl();
    
    // For example, args "3 5 100 out" give three passes (i = 3, 4, 5), each writing files such as
    // "out/NUM_4_Cyclic.csv" with 100 data rows.
    for (int i=StarJoin.minN; i<=StarJoin.maxN; i++) {
      int counter = 1;
      StarJoin.selectivityFName = StarJoin.folderName+"/NUM_"+i+"_selectivity.txt";
      StarJoin.mstFName = StarJoin.folderName+"/NUM_"+i+"_MST.txt";
      StarJoin.cyclicFName = StarJoin.folderName+"/NUM_"+i+"_Cyclic.csv";
      StarJoin.acyclicFName = StarJoin.folderName+"/NUM_"+i+"_Acyclic.csv";
      StarJoin.summaryFName = StarJoin.folderName+"/NUM_"+i+"_Summary.txt";
      StarJoin.treeFName = StarJoin.folderName+"/NUM_"+i+"_Tree.txt";
      
      // Counters are per stream count, so each summary file reports only its own maxCount runs.
      StarJoin.optIK = 0;
      StarJoin.optBGreedy = 0;
      StarJoin.optFGreedy = 0;
      StarJoin.optFABGreedy = 0;
      StarJoin.optIKFBGreedy = 0;
      StarJoin.acyclicOptIK = 0;
      StarJoin.acyclicOptBGreedy = 0;
      StarJoin.acyclicOptFGreedy = 0;
      StarJoin.acyclicOptFABGreedy = 0;
      StarJoin.acyclicOptIKFBGreedy = 0;
      
      try {
        StarJoin.selectivityWriter = new BufferedWriter (new FileWriter (StarJoin.selectivityFName));
        StarJoin.mstWriter = new BufferedWriter (new FileWriter (StarJoin.mstFName));
        StarJoin.cyclicWriter = new BufferedWriter (new FileWriter (StarJoin.cyclicFName));
        StarJoin.acyclicWriter = new BufferedWriter (new FileWriter (StarJoin.acyclicFName));
        StarJoin.summaryWriter = new BufferedWriter (new FileWriter (StarJoin.summaryFName));
        StarJoin.treeWriter = new BufferedWriter (new FileWriter (StarJoin.treeFName));
        
        StarJoin.acyclicWriter.write(headline);
        StarJoin.cyclicWriter.write(headline);
        
        for ( ; counter<=StarJoin.maxCount; counter++) {
          // The graph from the previous iteration is passed back in; the stream generator builds i
          // streams, and the star generator then adds the star-shaped join edges.
          StarJoin.graph = (JoinGraphImpl) StreamGenerator.generate(StarJoin.graph, i);
          StarJoin.graph = (JoinGraphImpl) StarJoinGenerator.generate(StarJoin.graph);
          // Reset first so that, if no vertex is labelled "1", firstStream stays null instead of
          // keeping a stream from the previous graph; if several match, the last one found wins.
          StarJoin.firstStream = null;
          Enumeration enums = StarJoin.graph.getVertices();
          while (enums.hasMoreElements()) {
            Object nextObject = enums.nextElement();
            if (((Stream)nextObject).getLabel().compareTo("1") == 0) {
              StarJoin.firstStream = (Stream) nextObject;
            }
          }
          Utils.writeIterationInformation(StarJoin.selectivityWriter, counter);
          Utils.writeIterationInformation(StarJoin.mstWriter, counter);
          Utils.writeIterationInformation(StarJoin.treeWriter, counter);
          
          // Records the generated star graph's cardinalities and selectivities before it is
          // altered by generateCompleteGraph.
          Utils.writeSelectivity(StarJoin.graph, StarJoin.selectivityWriter);
          
          StarJoin.acyclicWriter.write(counter+",");
          // The acyclic run comes first because it builds its spanning tree from the star graph;
          // after the next line graph is the complete graph, which runCyclic then uses.
          StarJoin.runAcyclic();
          StarJoin.graph = (JoinGraphImpl) edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.generators.Utils.generateCompleteGraph(StarJoin.graph);
          
          StarJoin.cyclicWriter.write(counter+",");
          StarJoin.runCyclic();
        }
        
        
        // Counts the vertices of the last graph of this pass, which is the completed graph.
        StarJoin.summaryWriter.write("Number of streams: "+StarJoin.graph.getVerticesCount()+"\n");
        StarJoin.summaryWriter.write("Total Number of Runs: "+StarJoin.maxCount+"\n");
        
        StarJoin.summaryWriter.write("####################\n\n");
        StarJoin.summaryWriter.write("       STAR: Cyclic \n");
        StarJoin.summaryWriter.write("####################\n\n");
        
        StarJoin.summaryWriter.write("IK Algorithm Optimal: "+StarJoin.optIK+"\n");
        StarJoin.summaryWriter.write("F-Greedy Algorithm Optimal: "+StarJoin.optFGreedy+"\n");
        StarJoin.summaryWriter.write("B-Greedy Algorithm Optimal: "+StarJoin.optBGreedy+"\n");
        StarJoin.summaryWriter.write("F-Greedy V B-Greedy Algorithm Optimal: "+StarJoin.optFABGreedy+"\n");
        StarJoin.summaryWriter.write("F-Greedy V B-Greedy V IK Algorithm Optimal: "+StarJoin.optIKFBGreedy+"\n");
        
        StarJoin.summaryWriter.write("####################\n\n");
        StarJoin.summaryWriter.write("       STAR: Acyclic \n");
        StarJoin.summaryWriter.write("####################\n\n");
        
        StarJoin.summaryWriter.write("IK Algorithm Optimal: "+StarJoin.acyclicOptIK+"\n");
        StarJoin.summaryWriter.write("F-Greedy Algorithm Optimal: "+StarJoin.acyclicOptFGreedy+"\n");
        StarJoin.summaryWriter.write("B-Greedy Algorithm Optimal: "+StarJoin.acyclicOptBGreedy+"\n");
        StarJoin.summaryWriter.write("F-Greedy V B-Greedy Algorithm Optimal: "+StarJoin.acyclicOptFABGreedy+"\n");
        StarJoin.summaryWriter.write("F-Greedy V B-Greedy V IK Algorithm Optimal: "+StarJoin.acyclicOptIKFBGreedy+"\n");
        
        StarJoin.selectivityWriter.close();
        StarJoin.mstWriter.close();
        StarJoin.cyclicWriter.close();
        StarJoin.acyclicWriter.close();
        StarJoin.summaryWriter.close();
        StarJoin.treeWriter.close();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      finally {
        // Runs even when an IOException stops the loop partway, so that writers opened for this
        // stream count are still closed.
        Utils.closeWriters(StarJoin.selectivityWriter, StarJoin.mstWriter, StarJoin.cyclicWriter, StarJoin.acyclicWriter,
            StarJoin.summaryWriter, StarJoin.treeWriter);
      }
    }
  }
}
