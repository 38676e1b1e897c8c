package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.DecisionTreeID3;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Each partition of the training tuples becomes one candidate mesh: a decision tree assigns tuples
 * to subsets, and each subset gets its own query plan. A candidate's cost is the tree cost plus
 * the sum of its plan costs, and the cheapest candidate is kept.
 */
public class ExhaustiveSearch {
	
	/**
	 * Maps "ruster" plus a subset's string form to its plan. It lives as long as the instance, so
	 * a subset that appears in several partitions, or in a later call, reuses the plan built the
	 * first time. The same subset must therefore always print the same way.
	 */
	Hashtable CACHED_ROUTES = new Hashtable();
	private ArrayList minTrainingTuplePartitions;
	private LocalQueryMesh minQM;
	/**
	 * The constructor resets this to infinity. It is never reset between calls, so a later call
	 * only records a mesh that beats every earlier call on this instance.
	 */
	private double minQMCost = Double.MAX_VALUE;
		
	private LocalQueryMesh currentQM;
	private double currentQMCost;
	SimpleQueryPlanSpecification queryPlan;
	DecisionTreeID3 dt;
	Hashtable hashClassifierRoutesMapping = null;

	//total query mesh cost is the cost of the classifier + the sum of the costs of all routes 
	double totalQueryMeshCost = 0;
	int numTrainingTuples;
	Set<String> stringSet;
	
	public ExhaustiveSearch() {
		hashClassifierRoutesMapping = new Hashtable();
		minTrainingTuplePartitions = new ArrayList();
		minQMCost= Double.POSITIVE_INFINITY;
		currentQMCost= Double.POSITIVE_INFINITY;

	}

