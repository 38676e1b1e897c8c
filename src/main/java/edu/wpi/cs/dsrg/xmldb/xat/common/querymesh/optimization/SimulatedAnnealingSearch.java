package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.DecisionTreeID3;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Simulated annealing as a search strategy for query mesh optimization.
 */
public class SimulatedAnnealingSearch
{
	//Cache routes for the partition generated 
	Hashtable CACHED_ROUTES = new Hashtable();

	private ArrayList minTrainingTuplePartitions;
	private LocalQueryMesh minQM;
	private double minQMCost = Double.MAX_VALUE;        // min query mesh cost 

	private double currentQMCost; //cost of the current query mesh

	DecisionTreeID3 currDT = null; //Decision tree classifier for current stream
	ArrayList currRoutes = new ArrayList();  //List of routes for current stream
	Hashtable hashClassifierRoutesMapping = null;
	SimpleQueryPlanSpecification queryPlan;
	DecisionTreeID3 dt;
	double totalQueryMeshCost = 0;

	int numTrainingTuples; //number of training tuples

	S<String> subsetNames;
	ArrayList allPartitions;


	//Initialization

	double temperature = 10;
	/**
	 * Temperature is halved once per search iteration: 10, 5, 2.5 and so on. After 17 halvings it
	 * is 10/2^17 ≈ 0.000076, below the 0.0001 cutoff in anneal. Neither field is reset in runSA,
	 * so a second call on the same object starts from the cooled value.
	 */
	double coolingParameter = 0.5;

	public SimulatedAnnealingSearch()
	{
		hashClassifierRoutesMapping = new Hashtable();
		minTrainingTuplePartitions = new ArrayList();
		minQMCost = Double.POSITIVE_INFINITY;
		currentQMCost = Double.POSITIVE_INFINITY;
	}	


