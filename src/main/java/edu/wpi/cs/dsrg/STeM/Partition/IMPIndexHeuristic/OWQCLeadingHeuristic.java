/*
 * Runs two greedy index searches and keeps the cheaper result. The first orders attributes by
 * occurrence weight and records the best configuration for each accepted attribute sequence. The
 * second resets the search state and orders attributes by query coverage. Whenever it reaches a
 * recorded sequence in the same order, it reuses that configuration instead of building
 * candidates. The optimized variant also forbids a considered attribute from gaining bits in a
 * later round, and the cost helpers at the end overwrite the shared fields numQueries, stateSize,
 * compareCost and hashCost.
 */
package edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic;

import java.util.HashMap;
import java.util.Vector;

public class OWQCLeadingHeuristic extends QCLeadingHeuristic {
	/**
	 * Maps the attrSetKey string to the optimalConfig object that was current when that sequence
	 * was accepted in the occurrence-weight phase.
	 */
	HashMap savedResult = new HashMap(1000);

	/**
	 * Weights each attribute ID by two to the power of its position. Example: considered [2, 0]
	 * with new attribute 1 gives 2*1 + 0*2 + 1*4 = 6.
	 */
	protected int mapAttrSet(int newAttrID) {
		int setID = 0;
		int i;
		for (i = 0; i < numConsideredAttrs; i++)
			setID += consideredAttrs[i] * Math.pow(2, i);
		setID += newAttrID * Math.pow(2, i);
		return setID;
	}

	/**
	 * The key depends on order. Considered [2, 0] plus attribute 1 gives "2,0,1", while [0, 2]
	 * gives "0,2,1", so a saved result is reused only when the second phase picks attributes in
	 * exactly the same order.
	 */
	private String attrSetKey(int newAttrID) {
		StringBuffer key = new StringBuffer();
		for (int i = 0; i < numConsideredAttrs; i++)
			key.append(consideredAttrs[i]).append(',');
		key.append(newAttrID);
		return key.toString();
	}

	public void computeOptimalConfig() {
		int bitsNoIndex[] = new int[numAttrs];
		for (int i = 0; i < numAttrs; i++)
			bitsNoIndex[i] = 0;
		float noIndexCost = computeNoIndexCost();
		optimalConfig = new IndexConfig(bitsNoIndex, noIndexCost);
		// Occurrence weights must exist before nextAttrWithMaxOW reads them and before
		// queryCoverage is seeded from them below.
		computeOccurrenceWeight();
		while (numNonConsideredAttrs > 0) {
			int attrID = nextAttrWithMaxOW();
			if (attrID == -1)
				break;
			buildIndexConfigs(attrID);
			IndexConfig[] indexConfigs = configGroups[numConsideredAttrs][numBits]
					.getConfigs();
			int numIndexConfigs = indexConfigs.length;
			boolean betterConfigFound = false;
			for (int j = 0; j < numIndexConfigs; j++) {
				IndexConfig ic = indexConfigs[j];
				boolean flag = arrangeCost(ic);
				if (flag)
					betterConfigFound = true;
			}
			if (betterConfigFound) {
				// Stored before consideredAttrs is extended, so the key matches the one the second
				// phase builds at the same point.
				savedResult.put(attrSetKey(attrID),
						optimalConfig);
				consideredAttrs[numConsideredAttrs] = attrID;
				numConsideredAttrs++;
				updateNonConsideredAttrs(attrID);
			} else {
				break;
			}
		}

		// QCLeadingHeuristic starts here
		IndexConfig OWOptimalConfig = new IndexConfig(optimalConfig
				.getNumBits(), optimalConfig.getCost());
		// The first-phase best was copied just above because optimalConfig is reset here to the
		// zero-bit baseline. The copy survives for the final comparison.
		optimalConfig = new IndexConfig(bitsNoIndex, noIndexCost);
		// All search state is reset, so this phase starts with nothing considered and no query
		// covered. Each attribute's coverage starts at its occurrence weight.
		configGroups = new IndexConfigGroup[numAttrs][numBits + 1];
		consideredAttrs = new int[numAttrs];
		nonConsideredAttrs = new Vector(numAttrs);
		numConsideredAttrs = 0;
		numNonConsideredAttrs = numAttrs;
		queryCovered = new boolean[numQueryPatterns];
		for (int i = 0; i < numQueryPatterns; i++)
			queryCovered[i] = false;
		queryCoverage = new float[numAttrs];
		for (int i = 0; i < numAttrs; i++) {
			queryCoverage[i] = occurrenceWeight[i];
			nonConsideredAttrs.add(new Integer(i));
		}

		while (numNonConsideredAttrs > 0) {
			int attrID = nextAttrWithMaxQC();
			if (attrID == -1)
				break;
			int attrSetID = mapAttrSet(attrID);
			Object obj = savedResult.get(attrSetKey(attrID));
			// This sequence was not reached in the first phase, so candidates are built and scored
			// as there, stopping when none returns true.
			if (obj == null) {
				// not saved in the spare part of QC-OW heuristic
				buildIndexConfigs(attrID);
				IndexConfig[] indexConfigs = configGroups[numConsideredAttrs][numBits]
						.getConfigs();
				int numIndexConfigs = indexConfigs.length;
				boolean betterConfigFound = false;
				for (int j = 0; j < numIndexConfigs; j++) {
					IndexConfig ic = indexConfigs[j];
					boolean flag = arrangeCost(ic);
					if (flag)
						betterConfigFound = true;
				}
				if (!betterConfigFound)
					break;
			} else {
				// saved in the spare part of QC-OW heuristic
				if (numConsideredAttrs > 0)
					buildAssistantConfigGroups();
				// The saved configuration replaces a fresh candidate search and is accepted only
				// if cheaper than the current best; otherwise this phase stops.
				IndexConfig newConfig = (IndexConfig) obj;
				float newCost = newConfig.getCost();
				if (newCost < optimalConfig.getCost()) {
					newConfig.setCost(newCost);
					optimalConfig = newConfig;
				} else {
					break;
				}
			}
			consideredAttrs[numConsideredAttrs] = attrID;
			numConsideredAttrs++;
			updateNonConsideredAttrs(attrID);
			// Only this phase updates query coverage, which drives the next nextAttrWithMaxQC
			// choice.
			updateQueryCoverage(attrID);
		}

		// On a tie, the query-coverage result is kept.
		if (OWOptimalConfig.getCost() < optimalConfig.getCost())
			optimalConfig = OWOptimalConfig;
	}

