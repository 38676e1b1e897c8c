/*
 * Chooses a local query mesh for one input stream: a decision tree trained on tuples labelled by
 * partition, plus one join plan (route) per partition, costed as tree cost plus the sum of route
 * costs. runSearchQM uses the level m to pick one of three searches: full enumeration, a pure
 * heuristic (iterative improvement or simulated annealing), or a hybrid. The hybrid takes the
 * partial enumeration's mesh and turns its route names into subsets of training tuple ids. It then
 * scores ten neighbors from GetRandomNeighbor with ComputeDTAndRoutes and keeps any strictly
 * cheaper one. Plans are cached by partition name in CACHED_ROUTES, which outlives a single call,
 * and every path ends with ComputeDefaultRoute, whose plan becomes the mesh's default route.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.DecisionTreeID3;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Class to do the hybrid search: full enumeration, pure heuristic or a
 * partial enumeration followed by a neighbor search.
 */
public class HybridSearch {
	/**
	 * Set in runSearchQM from the level m and read only there.
	 */
	public enum QM_SEARCH_TYPE {
		QM_SEARCH_FULL_ENUMERATION, QM_SEARCH_HYBRID, QM_SEARCH_PURE_HEURISTIC
	}

	/**
	 * Maps a partition name ("ruster" plus the subset's text) to its QueryPlan; it is handed to
	 * runPartialExhaustive and filled by ComputeDTAndRoutes, and it lives as long as this object,
	 * so later calls reuse plans for partitions already costed.
	 */
	Hashtable CACHED_ROUTES = new Hashtable();
	private QM_SEARCH_TYPE SEARCH_TYPE;
	private QueryMeshOptimizer.QM_SEARCH_START_SOLUTION START_SOLUTION;
	private ArrayList minTrainingTuplePartitions;
	private LocalQueryMesh minQM;
	/**
	 * Best cost found so far; the constructor resets it to positive infinity, and the hybrid path
	 * overwrites it with the partial enumeration's cost before trying neighbors.
	 */
	private double minQMCost = Double.MAX_VALUE;
	private LocalQueryMesh currentQM;
	private double currentQMCost;
	/**
	 * Replaced with a new, empty table at the start of each ComputeDTAndRoutes call and copied
	 * onto the mesh when a neighbor wins.
	 */
	Hashtable hashClassifierRoutesMapping = null;
	/**
	 * currDT and currRoutes carry ComputeDTAndRoutes' tree and routes back to runSearchQM;
	 * currRoutes is only appended to there, so the caller resets it before each call.
	 */
	DecisionTreeID3 currDT = null;
	ArrayList currRoutes = new ArrayList();
	/**
	 * Set by ComputeDefaultRoute and read right after that call in runSearchQM.
	 */
	SimpleQueryPlanSpecification defaultQueryPlan;
	
	public HybridSearch() {
		hashClassifierRoutesMapping = new Hashtable();
		minTrainingTuplePartitions = new ArrayList();
		minQMCost = Double.POSITIVE_INFINITY;
		currentQMCost = Double.POSITIVE_INFINITY;
	}
	/**
	 * queryPlan, dt, totalQueryMeshCost and numTrainingTuples are working values of
	 * ComputeDTAndRoutes, overwritten on each call.
	 */
	SimpleQueryPlanSpecification queryPlan;
	DecisionTreeID3 dt;
	double totalQueryMeshCost = 0;
	int numTrainingTuples;
	S<String> subset;

