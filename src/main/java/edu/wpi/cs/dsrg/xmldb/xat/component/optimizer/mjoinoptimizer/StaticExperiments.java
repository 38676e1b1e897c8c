/*
 * Benchmarks three join-ordering optimizers on random join graphs with 3 to 20 inputs, using 100
 * graphs per size. Each graph is passed in turn to the mjoin, btree and (for up to 7 inputs)
 * exhaustive-search optimizer. Each run is timed, and the optimizer's qualifiedmemory,
 * qualifiedcpu and hit fields are read after it returns. The same three optimizer instances are
 * reused, so each must get setJoinGraph before it runs. Per-size averages and per-graph cost rows
 * build up in two buffers, which are written to two text files at the end.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.mjoinoptimizer;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

public class StaticExperiments {
    public static void main(String args[]) {
        Random raterand = new Random();
        Random selectrand = new Random();
        StringBuffer avgstats = new StringBuffer();
        StringBuffer costs = new StringBuffer();
        
        // raterange scales arrival rates into [0, 100). A selectdividend of 1 keeps selectivities
        // in [0, 1). inputrange is the largest input count, and all three values go into the
        // output file names.
        int raterange = 100;
        int selectdividend = 1;
        int inputrange = 20;
        
        double mavgtime, bavgtime, dpavgtime;
        double mavgmemory, bavgmemory, dpavgmemory;
        double mavgcpu, bavgcpu, dpavgcpu;
        int mhit=0, bhit=0, dphit=0;
        
        StaticExperiments experiment = new StaticExperiments();
        avgstats.append("N\t m_hit\t m_avg_time\t m_avg_memory\t m_avg_cpu\t b_hit\t b_avg_time\t b_avg_memory\t b_avg_cpu");
        avgstats.append("\t dp_hit\t dp_avg_time\t dp_avg_memory\t dp_avg_cpu\n");

        costs.append("N\t m_time\t m_memory\t m_cpu\t b_time\t b_memory\t b_cpu");
        costs.append("\t dp_time\t dp_memory\t dp_cpu\n");
        
        FromMJoinOptimizer moptimizer = new FromMJoinOptimizer(null);
        FromBTreeOptimizer boptimizer = new FromBTreeOptimizer(null);
        ExhaustiveSearchOptimizer dpoptimizer = new ExhaustiveSearchOptimizer(null);
                
        // Fixed seeds make every run generate the same graph sequence. Rates and selectivities
        // come from separate streams.
        raterand.setSeed(1);
        selectrand.setSeed(0);
        long runtime = 0;
        // Accumulators are reset for each input count, so each output row covers only that n.
        for(int n=3; n<=inputrange; n++) {
        	mavgtime=0; bavgtime=0;
        	mavgmemory=0; bavgmemory=0;
        	mavgcpu=0; bavgcpu=0;
        	mhit=0; bhit=0;
        	
        	dpavgtime=0; dpavgmemory=0; dpavgcpu=0; dphit=0;
        	
            int j;
            // j is declared outside the loop so it equals 100 afterwards and can divide the summed
            // times.
            for(j=0; j<100; j++) {
                System.out.println("\n\n\n***** mjoin: n = "+n+" j= "+j+"*****");
                JoinGraph g = experiment.generateRandomJoinGraph(n, raterand, selectrand, raterange, selectdividend);
  
                // The timed span includes setJoinGraph and setQueueModel as well as optimize,
                // measured in wall-clock milliseconds.
                long starttime = System.currentTimeMillis();
                moptimizer.setJoinGraph(g);
                moptimizer.setQueueModel("XATSimpleQueueImp");
                moptimizer.optimize(null);
                runtime = System.currentTimeMillis()-starttime;
                System.out.println("running time = "+runtime);
                mavgtime += runtime;
                mavgmemory += moptimizer.qualifiedmemory;
                mavgcpu += moptimizer.qualifiedcpu;
                mhit += moptimizer.hit;
                // A cost row is started only when mjoin hit is 1. The btree and dp columns are
                // added only if every earlier optimizer also hit, so a row can have 3, 6 or 9
                // values.
                if(moptimizer.hit==1) costs.append(n+"\t"+runtime+"\t"+moptimizer.qualifiedmemory+"\t"+moptimizer.qualifiedcpu+"\t");
                
                
                System.out.println("\n\n\n***** btree: n = "+n+" j= "+j+" *****");
                starttime = System.currentTimeMillis();
                boptimizer.setJoinGraph(g);
                boptimizer.setQueueModel("XATSimpleQueueImp");
                boptimizer.optimize(null);
                runtime = System.currentTimeMillis()-starttime;
                System.out.println("running time = "+runtime);
                bavgmemory = bavgmemory + boptimizer.qualifiedmemory;
                bavgcpu = bavgcpu + boptimizer.qualifiedcpu;
                bavgtime += runtime;
                bhit += boptimizer.hit;
               
                if((moptimizer.hit==1) && (boptimizer.hit==1)) costs.append(runtime+"\t"+boptimizer.qualifiedmemory+"\t"+boptimizer.qualifiedcpu+"\t");
              
                // The exhaustive search runs only for graphs of at most 7 inputs.
                if(n<=7) {
                    System.out.println("\n\n\n***** dp: n = "+n+" j = "+j+" *****");
                    starttime = System.currentTimeMillis();
                    dpoptimizer.setJoinGraph(g);
                    dpoptimizer.exhaustiveSearch();
                    runtime = System.currentTimeMillis()-starttime;
                    System.out.println("running time = "+runtime);
                    // The unary plus has no effect, so this is a plain +=.
                    dpavgmemory += + dpoptimizer.qualifiedmemory;
                    dpavgcpu += + dpoptimizer.qualifiedcpu;
                    dpavgtime += runtime;
                    dphit += dpoptimizer.hit;
                    
                    if((moptimizer.hit==1) && (boptimizer.hit==1) && (dpoptimizer.hit==1)) costs.append(runtime+"\t"+dpoptimizer.qualifiedmemory+"\t"+dpoptimizer.qualifiedcpu);
                }
                // The newline uses the same condition that started the row, so rows never run
                // together.
                if(moptimizer.hit==1) costs.append("\n");
                
            }
            // Time is averaged over all 100 runs, but memory and cpu only over runs that hit. With
            // a hit count of 0 the double division yields NaN or Infinity rather than throwing.
            mavgtime = mavgtime/j;
            mavgmemory = mavgmemory/mhit;
            mavgcpu = mavgcpu / mhit; 
            
            bavgtime = bavgtime/j;
            bavgmemory = bavgmemory/bhit;
            bavgcpu = bavgcpu / bhit; 
            
            avgstats.append(n+"\t"+mhit+"\t"+mavgtime+"\t"+mavgmemory+"\t"+mavgcpu+"\t");
            avgstats.append(bhit+"\t"+bavgtime+"\t"+bavgmemory+"\t"+bavgcpu+"\t");
            
            // dp columns are appended only for n ≤ 7, so later rows have fewer fields than the
            // header.
            if(n<=7) {
                dpavgtime = dpavgtime/j;
                dpavgmemory = dpavgmemory/dphit;
                dpavgcpu = dpavgcpu / dphit; 
                avgstats.append(dphit+"\t"+dpavgtime+"\t"+dpavgmemory+"\t"+dpavgcpu);
            }
            avgstats.append("\n");
        }
        try {
            // The name encodes the experiment parameters, the mjoin memorythreshold and the
            // current time. The timestamp usually makes the append-mode file new.
            String fileName = new String("avgstats_"+inputrange+"_"+raterange+"_"+selectdividend+"_"+moptimizer.memorythreshold+"_"+System.currentTimeMillis()+".txt");
            FileWriter out = new FileWriter(fileName, true);
            out.write(avgstats.toString());
            out.close(); 
            // currentTimeMillis is called again here, so the two files' timestamps can differ.
            fileName = new String("costs_"+inputrange+"_"+raterange+"_"+selectdividend+"_"+moptimizer.memorythreshold+"_"+System.currentTimeMillis()+".txt");
            
            out = new FileWriter(fileName, true);
            out.write(costs.toString());
            out.close();   
        } catch(IOException e) {
            System.out.println(e.toString());
        }
    }
    
    /**
     * Rates are uniform in [0, raterange). Selectivities form a symmetric matrix with 1 on the
     * diagonal and off-diagonal values uniform in [0, 1/selectdividend). For n=3, three rates are
     * drawn, then selectivities for (1,0), (2,0) and (2,1) in that order, each mirrored.
     */
    private JoinGraph generateRandomJoinGraph(int n, Random raterand, Random selectrand, int raterange, int selectdividend) {
  
        double[] rates = new double[n];
        double[][] selectivities = new double[n][n];
        for(int i=0; i<n; i++) {
            rates[i] = raterand.nextDouble()*raterange;
        }
       
        for(int i=0; i<n; i++) {
            selectivities[i][i] = 1;
            for(int j=0; j<i; j++) {
                selectivities[i][j] = selectrand.nextDouble()/selectdividend;
                selectivities[j][i] = selectivities[i][j];
            }
        }
        
        JoinGraph joingraph = new JoinGraph(selectivities, rates, true);
        // Every generated graph gets a time window of 1000.
        joingraph.setTimeWindow(1000);
        return joingraph;
        
    }
    

 
    /**
     * Prints all rates on one line, then one line per selectivity matrix row.
     */
    private void printJoinGraph(JoinGraph g) {
        double[] rates = g.getArrivalRates();
        double[][] selectivities = g.getSelectivities();
        int n = g.numNodes;
        System.out.println("** new join graph n = "+n+"**");
        
        System.out.println("rates: ");
        for(int i=0; i<n; i++) {
            System.out.print(rates[i]+" ");
        }
        System.out.println();
        System.out.println("selectivities: ");
        for(int i=0; i<n; i++) {
            for(int j=0; j<n; j++) {
                System.out.print(selectivities[i][j]+" ");
            }
            System.out.println();
        }
        System.out.println("*****************************\n");
    }
}
