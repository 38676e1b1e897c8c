/*
 * Greedily chooses how many bits of a hash index each attribute gets, treating attributes as
 * occurring independently in queries. computeOptimalConfig starts from the zero-bit configuration
 * and adds attributes in order of falling occurrence weight. Each round it splits numBits among
 * the attributes chosen so far by their log-odds, rounds the shares to integers, and prices the
 * result. It stops at the first round that does not beat the current best. initFromFile must run
 * first, because it sizes every array the search writes into.
 */
package edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class IndependentPartitionHeuristic extends PartitionHeuristic {
	/**
	 * Log2 odds w/(1-w) of the attribute chosen in each round, indexed by round rather than by
	 * attribute ID; factor2 holds their running sums.
	 */
	float factor1[];
	float factor2[];
	float coefficient;

	public int getNumConsideredAttrs() {
		return numConsideredAttrs;
	}

	/**
	 * Product of (1 - w) over all attributes. It is computed once per search, because the weights
	 * are not changed during one.
	 */
	protected void computeCoefficient() {
		coefficient = 1;
		for (int i = 0; i < numAttrs; i++)
			coefficient = coefficient * (1 - occurrenceWeight[i]);
	}

	public void computeOptimalConfig() {
		computeCoefficient();
		int bitsNoIndex[] = new int[numAttrs];
		for (int i = 0; i < numAttrs; i++)
			bitsNoIndex[i] = 0;
		optimalConfig = new IndexConfig(bitsNoIndex, computeNoIndexCost());

		for (int i = 0; i < numAttrs; i++) {
			int attrID = nextAttrWithMaxOW();
			if (attrID == -1)
				return;
			consideredAttrs[i] = attrID;
			float w = occurrenceWeight[attrID];
			// A weight of exactly 0 or 1 makes this value infinite.
			factor1[i] = (float) (Math.log(w / (1 - w)) / Math.log(2));
			if (i == 0)
				factor2[i] = factor1[i];
			else
				factor2[i] = factor2[i - 1] + factor1[i];
			int intBits[] = new int[numAttrs];
			float fractions[] = new float[numAttrs];
			Vector notRoundedAttrs = new Vector();
			for (int j = 0; j < numAttrs; j++) {
				intBits[j] = 0;
				fractions[j] = 0;
				notRoundedAttrs.add(new Integer(j));
			}
			float totalFractionalVal = 0;
			for (int j = 0; j <= i; j++) {
				// Each attribute's share is the equal share, plus its own log-odds, minus the mean
				// log-odds. Example: numBits 4 with weights 0.8 and 0.5 gives log-odds 2 and 0, so
				// the shares are 2+2-1 = 3 and 2+0-1 = 1.
				float b = ((float) numBits / (i + 1) + factor1[j] - factor2[i]
						/ (i + 1));
				intBits[consideredAttrs[j]] = (int) b;
				fractions[consideredAttrs[j]] = b - (int) b;
				totalFractionalVal = totalFractionalVal + b - (int) b;
			}
			// Integer parts are kept. The rounded sum of the fractions is then handed out one bit
			// at a time, each time to the not-yet-rounded attribute with the largest fraction, so
			// no attribute gets more than one extra bit.
			int numRoundUps = Math.round(totalFractionalVal);
			for (int j = 0; j < numRoundUps; j++) {
				int attrPos = 0;
				int attrWithMaxFraction = 0;
				float maxFraction = 0;
				int numNotRoundedAttrs = notRoundedAttrs.size();
				for (int k = 0; k < numNotRoundedAttrs; k++) {
					int nextAttr = ((Integer) notRoundedAttrs.get(k))
							.intValue();
					if (fractions[nextAttr] > maxFraction) {
						attrPos = k;
						attrWithMaxFraction = nextAttr;
						maxFraction = fractions[nextAttr];
					}
				}
				intBits[attrWithMaxFraction]++;
				notRoundedAttrs.remove(attrPos);
			}

			// The search ends as soon as the newest attribute would get no bit, and the previous
			// best stays in place.
			if (intBits[consideredAttrs[i]] == 0) {
				numConsideredAttrs--;
				return;
			}

			// compute cost
			float probeFactor = 1;
			// Together with coefficient, each attribute contributes (1-w) + w/2^bits. For example,
			// w 0.5 with 1 bit gives 0.5*1.5 = 0.75, and zero bits gives exactly 1.
			for (int k = 0; k < numAttrs; k++) {
				float p = occurrenceWeight[k];
				probeFactor = (float) (probeFactor * (1 + p / (1 - p)
						/ Math.pow(2, intBits[k])));
			}

			// Tuple cost grows with each added attribute while query cost falls as bits spread
			// out; the first round whose sum does not drop ends the search.
			float tupleCost = numTuples * hashCost * (i + 1);
			float queryCost = numQueries * compareCost * coefficient
					* probeFactor * stateSize;
			float cost = tupleCost + queryCost;
			if (cost < optimalConfig.getCost()) {
				optimalConfig = new IndexConfig(intBits);
				optimalConfig.setCost(cost);
				updateNonConsideredAttrs(attrID);
			} else {
				return;
			}
		}
	}

	public void optimizedComputeOptimalConfig() {
	}

	/**
	 * Expects a label token and the attribute count on the first line, then a label and the bit
	 * budget on the second. After that comes one line per attribute, whose first token is its
	 * occurrence weight. Only IOException is caught, and the fields below are still set from
	 * whatever was read.
	 */
	public void initFromFile(String configFile) {
		int nAttrs = 0;
		int nBits = 0;
		BufferedReader br = null;
		try {
			String thisLine = null;
			br = new BufferedReader(new FileReader(configFile));
			thisLine = br.readLine();
			StringTokenizer st = new StringTokenizer(thisLine, " ");
			st.nextToken();
			nAttrs = Integer.parseInt(st.nextToken());
			thisLine = br.readLine();
			st = new StringTokenizer(thisLine, " ");
			st.nextToken();
			nBits = Integer.parseInt(st.nextToken());
			occurrenceWeight = new float[nAttrs];
			nonConsideredAttrs = new Vector(nAttrs);
			for (int i = 0; i < nAttrs; i++) {
				thisLine = br.readLine();
				st = new StringTokenizer(thisLine, " ");
				float w = Float.parseFloat(st.nextToken());
				occurrenceWeight[i] = w;
				nonConsideredAttrs.add(new Integer(i));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		numAttrs = nAttrs;
		numBits = nBits;
		consideredAttrs = new int[numAttrs];
		numConsideredAttrs = 0;
		numNonConsideredAttrs = numAttrs;
		factor1 = new float[numAttrs];
		factor2 = new float[numAttrs];
	}
}