	public void optimizedComputeOptimalConfig() {
		int bitsNoIndex[] = new int[numAttrs];
		for (int i = 0; i < numAttrs; i++)
			bitsNoIndex[i] = 0;
		float noIndexCost = computeNoIndexCost();
		optimalConfig = new IndexConfig(bitsNoIndex, noIndexCost);
		computeOccurrenceWeight();
		while (numNonConsideredAttrs > 0) {
			int attrID = nextAttrWithMaxOW();
			if (attrID == -1)
				break;
			buildIndexConfigs(attrID);
			IndexConfig[] indexConfigs = configGroups[numConsideredAttrs][numBits]
					.getConfigs();
			int numIndexConfigs = indexConfigs.length;
			boolean betterConfigFound = false;
			for (int j = 0; j < numIndexConfigs; j++) {
				IndexConfig ic = indexConfigs[j];
				int icBits[] = ic.getNumBits();
				boolean cutOff = false;
				for (int k = 0; k < numConsideredAttrs; k++) {
					// Skips any candidate that gives an already-considered attribute more bits
					// than that attribute holds in the best configuration so far.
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
				savedResult.put(attrSetKey(attrID),
						optimalConfig);
				consideredAttrs[numConsideredAttrs] = attrID;
				// Limits are refreshed for every considered attribute, including the new one.
				for (int j = 0; j <= numConsideredAttrs; j++) {
					numBitsLimits[consideredAttrs[j]] = optimalConfig
							.getNumBits()[consideredAttrs[j]];
				}
				numConsideredAttrs++;
				updateNonConsideredAttrs(attrID);
			} else {
				break;
			}
		}

		// QCLeadingHeuristic starts here
		IndexConfig OWOptimalConfig = new IndexConfig(optimalConfig
				.getNumBits(), optimalConfig.getCost());
		optimalConfig = new IndexConfig(bitsNoIndex, noIndexCost);
		configGroups = new IndexConfigGroup[numAttrs][numBits + 1];
		consideredAttrs = new int[numAttrs];
		nonConsideredAttrs = new Vector(numAttrs);
		numConsideredAttrs = 0;
		numNonConsideredAttrs = numAttrs;
		queryCovered = new boolean[numQueryPatterns];
		for (int i = 0; i < numQueryPatterns; i++)
			queryCovered[i] = false;
		queryCoverage = new float[numAttrs];
		for (int i = 0; i < numAttrs; i++) {
			queryCoverage[i] = occurrenceWeight[i];
			nonConsideredAttrs.add(new Integer(i));
		}

		while (numNonConsideredAttrs > 0) {
			int attrID = nextAttrWithMaxQC();
			if (attrID == -1)
				break;
			int attrSetID = mapAttrSet(attrID);
			Object obj = savedResult.get(attrSetKey(attrID));
			if (obj == null) {
				// not saved in the spare part of QC-OW heuristic
				buildIndexConfigs(attrID);
				IndexConfig[] indexConfigs = configGroups[numConsideredAttrs][numBits]
						.getConfigs();
				int numIndexConfigs = indexConfigs.length;
				boolean betterConfigFound = false;
				for (int j = 0; j < numIndexConfigs; j++) {
					IndexConfig ic = indexConfigs[j];
					int icBits[] = ic.getNumBits();
					boolean cutOff = false;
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
				if (!betterConfigFound)
					break;
			} else {
				// saved in the spare part of QC-OW heuristic
				if (numConsideredAttrs > 0)
					buildAssistantConfigGroups();
				IndexConfig newConfig = (IndexConfig) obj;
				float newCost = newConfig.getCost();
				if (newCost < optimalConfig.getCost()) {
					newConfig.setCost(newCost);
					optimalConfig = newConfig;
				} else {
					break;
				}
			}
			consideredAttrs[numConsideredAttrs] = attrID;
			// Every limit read in this phase is one set here, since only considered attributes are
			// checked and each is refreshed when accepted.
			for (int j = 0; j <= numConsideredAttrs; j++) {
				numBitsLimits[consideredAttrs[j]] = optimalConfig
						.getNumBits()[consideredAttrs[j]];
			}
			numConsideredAttrs++;
			updateNonConsideredAttrs(attrID);
			updateQueryCoverage(attrID);
		}

		if (OWOptimalConfig.getCost() < optimalConfig.getCost())
			optimalConfig = OWOptimalConfig;
	}

	/**
	 * Query cost of a configuration, with numQueries taken from nPR, stateSize taken from nBR, and
	 * compareCost fixed at 1. An attribute of weight 1 is left out of the coefficient and divides
	 * the probe factor by 2^bits. Any other weighted attribute with bits multiplies it by 1 +
	 * odds/2^bits. Example: weight 0.5 with 1 bit gives 1.5, which times the coefficient term 0.5
	 * is 0.75.
	 */
	public float computeQueryCost(IndexConfig ic, int nPR, int nBR) {
		int nBitsAssigned [] = ic.getNumBits();
		float cost = 0;
		computeOccurrenceWeightOnly();
		float coefficient = 1;
		for (int i = 0; i < numAttrs; i++) {
			// Skipping weight 1 keeps a factor of zero out of the product.
			if (occurrenceWeight[i] != 1) {
				coefficient = coefficient * (1 - occurrenceWeight[i]);
			}
		}
		float probeFactor = 1;
		int nBitPos = 0;
		for (int k = 0; k < numAttrs; k++) {
			float p = occurrenceWeight[k];
			if (occurrenceWeight[k] > 0 && nBitsAssigned[k] > 0){
				if (p == 1)
					probeFactor = (float) (probeFactor / Math.pow(2, nBitsAssigned[k]));
				else
					probeFactor = (float) (probeFactor * (1 + p / (1 - p)
							/ Math.pow(2, nBitsAssigned[k])));
				nBitPos++;
			}
		}
		numQueries = nPR;
		stateSize = nBR;
		compareCost = 1;
		if(coefficient > 0)
			cost = numQueries * compareCost * coefficient * probeFactor * stateSize;
		else
			cost = numQueries * compareCost * probeFactor * stateSize;
		return cost;
	}
	
	/**
	 * Unlike computeQueryCost, every weight enters the coefficient, so any weight of 1 makes the
	 * cost 0. Weight-1 attributes are left out of the probe factor, and the result is scaled by
	 * estUse.
	 */
	public float computeEstUseQueryCost(IndexConfig ic, int nPR, int nBR, float estUse) {
		int nBitsAssigned [] = ic.getNumBits();
		float cost = 0;
		computeOccurrenceWeightOnly();
		float coefficient = 1;
		for (int i = 0; i < numAttrs; i++) {
			coefficient = coefficient * (1 - occurrenceWeight[i]);
		}
		float probeFactor = 1;
		int nBitPos = 0;
		for (int k = 0; k < numAttrs; k++) {
			float p = occurrenceWeight[k];
			if (occurrenceWeight[k] > 0 && occurrenceWeight[k] != 1 && nBitsAssigned[k] > 0){
				probeFactor = (float) (probeFactor * (1 + p / (1 - p)
						/ Math.pow(2, nBitsAssigned[k])));
				nBitPos++;
			}
		}
		numQueries = nPR;
		stateSize = nBR;
		compareCost = 1;
		cost = estUse * numQueries * compareCost * coefficient * probeFactor * stateSize;
		return cost;
	}
	
	/**
	 * Charges hashing for every attribute, not only for those with bits, and sets hashCost to 1 as
	 * a side effect.
	 */
	public float computetupleCost(int nBR) {
		hashCost = 1;
		float tupleCost = numTuples * hashCost * numAttrs;
		return tupleCost;
	}
}
