/*
 * Generates one random 5-input join graph with fixed seeds, prints its rates and selectivities,
 * and runs only the btree optimizer on it. The averaging variables mirror the full experiment's
 * setup but are only initialised here.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.mjoinoptimizer;

import java.util.Random;

public class Tester2 {
    public static void main(String args[]) {
        Random raterand = new Random();
        Random selectrand = new Random();
        StringBuffer avgstats = new StringBuffer();
        StringBuffer costs = new StringBuffer();
        
        int raterange = 100;
        int selectdividend = 1;
        int inputrange = 20;
        
        double mavgtime, bavgtime, dpavgtime;
        double mavgmemory, bavgmemory, dpavgmemory;
        double mavgcpu, bavgcpu, dpavgcpu;
        int mhit=0, bhit=0, dphit=0;
        
        Tester2 experiment = new Tester2();
        
        FromMJoinOptimizer moptimizer = new FromMJoinOptimizer(null);
        FromBTreeOptimizer boptimizer = new FromBTreeOptimizer(null);
        ExhaustiveSearchOptimizer dpoptimizer = new ExhaustiveSearchOptimizer(null);
               
        // The fixed seeds make the printed graph identical on every run.
        raterand.setSeed(1);
        selectrand.setSeed(0);
        long runtime = 0;
        
      
        mavgtime=0; bavgtime=0;
        mavgmemory=0; bavgmemory=0;
        mavgcpu=0; bavgcpu=0;
        mhit=0; bhit=0;
        
        dpavgtime=0; dpavgmemory=0; dpavgcpu=0; dphit=0;
        
        int n=5;
        
        // For n=5 this draws 5 rates and 10 selectivities (5·4/2), each mirrored across the
        // diagonal.
        JoinGraph g = experiment.generateRandomJoinGraph(n, raterand, selectrand, raterange, selectdividend);
        experiment.printJoinGraph(g);
        // The graph and queue model must be set before optimize, in the same order the experiment
        // uses.
        boptimizer.setJoinGraph(g);
        boptimizer.setQueueModel("XATSimpleQueueImp");
        boptimizer.optimize(null);
       
        }
    
    /**
     * Rates are uniform in [0, raterange). The selectivity matrix is symmetric with a diagonal of
     * 1 and off-diagonal values uniform in [0, 1/selectdividend). The time window is 1000.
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
        joingraph.setTimeWindow(1000);
        return joingraph;
        
    }
    
    /**
     * Each rate is printed with its index, and each matrix entry on its own line labelled [i,j].
     * For n=5 that gives 25 entry lines, with a blank line after each row.
     */
    private void printJoinGraph(JoinGraph g) {
        double[] rates = g.getArrivalRates();
        double[][] selectivities = g.getSelectivities();
        int n = g.numNodes;
        System.out.println("** new join graph n = "+n+"**");
        
        System.out.println("rates: ");
        for(int i=0; i<n; i++) {
            System.out.println(i+"  "+rates[i]);
        }
        System.out.println();
        System.out.println("selectivities: ");
        for(int i=0; i<n; i++) {
            for(int j=0; j<n; j++) {
                System.out.println("["+i+","+j+"]"+selectivities[i][j]+" ");
            }
            System.out.println();
        }
        System.out.println("*****************************\n");
    }
}