	// runExhaustive search over all possible partitions of the universe of training tuples and return the one that has the lowest cost
	public LocalQueryMesh runExhaustive(SimpleOperatorInputSpecification input, ArrayList trainingTupleSet, ArrayList partitionSpace, List xmlOperators, Hashtable xmlInputs){
		LocalQueryMesh streamQM = new LocalQueryMesh(input.getId());
		DecisionTreeID3 currDT = null;
		ArrayList currRoutes = new ArrayList();
		// Training tuple ids run from 1 to this count.
		numTrainingTuples = trainingTupleSet.size();
		
		// go over each partition in the universe of partitions
		for (int m =0; m<partitionSpace.size(); m++) {
			System.out.println("\n\n-----------------------------------------------------");

			System.out.println("done " + m + " out of " + partitionSpace.size());
			totalQueryMeshCost =0;
			Set<Set> currPartition = (Set<Set>)partitionSpace.get(m);
			Object[] currSubsets = currPartition.toArray();
			
			Hashtable trainingTuplesToSubsetsMapping = new Hashtable();
			// Each id maps to the name of the subset that holds it. An id found in no subset gets
			// no entry.
			for (int p = 1; p<=numTrainingTuples; p++) {
				String trainingTupleId = p+""; // training tuple ids are 1-based
				// find the subset that contains the current training tuple if it exists
				for (int i = 0; i < currSubsets.length; i++) {
					if (((Set)currSubsets[i]).contains(trainingTupleId)) {
						// This name must match the one built for routes below, because the
						// cardinality lookup reads it back from the tree output.
						String partitionName = "ruster"+currSubsets[i].toString();
						trainingTuplesToSubsetsMapping.put(trainingTupleId, partitionName);
						break;
					}
				}
			}

			// write training tuples as string tokens to a file that the Decision Tree builder reads and specify the file to write the tree to
			String inputFileName = QueryMeshOptimizer.WORKING_DIRECTORY + "qmInput"+input.getId()+".txt";
			String outputFileName = QueryMeshOptimizer.WORKING_DIRECTORY + "qmOutput"+input.getId()+".txt";
			ArrayList trainingTuples = input.getTrainingTuples();
			for (int i=0; i<trainingTuples.size();i++ ) {
				String[] stringTokens = (String[])trainingTuples.get(i);
				String stringToWrite = "";
				for (int j=0; j<stringTokens.length;j++) {
					// write the tokens separated by double spaces
					if (j==stringTokens.length-1) { // we assume that Ruster is the last token in the tokens array
						// Row 0 holds the attribute names, and row i holds training tuple i. A
						// tuple id with no mapping gets the text null as its class, from string
						// concatenation.
						if (i>0) {
							String key = (i)+"";
							String rusterName = (String)trainingTuplesToSubsetsMapping.get(key);
							stringToWrite+=stringTokens[j]+"  "+rusterName;
						}
						else { // we are in the stringTokens that describe the attribute names
							stringToWrite+=stringTokens[j]+"  "+"RusterName";
						}
					}
					else
						stringToWrite+=stringTokens[j]+"  ";
				}
				// Deleting the file before the header row means each partition starts from an
				// empty file. The header is followed by a separator line.
				if (i == 0) {
					File file = new File(inputFileName);
					file.delete();
					DecisionTreeID3.WriteToDTDumpFile(inputFileName, stringToWrite);
					DecisionTreeID3.WriteToDTDumpFile(inputFileName, "//**************************************");
				}
				else
				DecisionTreeID3.WriteToDTDumpFile(inputFileName, stringToWrite);
			}
			//create decision tree based on tuple statistics and pick route signatures associated to each leaf node based on training tuple stats
			hashClassifierRoutesMapping = new Hashtable(); // reset the hashtable
			dt =null;
			// The tree has to be built before the routes, because the cardinality of each subset
			// is read from the output file it writes.
			dt = DecisionTreeID3.optimizerCreateDT(input,inputFileName, outputFileName);
			double dtCost = dt.getDTCost(input.getStatisticsFileName()); // cost of evaluating the DT once for this user input 
			currDT = dt;

			// prepared inputs for all inputs other than the mesh input
			Hashtable hashPreparedInputs = new Hashtable();
			// The mesh input is skipped only when it is the same object held in xmlInputs. Ids are
			// not compared here.
			Enumeration e = xmlInputs.elements();
			while (e.hasMoreElements()){
				SimpleOperatorInputSpecification currInput = (SimpleOperatorInputSpecification)e.nextElement();
				if (currInput !=input) {
					double currCardinality = currInput.getCardinality();
					OptimizerOpInput preparedInput = new OptimizerOpInput(currInput.getId(), currCardinality);
					hashPreparedInputs.put(currInput.getId(), preparedInput);
				}
			}
			
			//given the partition description, obtain the query tree associated with each partition from all relations
			double totalRoutesCost = 0;
			currRoutes = new ArrayList();
			for (int k =0; k<currSubsets.length; k++) {
				QueryPlan currPlan; 
				String partitionName = "ruster"+currSubsets[k].toString();
				// On a cache hit, the plan from an earlier partition is reused and no cardinality
				// or selectivity is computed for it.
				if (!CACHED_ROUTES.containsKey(partitionName)) {
					// create the mesh input as a partition 
					int currCardinality = input.computeCardinalityOfPartition(partitionName,outputFileName);
					OptimizerOpInput preparedInput = new OptimizerOpInput(input.getId(), currCardinality);
					// There is one entry per input id, so each subset overwrites the mesh input's
					// entry left by the previous subset.
					hashPreparedInputs.put(input.getId(), preparedInput); // the current partition replaces any previous partition of the mesh input
					
					ArrayList partitionTuples = input.getPartitionTuples((Set)currSubsets[k]);
					ArrayList allOperators = new ArrayList();
					// for each partition, go over the registered operators and check each of them to see if it operates on a mesh input
					for (int b=0;b<xmlOperators.size();b++) {
						SimpleOperatorSpecification currOp = (SimpleOperatorSpecification) xmlOperators.get(b);
					
						ArrayList currOpInputs = new ArrayList(); 
						boolean containsMeshInput = false;
						/* I am assuming the number of inputs will be 2 since operator tree is binary */
						if (currOp.getInputs().size()!=2)
							assert(currOp.getInputs().size()==2);
						
						// get first operator input and add it
						boolean isPartitionBasedEstimation1=false;
						boolean isPartitionBasedEstimation2=false;
						// Only the first two inputs of an operator are read. An input whose id
						// matches the mesh input, ignoring case, is estimated from this subset's
						// tuples; any other input is passed an empty list.
						String inputId1 = (String)currOp.getInputs().get(0);
						ArrayList op1PartitionTuples = new ArrayList();
						if (inputId1.equalsIgnoreCase(input.getId())) {
							isPartitionBasedEstimation1=true;
							op1PartitionTuples = partitionTuples;
						}
						OptimizerOpInput inp1 = (OptimizerOpInput)hashPreparedInputs.get(inputId1);
						SimpleOperatorInputSpecification input1 = (SimpleOperatorInputSpecification)xmlInputs.get(inputId1);
						int joinAttributeIdx1 = currOp.getJoinAttributeIdxByInputId(inputId1);
						currOpInputs.add(inp1); 
						
						// get 2nd operator input and add it 
						String inputId2 = (String)currOp.getInputs().get(1);
						ArrayList op2PartitionTuples = new ArrayList();
						if (inputId2.equalsIgnoreCase(input.getId())) {
							isPartitionBasedEstimation2=true;
							op2PartitionTuples = partitionTuples;
						}
						OptimizerOpInput inp2 = (OptimizerOpInput)hashPreparedInputs.get(inputId2);
						SimpleOperatorInputSpecification input2 = (SimpleOperatorInputSpecification)xmlInputs.get(inputId2);
						int joinAttributeIdx2 = currOp.getJoinAttributeIdxByInputId(inputId2);

						currOpInputs.add(inp2); 
						
						// compute selectivity here since this is now a partition and not only a training tuple
						double currOpSelectivity =-999;
						
						JoinSelectivityEstimator selectivityEstimator = new JoinSelectivityEstimator(input1, isPartitionBasedEstimation1, joinAttributeIdx1, op1PartitionTuples, input2, isPartitionBasedEstimation2, joinAttributeIdx2, op2PartitionTuples, null); // meshInput parameter is null because the partition is passed as a regular input
						currOpSelectivity = selectivityEstimator.getSelectivity();
						// Every operator is costed as a join.
						OptimizerOp op = new OptimizerOp(currOp.toString(),"join",currOpInputs,currOpSelectivity );
						allOperators.add(op);
					}
					 queryPlan = new SimpleQueryPlanSpecification(allOperators);
					 
						
					currPlan = queryPlan.GetPlan(input.getId());
					CACHED_ROUTES.put(partitionName, currPlan);
				}
				else {
					currPlan = (QueryPlan)CACHED_ROUTES.get(partitionName);
				}
				double routeCost = currPlan.getCost();
				System.out.println("Cost :"+routeCost);
				// add current route to the routes
				currRoutes.add(new RouteSignature(currPlan, partitionName));
				// increment totalRoutesCost by the cost of evaluating the query plan for this partition
				totalRoutesCost += routeCost;
				
			}
			// totalQueryMeshCost = DT cost + total route cost
			totalQueryMeshCost = dtCost+totalRoutesCost;

			// The comparison is strict, so on equal cost the earlier partition is kept. For
			// example, a tree cost of 5 with route costs 10 and 20 gives 35, which replaces a
			// stored 40 but not a stored 35.
			if (totalQueryMeshCost<minQMCost) {
				// A single streamQM object serves the whole call and is overwritten each time a
				// cheaper partition is found. currRoutes is a new list for each partition, so the
				// list stored here is not changed afterwards.
				streamQM.setDTClassifier(currDT);
				streamQM.setRoutes(currRoutes);
				streamQM.setHashClassifierRoutesMapping(hashClassifierRoutesMapping);
				// update minQM and minQMCost
				minQM = streamQM;
				minQMCost = totalQueryMeshCost;
			}
			System.out.println("Curent query mesh cost: "+totalQueryMeshCost);
		} // finish iterating over all possible partitions
		// return the local query mesh with the lowest query mesh cost
		return minQM;
	}
	
/**
 * Same search as runExhaustive, limited to partitions with many subsets.
 */
public LocalQueryMesh runPartialExhaustive(SimpleOperatorInputSpecification input, ArrayList trainingTupleSet, ArrayList partitionSpace, List xmlOperators, Hashtable xmlInputs, int iterationBound, Hashtable CACHED_ROUTES_TO_RETURN){
	LocalQueryMesh streamQM = new LocalQueryMesh(input.getId());
	DecisionTreeID3 currDT = null;
	ArrayList currRoutes = new ArrayList();
	// Here the count is one less than the set size, so ids run from 1 to size-1.
	numTrainingTuples = trainingTupleSet.size()-1;
	// keep only the partitions whose number of subsets is within the iteration bound
	ArrayList boundedPartitionSpace = new ArrayList();
	for (int p =0; p<partitionSpace.size(); p++) {
		Set<Set> currPartition = (Set<Set>)partitionSpace.get(p);
		Object[] currSubsets = currPartition.toArray();
		// Only partitions with more than n minus iterationBound subsets are kept. For example,
		// with n=5 and a bound of 2, only partitions of 4 or 5 subsets remain.
		if (numTrainingTuples-currSubsets.length<iterationBound)
			boundedPartitionSpace.add(currPartition);
	}
	// go over each partition in the bounded universe of partitions
	for (int m =0; m<boundedPartitionSpace.size(); m++) {
		totalQueryMeshCost =0;
		Set<Set> currPartition = (Set<Set>)boundedPartitionSpace.get(m);
		Object[] currSubsets = currPartition.toArray();
		Hashtable trainingTuplesToSubsetsMapping = new Hashtable();
		
		for (int p = 1; p<=numTrainingTuples; p++) {
			String trainingTupleId = p+""; // training tuple ids are 1-based
			// find the subset that contains the current training tuple if it exists
			for (int i = 0; i < currSubsets.length; i++) {
				if (((Set)currSubsets[i]).contains(trainingTupleId)) {
					String partitionName = "ruster"+currSubsets[i].toString();
					trainingTuplesToSubsetsMapping.put(trainingTupleId, partitionName);
					break;
				}
			}
		}

		// write training tuples as string tokens to a file that the Decision Tree builder reads and specify the file to write the tree to
		String inputFileName = QueryMeshOptimizer.WORKING_DIRECTORY + "qmInput"+input.getId()+".txt";
		String outputFileName = QueryMeshOptimizer.WORKING_DIRECTORY + "qmOutput"+input.getId()+".txt";
		ArrayList trainingTuples = input.getTrainingTuples();
		for (int i=0; i<trainingTuples.size();i++ ) {
			String[] stringTokens = (String[])trainingTuples.get(i);
			String stringToWrite = "";
			for (int j=0; j<stringTokens.length;j++) {
				// write the tokens separated by double spaces
				if (j==stringTokens.length-1) { // we assume that Ruster is the last token in the tokens array
					if (i>0) {
						String key = (i)+"";
						String rusterName = (String)trainingTuplesToSubsetsMapping.get(key);
						stringToWrite+=stringTokens[j]+"  "+rusterName;
					}
					else { // we are in the stringTokens that describe the attribute names
						stringToWrite+=stringTokens[j]+"  "+"RusterName";
					}
				}
				else
					stringToWrite+=stringTokens[j]+"  ";
			}
			if (i == 0) {
				File file = new File(inputFileName);
				file.delete();
				DecisionTreeID3.WriteToDTDumpFile(inputFileName, stringToWrite);
				DecisionTreeID3.WriteToDTDumpFile(inputFileName, "//**************************************");
			}
			else
			DecisionTreeID3.WriteToDTDumpFile(inputFileName, stringToWrite);
		}
		//create decision tree based on tuple statistics and pick route signatures associated to each leaf node based on training tuple stats
		hashClassifierRoutesMapping = new Hashtable(); // reset the hashtable
		dt =null;
		dt = DecisionTreeID3.optimizerCreateDT(input,inputFileName, outputFileName);
		double dtCost = dt.getDTCost(input.getStatisticsFileName()); // cost of evaluating the DT once for this user input 
		currDT = dt;
		// prepared inputs for all inputs other than the mesh input
		Hashtable hashPreparedInputs = new Hashtable();
		Enumeration e = xmlInputs.elements();
		while (e.hasMoreElements()){
			SimpleOperatorInputSpecification currInput = (SimpleOperatorInputSpecification)e.nextElement();
			if (currInput !=input) {
				double currCardinality = currInput.getCardinality();
				OptimizerOpInput preparedInput = new OptimizerOpInput(currInput.getId(), currCardinality);
				hashPreparedInputs.put(currInput.getId(), preparedInput);
			}
		}
				
		//given the partition description, obtain the query tree associated with each partition from all relations
		currRoutes = new ArrayList();
		double totalRoutesCost = 0;
		for (int k =0; k<currSubsets.length; k++) {
			QueryPlan currPlan; 
			String partitionName = "ruster"+currSubsets[k].toString();
			if (!CACHED_ROUTES.containsKey(partitionName)) {
				// create the mesh input as a partition 
				int currCardinality = input.computeCardinalityOfPartition(partitionName,outputFileName);
				OptimizerOpInput preparedInput = new OptimizerOpInput(input.getId(), currCardinality);
				hashPreparedInputs.put(input.getId(), preparedInput); // the current partition replaces any previous partition of the mesh input
				
				ArrayList partitionTuples = input.getPartitionTuples((Set)currSubsets[k]);
				ArrayList allOperators = new ArrayList();
				// for each partition, go over the registered operators and check each of them to see if it operates on a mesh input
				for (int b=0;b<xmlOperators.size();b++) {
					SimpleOperatorSpecification currOp = (SimpleOperatorSpecification) xmlOperators.get(b);
					
					ArrayList currOpInputs = new ArrayList(); 
					boolean containsMeshInput = false;
					/* I am assuming the number of inputs will be 2 since operator tree is binary */
					if (currOp.getInputs().size()!=2)
						assert(currOp.getInputs().size()==2);
					
					// get first operator input and add it
					boolean isPartitionBasedEstimation1=false;
					boolean isPartitionBasedEstimation2=false;

					String inputId1 = (String)currOp.getInputs().get(0);
					ArrayList op1PartitionTuples = new ArrayList();
					if (inputId1.equalsIgnoreCase(input.getId())) {
						isPartitionBasedEstimation1=true;
						op1PartitionTuples = partitionTuples;
					}

					OptimizerOpInput inp1 = (OptimizerOpInput)hashPreparedInputs.get(inputId1);
					SimpleOperatorInputSpecification input1 = (SimpleOperatorInputSpecification)xmlInputs.get(inputId1);
					int joinAttributeIdx1 = currOp.getJoinAttributeIdxByInputId(inputId1);
					currOpInputs.add(inp1); 
					
					// get 2nd operator input and add it 
					String inputId2 = (String)currOp.getInputs().get(1);
					ArrayList op2PartitionTuples = new ArrayList();
					if (inputId2.equalsIgnoreCase(input.getId())) {
						isPartitionBasedEstimation2=true;
						op2PartitionTuples = partitionTuples;
					}
					OptimizerOpInput inp2 = (OptimizerOpInput)hashPreparedInputs.get(inputId2);
					SimpleOperatorInputSpecification input2 = (SimpleOperatorInputSpecification)xmlInputs.get(inputId2);
					int joinAttributeIdx2 = currOp.getJoinAttributeIdxByInputId(inputId2);

					currOpInputs.add(inp2); 
					
					// compute selectivity here since this is now a partition and not only a training tuple
					double currOpSelectivity =-999;
					
					JoinSelectivityEstimator selectivityEstimator = new JoinSelectivityEstimator(input1, isPartitionBasedEstimation1, joinAttributeIdx1, op1PartitionTuples, input2, isPartitionBasedEstimation2, joinAttributeIdx2, op2PartitionTuples, null); // meshInput parameter is null because the partition is passed as a regular input
					currOpSelectivity = selectivityEstimator.getSelectivity();
					OptimizerOp op = new OptimizerOp(currOp.toString(),"join",currOpInputs,currOpSelectivity );
					allOperators.add(op);
				}
				 queryPlan = new SimpleQueryPlanSpecification(allOperators);
				 
					
				currPlan = queryPlan.GetPlan(input.getId());
				CACHED_ROUTES.put(partitionName, currPlan);
			}
			else {
				currPlan = (QueryPlan)CACHED_ROUTES.get(partitionName);
			}
			double routeCost = currPlan.getCost();
			System.out.println("Cost :"+routeCost);
			// add current route to the routes
			currRoutes.add(new RouteSignature(currPlan, partitionName));
			// increment totalRoutesCost by the cost of evaluating the query plan for this partition
			totalRoutesCost += routeCost;
			
		}
		// totalQueryMeshCost = DT cost + total route cost
		totalQueryMeshCost = dtCost+totalRoutesCost;

		if (totalQueryMeshCost<minQMCost) {
			streamQM.setDTClassifier(currDT);
			// This is a shallow copy, so the stored list is separate from currRoutes while the
			// route objects are shared.
			ArrayList routes = (ArrayList)currRoutes.clone();
			streamQM.setRoutes(routes);
			streamQM.setCost(totalQueryMeshCost);

			streamQM.setHashClassifierRoutesMapping(hashClassifierRoutesMapping);
			// update minQM and minQMCost
			minQM = streamQM;
			minQMCost = totalQueryMeshCost;
		}
		System.out.println((m+1)+"). Curent query mesh cost: "+totalQueryMeshCost);
	} // finish iterating over all bounded partitions
	if (CACHED_ROUTES_TO_RETURN != null)
		CACHED_ROUTES_TO_RETURN.putAll(CACHED_ROUTES);
	// If no partition beats minQMCost, the cheapest mesh found earlier on this instance is
	// returned.
	return minQM;
}
}