	/**
	 * general SA for solving the query mesh problem
	 *  
	 * @param startSolutionType
	 * @param input
	 * @param trainingTupleSet
	 * @param partitionSpace
	 * @param xmlOperators
	 * @param xmlInputs
	 * @param isRandomStartSolution
	 * @return
	 */
	public LocalQueryMesh runSA(QueryMeshOptimizer.QM_SEARCH_START_SOLUTION startSolutionType, SimpleOperatorInputSpecification input, ArrayList trainingTupleSet, ArrayList partitionSpace, List xmlOperators, Hashtable xmlInputs, boolean isRandomStartSolution)
	{
		int numIterations = 1; //current number of iterations 
		LocalQueryMesh streamQM = new LocalQueryMesh(input.getId());
		Hashtable hashTupleAttrTitles = new Hashtable();
		try
		{
			ArrayList partition = null;
			Object[] currSubsets = null;
			ArrayList arrPartitions = new ArrayList();
			// Row 0 holds the attribute titles, so it is excluded from the count. Training tuples
			// are numbered 1 to numTrainingTuples.
			numTrainingTuples  = trainingTupleSet.size() - 1;
			Bell.bigNumber(numTrainingTuples);
			String currPartitionString = "";
			Hashtable hashTrainingTupleMapping = new Hashtable();
			int count = 0;

			//Get a title row
			String[] tokensTrainingTupleSchema = (String[])trainingTupleSet.get(0);
			String temp = tokensTrainingTupleSchema[0];
			// Fields in a training row are separated by two spaces. Each title maps to its column
			// position as a String, so "a  b" gives a -> "0" and b -> "1".
			tokensTrainingTupleSchema = temp.split("  ");
			for(int titleIndex = 0; titleIndex<tokensTrainingTupleSchema.length; titleIndex++)
			{

				hashTupleAttrTitles.put(tokensTrainingTupleSchema[titleIndex], String.valueOf(titleIndex));
			}

			//Initialization of data structures
			switch(startSolutionType)
			{
			case EXTREME_1_ROUTE: //all training tuples are in the same partition
			{
				currSubsets = new Object[1];
				System.out.print("Current partition ");
				count = 0;
				S currSubset = new S();
				for(int tupleIndex = 1; tupleIndex < trainingTupleSet.size(); tupleIndex++)
				{
					currSubset.add(tupleIndex);
				}
				currSubsets[0] = currSubset;
				break;
			}

			case RANDOM: //all training tuples are in a random partition
			{

				// BigInteger division truncates, so an odd count gives its lower half.
				BigInteger startSolution = Bell.bigNumber(numTrainingTuples).divide(new BigInteger("2")); //start from the middle of the partition space
				int[] solutionPartitions = Bell.bigGrowthString(startSolution, numTrainingTuples);

				ArrayList partitions = new ArrayList();
				//Fill in the hashtable and data structures with information about current partition
				for(int tupleIndex = 0; tupleIndex < solutionPartitions.length; tupleIndex++)
				{
					S currPartition = new S();
					String pid = String.valueOf(solutionPartitions[tupleIndex]);
					if(hashTrainingTupleMapping.containsKey(pid))
					{
						currPartition = (S)(hashTrainingTupleMapping.get(pid));
					}
					else
					{
						currPartition = new S();
					}
					// Position i of the growth string is tuple i+1, and tuples with the same value
					// share a subset. For example, [0,1,0] gives {1,3} and {2}.
					currPartition.add(tupleIndex+1);
					hashTrainingTupleMapping.put(pid, currPartition);
					currPartitionString += solutionPartitions[tupleIndex] + ",";
				}
				System.out.println("------------------------------------------------");
				System.out.println("Current partition {"+ currPartitionString + "}");

				//Collect elements into subsets
				currSubsets = new Object[hashTrainingTupleMapping.size()];
				System.out.print("Current partition ");
				count = 0;
				Enumeration en = hashTrainingTupleMapping.elements();
				while(en.hasMoreElements())
				{
					S currSubset = (S)en.nextElement();
					currSubsets[count++] = currSubset;
					System.out.print(currSubset);
				}		


				break;
			}

			case CONTENT_DRIVEN:
			{
				//Generate initial content based partition
				//Get join attribute indexes for current stream
				ArrayList currentStreamJoinIdxs = new ArrayList();
				Iterator it = xmlOperators.iterator();

				//Collect join attributes in a list
				while(it.hasNext())
				{
					SimpleOperatorSpecification currOpt = (SimpleOperatorSpecification)it.next();
					int attr_idx = currOpt.getJoinAttributeIdxByInputId(input.getId());
					// -1 marks an operator that does not join this input.
					if(attr_idx!=-1)
					{
						currentStreamJoinIdxs.add(String.valueOf(attr_idx));
					}
				}

				//Setup data structures
				ArrayList arrHashesJoinAttributes = new ArrayList(); //Hashtable, linking each join attribute value with its number of occurrences
				ArrayList arrHashesTrainingTupleIndexes = new ArrayList(); //Hashtable, linking each join attribute value to indexes of training tuples where it occurred


				//Determine partition based on the join key values from training tuples
				//First determine the number of join attribute values in partition
				for(int joinIdx = 0; joinIdx < currentStreamJoinIdxs.size(); joinIdx++)
				{
					//Strip the index of the join attribute from the original stream
					int attr_idx = Integer.parseInt((String)currentStreamJoinIdxs.get(joinIdx));

					//Initialize a new hashtable for currrent join attribute
					Hashtable hashJoinAttrGroups = new Hashtable();
					Hashtable hashTrainTuplesIdxsByGroup = new Hashtable(); //indexes for each join attribute value

					String attr_name = input.getAttrNameByIndex(attr_idx); //get name of the join attribute

					//Save mapping of attributes to the training tuple
					String str_transl_attr_idx = (String)hashTupleAttrTitles.get(attr_name);
					// If the join attribute's name is not among the titles, the lookup yields
					// null, and parseInt throws; the outer catch then fails runSA with it as the cause.
					int transl_attr_idx = Integer.parseInt(str_transl_attr_idx);

					String[] tokens;

					int counter; //holds attribute occurrence count
					String strCounter;

					//Fill in data structures with information about join attribute values and their indexes

					for(int tupleIndex = 1; tupleIndex < trainingTupleSet.size(); tupleIndex++)
					{
						tokens = (String[])trainingTupleSet.get(tupleIndex);
						String tempTokens = tokens[0]; //the whole tuple is stored in the first token
						tokens = tempTokens.split("  ");

						//put join attribute value to the hashtable
						if(!hashJoinAttrGroups.containsKey(tokens[transl_attr_idx]))
						{
							hashJoinAttrGroups.put(tokens[transl_attr_idx], "1");
							S attrTrainTuplesIdxsByGroup = new S();
							attrTrainTuplesIdxsByGroup.add(tupleIndex); //add a new index
							// Each distinct join value becomes one subset of tuple indexes. For
							// example, values a, b, a in tuples 1 to 3 give {1,3} and {2}.
							hashTrainTuplesIdxsByGroup.put(tokens[transl_attr_idx], attrTrainTuplesIdxsByGroup);
						}
						else
						{
							//Found exising attribute, increment the count
							strCounter = (String)hashJoinAttrGroups.get(tokens[transl_attr_idx]);
							counter = Integer.parseInt(strCounter); //attribute count
							counter++;
							hashJoinAttrGroups.put(tokens[transl_attr_idx], String.valueOf(counter));

							//Get the set of tuple indexes, add new index
							S attrTrainTuplesIdxsByGroup = (S)hashTrainTuplesIdxsByGroup.get(tokens[transl_attr_idx]);
							attrTrainTuplesIdxsByGroup.add(tupleIndex); //add a new index
						}

					}

					//Save data structures to array lists
					arrHashesJoinAttributes.add(hashJoinAttrGroups);
					arrHashesTrainingTupleIndexes.add(hashTrainTuplesIdxsByGroup);
				}
				//At this point we have distinct interesting attributes for the stream

				//Partititions are derived from the fact that each join key attribute corresponds to the unique partition


				System.out.println("------------------------------------------------");
				//For debugging will print out the partition each join attribute value represents
				//(currently based on only one join attribute)
				Hashtable hashTraingTuplesIdxsByGroup = (Hashtable)arrHashesTrainingTupleIndexes.get(0);
				Enumeration en = hashTraingTuplesIdxsByGroup.elements();
				while(en.hasMoreElements())
				{
					S currSubset = (S)en.nextElement();
					System.out.println(currSubset);
				}

				//Collect elements into subsets
				currSubsets = new Object[hashTraingTuplesIdxsByGroup.size()];
				System.out.print("Current partition ");
				count = 0;
				Enumeration enl = hashTraingTuplesIdxsByGroup.elements();
				while(enl.hasMoreElements())
				{
					S currSubset = (S)enl.nextElement();
					currSubsets[count++] = currSubset;
					System.out.print(currSubset);
				}

				break;
			}

			case ROUTE_DRIVEN:
			{
				//Estimate cost for every new partition found
				//Estimate cost: first pass for every partition, getting routes 
				//second pass collect and get partitions with the same route together

				//Prepare the other inputs with their cardinalities
				Hashtable hashPreparedInputs = new Hashtable();
				Enumeration e = xmlInputs.elements();
				while(e.hasMoreElements())
				{
					SimpleOperatorInputSpecification currInput = (SimpleOperatorInputSpecification)e.nextElement();
					// This is an identity comparison: every input except this one enters at its
					// full cardinality.
					if(currInput!=input)
					{
						double currCardinality = currInput.getCardinality();
						OptimizerOpInput preparedInput = new OptimizerOpInput(currInput.getId(),currCardinality);
						hashPreparedInputs.put(currInput.getId(), preparedInput);
					}

				}


				//Assign each record in training tuples to separate subset, cardinality = 1 of each subset
				currSubsets = new Object[numTrainingTuples];
				System.out.print("Current partition ");
				count = 0;
				for(int tupleIndex = 1; tupleIndex < trainingTupleSet.size(); tupleIndex++)
				{
					S currSubset = new S();
					currSubset.add(tupleIndex);
					currSubsets[count++] = currSubset;
				}
				String tabs = "\t";
				//For every subset get a list of training tuple IDs with the same access route
				//Single mapping of tuples to the same route
				Hashtable hashTrainingTupleRoutes = new Hashtable();
				for(int subsetIndex=0; subsetIndex<currSubsets.length; subsetIndex++)
				{
					String subsetName = currSubsets[subsetIndex].toString();
					subsetName = subsetName.replace("[", "");
					subsetName = subsetName.replace("]", "");

					int currCardinality = ((S)currSubsets[subsetIndex]).size();
					OptimizerOpInput preparedInput = new OptimizerOpInput(input.getId(), currCardinality);
					// The current input is entered with the subset's size, replacing the previous
					// subset's entry.
					hashPreparedInputs.put(input.getId(), preparedInput);

					//Get partition tuples
					ArrayList partitionTuples = input.getPartitionTuples((S)currSubsets[subsetIndex]);
					System.out.println("");

					//We need to cycle through all operators assigned to the partition

					ArrayList allOperators = new ArrayList();
					for(int opIndex=0; opIndex < xmlOperators.size(); opIndex++)
					{
						SimpleOperatorSpecification currOp = (SimpleOperatorSpecification)xmlOperators.get(opIndex);

						//Prepare two inputs for every join operator
						ArrayList currOpInputs = new ArrayList();
						boolean containsMeshInput = false;

						boolean isPartitionBasedEstimation1 = false;
						boolean isPartitionBasedEstimation2 = false;

						//input1
						String inputId1 = (String)currOp.getInputs().get(0);
						ArrayList op1PartitionTuples = new ArrayList();
						if(inputId1.equalsIgnoreCase(input.getId()))
						{
							isPartitionBasedEstimation1 = true;
							op1PartitionTuples = partitionTuples;
						}
						OptimizerOpInput inp1 = (OptimizerOpInput)hashPreparedInputs.get(inputId1);
						SimpleOperatorInputSpecification input1 = (SimpleOperatorInputSpecification)xmlInputs.get(inputId1);
						int joinAttributeIdx1 = currOp.getJoinAttributeIdxByInputId(inputId1);
						currOpInputs.add(inp1);

						//input 2
						String inputId2 = (String)currOp.getInputs().get(1);
						ArrayList op2PartitionTuples = new ArrayList();
						if(inputId2.equalsIgnoreCase(input.getId()))
						{
							isPartitionBasedEstimation2 = true;
							op2PartitionTuples = partitionTuples;
						}
						OptimizerOpInput inp2 = (OptimizerOpInput)hashPreparedInputs.get(inputId2);
						SimpleOperatorInputSpecification input2 = (SimpleOperatorInputSpecification)xmlInputs.get(inputId2);
						int joinAttributeIdx2 = currOp.getJoinAttributeIdxByInputId(inputId2);
						currOpInputs.add(inp2);
						assert currOpInputs.size() == 2;

						double currOpSelectivity = -999;

						JoinSelectivityEstimator selectivityEstimator = new JoinSelectivityEstimator(input1, isPartitionBasedEstimation1, joinAttributeIdx1, op1PartitionTuples, input2, isPartitionBasedEstimation2, joinAttributeIdx2, op2PartitionTuples, hashTupleAttrTitles);
						currOpSelectivity = selectivityEstimator.getSelectivity();
						System.out.print(tabs + "Op id = " + currOp.getId() + ", w/ inputs: " + inputId1 + ", " + inputId2 + "; ");
						// Selectivity comes from the partition's tuples when either side of the
						// join is this input; otherwise it comes from the whole streams.
						if(isPartitionBasedEstimation1 || isPartitionBasedEstimation2)
							System.out.println(tabs + "Partition-based selectivity: " + currOpSelectivity);
						else
							System.out.println(tabs + "Stream-based selectivity: " + currOpSelectivity);


						//Apply currently assigned selectivity to the operator for the current iteration
						OptimizerOp op = new OptimizerOp(currOp.toString(),"join",currOpInputs,currOpSelectivity);
						allOperators.add(op);

					}
					//Initialize Query Plan Specification

					queryPlan = new SimpleQueryPlanSpecification(allOperators);
					//Now we have all partition inputs, partition cardinalities and operators, we can calculate the route
					System.out.print(tabs + "Current stream: " + input.getId() + ": ");
					QueryPlan currPlan = queryPlan.GetPlan(input.getId());

					//Aggregate tuples with the same routes together with attribute values
					//Check if such route doesn't exist
					if(hashTrainingTupleRoutes.containsKey(currPlan.toString()))
					{

						ArrayList currTuplesWithSameRoute = (ArrayList)hashTrainingTupleRoutes.get(currPlan.toString());
						//we decapsulated from the parentheses already
						currTuplesWithSameRoute.add(subsetName);

						hashTrainingTupleRoutes.put(currPlan.toString(), currTuplesWithSameRoute);
					}
					else
					{
						ArrayList currTuplesWithSameRoute = new ArrayList();
						currTuplesWithSameRoute.add(subsetName);
						hashTrainingTupleRoutes.put(currPlan.toString(), currTuplesWithSameRoute);
					}
				}

				//move all lists from hashtable to currSubset, 
				currSubsets = new Object[hashTrainingTupleRoutes.size()];
				count = 0;
				Enumeration enl = hashTrainingTupleRoutes.elements();
				while(enl.hasMoreElements())
				{
					ArrayList currTuplesWithSameRoute = (ArrayList)enl.nextElement();
					S tupleSetWithSameRoute = new S();
					for(int tupleIndex2=0; tupleIndex2<currTuplesWithSameRoute.size(); tupleIndex2++)
					{
						tupleSetWithSameRoute.add(Integer.valueOf((String)currTuplesWithSameRoute.get(tupleIndex2)));
					}
					currSubsets[count++] = tupleSetWithSameRoute;
				}
				break;
			}
			}

			System.out.println();
			System.out.println("------------------------------------------------");	
			for(int subsetIndex = 0; subsetIndex < currSubsets.length; subsetIndex++)
			{
				S currPartition = new S();
				String pid = String.valueOf(currSubsets[subsetIndex]); //reference to the set
				if(hashTrainingTupleMapping.containsKey(pid))
				{
					currPartition = (S)(hashTrainingTupleMapping.get(pid));
				}
				else
				{
					currPartition = new S();
				}
				currPartition.add(subsetIndex+1);
				hashTrainingTupleMapping.put(pid, currPartition);
				currPartitionString += currSubsets[subsetIndex] + ",";
			}

			System.out.println("\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
			System.out.println(numIterations++ + ") Iteration");

			//Compute current Decision tree and its routes
			currentQMCost = ComputeDTAndRoutes(currSubsets, input, xmlOperators, xmlInputs, hashTupleAttrTitles);

			//Initialize current query mesh to minimal
			if(currentQMCost < minQMCost)
			{

				streamQM.setDTClassifier(currDT);
				streamQM.setRoutes(currRoutes);
				streamQM.setHashClassifierRoutesMapping(hashClassifierRoutesMapping);
				minQMCost = currentQMCost;
				minQM = streamQM;

			}

			// The loop ends after 10 consecutive iterations with no accepted cost; any acceptance
			// resets the counter to zero, so the number of iterations has no fixed upper bound.
			int stopCondition = 10; //threshold that specifies after how many non-improvement iterations the algorithm stops
			int sameCount = 0;
			DecisionTreeID3 bestDT = currDT;
			ArrayList bestRoutes = currRoutes;
			Object[] acceptedSubsets = currSubsets;
			while(true)
			{
				if(sameCount >= stopCondition)
					break;

				System.out.println("\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				System.out.println(numIterations++ + ") Iteration");

				//initialize decision tree and routes array list
				currDT=null;
				currRoutes = new ArrayList();

				currSubsets = GetRandomNeighbor(acceptedSubsets);
				currentQMCost = ComputeDTAndRoutes(currSubsets, input, xmlOperators, xmlInputs, hashTupleAttrTitles);

				//Throw the die and probabilistically decide
				//Accept neighbor with metric T~temperature 
				//Compute the probability of accepting neighbor

				double delta;			
				// A negative delta means the new mesh is cheaper than the best one so far, and
				// anneal is not consulted.
				delta = currentQMCost - minQMCost; //difference

				if(delta<0) //currentQMCost is better than minQMCost, always accepted
				{			
					minQMCost = currentQMCost;
					// minQM and streamQM are the same object, so accepting a cost does not keep a
					// separate copy of the mesh.
					minQM = streamQM;
					bestDT = currDT;
					bestRoutes = currRoutes;
					streamQM.setHashClassifierRoutesMapping(hashClassifierRoutesMapping);
					acceptedSubsets = currSubsets;
					sameCount = 0; //reset count
				}
				else if(anneal(delta)) //a costlier neighbor is searched from, but is not the minimum
				{
					acceptedSubsets = currSubsets;
					sameCount = 0; //reset count
				}
				else
				{
					sameCount++;
				}

				//Lower the temperature
				temperature = coolingParameter*temperature;

			} //end while
			// These store the tree and routes of the cheapest mesh found.
			streamQM.setDTClassifier(bestDT);
			streamQM.setRoutes(bestRoutes);

		} //end try

		catch (Exception exp)
		{
			throw new RuntimeException(exp);
		}

		//For analysis purposes
		QueryMeshOptimizer.hashNumIterationsPerStream.put(input.getInputName(), numIterations-1);
		return streamQM;
	} //end runSA

	/**
	 * Function dictates the acceptance probability of accepting a neighbor
	 * 
	 * @param delta cost difference between the current and the minimum query mesh
	 * @return true if accepted, false if rejected
	 */
	public boolean anneal(double delta)
	{

		//Accept with probability exp(-delta/T)
		if(temperature < 0.0001)
		{
			if(delta>=0.0)
				return false;
			else
				return true;
		}
		if(Math.random()< Math.exp(-delta/temperature))
			return true;
		else
			return false;
	}

	/**
	 * For a given training tuple ID
	 * locate its ruster name in the training tuples to subsets mapping
	 * 
	 * @param trainingTupleId					training tuple ID to locate
	 * @param trainingTuplesToSubsetsMapping
	 * @return  a ruster name
	 */
	public String getRusterName(String trainingTupleId, Hashtable trainingTuplesToSubsetsMapping)
	{
		String tabs = "\t";
		String rusterName = "";
		boolean foundRuster = false;
		Enumeration e = trainingTuplesToSubsetsMapping.elements();
		while(e.hasMoreElements()) //cycle through all subsets
		{

			String currRusterName = (String)e.nextElement();
			String name = currRusterName; //store current ruster name
			currRusterName = currRusterName.replace("ruster", "");
			currRusterName = currRusterName.replace("[", "");
			currRusterName = currRusterName.replace("]", "");

			String[] tokens = currRusterName.split(",");

			for(int tokenIndex= 0; tokenIndex< tokens.length; tokenIndex++)
			{
				String element = tokens[tokenIndex].replace(" ", "");
				// Whole comma-separated tokens are compared, so tuple "1" does not match "12". If
				// no subset holds the id, the result is "".
				if(element.equalsIgnoreCase(trainingTupleId))
				{
					rusterName = name;
					return rusterName;
				}
			}

		}
		return rusterName;

	}

	/**
	 * Function computes current Decision Tree classifer and its routes given currSubsets parameter
	 * of current partition
	 * 
	 * @param currSubsets			clustering of training tuples
	 * @param input					current operator input
	 * @param xmlOperators			xml operators of QM
	 * @param xmlInputs				other xml inputs
	 * @param hashTupleAttrTitles	stores mapping between attributes and their indexes
	 *
	 *@return the value of the query mesh cost for passed in currSubsets
	 */
	public double ComputeDTAndRoutes(Object[] currSubsets, SimpleOperatorInputSpecification input, List xmlOperators, Hashtable xmlInputs, Hashtable hashTupleAttrTitles)
	{
		String tabs = "\t";


		//rusterName is "ruster" followed by the subset
		hashClassifierRoutesMapping = new Hashtable();
		Hashtable trainingTuplesToSubsetsMapping = new Hashtable();
		try
		{

			//Connect subset names to each training tuple - tuples will have a current partition name
			for(int tupleNumber=1; tupleNumber<=numTrainingTuples; tupleNumber++)
			{
				String trainingTupleId = String.valueOf(tupleNumber);

				//Find in subsets a specific tuple
				for(int subsetIndex=0; subsetIndex<currSubsets.length; subsetIndex++)
				{
					String currRusterName = currSubsets[subsetIndex].toString();
					currRusterName = currRusterName.replace("[", "");
					currRusterName = currRusterName.replace("]", "");


					String[] tokens = currRusterName.split(",");
					boolean found = false;
					for(int tokenIndex= 0; tokenIndex< tokens.length; tokenIndex++)
					{
						String element = tokens[tokenIndex].replace(" ", "");
						if(element.equalsIgnoreCase(trainingTupleId))
						{
							String rusterName = "ruster" + currSubsets[subsetIndex].toString();
							trainingTuplesToSubsetsMapping.put(trainingTupleId, rusterName);
							found = true;
							break;
						}

					}
					if(found)
						break;

				}

			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// The file names depend only on the input id, so every call for the same input reuses the
		// same two files.
		String inputFileName = QueryMeshOptimizer.WORKING_DIRECTORY + "qmInput" + input.getId() + ".txt";
		String outputFileName = QueryMeshOptimizer.WORKING_DIRECTORY + "qmOutput" + input.getId() + ".txt";
		ArrayList trainingTuples = input.getTrainingTuples();
		for(int tupleIndex=0; tupleIndex< trainingTuples.size(); tupleIndex++)
		{
			String[] stringTokens = (String[])trainingTuples.get(tupleIndex);
			String stringToWrite = "";

			for(int tokenIndex=0; tokenIndex< stringTokens.length; tokenIndex++)
			{
				//the last token gets the ruster name appended
				if(tokenIndex == stringTokens.length - 1)
				{

				

					if(tupleIndex > 0)
					{
						String key = String.valueOf(tupleIndex);
				
						// A tuple that appears in no subset has no entry here, so string
						// concatenation appends the text null.
						String rusterName =  (String)trainingTuplesToSubsetsMapping.get(key);
						
						stringToWrite += stringTokens[tokenIndex] + "  " + rusterName;

					
					}
					else
					{
						// The title row gets an extra RusterName column, which labels the class
						// the decision tree learns.
						stringToWrite += stringTokens[tokenIndex] + "  " + "RusterName";
					}

				}
				else
					stringToWrite += stringTokens[tokenIndex] + "  ";
			}

			//write the line
			if(tupleIndex == 0)
			{
				File file = new File(inputFileName);
				// The file is deleted only before the title row; the separator line follows the
				// title, and data rows come after it.
				file.delete();
				DecisionTreeID3.WriteToDTDumpFile(inputFileName, stringToWrite);
				DecisionTreeID3.WriteToDTDumpFile(inputFileName, "//**************************************");
			}
			else
				DecisionTreeID3.WriteToDTDumpFile(inputFileName, stringToWrite);
		}

		//Build the decision tree classifier for the current partition
		dt = null;
		// The tree is rebuilt on every call from the dump just written, so its cost reflects the
		// current partition.
		dt = DecisionTreeID3.optimizerCreateDT(input, inputFileName, outputFileName);
		double dtCost = dt.getDTCost(input.getStatisticsFileName());
		currDT = dt;

		Hashtable hashPreparedInputs = new Hashtable();
		Enumeration e = xmlInputs.elements();

		while(e.hasMoreElements())
		{
			SimpleOperatorInputSpecification currInput = (SimpleOperatorInputSpecification)e.nextElement();
			// This is an identity comparison: every other input is prepared at its full
			// cardinality, and the current input is set per subset below.
			if(currInput!=input)
			{
				double currCardinality = currInput.getCardinality();
				OptimizerOpInput preparedInput = new OptimizerOpInput(currInput.getId(),currCardinality);
				hashPreparedInputs.put(currInput.getId(), preparedInput);
			}

		}

		double totalRoutesCost = 0;
		ArrayList rt = new ArrayList();
		QueryPlan currPlan;


		for(int subsetIndex=0; subsetIndex < currSubsets.length; subsetIndex++)
		{
			String partitionName = "ruster" + currSubsets[subsetIndex].toString();
			System.out.println();
			System.out.print(tabs + partitionName + ": ");
			// A plan is computed once per partition name and then reused for the life of this
			// object, across iterations and across runSA calls. The name is "ruster" followed by
			// the subset's toString, so equal subsets share one cached plan.
			if(!CACHED_ROUTES.containsKey(partitionName))
			{
				int currCardinality = ((S)currSubsets[subsetIndex]).size();
				OptimizerOpInput preparedInput = new OptimizerOpInput(input.getId(), currCardinality);
				// The current input is re-entered with each subset's size before that subset's
				// operators are built.
				hashPreparedInputs.put(input.getId(), preparedInput);

				//Get partition tuples
				ArrayList partitionTuples = input.getPartitionTuples((S)currSubsets[subsetIndex]);
				System.out.println("");

				//We need to cycle through all operators assigned to the partition

				ArrayList allOperators = new ArrayList();
				for(int opIndex=0; opIndex < xmlOperators.size(); opIndex++)
				{
					SimpleOperatorSpecification currOp = (SimpleOperatorSpecification)xmlOperators.get(opIndex);

					//Prepare two inputs for every join operator
					ArrayList currOpInputs = new ArrayList();
					boolean containsMeshInput = false;

					boolean isPartitionBasedEstimation1 = false;
					boolean isPartitionBasedEstimation2 = false;

					//input1
					String inputId1 = (String)currOp.getInputs().get(0);
					ArrayList op1PartitionTuples = new ArrayList();
					if(inputId1.equalsIgnoreCase(input.getId()))
					{
						isPartitionBasedEstimation1 = true;
						op1PartitionTuples = partitionTuples;
					}
					OptimizerOpInput inp1 = (OptimizerOpInput)hashPreparedInputs.get(inputId1);
					SimpleOperatorInputSpecification input1 = (SimpleOperatorInputSpecification)xmlInputs.get(inputId1);
					int joinAttributeIdx1 = currOp.getJoinAttributeIdxByInputId(inputId1);
					currOpInputs.add(inp1);

					//input 2
					String inputId2 = (String)currOp.getInputs().get(1);
					ArrayList op2PartitionTuples = new ArrayList();
					if(inputId2.equalsIgnoreCase(input.getId()))
					{
						isPartitionBasedEstimation2 = true;
						op2PartitionTuples = partitionTuples;
					}
					OptimizerOpInput inp2 = (OptimizerOpInput)hashPreparedInputs.get(inputId2);
					SimpleOperatorInputSpecification input2 = (SimpleOperatorInputSpecification)xmlInputs.get(inputId2);
					int joinAttributeIdx2 = currOp.getJoinAttributeIdxByInputId(inputId2);
					currOpInputs.add(inp2);
					assert currOpInputs.size() == 2;

					double currOpSelectivity = -999;

					JoinSelectivityEstimator selectivityEstimator = new JoinSelectivityEstimator(input1, isPartitionBasedEstimation1, joinAttributeIdx1, op1PartitionTuples, input2, isPartitionBasedEstimation2, joinAttributeIdx2, op2PartitionTuples, hashTupleAttrTitles);
					currOpSelectivity = selectivityEstimator.getSelectivity();
					System.out.print(tabs + "Op id = " + currOp.getId() + ", w/ inputs: " + inputId1 + ", " + inputId2 + "; ");
					if(isPartitionBasedEstimation1 || isPartitionBasedEstimation2)
						System.out.println(tabs + "Partition-based selectivity: " + currOpSelectivity);
					else
						System.out.println(tabs + "Stream-based selectivity: " + currOpSelectivity);


					//Apply currently assigned selectivity to the operator for the current iteration
					OptimizerOp op = new OptimizerOp(currOp.toString(),"join",currOpInputs,currOpSelectivity);
					allOperators.add(op);

				}
				//Initialize Query Plan Specification

				queryPlan = new SimpleQueryPlanSpecification(allOperators);
				//Now we have all partition inputs, partition cardinalities and operators, we can calculate the route
				System.out.print(tabs + "Current stream: " + input.getId() + ": ");
				currPlan = queryPlan.GetPlan(input.getId());
				//cache the route for this partition
				CACHED_ROUTES.put(partitionName, currPlan);
			}
			else
			{

				currPlan = (QueryPlan)CACHED_ROUTES.get(partitionName);
			}
			double routeCost = currPlan.getCost();
			System.out.println(", Route cost:" + routeCost);

			//Set with plan and partition name
			rt.add(new RouteSignature(currPlan, partitionName));
			totalRoutesCost += routeCost;
		}
		
		currRoutes = rt;
		// The mesh cost is the classifier cost plus the sum of the route costs; for example, a
		// tree cost of 5 and routes costing 3 and 4 give 12.
		totalQueryMeshCost = dtCost + totalRoutesCost;
		System.out.println(tabs + "Curent query mesh cost: " + totalQueryMeshCost);
		return totalQueryMeshCost;
	}

	
	/**
	 * Generates one random neighbor from current state
	 * @param currSubsets
	 * @return
	 */
	private Object[] GetRandomNeighbor(Object[] currSubsets)
	{
		Hashtable hashTrainingTupleMapping = new Hashtable();
		for(int subsetIndex = 0; subsetIndex < currSubsets.length; subsetIndex++)
			hashTrainingTupleMapping.put(String.valueOf(currSubsets[subsetIndex]), currSubsets[subsetIndex]);
		// The choice of neighbor is left entirely to HybridSearch: two subsets are merged, and a
		// single subset is split.
		if(currSubsets.length > 1)
			return HybridSearch.GetRandomNeighborMergeTwoSubsets(hashTrainingTupleMapping);
		return HybridSearch.GetRandomNeighborSplitSubset(hashTrainingTupleMapping);
	}
}
