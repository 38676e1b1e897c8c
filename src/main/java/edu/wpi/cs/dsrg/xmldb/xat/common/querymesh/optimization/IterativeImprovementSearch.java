/*
 * Searches partitions of one input's training tuples for the cheapest query mesh, where a mesh is
 * one query plan (route) per subset of tuples plus, when the routes differ, a decision tree that
 * sends tuples to their routes. runII builds a start partition by one of four strategies, then
 * moves to random neighbours from HybridSearch, merging two subsets when there are several and
 * splitting when there is one. Each candidate is priced by ComputeDTAndRoutes, which returns the
 * sum of its route costs and tree cost. ComputeDTAndRoutes hands its tree, routes and mapping to
 * runII through the fields currDT, currRoutes and hashClassifierRoutesMapping, so runII must read
 * them right after each call. Plans are cached per subset name for the life of the instance. Row 0
 * of every tuple list is a title row, so tuple ids run from 1 to n.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.DecisionTreeID3;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class IterativeImprovementSearch {

	/**
	 * Number of candidates priced per runII call: the start solution plus NUM_ITERATIONS - 1
	 * neighbours, so 10 gives nine neighbours.
	 */
	int NUM_ITERATIONS = 10;

	/**
	 * Maps a subset name ("ruster" plus the subset's toString()) to its QueryPlan; it is never
	 * cleared, so a subset met again in any later iteration or call reuses its plan and cost
	 * without new selectivity estimates.
	 */
	Hashtable CACHED_ROUTES = new Hashtable(); 
	
	
	private ArrayList minTrainingTuplePartitions;
	/**
	 * Best mesh found so far and its cost; neither is reset by runII, so a later call on the same
	 * instance must beat the earlier minimum to replace it.
	 */
	private LocalQueryMesh minQM;
	private double minQMCost = Double.MAX_VALUE;
	/**
	 * Cost of the candidate priced most recently.
	 */
	private double currentQMCost;

	/**
	 * Replaced by a new empty table at the start of every ComputeDTAndRoutes call and then passed
	 * to the mesh being filled.
	 */
	Hashtable hashClassifierRoutesMapping  =  null;
	DecisionTreeID3 currDT = null;
	/**
	 * Cleared and refilled in place by ComputeDTAndRoutes with one RouteSignature per subset, in
	 * subset order.
	 */
	ArrayList currRoutes = new ArrayList();
	
	SimpleQueryPlanSpecification queryPlan;
	/**
	 * Results of the latest ComputeDTAndRoutes call; dtCost is 0 when the tree is skipped.
	 */
	DecisionTreeID3 dt;
	double dtCost = 0.0;
	double totalQueryMeshCost = 0.0;

	/**
	 * Training tuple count without the title row, so tuple ids go from 1 to numTrainingTuples.
	 */
	int numTrainingTuples;
	S<String> partitionSubsets;
	ArrayList allPartitions;
	public IterativeImprovementSearch(){
		hashClassifierRoutesMapping = new Hashtable();		
		minTrainingTuplePartitions = new ArrayList();
		// Positive infinity, not MAX_VALUE, so even a cost of exactly MAX_VALUE counts as strictly
		// lower for the first candidate.
		this.minQMCost = Double.POSITIVE_INFINITY;
		this.currentQMCost = Double.POSITIVE_INFINITY;
	}
	
	
	
	/**
	 * Evaluates the start solution and then NUM_ITERATIONS - 1 neighbors, adopting a candidate
	 * only if its cost is strictly lower. An exception fails the search with it as the cause.
	 */
	public LocalQueryMesh runII(QueryMeshOptimizer.QM_SEARCH_START_SOLUTION startSolutionType, 
							SimpleOperatorInputSpecification input,  ArrayList trainingTupleSet,  
							ArrayList partitionSpace,  List xmlOperators, Hashtable xmlInputs,
							boolean isRandomStartSolution) {

		// The one mesh object that is filled in place at each improvement; minQM refers to it once
		// any candidate has won.
		LocalQueryMesh streamQM = new  LocalQueryMesh(input.getId());	
		// Post-incremented at each iteration header, so after the loop it is one past the count;
		// with 10 iterations it ends at 11, and 10 is stored.
		int numIterations = 1;
		Hashtable hashTupleAttrTitles = new Hashtable();

		try {
			ArrayList partition = null;
			Object[] currSubsets = null;
			ArrayList partitions = new ArrayList();
			// Minus one for the title row at index 0.
			this.numTrainingTuples = trainingTupleSet.size() - 1;
			Bell.bigNumber(numTrainingTuples); 			
			String currPartitionString = "";

			Hashtable hashTrainingTupleMapping = new Hashtable(); //<subset id, subset>

			int count=0;
	
			// A start type not listed here leaves currSubsets null, so the next step throws and
			// runII fails with a RuntimeException.
			switch(startSolutionType){			
			case EXTREME_1_ROUTE: 
				currSubsets = this.ComputeExtreme1StartSolution(hashTrainingTupleMapping);
				break;
			case RANDOM:
				/// First Iteration---choose initial solution
				currSubsets = this.ComputeRandomStartSolution(hashTrainingTupleMapping);
				break;
			case CONTENT_DRIVEN:
				// The content-driven strategy does not fill hashTrainingTupleMapping; the update
				// call below fills it from the returned subsets.
				currSubsets = this.ComputeContentDrivenStartSolution(trainingTupleSet);
				break;
			case ROUTE_DRIVEN:					
				currSubsets = this.ComputeRouteDrivenStartSolution(hashTrainingTupleMapping);
				break;
			default:
				break;
			}

			System.out.println();
			System.out.println("\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
			System.out.println(numIterations++ + ") Iteration\n");
			
			PrintCurrentPartitionSubsets(currSubsets);
			
			//Update the hashTrainingTupleMapping
			this.UpdatehashTrainingTupleMapping(currSubsets, hashTrainingTupleMapping);
			/// Step 2: Construct decision tree...keep it as a "candidate solution"
			currentQMCost = this.ComputeDTAndRoutes(currSubsets, input, xmlOperators, xmlInputs, hashTupleAttrTitles);

			// Strict comparison: on a tie the earlier mesh stays.
			if(currentQMCost < this.minQMCost){
				streamQM.setDTClassifier(currDT);
				streamQM.setRoutes(currRoutes);
				streamQM.setHashClassifierRoutesMapping(hashClassifierRoutesMapping);
				streamQM.setCost(currentQMCost);

				this.minQMCost = currentQMCost;
				this.minQM = streamQM;		
				
				PrintQM(this.minQM, "INTERMEDIATE(CHANGED)");				
			}else{
				// A discarded candidate is wrapped in its own mesh only so that it can be printed;
				// it is not kept.
				LocalQueryMesh discardedQM = new  LocalQueryMesh(input.getId());	

				discardedQM.setDTClassifier(currDT);
				discardedQM.setRoutes(currRoutes);
				discardedQM.setHashClassifierRoutesMapping(hashClassifierRoutesMapping);
				discardedQM.setCost(currentQMCost);

				PrintQM(discardedQM, "DISCARDED QM");
			}
			/// Repeat for K solutions...choose the best solution
			int stopCondition  = this.NUM_ITERATIONS;			

			// Starts at 1 because the start solution was the first of the NUM_ITERATIONS
			// candidates.
			for (int i = 1; i < stopCondition; i++){
				System.out.println("\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				System.out.println(numIterations++ + ") Iteration");

				//Step 3: Generate a random neighbor of the current partition as the "new candidate"
				currSubsets =  GetRandomNeighbor(hashTrainingTupleMapping);

				//Update the hashTrainingTupleMapping
				this.UpdatehashTrainingTupleMapping(currSubsets, hashTrainingTupleMapping);

				this.PrintCurrentPartitionSubsets(currSubsets);

				//Step 4: Compare its cost to the best candidate so far
				///                ____
				/// cost = (TDT_operators Sum_j-1^m (TRj_join) + C_dt)
				currentQMCost = this.ComputeDTAndRoutes(currSubsets, input, xmlOperators, xmlInputs, hashTupleAttrTitles);

				//*** Take a true jump only when the neighbor is better.						

				if(currentQMCost < this.minQMCost){

					streamQM.setDTClassifier(currDT);
					streamQM.setRoutes(currRoutes);
					streamQM.setHashClassifierRoutesMapping(hashClassifierRoutesMapping);
					streamQM.setCost(currentQMCost);

					this.minQMCost = currentQMCost;
					this.minQM = streamQM;

					PrintQM(this.minQM, "INTERMEDIATE(CHANGED)");
				}
				else{
					LocalQueryMesh discardedQM = new  LocalQueryMesh(input.getId());	

					discardedQM.setDTClassifier(currDT);
					discardedQM.setRoutes(currRoutes);
					discardedQM.setCost(currentQMCost);
					discardedQM.setHashClassifierRoutesMapping(hashClassifierRoutesMapping);

					PrintQM(discardedQM, "DISCARDED QM");
				}
			}
		} catch (Exception exp) {
			// Any failure while searching ends the run here, so the iteration count below is not
			// recorded.
			throw new RuntimeException(exp);
		}

		// Stores the number of candidates priced, keyed by input name.
		QueryMeshOptimizer.hashNumIterationsPerStream.put(input.getInputName(), (numIterations-1));

		PrintQM(this.minQM, "FINAL");

		return this.minQM;
	}


	/**
	 * Prints a titled block with the mesh's cost and text; a type not matched below prints no
	 * title line, and qm must not be null.
	 */
	void PrintQM(LocalQueryMesh qm, String type){

		System.out.println("");
		System.out.println("----------------------------------------");
		if(type.equalsIgnoreCase("FINAL"))
			System.out.println("----        FINAL RESULT        -----");
		else if (type.equalsIgnoreCase("INTERMEDIATE(CHANGED)"))
			System.out.println("----  INTERMEDIATE RESULT (CHANGED) -----");
		else if (type.equalsIgnoreCase("DISCARDED QM"))
			System.out.println("----  DISCARDED QM  -----");

		System.out.println("-------------------------");
		System.out.println("Chosen query mesh cost: [" + qm.getCost() + "]"  );
		System.out.println("Chosen query mesh: " + qm.toString() );

		System.out.println("-------------------------");		
	}

	private void UpdatehashTrainingTupleMapping(Object[] currSubsets,
			Hashtable hashTrainingTupleMapping) {		
		// Cleared first so that subsets of the previous candidate do not remain beside the new
		// ones.
		hashTrainingTupleMapping.clear();
		
		for (int m = 0; m < currSubsets.length; m++){

			S currPartition = new S();
			// The key is the subset's string form, so after the first update the keys no longer
			// match the labels the start strategies used.
			String pid = currSubsets[m] + "";

			if(hashTrainingTupleMapping.containsKey(pid))
				currPartition = (S)hashTrainingTupleMapping.get(pid);
			else
				currPartition = new S();			

			currPartition =  (S) currSubsets[m];

			hashTrainingTupleMapping.put(pid, currPartition); 
		}
	}

	private void PrintCurrentPartitionSubsets(Object[] currSubsets) {

		// For example, three subsets print as "3 subsets: " followed by the three subsets' text
		// with no separator.
		String currPartitionString = (currSubsets.length) + " subsets: ";

		for (int m = 0; m < currSubsets.length; m++){
			currPartitionString += currSubsets[m];
		}

		System.out.println(currPartitionString);
	}

	/**
	 * Prices one candidate partition: labels each tuple with its subset, gets one plan per subset
	 * (from the cache or by estimating join selectivities), sums the plan costs, and adds a
	 * decision tree's cost unless the tree is skipped. As side effects it sets currRoutes,
	 * hashClassifierRoutesMapping, queryPlan, dt, dtCost and totalQueryMeshCost, and writes files
	 * in the working directory.
	 */
	public double ComputeDTAndRoutes(Object[] currSubsets, 
			SimpleOperatorInputSpecification input,
			List xmlOperators, Hashtable xmlInputs, Hashtable hashTupleAttrTitles){

		hashClassifierRoutesMapping = new Hashtable();
		currRoutes.clear();			

		String tabs = "\t";
		Hashtable trainingTuplesToSubsetsMapping = new Hashtable();

		// Gives each tuple id the name of the first subset that contains it; a tuple in no subset
		// gets no entry.
		for(int p = 1; p <= numTrainingTuples; p++){
			String trainingTupleId = p + "";

			for(int i = 0; i < currSubsets.length; i ++){

				if(((S)currSubsets[i]).contains(p)){		
					String partitionName = "ruster" + currSubsets[i].toString();
					trainingTuplesToSubsetsMapping.put(trainingTupleId, partitionName);
					break;
				}
			}		
		}				
		// Per-input files: tuples labelled by subset, tuples labelled by route for the tree, and
		// the tree's output.
		String inputFileName = QueryMeshOptimizer.WORKING_DIRECTORY + "qmInput" + input.getId() + ".txt";
		String dtInputFileName = QueryMeshOptimizer.WORKING_DIRECTORY + "qmDtInput" + input.getId() + ".txt";
		String outputFileName = QueryMeshOptimizer.WORKING_DIRECTORY + "qmOutput" + input.getId() + ".txt";
		String stringToWrite = "";

		ArrayList trainingTuples = input.getTrainingTuples();		
		// Written before the plan loop because computeCardinalityOfPartition reads subset sizes
		// from this file.
		WriteRusterFiles(inputFileName, trainingTuples, trainingTuplesToSubsetsMapping);

		// Every other input is prepared with its full cardinality; the mesh input is skipped here
		// and added per subset below with that subset's cardinality.
		Hashtable hashPreparedInputs = new Hashtable();
		Enumeration inputs = xmlInputs.elements(); 
		while(inputs.hasMoreElements()){

			SimpleOperatorInputSpecification	currInput	=	(SimpleOperatorInputSpecification)inputs.nextElement();

			// Reference comparison: only the very object passed as input is skipped.
			if (currInput == input) continue;

			double currCardinality = currInput.getCardinality();
			OptimizerOpInput preparedInput = new OptimizerOpInput(currInput.getId(), currCardinality);
			hashPreparedInputs.put(currInput.getId(), preparedInput);
		}	

		double totalRoutesCost = 0;
		for(int k = 0; k < currSubsets.length; k ++){		

			QueryPlan currPlan;
			String partitionName = "ruster" + currSubsets[k].toString();
			
			// On a cache hit, cardinality and selectivity estimation are skipped and the stored
			// plan is priced again.
			if (!CACHED_ROUTES.containsKey(partitionName)){
			
				int currCardinality = input.computeCardinalityOfPartition(partitionName, inputFileName);
				OptimizerOpInput preparedInput = new OptimizerOpInput(input.getId(), currCardinality);
				// Overwrites the mesh input's entry for each uncached subset, so the operators
				// below see this subset's cardinality.
				hashPreparedInputs.put(input.getId(), preparedInput);
	
				ArrayList partitionTuples = input.getPartitionTuples((S) currSubsets[k]);
	
				ArrayList allOperators = new ArrayList();
	
				System.out.println("\nOperators' selectivities for current subset:");
				// Each operator is treated as a binary join over its inputs 0 and 1; a side that
				// is the mesh input is estimated from this subset's tuples, the other side from
				// its whole input with an empty tuple list.
				for (int b = 0; b < xmlOperators.size(); b++){
	
					SimpleOperatorSpecification currOp =  (SimpleOperatorSpecification)xmlOperators.get(b);
					ArrayList currOpInputs = new ArrayList();
	
					boolean containsMeshInput = false;
	
					boolean isPartitionBasedEstimation1 = false;
					boolean isPartitionBasedEstimation2 = false;
	
					//******************Compute Selectivities For Current Current Partition**************
					//For input 1
					String inputId1 = (String)currOp.getInputs().get(0);
					ArrayList op1PartitionTuples =  new ArrayList();
	
					// Ids are compared ignoring case.
					if(inputId1.equalsIgnoreCase(input.getId())){				
						isPartitionBasedEstimation1 = true;
						op1PartitionTuples = partitionTuples;
					}						
	
					OptimizerOpInput inp1 = (OptimizerOpInput)hashPreparedInputs.get(inputId1);					
	
					SimpleOperatorInputSpecification  input1 = (SimpleOperatorInputSpecification) xmlInputs.get(inputId1);					
					int joinAttributeIdx1 = currOp.getJoinAttributeIdxByInputId(inputId1);
	
					currOpInputs.add(inp1);
	
					//For input 2
					String inputId2 = (String)currOp.getInputs().get(1);				
					ArrayList op2PartitionTuples =  new ArrayList();
	
					if(inputId2.equalsIgnoreCase(input.getId())){
						isPartitionBasedEstimation2 = true;
						op2PartitionTuples = partitionTuples;
					}
					
					OptimizerOpInput inp2 = (OptimizerOpInput)hashPreparedInputs.get(inputId2); 
					SimpleOperatorInputSpecification  input2 = (SimpleOperatorInputSpecification) xmlInputs.get(inputId2);			
	
					int joinAttributeIdx2 = currOp.getJoinAttributeIdxByInputId(inputId2);
	
					currOpInputs.add(inp2);
					assert (currOpInputs.size() == 2);
	
					double currOpSelectivity = -999;
	
					JoinSelectivityEstimator selectivityEstimator = new JoinSelectivityEstimator
					(input1, isPartitionBasedEstimation1, joinAttributeIdx1, op1PartitionTuples,
							input2, isPartitionBasedEstimation2, joinAttributeIdx2, op2PartitionTuples, hashTupleAttrTitles);
					
					currOpSelectivity =  selectivityEstimator.getSelectivity();
					String selectivityDecriptor = selectivityEstimator.getDescriptor();
	
					System.out.println(tabs + partitionName + ", " + currOp.getId() + 
							"(" + currOp.getInputs().get(0) + "," + currOp.getInputs().get(1) +  ")" 
							+ ":" + " " + selectivityDecriptor + ": " + currOpSelectivity);
	
					// Every operator enters the plan as a "join" with the selectivity just
					// estimated.
					OptimizerOp op = new OptimizerOp(currOp.toString(),"join", currOpInputs, currOpSelectivity);
					allOperators.add(op);	
				}
				queryPlan = new SimpleQueryPlanSpecification(allOperators);
	
				// The plan is built for the mesh input and cached under the subset name.
				currPlan = queryPlan.GetPlan(input.getId());
				CACHED_ROUTES.put(partitionName, currPlan);
			}
			else
				currPlan = (QueryPlan)CACHED_ROUTES.get(partitionName);
			
			double routeCost = currPlan.getCost();
			System.out.println("***");
			System.out.println(tabs + partitionName + "\t\t\t\t\t\t" + currPlan.toString() 
							+ " cost :" + routeCost );

			currRoutes.add(new RouteSignature(currPlan, partitionName));
			// For example, three subsets with plan costs 4, 5 and 6 give a route total of 15.
			totalRoutesCost += routeCost;
		}

		Hashtable hashTupleSubsetsWithTheirRoutes = new Hashtable();
		Hashtable hashDistinctRoutesWithTheirTupleSubsets = new Hashtable();

		for (int p =0; p < currRoutes.size(); p++) {

			RouteSignature subsetRouteSignature = (RouteSignature)currRoutes.get(p);
			String subsetName = subsetRouteSignature.ruster;
			String routeStr = subsetRouteSignature.route.toString();

			// Subset name to plan text; WriteRouteFiles uses it to label each tuple with its
			// route.
			hashTupleSubsetsWithTheirRoutes.put(subsetName, routeStr);

			if (!hashDistinctRoutesWithTheirTupleSubsets.containsKey(routeStr)){

				ArrayList<String> subsetsWithSuchRoute = new ArrayList<String>();
				subsetsWithSuchRoute.add(subsetName);				
			}else{
				ArrayList<String> subsetsWithSuchRoute = (ArrayList<String>)hashDistinctRoutesWithTheirTupleSubsets.get(routeStr);
				subsetsWithSuchRoute.add(subsetName);
			}
		}

		//if there's only 1 unique route
		if(hashDistinctRoutesWithTheirTupleSubsets.size() == 1){
			//skip DT construction
			dt =null;
			dtCost = 0; 			
		}else{
			//else: build a decision tree that classifies tuples to their routes
			this.WriteRouteFiles(dtInputFileName, trainingTuples, trainingTuplesToSubsetsMapping, 	hashTupleSubsetsWithTheirRoutes);
			dt = null;
			dt = DecisionTreeID3.optimizerCreateDT(input, dtInputFileName, outputFileName);
			dtCost = this.dt.getDTCost(input.getStatisticsFileName());
			currDT = dt; 			
		}
		// For example, a tree cost of 2.5 with a route total of 15 gives 17.5.
		totalQueryMeshCost = dtCost + totalRoutesCost;

		return totalQueryMeshCost;
	}


	/**
	 * More than one subset means a merge of two subsets; one subset, or none, means a split. An
	 * EXTREME_1_ROUTE start therefore always begins with a split.
	 */
	private Object[] GetRandomNeighbor(Hashtable	hashTrainingTupleMapping) {

		Object[] currSubsets = null;

		if(hashTrainingTupleMapping.size() > 1){
			System.out.println("------------------------------------------------------------------------------------>MERGE_SUBSETS");
			currSubsets = HybridSearch.GetRandomNeighborMergeTwoSubsets(hashTrainingTupleMapping);
		}
		else{
			System.out.println("------------------------------------------------------------------------------------>SPLIT_SUBSETS");
			currSubsets = HybridSearch.GetRandomNeighborSplitSubset(hashTrainingTupleMapping);
		}
		return currSubsets;
	}

	/**
	 * Puts tuples 1..n (row 0 is the title row) into one subset under key "0". With n = 0 the
	 * mapping stays empty and a zero-length array is returned.
	 */
	private Object[] ComputeExtreme1StartSolution(Hashtable hashTrainingTupleMapping) {

		System.out.println("*** EXTREME 1 START SOLUTION ***");
		S currPartition = new S();
		int count=0;
		
		for (int m =1; m <= numTrainingTuples; m++){
			// All tuples share the key "0", so the loop grows one subset.
			String pid = 0 + "";

			if(hashTrainingTupleMapping.containsKey(pid))
				currPartition = (S)hashTrainingTupleMapping.get(pid);
			else
				currPartition = new S();

			currPartition.add(m);

			hashTrainingTupleMapping.put(pid, currPartition);

		}
		// Sized after filling, so it has exactly as many slots as there are subsets.
		Object[] currSubsets = new Object[hashTrainingTupleMapping.size()];
		System.out.print("Current partition ");
		count=0;
		//---
		Enumeration en =  hashTrainingTupleMapping.elements();			
		while (en.hasMoreElements()){

			S currSubset = (S)en.nextElement();
			currSubsets[count++] = currSubset;

			System.out.print(currSubset);
		}//---
		return currSubsets;
	}
	
	
	/**
	 * One subset per tuple: tuple m (1..n) is alone under key m, giving n subsets.
	 * Array order follows the Hashtable enumeration, not key order.
	 */
	private Object[] ComputeRouteDrivenStartSolution(Hashtable hashTrainingTupleMapping) {

		int count=0;
		System.out.println("*** ROUTE-DRIVEN START SOLUTION ***");
		S currPartition = new S();

		for (int m =1; m <= numTrainingTuples; m++){
			String pid = m + "";

			if(hashTrainingTupleMapping.containsKey(pid))
				currPartition = (S)hashTrainingTupleMapping.get(pid);
			else
				currPartition = new S();

			currPartition.add(m);

			hashTrainingTupleMapping.put(pid, currPartition);

		}
		Object[] currSubsets = new Object[hashTrainingTupleMapping.size()];
		System.out.print("Current partition ");
		count=0;

		Enumeration en =  hashTrainingTupleMapping.elements();			
		while (en.hasMoreElements()){

			S currSubset = (S)en.nextElement();
			currSubsets[count++] = currSubset;

			System.out.print(currSubset);
		}//---
		return currSubsets;
	}

	/**
	 * Groups tuple indices by the value of the first attribute. These ids are 1..n, like those
	 * of the other start solutions. The mapping is not filled here; runII fills it afterwards
	 * from the returned subsets. An empty tuple set fails at get(0).
	 */
	private Object[] ComputeContentDrivenStartSolution(ArrayList trainingTupleSet) {

		int count=0;
		System.out.println("*** CONTENT-DRIVEN START SOLUTION ***");
		// The title row's last column is left out, and each tuple's last token is skipped below as
		// well; a title row of one column gives no clusters, and the grouping step then throws.
		int numAttributes = ((String[])trainingTupleSet.get(0)).length - 1;
		Hashtable  attrContentClusters[] = new Hashtable[numAttributes];
		
		for(int attrIndex = 0; attrIndex < numAttributes; attrIndex++)
			attrContentClusters[attrIndex] = new Hashtable();			
		
		// Starts at 1 to skip the title row, so tuple ids match the 1..n ids of the other start
		// strategies.
		for (int m=1; m < trainingTupleSet.size(); m++){

			String [] tupleAttributes = (String[])trainingTupleSet.get(m);

			for(int t=0; t < tupleAttributes.length - 1; t++){

				String attrValue = tupleAttributes[t];

				if(attrContentClusters[t].containsKey(attrValue)){
					ArrayList arrTrainingTupleIds = (ArrayList)attrContentClusters[t].get(attrValue);
					
					arrTrainingTupleIds.add(m);					
				}
				else{
					ArrayList arrTrainingTupleIds = new ArrayList();
					arrTrainingTupleIds.add(m);
					
					attrContentClusters[t].put(attrValue, arrTrainingTupleIds);
				}
			}			
		}
		
		//**** group the training tuples by the values of the first attribute
		int contenAttrForGrouping = 0; 
		
		// Clusters are built for every attribute, but only attribute 0 forms the subsets: rows
		// whose first values are a, b, a (ids 1, 2, 3) give one subset with tuples 1 and 3 and one
		// with tuple 2.
		Hashtable hashTrainingTuplesInContentGroupsByAttr = attrContentClusters[contenAttrForGrouping];
		
		Object[] currSubsets = new Object[hashTrainingTuplesInContentGroupsByAttr.size()];
		
		Enumeration eContentGroups = hashTrainingTuplesInContentGroupsByAttr.keys();
		
		while(eContentGroups.hasMoreElements()){
			S currSubset = new S();
			String keySharedValue = (String)eContentGroups.nextElement();			
			
			ArrayList trainingTupleIdsInGroup = (ArrayList)hashTrainingTuplesInContentGroupsByAttr.get(keySharedValue);
			
			for (int x = 0; x < trainingTupleIdsInGroup.size(); x++)
				currSubset.add(trainingTupleIdsInGroup.get(x));
	
			currSubsets[count++] = currSubset;
			
			System.out.print(currSubset);
		}
		return currSubsets;
	}
	
	/**
	 * Nothing random is drawn here: the start depends only on n, being Bell.bigNumber(n) halved
	 * with BigInteger division, which rounds down (an odd 15 gives 7), and Bell.bigGrowthString
	 * turns it into one label per tuple.
	 */
	private Object[] ComputeRandomStartSolution(Hashtable hashTrainingTupleMapping) {

		int count=0;			
		String currPartitionString = "";

		System.out.println("*** RANDOM START SOLUTION ***");

		BigInteger startSolution  = Bell.bigNumber(numTrainingTuples).divide( new BigInteger("2"));			
		int[]   solutionPartitions = Bell.bigGrowthString(startSolution , numTrainingTuples);

		ArrayList partitions = new ArrayList();

		for (int m = 0; m < solutionPartitions.length; m++){

			S currPartition = new S();
			// solutionPartitions[m] is the subset label of tuple m + 1, and tuples with equal
			// labels share a subset.
			String pid = solutionPartitions[m] + "";

			if(hashTrainingTupleMapping.containsKey(pid))
				currPartition = (S)hashTrainingTupleMapping.get(pid);
			else
				currPartition = new S();

			currPartition.add(m + 1);

			hashTrainingTupleMapping.put(pid, currPartition);

			// The printed signature lists labels in tuple order; labels 0, 1, 0 print as "0,1,0,".
			currPartitionString += (solutionPartitions[m] + ",");
		}

		System.out.println("------------------------------------------------");
		System.out.println("[RANDOMLY SELECTED] current partition signature {" + currPartitionString + "}");

		// One slot per distinct label; the order follows the Hashtable enumeration.
		Object[] currSubsets = new Object[hashTrainingTupleMapping.size()];
		System.out.print("Current partition ");
		count=0;

		//---
		Enumeration en =  hashTrainingTupleMapping.elements();			
		while (en.hasMoreElements()){

			S currSubset = (S)en.nextElement();
			currSubsets[count++] = currSubset;

			System.out.print(currSubset);
		}//---
		return currSubsets;
	}

	/**
	 * Writes a header of one "valN" per title-row column plus "RusterName", a separator line, then
	 * each tuple's tokens with its subset name after the last token.
	 */
	private void WriteRusterFiles(String inputFileName, ArrayList trainingTuples, Hashtable trainingTuplesToSubsetsMapping) {

		String stringToWrite = "";

		// A three-column title row gives the header "val0  val1  val2  RusterName".
		int numAttributes = ((String[])trainingTuples.get(0)).length;

		for (int i = 0; i < numAttributes; i++)
			stringToWrite += "val" + i + "  ";

		stringToWrite += "RusterName";
		File file = new File(inputFileName);
		// The old file is deleted before the header is written, so the call starts with no file.
		file.delete();   

		DecisionTreeID3.WriteToDTDumpFile(inputFileName, stringToWrite);
		DecisionTreeID3.WriteToDTDumpFile(inputFileName, "//**************************************");

		for (int i = 1; i < trainingTuples.size(); i++) {
			stringToWrite = "";

			String[] stringTokens = (String[])trainingTuples.get(i);

			// Tokens x and y give the row "x  y  " followed by the tuple's subset name.
			for (int j = 0; j < stringTokens.length; j++)
	
				if (j == stringTokens.length - 1){
					// The key is the row index, matching the ids built from p = 1 in
					// ComputeDTAndRoutes.
					String key = i + "";
					String rusterName = (String)trainingTuplesToSubsetsMapping.get(key);
					stringToWrite += stringTokens[j] + "  " + rusterName ;
				}
				else
					stringToWrite += stringTokens[j] + "  ";

			DecisionTreeID3.WriteToDTDumpFile(inputFileName, stringToWrite);
		}
	}

	/**
	 * Same layout as WriteRusterFiles, but the last column holds the tuple's route text and the
	 * header ends in "RouteName".
	 */
	private void WriteRouteFiles(String dtInputFileName, ArrayList trainingTuples,
			Hashtable trainingTuplesToSubsetsMapping, Hashtable hashTupleSubsetsWithTheirRoutes) {

		String stringToWrite = "";

		int numAttributes = ((String[])trainingTuples.get(0)).length;

		for (int i = 0; i < numAttributes; i++)
			stringToWrite += "val" + i + "  ";

		stringToWrite += "RouteName";
		File file = new File(dtInputFileName);
		file.delete();   

		DecisionTreeID3.WriteToDTDumpFile(dtInputFileName, stringToWrite);
		DecisionTreeID3.WriteToDTDumpFile(dtInputFileName, "//**************************************");

		for (int i = 1; i < trainingTuples.size(); i++) {
			stringToWrite = "";

			String[] stringTokens = (String[])trainingTuples.get(i);

			for (int j = 0; j < stringTokens.length; j++)

				if (j == stringTokens.length - 1){
					String key = i + "";
					String rusterName = (String)trainingTuplesToSubsetsMapping.get(key);
					// Two lookups: the tuple id gives its subset name, and the subset name gives
					// its plan text.
					String routeName = (String)hashTupleSubsetsWithTheirRoutes.get(rusterName);

					stringToWrite += stringTokens[j] + "  " + routeName ;
				}
				else
					stringToWrite += stringTokens[j] + "  ";

			DecisionTreeID3.WriteToDTDumpFile(dtInputFileName, stringToWrite);
		}
	}
}