	/**
	 * 
	 * Master method to run the local query mesh creation
	 * Chooses a certain computation path based on the level chosen
	 * 
	 * @param heuristic
	 * @param startSolution
	 * @param input
	 * @param trainingTupleSet
	 * @param partitionSpace
	 * @param xmlOperators
	 * @param xmlInputs
	 * @param m
	 */
	public LocalQueryMesh runSearchQM(QueryMeshOptimizer.QM_SEARCH_STRATEGY heuristic,
			QueryMeshOptimizer.QM_SEARCH_START_SOLUTION startSolution, SimpleOperatorInputSpecification input,
			ArrayList trainingTupleSet,
			ArrayList partitionSpace, List xmlOperators, Hashtable xmlInputs,
			int m) {
		// Starts empty; each branch below replaces it except a pure heuristic with an unmatched
		// strategy.
		LocalQueryMesh streamQM = new LocalQueryMesh(input.getId());

		START_SOLUTION = startSolution;

		// Level 0 is pure heuristic, -1 is full enumeration, anything else hybrid
		if (m == 0) {
			SEARCH_TYPE = QM_SEARCH_TYPE.QM_SEARCH_PURE_HEURISTIC;	
		} else if (m == -1) {
			SEARCH_TYPE = QM_SEARCH_TYPE.QM_SEARCH_FULL_ENUMERATION;
		} else {
			// Any other m, including negatives other than -1, is passed unchanged to
			// runPartialExhaustive as its level.
			SEARCH_TYPE = QM_SEARCH_TYPE.QM_SEARCH_HYBRID;
		}

		// Use full enumeration if level chosen is -1
		if (SEARCH_TYPE == QM_SEARCH_TYPE.QM_SEARCH_FULL_ENUMERATION) {
			ExhaustiveSearch es = new ExhaustiveSearch();
			streamQM = es.runExhaustive(input, input.getTrainingTuples(),
					partitionSpace, xmlOperators, xmlInputs);
		} else if (SEARCH_TYPE == QM_SEARCH_TYPE.QM_SEARCH_PURE_HEURISTIC) {
			// Pure heuristic method based on what was specified
			if (heuristic == QueryMeshOptimizer.QM_SEARCH_STRATEGY.ITERATIVE_IMPROVEMENT) {
				// Both heuristics start from START_SOLUTION rather than a random solution; a
				// strategy other than these two leaves streamQM empty apart from the default route
				// added below.
				IterativeImprovementSearch ii = new IterativeImprovementSearch();
				boolean isRandomStartSolution = false;
				streamQM = ii.runII(START_SOLUTION, input,
						input.getTrainingTuples(), partitionSpace,
						xmlOperators, xmlInputs, isRandomStartSolution);
			} else if (heuristic == QueryMeshOptimizer.QM_SEARCH_STRATEGY.SIMULATED_ANNEALING) {
				SimulatedAnnealingSearch sa = new SimulatedAnnealingSearch();
				boolean isRandomStartSolution = false;
				System.out.println("-------------------------------------------------");
				System.out.println("---             New Stream QM Search          ---");
				System.out.println("-------------------------------------------------");

				streamQM = sa.runSA(START_SOLUTION, input,
						input.getTrainingTuples(), partitionSpace,
						xmlOperators, xmlInputs, isRandomStartSolution);
			}
		} else {
			// Default is hybrid
			ExhaustiveSearch es = new ExhaustiveSearch();
			// The partial enumeration supplies both the starting mesh and the cost the neighbor
			// search must beat.
			streamQM = es.runPartialExhaustive(input,
					input.getTrainingTuples(), partitionSpace, xmlOperators,
					xmlInputs, m, CACHED_ROUTES);
			ArrayList routes = new ArrayList();
			Hashtable hashTrainingTupleMapping = new Hashtable();

			try {
				// Take all the routes and convert them into the subsets
				// of the tuple partition
				for (int q = 0; q < streamQM.getRoutes().size(); q++) {
					RouteSignature routeSignature = (RouteSignature) streamQM
							.getRoutes().get(q);
					QueryPlan route = routeSignature.getQueryPlan();
					String rusterName = routeSignature.getRuster();
					// For a name such as "ruster[1, 2]" this gives "[1, 2]"; the first and last
					// characters are then cut and spaces removed to leave "1,2", which splits into
					// the tuple ids "1" and "2".
					rusterName = rusterName.replaceAll("ruster", "");
					rusterName = rusterName.substring(1, rusterName.length() - 1)
							.replaceAll(" ", "");
					// Keys are the route positions "0", "1", ...; GetRandomNeighbor later replaces
					// them with each subset's text.
					String pid = "" + q;

					S currPartition = new S();
					String[] temp = null;
					temp = rusterName.split(",");
					for (int h = 0; h < temp.length; h++) {
						currPartition.add(temp[h]);
					}
					hashTrainingTupleMapping.put(pid, currPartition);
				}
				System.out.println("------------------------------------------------");
				// This array is only printed; the neighbor loop replaces it before it is used.
				Object[] currSubsets = new Object[hashTrainingTupleMapping
						.size()];
				System.out.print("Current partition: ");
				int count = 0;
				for (Enumeration en = hashTrainingTupleMapping.elements(); en
						.hasMoreElements();) {
					S currSubset = (S) en.nextElement();
					currSubsets[count++] = currSubset;
					System.out.println(currSubset);
				}

				System.out.println();
				System.out.println("------------------------------------------------");

				// Ten neighbors are tried unless an exception ends the loop; there is no early
				// stop when a neighbor fails to improve.
				int stopCondition = 10;
				// A neighbor has to beat the partial enumeration's mesh to replace it.
				minQMCost = streamQM.getCost();

				// iterate through all neighbors
				for (int i = 0; i < stopCondition; i++) {
					// Each neighbor, merged or split, rewrites the mapping, so the next
					// iteration starts from it.
					currSubsets = GetRandomNeighbor(hashTrainingTupleMapping);
					// Cleared so the routes collected by ComputeDTAndRoutes belong only to this
					// neighbor.
					currDT = null;
					currRoutes = new ArrayList();
					currentQMCost = ComputeDTAndRoutes(currSubsets, input,
							xmlOperators, xmlInputs);
					// Only a strictly lower cost replaces the tree and routes kept so far.
					if (currentQMCost < minQMCost) {
						minQMCost = currentQMCost;
						streamQM.setDTClassifier(currDT);
						streamQM.setRoutes(currRoutes);
						streamQM
								.setHashClassifierRoutesMapping(hashClassifierRoutesMapping);
						minQM = currentQM;
					}
				}
			} catch (Exception exp) {
				// A failure keeps whatever the mesh held when it was thrown, and the default route
				// is still added below.
				exp.printStackTrace();
			}

		}// Hybrid endif

		// Create the default route signature
		ComputeDefaultRoute(input, xmlOperators, xmlInputs);
		streamQM.setDefaultRoute(new RouteSignature(defaultQueryPlan
				.GetPlan(input.getId()), "default_route"));
		System.out.println("Default route: " + streamQM.getDefaultRoute());

		return streamQM;
	}
	// Builds the decision tree and the routes for the given partition and returns the total cost
	public double ComputeDTAndRoutes(Object[] currSubsets,
			SimpleOperatorInputSpecification input, List xmlOperators,
			Hashtable xmlInputs) {
		// Fresh for every neighbor; nothing in this method adds to it.
		hashClassifierRoutesMapping = new Hashtable();
		// Compute DT
		ArrayList trainingTuples = input.getTrainingTuples();
		// Row 0 of the training tuples is the attribute header, so data rows are numbered 1 to
		// size - 1 and their ids are those numbers as strings.
		numTrainingTuples = trainingTuples.size() - 1;

		Hashtable trainingTuplesToSubsetsMapping = new Hashtable();

		for (int p = 1; p <= numTrainingTuples; p++) {
			String trainingTupleId = "" + p;
			// Each id goes to the first subset containing it; the break stops a later subset from
			// claiming the same id.
			for (int i = 0; i < currSubsets.length; i++) {
				if (((S) currSubsets[i]).contains(trainingTupleId)) {
					String partitionName = "ruster" + currSubsets[i].toString();
					trainingTuplesToSubsetsMapping.put(trainingTupleId,
							partitionName);
					break;
				}
			}
		}

		// Create the input file for the decision tree optimizer
		String inputFileName = QueryMeshOptimizer.WORKING_DIRECTORY + "qmInput"
				+ input.getId() + ".txt";
		String outputFileName = QueryMeshOptimizer.WORKING_DIRECTORY + "qmOutput"
				+ input.getId() + ".txt";

		// Every row becomes its tokens joined by two spaces plus a label column: the header gets
		// "RusterName", and data row i gets the partition name mapped for id i, e.g. tokens 5 and
		// 7 in a row whose id lies in subset s give "5  7  ruster" followed by s's text.
		for (int i = 0; i < trainingTuples.size(); i++) {
			String[] stringTokens = (String[]) trainingTuples.get(i);
			String stringToWrite = "";
			for (int j = 0; j < stringTokens.length; j++) {
				if (j == stringTokens.length - 1) // last iter, add route tag
				{
					if (i > 0) // skip attribute specification
					{
						String key = "" + i;
						String rusterName = (String) trainingTuplesToSubsetsMapping
								.get(key);
						stringToWrite += stringTokens[j] + "  " + rusterName;
					} else { // Print attributes with route
						stringToWrite += stringTokens[j] + "  " + "RusterName";
					}
				} else
					stringToWrite += stringTokens[j] + "  ";
			}

			if (i == 0) // Attribute specification
			{
				// The file name depends only on the input id, so it is deleted before the header
				// to drop what an earlier neighbor's call wrote.
				File file = new File(inputFileName);
				file.delete();
				DecisionTreeID3.WriteToDTDumpFile(inputFileName, stringToWrite);
				DecisionTreeID3.WriteToDTDumpFile(inputFileName,
						"//**************************************");
			} else
				DecisionTreeID3.WriteToDTDumpFile(inputFileName, stringToWrite);
		}

		// Create the decision tree and convert the output to a DT object
		dt = null;
		// Builds the tree from the input file and writes its result to outputFileName, which the
		// partition cardinality lookup below reads.
		dt = DecisionTreeID3.optimizerCreateDT(input, inputFileName,
				outputFileName);

		double dtCost = dt.getDTCost(input.getStatisticsFileName());
		currDT = dt;

		// Every other input is costed at its full cardinality; the mesh input's entry is set per
		// partition in the loop below.
		Hashtable hashPreparedInputs = new Hashtable();
		Enumeration e = xmlInputs.elements();
		while (e.hasMoreElements()) {
			SimpleOperatorInputSpecification currInput = (SimpleOperatorInputSpecification) e
					.nextElement();
			if (currInput != input) {
				double currCardinality = currInput.getCardinality();
				OptimizerOpInput preparedInput = new OptimizerOpInput(
						currInput.getId(), currCardinality);
				hashPreparedInputs.put(currInput.getId(), preparedInput);
			}
		}
		double totalRoutesCost = 0;
		for (int k = 0; k < currSubsets.length; k++) { // Iterate through each
			// partition in the current
			// solution
			String partitionName = "ruster" + currSubsets[k].toString();
			QueryPlan currPlan;

			// Check whether individual route has been cached
			if (!CACHED_ROUTES.containsKey(partitionName)) {
				// Get partition cardinality directly from DT
				int currCardinality = input
						.computeCardinalityOfPartition(partitionName,
								outputFileName);
				OptimizerOpInput preparedInput = new OptimizerOpInput(
						input.getId(), currCardinality);
				// Overwrites the mesh input's entry so the operators built below see this
				// partition's cardinality.
				hashPreparedInputs.put(input.getId(), preparedInput);

				ArrayList partitionTuples = input
						.getPartitionTuples((S) currSubsets[k]);
				ArrayList allOperators = new ArrayList();
				for (int b = 0; b < xmlOperators.size(); b++) {
					SimpleOperatorSpecification currOp = (SimpleOperatorSpecification) xmlOperators
							.get(b);

					ArrayList currOpInputs = new ArrayList();

					boolean containsMeshInput = false;

					boolean isPartitionBasedEstimation1 = false, isPartitionBasedEstimation2 = false;

					// Each operator is treated as a binary join of its first two inputs; an input
					// whose id matches the mesh input (ignoring case) is estimated from this
					// partition's tuples instead of its whole data.
					String inputId1 = (String) currOp.getInputs().get(0);
					ArrayList op1PartitionTuples = new ArrayList();
					if (inputId1.equalsIgnoreCase(input.getId())) {
						isPartitionBasedEstimation1 = true;
						op1PartitionTuples = partitionTuples;
					}

					OptimizerOpInput inp1 = (OptimizerOpInput) hashPreparedInputs
							.get(inputId1);
					SimpleOperatorInputSpecification input1 = (SimpleOperatorInputSpecification) xmlInputs
							.get(inputId1);
					int joinAttributeIdx1 = currOp
							.getJoinAttributeIdxByInputId(inputId1);
					currOpInputs.add(inp1);

					String inputId2 = (String) currOp.getInputs().get(1);
					ArrayList op2PartitionTuples = new ArrayList();
					if (inputId2.equalsIgnoreCase(input.getId())) {
						isPartitionBasedEstimation2 = true;
						op2PartitionTuples = partitionTuples;
					}

					OptimizerOpInput inp2 = (OptimizerOpInput) hashPreparedInputs
							.get(inputId2);
					SimpleOperatorInputSpecification input2 = (SimpleOperatorInputSpecification) xmlInputs
							.get(inputId2);
					int joinAttributeIdx2 = currOp
							.getJoinAttributeIdxByInputId(inputId2);
					currOpInputs.add(inp2);
					assert (currOpInputs.size() == 2);

					// The placeholder is replaced by the estimator's result a few statements
					// below.
					double currOpSelectivity = -999; // Default value - need to
					// calc.
					JoinSelectivityEstimator selectivityEstimator = new JoinSelectivityEstimator(
							input1, isPartitionBasedEstimation1,
							joinAttributeIdx1,
							op1PartitionTuples, input2,
							isPartitionBasedEstimation2, joinAttributeIdx2,
							op2PartitionTuples, null);
					currOpSelectivity = selectivityEstimator.getSelectivity();

					OptimizerOp op = new OptimizerOp(currOp.toString(), "join",
							currOpInputs, currOpSelectivity);
					allOperators.add(op);
				}

				queryPlan = new SimpleQueryPlanSpecification(allOperators);
				currPlan = queryPlan.GetPlan(input.getId());
				CACHED_ROUTES.put(partitionName, currPlan);
			} else {
				currPlan = (QueryPlan) CACHED_ROUTES.get(partitionName);
			}

			// Cached and fresh plans are costed the same way and added as one route named after
			// the partition.
			double routeCost = currPlan.getCost();
			System.out.println("Cost :" + routeCost);
			currRoutes.add(new RouteSignature(currPlan, partitionName));
			totalRoutesCost += routeCost;
		}

		// Calculate total query mesh cost
		totalQueryMeshCost = dtCost + totalRoutesCost;
		System.out.println("Curent query mesh cost: " + totalQueryMeshCost);

		return totalQueryMeshCost;
	}

