package edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Base for greedy index-bit searches: holds the cost parameters, the attribute bookkeeping and the
 * best configuration found so far. Subclasses decide which attribute to try next.
 */
public abstract class PartitionHeuristic {
    // parameters and global statistics
    float compareCost = 148;    // cost of a single compare operation
    float hashCost = 39;        // cost of a single hash operation
    float numTuples;            // numTuples is the number of tuples arriving every unit of time
    float numQueries;           // queries + any other operations that require the cost computations
    float window = 1;           // window value defaults to 1
    float stateSize;            // stateSize = numTuples * window, or the partition size
    float bucketSize;           // a bucket holds half the stateSize elements
    int numAttrs;               // number of attributes
    int numBits;                // total number of index bits
    float[] occurrenceWeight;   // weight with which each attribute occurs in the query patterns
    // Optimal configuration
    IndexConfig optimalConfig;      // the best configuration found yet
    // Intermediate results
    int numQueryPatterns;           // number of query patterns
    QueryPattern[] queryPatterns;   // an array of query patterns is stored in queryPatterns
    ArrayList<Integer> EvalQP;
    public int numConsideredAttrs;
    int[] consideredAttrs;
    int numNonConsideredAttrs;
    Vector nonConsideredAttrs;
    int numConfigsChecked = 0;

    public int getNumBits() {
        return (numBits);
    }

    public IndexConfig getOptimalConfig() {
        return (optimalConfig);
    }

    /**
     * Needs at least one non considered attribute, since get(0) is read first. Because the
     * comparison is strict, ties keep the earliest attribute in the vector.
     */
    public int nextAttrWithMaxOW() {
        // initializing the first non considered attribute as attrWithMaxOW
        int attrWithMaxOW = ((Integer)nonConsideredAttrs.get(0)).intValue();
        float maxOW = occurrenceWeight[attrWithMaxOW]; // now picking the weight of that attribute

        // below for loop runs over the remaining non considered attributes
        for (int i = 1; i < numNonConsideredAttrs; i++) {
            // nextAttrID is the id stored in the nonConsideredAttrs vector
            int nextAttrID = ((Integer)nonConsideredAttrs.get(i)).intValue();
            // nextOW stores the occurrence weight of the nextAttrId
            float nextOW = occurrenceWeight[nextAttrID];
            // if the weight of the next attribute is greater than the current maximum, store
            // it as the new maximum
            if (nextOW > maxOW) {
                attrWithMaxOW = nextAttrID;
                maxOW = nextOW;
            }
        }

        // no remaining attribute occurs in any query pattern
        if (maxOW == 0) {
            return (-1);
        } else {
            return (attrWithMaxOW);
        }
    }

    /**
     * Removes only the first match and does nothing if attrID is absent. The counter is
     * decremented only on removal, so it stays equal to the vector size.
     */
    public void updateNonConsideredAttrs(int attrID) {
        for (int i=0;i<numNonConsideredAttrs;i++) {
            if (((Integer)nonConsideredAttrs.get(i)).intValue() == attrID) {
                nonConsideredAttrs.remove(i);
                numNonConsideredAttrs--;
                return;
            }
        }
    }


    public abstract int getNumConsideredAttrs();


    public void init(String configFile, float cCost, float hCost, float nTuples, float nQueries, float win) {
        // The file is read first, so the cost and load arguments below override anything it sets.
        initFromFile(configFile);
        compareCost = cCost;
        hashCost = hCost;
        numTuples = nTuples;
        numQueries = nQueries;
        window = win;
        // For example, 100 tuples per unit with a window of 2 gives stateSize 200 and bucketSize
        // 100.
        stateSize = numTuples * window;
        bucketSize =  stateSize / 2;// a bucket holds half the state
    }

    public void init(float cCost, float hCost, float nTuples, float nQueries, float d, int numBits, int PartitionSize) {
        compareCost = cCost;
        hashCost = hCost;
        numTuples = nTuples;
        numQueries = nQueries;
        window = d;
        this.numBits = numBits;
        // Here the state size comes from the partition size, not from numTuples * window.
        stateSize = (float) PartitionSize;
        bucketSize =   stateSize / 2;// a bucket holds half the state
    }
    public abstract void initFromFile(String configFile);

    public abstract void computeOptimalConfig();

    public abstract void optimizedComputeOptimalConfig();

    /**
     * Sums, over i attributes getting at least one bit, C(numAttrs,i) * C(numBits-1,i-1). For
     * example, 3 attributes and 2 bits give 3*1 + 3*1 = 6.
     */
    public long computeNumConfigs() {
        double numIndexConfigs = 0;
        int numIterations = Math.min(numAttrs, numBits);
        for (int i=1;i<=numIterations;i++) {
            double p = choose(numAttrs, i);
            double q = choose(numBits-1, i-1);
            numIndexConfigs += (p*q);
        }
        // The cast truncates toward zero, so any rounding error below a whole number loses one.
        return((long)numIndexConfigs);
    }


    /**
     * Built as a product of ratios in double, so it is not exact. It returns 1 for m = 0 and 0
     * when m > n >= 0. For example, choose(4,2) = 4/2 * 3/1 = 6.
     */
    private double choose(int n, int m) {
        double result = 1;
        for (int i=0; i<m; i++) {
            result *= (n-i)/(double)(m-i);
        }
        return(result);
    }

    /**
     * stateSize and bucketSize are left as init set them.
     */
    public void setVals(int nQ, int nT, int w) {
        numQueries = nQ;
        numTuples = nT;
        window = w;
    }

    protected float computeNoIndexCost() {
        // Every query compares against every tuple in the window.
        return(numQueries*numTuples*window*compareCost);
    }

    public int getNumConfigsChecked() {
        return(numConfigsChecked);
    }
}
