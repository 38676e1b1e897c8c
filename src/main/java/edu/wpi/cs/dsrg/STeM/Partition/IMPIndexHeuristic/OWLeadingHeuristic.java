/*
 * Greedy index selection that adds attributes in order of falling occurrence weight. Each round
 * builds the candidate configurations for the considered set plus the new attribute and scores
 * every one through arrangeCost. The attribute is kept only if some candidate returned true, and
 * the first round without one ends the search. optimizedComputeOptimalConfig does the same, but
 * skips candidates that give an already-considered attribute more bits than it holds in the best
 * configuration so far.
 */
package edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic;

public class OWLeadingHeuristic extends QueryBasedPartitionHeuristic {
	public void computeOptimalConfig() {
		int bitsNoIndex[] = new int[numAttrs];
		for (int i = 0; i < numAttrs; i++)
			bitsNoIndex[i] = 0;
		optimalConfig = new IndexConfig(bitsNoIndex, computeNoIndexCost());
		computeOccurrenceWeight();
		while (numNonConsideredAttrs > 0) {
			int attrID = nextAttrWithMaxOW();
			if (attrID == -1)
				return;
			buildIndexConfigs(attrID);
			IndexConfig[] indexConfigs = configGroups[numConsideredAttrs][numBits]
					.getConfigs();
			int numIndexConfigs = indexConfigs.length;
			boolean betterConfigFound = false;
			// Every candidate is scored, with no early exit, so arrangeCost sees all of them.
			for (int j = 0; j < numIndexConfigs; j++) {
				IndexConfig ic = indexConfigs[j];
				boolean flag = arrangeCost(ic);
				if (flag)
					betterConfigFound = true;
			}
			if (betterConfigFound) {
				consideredAttrs[numConsideredAttrs] = attrID;
				numConsideredAttrs++;
				updateNonConsideredAttrs(attrID);
			} else {
				return;
			}
		}
	}

	public void optimizedComputeOptimalConfig() {
		int bitsNoIndex[] = new int[numAttrs];
		for (int i = 0; i < numAttrs; i++)
			bitsNoIndex[i] = 0;
		optimalConfig = new IndexConfig(bitsNoIndex, computeNoIndexCost());
		computeOccurrenceWeight();
		while (numNonConsideredAttrs > 0) {
			int attrID = nextAttrWithMaxOW();
			if (attrID == -1)
				return;
			buildIndexConfigs(attrID);
			IndexConfig[] indexConfigs = configGroups[numConsideredAttrs][numBits]
					.getConfigs();
			int numIndexConfigs = indexConfigs.length;
			boolean betterConfigFound = false;
			for (int j = 0; j < numIndexConfigs; j++) {
				IndexConfig ic = indexConfigs[j];
				int icBits[] = ic.getNumBits();
				boolean cutOff = false;
				// In the first round nothing is considered yet, so numBitsLimits is not read
				// before the block below sets it.
				for (int k = 0; k < numConsideredAttrs; k++) {
					if (icBits[consideredAttrs[k]] > numBitsLimits[consideredAttrs[k]]) {
						cutOff = true;
						break;
					}
				}
				if (cutOff)
					continue;
				boolean flag = arrangeCost(ic);
				if (flag)
					betterConfigFound = true;
			}
			if (betterConfigFound) {
				consideredAttrs[numConsideredAttrs] = attrID;
				// Limits are refreshed for every considered attribute, including the new one, from
				// the best configuration after this round.
				for (int j = 0; j <= numConsideredAttrs; j++) {
					numBitsLimits[consideredAttrs[j]] = optimalConfig
							.getNumBits()[consideredAttrs[j]];
				}
				numConsideredAttrs++;
				updateNonConsideredAttrs(attrID);
			} else {
				return;
			}
		}
	}

}