	public void ComputeDefaultRoute(SimpleOperatorInputSpecification input,
			List xmlOperators, Hashtable xmlInputs) {
		// Get the full input cardinality from the statistics file
		int currCardinality = input.computeCardinalityFromStatsFile();
		OptimizerOpInput preparedInput = new OptimizerOpInput(input.getId(),
				currCardinality);

		ArrayList allOperators = new ArrayList();
		for (int b = 0; b < xmlOperators.size(); b++) {
			SimpleOperatorSpecification currOp = (SimpleOperatorSpecification) xmlOperators
					.get(b);

			ArrayList currOpInputs = new ArrayList();

			boolean containsMeshInput = false;
			boolean isPartitionBasedEstimation1 = false, isPartitionBasedEstimation2 = false;

			// No partition is involved here: both estimation flags stay false and both tuple lists
			// stay empty, and both operator inputs get the mesh input's full cardinality from the
			// statistics file.
			String inputId1 = (String) currOp.getInputs().get(0);
			ArrayList op1PartitionTuples = new ArrayList();

			// Use the non partitioned version of the input
			OptimizerOpInput inp1 = new OptimizerOpInput(inputId1,
					currCardinality);

			SimpleOperatorInputSpecification input1 = (SimpleOperatorInputSpecification) xmlInputs
					.get(inputId1);
			int joinAttributeIdx1 = currOp.getJoinAttributeIdxByInputId(inputId1);
			currOpInputs.add(inp1);

			String inputId2 = (String) currOp.getInputs().get(1);
			ArrayList op2PartitionTuples = new ArrayList();
			// Use the non partitioned version of the input
			OptimizerOpInput inp2 = new OptimizerOpInput(inputId2,
					currCardinality);

			SimpleOperatorInputSpecification input2 = (SimpleOperatorInputSpecification) xmlInputs
					.get(inputId2);
			int joinAttributeIdx2 = currOp.getJoinAttributeIdxByInputId(inputId2);
			currOpInputs.add(inp2);
			assert (currOpInputs.size() == 2);

			double currOpSelectivity = -999; // -999 indicating value needs to
			// be calculated
			JoinSelectivityEstimator selectivityEstimator = new JoinSelectivityEstimator(
					input1, isPartitionBasedEstimation1, joinAttributeIdx1,
					op1PartitionTuples, input2, isPartitionBasedEstimation2,
					joinAttributeIdx2, op2PartitionTuples, null);
			currOpSelectivity = selectivityEstimator.getSelectivity();

			OptimizerOp op = new OptimizerOp(currOp.toString(), "join",
					currOpInputs, currOpSelectivity);
			allOperators.add(op);
		}

		// Kept in defaultQueryPlan for runSearchQM; the cost is only printed.
		defaultQueryPlan = new SimpleQueryPlanSpecification(allOperators);
		QueryPlan currPlan = defaultQueryPlan.GetPlan(input.getId());

		double routeCost = currPlan.getCost();
		System.out.println("Default route cost :" + routeCost);
	}

