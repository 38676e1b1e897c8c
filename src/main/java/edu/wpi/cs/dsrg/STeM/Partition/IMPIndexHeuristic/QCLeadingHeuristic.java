package edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic;

/**
 * Greedy search that adds, one at a time, the attribute covering the most still uncovered query
 * weight. It stops once an attribute improves nothing.
 */
public class QCLeadingHeuristic extends QueryBasedPartitionHeuristic {
    boolean queryCovered [];
    float queryCoverage [];


    // This function finds the optimal index configuration
    public void computeOptimalConfig() {
        // build no index
        int[] bitsNoIndex = new int[numAttrs];
        for (int i=0;i<numAttrs;i++) bitsNoIndex[i] = 0;
        float noIndexCost = computeNoIndexCost();
        // The all-zero configuration costed as a full scan is the baseline any index must beat.
        optimalConfig = new IndexConfig(bitsNoIndex, noIndexCost);

        // initialize the coverage of all queries (patterns) as false
        queryCovered = new boolean[numQueryPatterns];     // array showing each if query is covered yet or not
        for (int i=0;i<numQueryPatterns;i++) {
            queryCovered[i] = false;
        }
        computeOccurrenceWeight();
        queryCoverage = new float[numAttrs];
        for (int i=0;i<numAttrs;i++) {
            // Coverage starts as the occurrence weight and shrinks as patterns become covered.
            queryCoverage[i] = occurrenceWeight[i];
        }
        // in the loop below we iterate over the attributes not yet considered
        while (numNonConsideredAttrs > 0) {
            int attrID = nextAttrWithMaxQC();// gives the next attribute to be considered as the one with the highest query coverage
            // -1 means no remaining attribute covers any weight.
            if (attrID == -1) break;
            updateQueryCoverage(attrID);
            // for the attrId found, check all possible numBits assignment for this attr and its impact on the other considered attributes
            buildIndexConfigs(attrID);
            IndexConfig[] indexConfigs = configGroups[numConsideredAttrs][numBits].getConfigs();
            int numIndexConfigs = indexConfigs.length;
            boolean betterConfigFound = false;
            // now iterate through each of the index config found through one particular attribute
            for (int j=0;j<numIndexConfigs;j++) {
                IndexConfig ic = indexConfigs[j];
                // The flag is set inside the if, so every config is still passed to arrangeCost.
                if (arrangeCost(ic)) betterConfigFound = true;  // arrangeCost() checks if the ic found is the optimal one and makes it optimal
            }
            // stop when no configuration with this attribute improved the optimum
            if (!betterConfigFound) {
                return;
            } else {
                // An attribute is recorded as considered only when it improved the optimum.
                consideredAttrs[numConsideredAttrs] = attrID;
                numConsideredAttrs++;
                updateNonConsideredAttrs(attrID);
            }
        }
    }


    /**
     * Same search, but configs are pruned once a considered attribute exceeds the bit count it had
     * in an earlier optimum.
     */
    public void optimizedComputeOptimalConfig() {
        // build no index
        int[] bitsNoIndex = new int[numAttrs];
        for (int i=0;i<numAttrs;i++) bitsNoIndex[i] = 0;
        float noIndexCost = computeNoIndexCost();
        optimalConfig = new IndexConfig(bitsNoIndex, noIndexCost);

        // initialize the coverage of all queries as false
        queryCovered = new boolean[numQueryPatterns];
        for (int i=0;i<numQueryPatterns;i++) {
            queryCovered[i] = false;
        }

        computeOccurrenceWeight();

        queryCoverage = new float[numAttrs];
        for (int i=0;i<numAttrs;i++) {
            queryCoverage[i] = occurrenceWeight[i];
        }

        while (numNonConsideredAttrs > 0) {
            int attrID = nextAttrWithMaxQC();
            if (attrID == -1) break;
            updateQueryCoverage(attrID);
            buildIndexConfigs(attrID);
            IndexConfig[] indexConfigs = configGroups[numConsideredAttrs][numBits].getConfigs();
            int numIndexConfigs = indexConfigs.length;
            boolean betterConfigFound = false;
            // now iterate through each of the index config found through one particular attribute
            for (int j=0;j<numIndexConfigs;j++) {
                IndexConfig ic = indexConfigs[j];
                int[] icBits = ic.getNumBits();
                boolean skip = false;
                // skip configs that give a considered attribute more bits than its current limit
                for (int k=0;k<numConsideredAttrs;k++) {
                    if (icBits[consideredAttrs[k]] > numBitsLimits[consideredAttrs[k]]) {
                        skip = true;
                        break;
                    }
                }
                // arrangeCost runs only for configs that were not pruned.
                if(!skip && arrangeCost(ic)) betterConfigFound = true;
            }
            if(!betterConfigFound) {
                return;
            } else {
                // This is stored before the loop so that j <= numConsideredAttrs also sets the new
                // attribute's limit.
                consideredAttrs[numConsideredAttrs] = attrID;
                // limit the bits of every considered attribute to the current optimum
                for (int j=0;j<=numConsideredAttrs;j++){
                    numBitsLimits[consideredAttrs[j]] = optimalConfig.getNumBits()[consideredAttrs[j]];
                }
                numConsideredAttrs++;
                updateNonConsideredAttrs(attrID);
            }
        }
    }


    /**
     * A pattern is subtracted only once, when first covered, from every attribute occurring in it.
     */
    protected void updateQueryCoverage(int attrID) {
        int[] occurredPatterns = occurredPatternID[attrID];
        for (int i=0;i<numPatternOccurred[attrID];i++) {
            int patternID = occurredPatterns[i];
            if (!queryCovered[patternID]) {
                queryCovered[patternID] = true;
                for (int a=0;a<numAttrs;a++) {
                    for (int k=0;k<numPatternOccurred[a];k++) {
                        if (occurredPatternID[a][k] == patternID) {
                            queryCoverage[a] -= queryPatterns[patternID].getWeight();
                            break;
                        }
                    }
                }
            }
        }
    }

    // Returns the non considered attribute with the highest query coverage, or -1 if that coverage is zero
    protected int nextAttrWithMaxQC() {
        int attrWithMaxQC = ((Integer)nonConsideredAttrs.get(0)).intValue();
        float maxQC = queryCoverage[attrWithMaxQC];
        for (int i=1;i<numNonConsideredAttrs;i++) {
            int nextAttrID = ((Integer)nonConsideredAttrs.get(i)).intValue();
            float nextQC = queryCoverage[nextAttrID];
            if (nextQC > maxQC) {
                attrWithMaxQC = nextAttrID;
                maxQC = nextQC;
            }
        }
        if (maxQC == 0) {
            return (-1);
        } else {
            return (attrWithMaxQC);
        }
    }
}
