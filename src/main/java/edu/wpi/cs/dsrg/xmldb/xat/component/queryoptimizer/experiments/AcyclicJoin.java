/*
 * Runs a benchmark that compares join-ordering algorithms on randomly generated join graphs for a
 * range of stream counts. For each stream count, main generates maxCount graphs. It reduces each
 * graph to a minimum spanning tree for runAcyclic, then expands it to a complete graph for
 * runCyclic. Each run times the dynamic, IK, F-Greedy and B-Greedy algorithms, writes one CSV row,
 * and bumps static counters of how often each heuristic matched the dynamic plan's cost. The
 * writers, graph, first stream and counters are all static fields shared between main and the two
 * run methods, so the run methods only work after main has set them up.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.experiments;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.IKAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.MJoinDynamicCheaperAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.MinimumSpanningTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.bGreedyAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.fGreedyAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.generators.JoinGraphGenerator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.generators.StreamGenerator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.JoinGraphImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel.CostEstimator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.RankedRootedTreeNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Stream;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.utils.Timer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;

public class AcyclicJoin {

    /**
     * minN and maxN bound the stream counts tried, inclusively; maxCount is how many random graphs
     * are generated for each stream count.
     */
    public static int minN, maxN, maxCount;
    public static Timer myTimer;
    public static CostEstimator cE;
    /**
     * Stream labelled "1"; main finds it once per generated graph, and both runs start their
     * orderings from it.
     */
    public static Stream firstStream;
    public static String folderName;
    
    
    /**
     * These writers are reopened for each stream count, so each count gets its own set of six
     * files.
     */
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
    
    /**
     * Raw tree returned by the IK algorithm; it is turned into a QueryPlan and costed before it
     * can be compared.
     */
    public static RankedRootedTreeNodeImpl newNode;
    public static QueryPlan ikPlan, optPlan, bGreedyPlan, fGreedyPlan;
    public static JoinGraphImpl graph;
    
    /**
     * The opt counters are filled by runCyclic and the acyclicOpt counters by runAcyclic; main
     * resets all of them for each stream count.
     */
    public static int optIK, optBGreedy, optFGreedy,
                optFABGreedy, optIKFBGreedy, 
                acyclicOptIK, acyclicOptBGreedy, acyclicOptFGreedy,
                acyclicOptFABGreedy, acyclicOptIKFBGreedy;

    /**
     * Builds the CSV header row: ID, then plan, cost and time for each of the four algorithms,
     * then five cost ratios. That gives 18 names, each followed by a comma, ending in a newline.
     */
    public static String generateHeadling(){
    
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
    
    public static void runCyclic() throws IOException {
    
        
            // The timer wraps only the algorithm call, so clearing tables, garbage collection and
            // writing are not counted in the time column.
            myTimer.start();
            optPlan = MJoinDynamicCheaperAlgorithm.order(graph, firstStream);
            myTimer.stop();
            // The dynamic algorithm keeps its plans in a static table; clearing it here means the
            // next call starts with an empty table.
            MJoinDynamicCheaperAlgorithm.plansTable.clear();
            System.gc();
            cyclicWriter.write(optPlan.toString()+","+optPlan.getCost()+","+Long.toString(myTimer.duration())+",");
            
            myTimer.start();
            // On the complete graph, IK uses the MJoin variant and also writes to the MST file.
            newNode = (RankedRootedTreeNodeImpl) IKAlgorithm.generateOptimalMJoinOrdering(graph, firstStream, mstWriter);
            myTimer.stop();
            // Converting the IK tree to a plan and costing it happen after the timer stops, so
            // IK's time excludes costing; the other algorithms return plans that already carry a
            // cost.
            ikPlan = Utils.generateQueryPlan(null, newNode, graph);
            ikPlan.setCost(cE.generateCost(ikPlan, graph));
            cyclicWriter.write(ikPlan.toString()+","+ikPlan.getCost()+","+Long.toString(myTimer.duration())+",");
            
            myTimer.start();
            fGreedyPlan = fGreedyAlgorithm.order(graph, firstStream);
            myTimer.stop();
            cyclicWriter.write(fGreedyPlan.toString()+","+fGreedyPlan.getCost()+","+Long.toString(myTimer.duration())+",");
            
            myTimer.start();
            bGreedyPlan = bGreedyAlgorithm.order(graph, firstStream);
            myTimer.stop();
            cyclicWriter.write(bGreedyPlan.toString()+","+bGreedyPlan.getCost()+","+Long.toString(myTimer.duration())+",");
            
            // Five ratios against the dynamic plan's cost, in header order. The fourth takes the
            // better greedy plan: greedy costs 120 and 110 with optimal 100 give the ratio of 110
            // to 100.
            cyclicWriter.write(ikPlan.getCost()/optPlan.getCost()+
                   ","+fGreedyPlan.getCost()/optPlan.getCost()+
                   ","+bGreedyPlan.getCost()/optPlan.getCost()+
                   ","+Math.min(bGreedyPlan.getCost(), fGreedyPlan.getCost())/optPlan.getCost()+
                   ","+Math.min(ikPlan.getCost(),
                         Math.min(bGreedyPlan.getCost(),
                                 fGreedyPlan.getCost()))/optPlan.getCost());
            System.gc();
            // Costs are compared with exact equality, so a heuristic counts as optimal only when
            // its cost equals the dynamic plan's cost exactly.
            if(ikPlan.getCost() == optPlan.getCost())
                optIK++;
            if(bGreedyPlan.getCost() == optPlan.getCost())
                optBGreedy++;
            if(fGreedyPlan.getCost() == optPlan.getCost())
                optFGreedy++;
            // Counts a graph once when either greedy plan matched, even if both did.
            if(bGreedyPlan.getCost() == optPlan.getCost() ||
                    fGreedyPlan.getCost() == optPlan.getCost())
                optFABGreedy++;
            if(bGreedyPlan.getCost() == optPlan.getCost() ||
                    fGreedyPlan.getCost() == optPlan.getCost() ||
                    ikPlan.getCost() == optPlan.getCost())
                optIKFBGreedy++;
            // Closes the row begun in main with the counter ID, which runAcyclic wrote to the
            // other file.
            cyclicWriter.write("\n");
            
    
    }
    
    public static void runAcyclic() throws IOException {
    
            // The tree file records the selectivities of the spanning-tree graph that this run
            // orders.
            Utils.writeSelectivity(graph, treeWriter);
            myTimer.start();
            optPlan = MJoinDynamicCheaperAlgorithm.order(graph, firstStream);
            myTimer.stop();
            MJoinDynamicCheaperAlgorithm.plansTable.clear();
            System.gc();
            acyclicWriter.write(optPlan.toString()+","+optPlan.getCost()+","+Long.toString(myTimer.duration())+",");
            
            myTimer.start();
            // On the tree, IK uses generateOptimalOrdering rather than the MJoin variant used on
            // the complete graph, and it takes no writer.
            newNode = (RankedRootedTreeNodeImpl) IKAlgorithm.generateOptimalOrdering(graph, firstStream);
            myTimer.stop();
            ikPlan = Utils.generateQueryPlan(null, newNode, graph);
            ikPlan.setCost(cE.generateCost(ikPlan, graph));
            acyclicWriter.write(ikPlan.toString()+","+ikPlan.getCost()+","+Long.toString(myTimer.duration())+",");
            
            myTimer.start();
            fGreedyPlan = fGreedyAlgorithm.order(graph, firstStream);
            myTimer.stop();
            acyclicWriter.write(fGreedyPlan.toString()+","+fGreedyPlan.getCost()+","+Long.toString(myTimer.duration())+",");
            
            myTimer.start();
            bGreedyPlan = bGreedyAlgorithm.order(graph, firstStream);
            myTimer.stop();
            acyclicWriter.write(bGreedyPlan.toString()+","+bGreedyPlan.getCost()+","+Long.toString(myTimer.duration())+",");
            
            // Same five ratio columns as in runCyclic, computed on the spanning-tree plans.
            acyclicWriter.write(ikPlan.getCost()/optPlan.getCost()+
                    ","+fGreedyPlan.getCost()/optPlan.getCost()+
                    ","+bGreedyPlan.getCost()/optPlan.getCost()+
                    ","+Math.min(bGreedyPlan.getCost(), fGreedyPlan.getCost())/optPlan.getCost()+
                    ","+Math.min(ikPlan.getCost(),
                         Math.min(bGreedyPlan.getCost(),
                                 fGreedyPlan.getCost()))/optPlan.getCost());
            System.gc();
            if(ikPlan.getCost() == optPlan.getCost())
                acyclicOptIK++;
            if(bGreedyPlan.getCost() == optPlan.getCost())
                acyclicOptBGreedy++;
            if(fGreedyPlan.getCost() == optPlan.getCost())
                acyclicOptFGreedy++;
            if(bGreedyPlan.getCost() == optPlan.getCost() ||
                    fGreedyPlan.getCost() == optPlan.getCost())
                acyclicOptFABGreedy++;
            if(bGreedyPlan.getCost() == optPlan.getCost() ||
                    fGreedyPlan.getCost() == optPlan.getCost() ||
                    ikPlan.getCost() == optPlan.getCost())
                acyclicOptIKFBGreedy++;
            acyclicWriter.write("\n");
            
        
    
    }
    
    /**
     * Ordering:
     *       Dynamic Algorithm Plan, Cost, Time
     *       IK Algorithm Plan,Cost,Time
     *       F-Greedy Algorithm Plan,Cost,Time
     *       B-Greedy Algorithm Plan,Cost,Time
     *       IK/Dynamic,
     *       F-Greedy/Dynamic,
     *       B-Greedy/Dynamic,
     *       (F-Greedy, B-Greedy)/Dynamic
     *       ALL/Dynamic
     */
    public static void main(String[] args){
        
        // Timer and estimator are created before the argument check, because both run methods use
        // them through static fields.
        myTimer = new Timer();
        cE = new CostEstimator();
        // With fewer than three arguments the program returns without output; non-numeric values
        // make parseInt throw.
        if(args.length < 3 || args[0] == null || args[1] == null || args[2] == null)
            return;
        minN = Integer.parseInt(args[0]);
        maxN = Integer.parseInt(args[1]);
        maxCount = Integer.parseInt(args[2]);
        
        // Optional fourth argument is the output folder; without it the file names start with "/".
        if(args.length > 3 && args[3] != null){
            folderName = args[3];
        }
        else{
            folderName = "";
        }
        
        
        // The header comes from Run1, so both CSV files share that class's column layout.
        String headline = Run1.generateHeadling();
        
        // One graph object is created here and passed back into the generators on each iteration.
        graph = new JoinGraphImpl();
        
        for(int i=minN;i<=maxN;i++){
            int counter = 1;
            
            // For i = 5 and folder "out", these give names like "out/NUM_5_Cyclic.csv".
            selectivityFName = folderName+"/NUM_"+i+"_selectivity.txt";
            mstFName = folderName+"/NUM_"+i+"_MST.txt";
            cyclicFName = folderName+"/NUM_"+i+"_Cyclic.csv";
            acyclicFName = folderName+"/NUM_"+i+"_Acyclic.csv";
            summaryFName = folderName+"/NUM_"+i+"_Summary.txt";
            treeFName = folderName+"/NUM_"+i+"_Tree.txt";
        
            // Resetting here makes each summary count only the runs for stream count i.
            optIK = 0;
            optBGreedy = 0;
            optFGreedy = 0;
            optFABGreedy = 0;
            optIKFBGreedy = 0;
            acyclicOptIK = 0;
            acyclicOptBGreedy = 0;
            acyclicOptFGreedy = 0;
            acyclicOptFABGreedy = 0;
            acyclicOptIKFBGreedy = 0;

            try{
            
                // FileWriter truncates existing files, so rerunning overwrites earlier results for
                // the same count.
                selectivityWriter = new BufferedWriter(new FileWriter(selectivityFName));
                mstWriter = new BufferedWriter(new FileWriter(mstFName));
                cyclicWriter = new BufferedWriter(new FileWriter(cyclicFName));
                acyclicWriter = new BufferedWriter(new FileWriter(acyclicFName));
                summaryWriter = new BufferedWriter(new FileWriter(summaryFName));
                treeWriter = new BufferedWriter(new FileWriter(treeFName));
                
                acyclicWriter.write(headline);
                cyclicWriter.write(headline);
                
                while(counter <= maxCount){
                
                    // Streams are generated for i streams first, then join edges are added between
                    // them.
                    graph = (JoinGraphImpl) StreamGenerator.generate(graph, i);
                    graph = (JoinGraphImpl) JoinGraphGenerator.generate(graph);
                    
                    // Scans every vertex; if several are labelled "1" the last one wins, and if
                    // none is, firstStream stays null.
                    firstStream = null;
                    Enumeration enums = graph.getVertices();
                    while(enums.hasMoreElements()){
                        Object nextObject = enums.nextElement();
                        if(((Stream)nextObject).getLabel().compareTo("1") == 0)
                            firstStream = (Stream)nextObject;
                    }
                    
                    // Iteration markers let rows in the text files be matched to the CSV row with
                    // the same counter ID.
                    Utils.writeIterationInformation(selectivityWriter,counter);
                    Utils.writeIterationInformation(mstWriter,counter);
                    Utils.writeIterationInformation(treeWriter, counter);
                    Utils.writeSelectivity(graph,selectivityWriter);
                    // The counter is the ID column; the run methods append the rest of each row.
                    cyclicWriter.write(counter+",");
                    acyclicWriter.write(counter+",");
                    
                    // Order matters: runAcyclic must run on the spanning tree before the graph is
                    // replaced by the complete graph below.
                    graph = (JoinGraphImpl) MinimumSpanningTree.kruskalAlgorithm(graph);
                    runAcyclic();
                    
                    // The complete graph is built from the tree that runAcyclic just used, and
                    // runCyclic then orders it.
                    graph = (JoinGraphImpl) edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.generators.Utils.generateCompleteGraph(graph);
                    runCyclic();
                    
                    counter++;
                
                
                }
                // The stream count is read from the last generated graph.
                summaryWriter.write("Number of streams: "+graph.getVerticesCount()+"\n");
                summaryWriter.write("Total Number of Runs: "+maxCount+"\n");
                summaryWriter.write("####################\n\n");
                // Despite the heading, this block reports the opt counters filled by runCyclic on
                // the complete graph.
                summaryWriter.write("       Acyclic: Cartesian Product \n");
                summaryWriter.write("####################\n\n");
                summaryWriter.write("IK Algorithm Optimal: "+optIK+"\n");
                summaryWriter.write("F-Greedy Algorithm Optimal: "+optFGreedy+"\n");
                summaryWriter.write("B-Greedy Algorithm Optimal: "+optBGreedy+"\n");
                summaryWriter.write("F-Greedy V B-Greedy Algorithm Optimal: "+optFABGreedy+"\n");
                summaryWriter.write("F-Greedy V B-Greedy V IK Algorithm Optimal: "+optIKFBGreedy+"\n");
                summaryWriter.write("####################\n\n");
                // This block reports the acyclicOpt counters filled by runAcyclic on the spanning
                // tree.
                summaryWriter.write("       Acyclic: Without Cartesian \n");
                summaryWriter.write("####################\n\n");
                summaryWriter.write("IK Algorithm Optimal: "+acyclicOptIK+"\n");
                summaryWriter.write("F-Greedy Algorithm Optimal: "+acyclicOptFGreedy+"\n");
                summaryWriter.write("B-Greedy Algorithm Optimal: "+acyclicOptBGreedy+"\n");
                summaryWriter.write("F-Greedy V B-Greedy Algorithm Optimal: "+acyclicOptFABGreedy+"\n");
                summaryWriter.write("F-Greedy V B-Greedy V IK Algorithm Optimal: "+acyclicOptIKFBGreedy+"\n");
                
                selectivityWriter.close();
                mstWriter.close();
                cyclicWriter.close();
                acyclicWriter.close();
                summaryWriter.close();
                treeWriter.close();
                
            
            }catch(IOException e){
                // An I/O error abandons the remaining runs for this stream count only; the outer
                // loop continues with the next count.
                System.err.println("Could not write results for " + i + " streams: " + e.getMessage());
            }finally{
                // Runs after both success and failure so that writers opened before an error are
                // still handed to closeWriters.
                Utils.closeWriters(selectivityWriter, mstWriter, cyclicWriter, acyclicWriter,
                    summaryWriter, treeWriter);
            }
        
        
        }
    }
}