	/**
	 * 
	 * @param hashTrainingTupleMapping
	 */
	private Object[] GetRandomNeighbor(
			Hashtable hashTrainingTupleMapping) {
		// Neighbors follow the Hashtable's enumeration order rather than a random draw; merging
		// returns null only when fewer than two subsets remain.
		Object[] currSubsets = null;

		// Try merging two subsets first
		// The random solution returns 1 < size < N number of subsets/ partitions
		currSubsets = GetRandomNeighborMergeTwoSubsets(hashTrainingTupleMapping);

		// No more partitions to be merged, now split
		if (currSubsets == null) {
			currSubsets = GetRandomNeighborSplitSubset(hashTrainingTupleMapping);
		} else {
			// A merge returns a new array without touching the mapping, so the mapping is rebuilt
			// here keyed by each subset's text; the split path updates the mapping itself.
			hashTrainingTupleMapping.clear();
			for (int i = 0; i < currSubsets.length; i++)
				hashTrainingTupleMapping.put(currSubsets[i].toString(), currSubsets[i]);
		}

		return currSubsets;
	}

	public static Object[] GetRandomNeighborSplitSubset(
			Hashtable hashTrainingTupleMapping) {
		// One extra slot, since a split adds a subset; with no subset there is nothing to split.
		int size = hashTrainingTupleMapping.isEmpty() ? 0 : hashTrainingTupleMapping.size() + 1;
		// With an empty mapping the array is empty, the loops below do nothing, and it is returned
		// with nothing split.
		Object[] currSubsets = new Object[size];
		int count = 0;
		int idx = 0;
		Enumeration en = hashTrainingTupleMapping.keys();
		String absorbingID = "";
		S splitSubset1 = new S();
		S splitSubset2 = new S();

		// No such subset exists to merge, need to split
		if (hashTrainingTupleMapping.size() == 1) {
			// Splits the elements of the single subset; those before its midpoint go to the
			// first half.
			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();
				Object[] subsets = ((S) hashTrainingTupleMapping.get(key)).toArray();
				for (int p = 0; p < subsets.length; p++) {
					// For example five elements give length / 2 = 2, so the first two go to the
					// first half and the other three to the second; a single element leaves the
					// first half empty.
					if (p < subsets.length / 2)
						splitSubset1.add(subsets[p]);
					else
						splitSubset2.add(subsets[p]);
				}
			}
			currSubsets[0] = splitSubset1;
			currSubsets[1] = splitSubset2;
			// The mapping now holds the two halves, so the next merge call from GetRandomNeighbor
			// joins them again.
			hashTrainingTupleMapping.clear();
			hashTrainingTupleMapping.put(splitSubset1.toString(), splitSubset1);
			hashTrainingTupleMapping.put(splitSubset2.toString(), splitSubset2);

			return currSubsets;
		}

