/*
 * Chooses how to split a fixed bit budget among attributes by scoring candidate index
 * configurations against a weighted set of query patterns, where bit i of a pattern ID marks
 * attribute i as used by that query. Either initFromFile, or init followed by setQueryPatterns,
 * must run first to size the per-attribute and per-pattern arrays. The computeOccurrenceWeight
 * methods then total each attribute's pattern weight. As attributes are taken up one at a time,
 * buildIndexConfigs extends the configGroups table to list every split of the bits over the
 * attributes considered so far. arrangeCost or arrangeCost2 then prices a configuration and stores
 * it in optimalConfig when it costs no more than the current best.
 */
package edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class QueryBasedPartitionHeuristic extends PartitionHeuristic {

	int[] numBitsLimits;
	/**
	 * Per attribute, how many query patterns include it; this count is also the next free slot in
	 * that attribute's occurredPatternID row.
	 */
	int[] numPatternOccurred;
	/**
	 * Row i lists indices into queryPatterns of the patterns that include attribute i; slots not
	 * yet filled keep the Integer.MAX_VALUE written by setQueryPatterns.
	 */
	int[][] occurredPatternID;
	/**
	 * Per pattern, how many attributes its ID marks, as counted by computeOccurrenceWeight.
	 */
	int[] numAttrOccurred;
	/**
	 * One row of numAttrs slots per pattern, each slot set to Integer.MAX_VALUE in
	 * setQueryPatterns.
	 */
	int[][] occurredAttrID;
	/**
	 * configGroups[r][b] holds the configurations that spread exactly b bits over the first r+1
	 * considered attributes, each getting at least one bit; the second dimension is nBits+1 so
	 * that column numBits, the full budget, exists.
	 */
	IndexConfigGroup[][] configGroups; // this data structure is used to store the indexconfig assignments as the attributes are being considered,
	// to help building the configuration quickly
	
	ArrayList<Integer> EvalQP = new ArrayList<>();
	/**
	 * This function reads the attribute size, number of bits and the query patterns from a config file,
	 * and initializes the attribute occurrence weight.
	 * @param configFile
	 */
	@Override
	public void initFromFile(String configFile) {
		int nAttrs = 0;
		int nBits = 0;
		QueryPattern[] qptns = null;
		
		
		try(BufferedReader br = new BufferedReader(new FileReader(configFile))){
			String thisLine = null;
			// The expected layout is three header lines, each a label and a number (attributes,
			// bits, patterns), then one line per pattern holding a label, a pattern ID and a raw
			// weight; the first token of every line is skipped.
			thisLine = br.readLine();
			StringTokenizer st = new StringTokenizer(thisLine, " ");
			st.nextToken();
			nAttrs = Integer.parseInt(st.nextToken());
			
			thisLine = br.readLine();
			st = new StringTokenizer(thisLine, " ");
			st.nextToken();
			nBits = Integer.parseInt(st.nextToken());
			
			thisLine = br.readLine();
			st = new StringTokenizer(thisLine, " ");
			st.nextToken();
			int nPatterns = Integer.parseInt(st.nextToken());
			
			qptns = new QueryPattern[nPatterns];
			int[] pidArray = new int[nPatterns];
			float[] weightArray = new float[nPatterns];
			float totalWeight = 0;
			for(int i = 0; i < nPatterns; i++) {
				thisLine = br.readLine();
				st = new StringTokenizer(thisLine, " ");
				st.nextToken();
				pidArray[i] = Integer.parseInt(st.nextToken());
				weightArray[i] = Float.parseFloat(st.nextToken());
				totalWeight += weightArray[i];
			}
			// normalize
			for(int i = 0; i < nPatterns; i++) {
				// Dividing by the summed raw weight makes the weights add up to 1, e.g. raw
				// weights 3 and 1 become 0.75 and 0.25; if every raw weight is zero, the division
				// yields NaN.
				qptns[i] = new QueryPattern(pidArray[i], weightArray[i]/totalWeight);
			}
		}catch(IOException e) {
			e.printStackTrace();
		}
		
		numAttrs = nAttrs;
		numBits = nBits;
		numBitsLimits = new int[numAttrs];
		this.occurrenceWeight = new float[numAttrs];
		consideredAttrs = new int[numAttrs];
		nonConsideredAttrs = new Vector<Integer>(numAttrs);
		numConsideredAttrs = 0;
		numNonConsideredAttrs = numAttrs;

		// Every attribute starts unconsidered with zero occurrence weight, so the compute methods
		// add onto a cleared array.
		for(int i = 0; i < numAttrs; i++){
			this.occurrenceWeight[i] = (float)0.0;
			this.nonConsideredAttrs.add(new Integer(i));
		}
		
		// One row per possible count of considered attributes and one column per bit total from 0
		// to nBits.
		this.configGroups = new IndexConfigGroup[nAttrs][nBits+1];
		
		// setQueryPatterns sizes its arrays from numAttrs, so it must run after the fields above
		// are set.
		setQueryPatterns(qptns);
		
	}
	/**
	 * This function is used to set the attribute size and number of bits, as well as the attribute occurrence weight.
	 * @param nAttrs
	 * @param nBits
	 */
	public void init(int nAttrs, int nBits){
		// Sets up the same state as initFromFile without reading any patterns; setQueryPatterns
		// has to be called afterwards, before any occurrence or cost computation.
		numAttrs = nAttrs;
		numBits = nBits;
		numBitsLimits = new int[numAttrs];
		this.occurrenceWeight = new float[numAttrs];
		this.consideredAttrs = new int[numAttrs];
		nonConsideredAttrs = new Vector<Integer>(numAttrs);
		numConsideredAttrs = 0;
		numNonConsideredAttrs = numAttrs;
		for(int i = 0; i < numAttrs; i++){
			this.occurrenceWeight[i] = (float)0.0;
			this.nonConsideredAttrs.add(new Integer(i));
		}
		this.configGroups = new IndexConfigGroup[nAttrs][nBits+1];
	}
	/**
	 * Initialize all the query pattern array, occurred pattern ID array, and number of occurred patterns array for each attribute.
	 * @param qptns - the array of all query patterns
	 */
	public void setQueryPatterns(QueryPattern[] qptns) {
		// Every array here is reallocated, so a second call discards earlier occurrence counts,
		// while occurrenceWeight is left as it is.
		numQueryPatterns = qptns.length;
		numPatternOccurred = new int[numAttrs];
		occurredPatternID = new int[numAttrs][];
		EvalQP = new ArrayList<>();
		for(int i = 0; i < numAttrs; i++) {
			numPatternOccurred[i] = 0;
			occurredPatternID[i] = new int[numQueryPatterns];
			for(int j = 0; j < numQueryPatterns; j++) {
				// Integer.MAX_VALUE marks a slot that does not yet hold a pattern index.
				occurredPatternID[i][j] = Integer.MAX_VALUE;
			}
		}
		this.numAttrOccurred = new int[numQueryPatterns];
		occurredAttrID = new int[numQueryPatterns][];
		queryPatterns = new QueryPattern[numQueryPatterns];
		for(int i = 0; i < numQueryPatterns; i++) {
			// Each pattern is copied, so later changes to the caller's objects do not reach this
			// heuristic.
			queryPatterns[i] = new QueryPattern(qptns[i]);
			// Only patterns with positive weight enter EvalQP, which arrangeCost2 iterates instead
			// of the full array.
			if(queryPatterns[i].weight > 0)
				EvalQP.add(i);
			this.numAttrOccurred[i] = 0;
			occurredAttrID [i] = new int [numAttrs];
			for(int j = 0; j < numAttrs; j++)
				occurredAttrID [i][j]= Integer.MAX_VALUE;
		}
		
	}
	
	/**
	 * For each attribute i, every pattern whose ID has bit i set adds its weight to
	 * occurrenceWeight[i] and is appended to occurredPatternID[i]; e.g. pattern ID 5 (binary 101)
	 * counts for attributes 0 and 2. Values are added to rather than reset, so each call
	 * accumulates on top of what is already there.
	 */
	protected void computeOccurrenceWeight() {
		for(int i =0; i < numAttrs; i++) {
			int mask = (int)Math.pow(2, i);
			for(int j = 0; j < numQueryPatterns; j++) {
				QueryPattern qp = this.queryPatterns[j];
				if((qp.getPatternID() & mask) == mask) {
					occurrenceWeight[i] += qp.getWeight();
					occurredPatternID[i][numPatternOccurred[i]] = j;
					numPatternOccurred[i]++;
					numAttrOccurred[j]++;
				}
			}
		}
	}
	
	/**
	 * Computes the same weight totals without touching the occurrence lists or counts.
	 */
	protected void computeOccurrenceWeightOnly() {
		for(int i =0; i < numAttrs; i++) {
			int mask = (int)Math.pow(2, i);
			for(int j = 0; j < numQueryPatterns; j++) {
				QueryPattern qp = this.queryPatterns[j];
				if((qp.getPatternID() & mask) == mask) {
					occurrenceWeight[i] += qp.getWeight();
				}
			}
		}
	}
	
	@Override
	public int getNumConsideredAttrs(){
		return numConsideredAttrs;
	}
	
	/**
	 * Fills configGroups[n][numBits], where n is numConsideredAttrs, with every full-budget split
	 * that gives attrID some bits and the already considered attributes the rest. The first
	 * attribute simply receives all numBits. Otherwise buildAssistantConfigGroups first fills row
	 * n-1 for smaller totals k, and each of those configurations is extended with numBits-k bits
	 * for attrID. Example: with numBits 4 and attribute A considered before B, row 0 holds A=1, 2
	 * and 3, which gives (A1,B3), (A2,B2) and (A3,B1).
	 */
	protected void buildIndexConfigs(int attrID){
		if(this.numConsideredAttrs == 0){
			int[] bitsAssigned = new int[numAttrs];
			for(int k = 0; k < numAttrs; k++)
				bitsAssigned[k] = 0;
			bitsAssigned[attrID] = numBits;
			IndexConfig ic = new IndexConfig(bitsAssigned);
			IndexConfigGroup icg = new IndexConfigGroup(new IndexConfig[]{ic});
			this.configGroups[0][numBits] = icg;
			return;
		}
		this.buildAssistantConfigGroups();
		Vector newConfigs = new Vector();
		// k starts at n because the n earlier attributes need at least one bit each, and stops
		// below numBits so that attrID keeps at least one bit.
		for(int k = this.numConsideredAttrs; k < this.numBits; k++){
			IndexConfig[] cfg = this.configGroups[this.numConsideredAttrs-1][k].getConfigs();
			int nConfigs = cfg.length;
			for(int l = 0; l < nConfigs; l++){
				// The clone leaves the row n-1 configuration with its own unchanged array.
				int[] newNumBitsArray = cfg[l].getNumBits().clone();
				newNumBitsArray[attrID] = this.numBits - k;
				IndexConfig newcfg = new IndexConfig(newNumBitsArray);
				newConfigs.add(newcfg);
			}
		}
		this.configGroups[this.numConsideredAttrs][numBits] = new IndexConfigGroup((IndexConfig[])newConfigs.toArray(new IndexConfig[0]));
	}
	
	/**
	 * Rebuilds row n-1 of configGroups for totals below numBits. It takes consideredAttrs[n-1] as
	 * the attribute added last, so the caller must have recorded it there before calling. With one
	 * considered attribute, each total i goes entirely to that attribute. Otherwise each total j
	 * combines the row n-2 totals k with j-k bits for the last attribute, which needs row n-2 to
	 * have been filled by the previous round's call. When j equals n-1 the inner loop runs zero
	 * times and the group is empty.
	 */
	protected void buildAssistantConfigGroups(){
		int prevAttrID = this.consideredAttrs[this.numConsideredAttrs-1];
		if(this.numConsideredAttrs == 1){
			for(int i = 1; i < this.numBits; i++){
				int[] bitsAssigned = new int[numAttrs];
				for(int k = 0; k < numAttrs; k++)
					bitsAssigned[k] = 0;
				bitsAssigned[prevAttrID] = i;
				IndexConfig ic = new IndexConfig(bitsAssigned);
				IndexConfigGroup icg = new IndexConfigGroup(new IndexConfig[]{ic});
				this.configGroups[0][i] = icg;
			}
			return;
		}
		int[] bitsAssigned = new int[numAttrs];
		for(int k = 0; k < numAttrs; k++)
			bitsAssigned[k] = 0;
		for(int j = this.numConsideredAttrs-1; j < this.numBits; j++){
			Vector newConfigs = new Vector();
			for(int k = this.numConsideredAttrs-1; k < j; k++){
				IndexConfig[] cfg = this.configGroups[this.numConsideredAttrs-2][k].getConfigs();
				int nConfigs = cfg.length;
				for(int l = 0; l < nConfigs; l++){
					int[] newNumBitsArray = cfg[l].getNumBits().clone();
					newNumBitsArray[prevAttrID] = j - k;
					IndexConfig newcfg = new IndexConfig(newNumBitsArray);
					newConfigs.add(newcfg);
				}
			}
			IndexConfigGroup newicg = new IndexConfigGroup((IndexConfig[])newConfigs.toArray(new IndexConfig[0]));
			this.configGroups[this.numConsideredAttrs-1][j] = newicg;
			newConfigs.clear();
		}
	}
	
	/**
	 * Builds the table the same way as buildIndexConfigs, through
	 * buildAssistantConfigGroupsLessBit, and fills the same rows.
	 */
	protected void buildIndexConfigsLessBit(int attrID){
		if(this.numConsideredAttrs == 0){
			int[] bitsAssigned = new int[numAttrs];
			for(int k = 0; k < numAttrs; k++)
				bitsAssigned[k] = 0;
			bitsAssigned[attrID] = numBits;
			IndexConfig ic = new IndexConfig(bitsAssigned);
			IndexConfigGroup icg = new IndexConfigGroup(new IndexConfig[]{ic});
			this.configGroups[0][numBits] = icg;
			return;
		}
		this.buildAssistantConfigGroupsLessBit();
		Vector newConfigs = new Vector();
		for(int k = this.numConsideredAttrs; k < this.numBits; k++){
			IndexConfig[] cfg = this.configGroups[this.numConsideredAttrs-1][k].getConfigs();
			int nConfigs = cfg.length;
			for(int l = 0; l < nConfigs; l++){
				int[] newNumBitsArray = cfg[l].getNumBits().clone();
				newNumBitsArray[attrID] = this.numBits - k;
				IndexConfig newcfg = new IndexConfig(newNumBitsArray);
				newConfigs.add(newcfg);
			}
		}
		this.configGroups[this.numConsideredAttrs][numBits] = new IndexConfigGroup((IndexConfig[])newConfigs.toArray(new IndexConfig[0]));
		newConfigs.clear();
	}
	
	/**
	 * Repeats buildAssistantConfigGroups step for step, with the same reliance on
	 * consideredAttrs[n-1] and on row n-2.
	 */
	protected void buildAssistantConfigGroupsLessBit(){
		int prevAttrID = this.consideredAttrs[this.numConsideredAttrs-1];
		if(this.numConsideredAttrs == 1){
			for(int i = 1; i < this.numBits; i++){
				int[] bitsAssigned = new int[numAttrs];
				for(int k = 0; k < numAttrs; k++)
					bitsAssigned[k] = 0;
				bitsAssigned[prevAttrID] = i;
				IndexConfig ic = new IndexConfig(bitsAssigned);
				IndexConfigGroup icg = new IndexConfigGroup(new IndexConfig[]{ic});
				this.configGroups[0][i] = icg;
			}
			return;
		}
		int[] bitsAssigned = new int[numAttrs];
		for(int k = 0; k < numAttrs; k++)
			bitsAssigned[k] = 0;
		for(int j = this.numConsideredAttrs-1; j < this.numBits; j++){
			Vector newConfigs = new Vector();
			for(int k = this.numConsideredAttrs-1; k < j; k++){
				IndexConfig[] cfg = this.configGroups[this.numConsideredAttrs-2][k].getConfigs();
				int nConfigs = cfg.length;
				for(int l = 0; l < nConfigs; l++){
					int[] newNumBitsArray = new int[this.numAttrs];
					newNumBitsArray = cfg[l].getNumBits().clone();
					newNumBitsArray[prevAttrID] = j - k;
					IndexConfig newcfg = new IndexConfig(newNumBitsArray);
					newConfigs.add(newcfg);
				}
			}
			IndexConfigGroup newicg = new IndexConfigGroup((IndexConfig[])newConfigs.toArray(new IndexConfig[0]));
			this.configGroups[this.numConsideredAttrs-1][j] = newicg;
			newConfigs.clear();
		}
	}
	

	
	/**
	 * Prices a configuration as the per-pattern query cost plus an insert cost of
	 * numTuples*numAttrsIncluded*hashCost. It becomes optimalConfig when the total is at or below
	 * the current best, so a tie replaces the earlier configuration. A configuration with no bits
	 * assigned is rejected without touching optimalConfig, though it still counts in
	 * numConfigsChecked.
	 */
	protected boolean arrangeCost(IndexConfig ic) {
		this.numConfigsChecked++;
		float totalCost = 0;
		int[] nBitsAssigned = ic.getNumBits();
		int numAttrsIncluded = 0;
		for(int i = 0; i < numAttrs; i++)
			if(nBitsAssigned[i] > 0)
				numAttrsIncluded++;
		if(numAttrsIncluded == 0)
			return false;
		for(int i =0; i <numQueryPatterns; i++) {
			QueryPattern qp = this.queryPatterns[i];
			// A zero-weight pattern would add zero anyway, so skipping it only saves the bit scan.
			if(qp.weight == 0)
				continue;
			int accumulatedBits = 0;
			int pid = qp.getPatternID();
			int numIndexedAttrs = 0;
			for(int j = 0; j < numAttrs; j++) {
				int mask = (int) Math.pow(2, j);
				if( (pid&mask) == mask ) {
					if(nBitsAssigned[j] > 0) {
						accumulatedBits += nBitsAssigned[j];
						numIndexedAttrs++;
					}
					
				}
			}
			// Only attributes that are both in the pattern and given bits narrow the probe; e.g.
			// weight 0.5 with 3 such bits over 2 attributes gives probeFactor 0.5/8 = 0.0625 and
			// hashFactor 1.0.
			float probeFactor = qp.weight/(float)Math.pow(2, accumulatedBits);
			float hashFactor = qp.weight*numIndexedAttrs;
			float queryCost = this.numQueries*(this.compareCost*probeFactor*this.bucketSize+this.hashCost*hashFactor);
			totalCost += queryCost;
		}

		totalCost += this.numTuples*numAttrsIncluded*this.hashCost;
		// setCost runs only on acceptance, so a rejected configuration keeps whatever cost it
		// already held.
		if(totalCost <= this.optimalConfig.getCost()){
			ic.setCost(totalCost);
			this.optimalConfig = ic;
			return true;
		}
		return false;
	}

	
	/**
	 * Works like arrangeCost, but loops only over EvalQP and charges each pattern's hash term by
	 * its weight alone rather than by weight times indexed attributes. It also adds a flat
	 * numTuples*hashCost insert cost whatever the number of indexed attributes. Acceptance, ties
	 * included, works the same way. Example: the same pattern with weight 0.5 and 3 bits gives
	 * probeFactor 0.0625 and hashFactor 0.5.
	 */
	protected boolean arrangeCost2(IndexConfig ic) {
		this.numConfigsChecked++;
		float totalCost = 0;
		int[] nBitsAssigned = ic.getNumBits();
		int numAttrsIncluded = 0;
		for(int i = 0; i < numAttrs; i++)
			if(nBitsAssigned[i] > 0)
				numAttrsIncluded++;
		if(numAttrsIncluded <= 0)
			return false;
		// EvalQP holds only indices of positive-weight patterns, so no weight check is needed
		// here.
		for(int i=0;i<EvalQP.size();i++) {
			QueryPattern qp=queryPatterns[EvalQP.get(i)];
			int pid = qp.getPatternID();
			int accumulatedBits = 0;
			int numIndexedAttrs = 0;
			for(int j = 0; j < numAttrs; j++) {
				int mask = (int) Math.pow(2, j);
				if( (pid&mask) == mask ) {
					if(nBitsAssigned[j] > 0) {
						accumulatedBits += nBitsAssigned[j];
						numIndexedAttrs++;
					}
					
				}
			}
			float probeFactor = qp.weight/(float)Math.pow(2, accumulatedBits);
			float hashFactor = qp.weight;
			float queryCost = this.numQueries*(this.compareCost*probeFactor*this.bucketSize+this.hashCost*hashFactor);
			totalCost += queryCost;
		}
		

		
		totalCost += this.numTuples*this.hashCost;
		if(totalCost <= this.optimalConfig.getCost()){
			ic.setCost(totalCost);
			this.optimalConfig = ic;
			return true;
		}
		return false;
	}

}