		boolean skipTheRest = false;
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			S currSubset = (S) ((S) hashTrainingTupleMapping
					.get(key)).clone();
			// A subset with fewer than two elements cannot be halved and is copied as it is.
			if (currSubset.size() < 2) {
				currSubsets[count] = currSubset;
				count++;
			} else {
				if (!skipTheRest) {
					S splittingSubset = currSubset;
					Object[] splittingSubsetArray = splittingSubset.toArray();
					for (int i = 0; i < splittingSubsetArray.length; i++) {
						if (i < splittingSubsetArray.length / 2)
							splitSubset1.add(splittingSubsetArray[i]);
						else
							splitSubset2.add(splittingSubsetArray[i]);
					}
					skipTheRest = true;
				}
				currSubsets[count] = currSubset;
				count++;
			}
		}
		return currSubsets;
	}

	public static Object[] GetRandomNeighborMergeTwoSubsets(
			Hashtable hashTrainingTupleMapping) {
		// The result holds one fewer subset than the mapping; with fewer than two subsets there is
		// nothing to merge, and null tells GetRandomNeighbor to split instead.
		int size = hashTrainingTupleMapping.size() - 1;

		if (size < 1)
			return null;

		Object[] currSubsets = new Object[size];

		S subsetOne = null;
		S subsetTwo = null;
		int count = 0;
		int idx = 0;
		Enumeration en = hashTrainingTupleMapping.keys();

		String absorbingID = "";

		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			S currSubset = (S) hashTrainingTupleMapping.get(key);
			// The first two subsets enumerated are joined and each later one is copied in order,
			// so four subsets A, B, C, D enumerated in that order give three: A with B, then C,
			// then D.
			if (count == 0) {
				subsetOne = currSubset;
			} else if (count == 1) {
				subsetTwo = currSubset;

				// Create a new partition: e.g. [1] and [2] will be -> [1,2]
				S mergedSubset = new S();
				// The merged subset is a new object, so the mapping's own subsets are left
				// unchanged.
				for (int k = 0; k < subsetOne.size(); k++)
					mergedSubset.add(subsetOne.toArray()[k]);
				for (int k = 0; k < subsetTwo.size(); k++)
					mergedSubset.add(subsetTwo.toArray()[k]);

				currSubsets[idx] = mergedSubset;
				idx++;
			} else {
				currSubsets[idx] = currSubset;
				idx++;
			}
			count++;
		}
		return currSubsets;
	}
}// end of class
