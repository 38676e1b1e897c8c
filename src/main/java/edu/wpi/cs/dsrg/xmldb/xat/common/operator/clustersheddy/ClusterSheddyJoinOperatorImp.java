/*
 * Joins a stream of moving-object updates from the left input with a stream of moving range-query
 * updates from the right input, using clusters of similar movers kept in a three-dimensional grid.
 * Each run may first thin or remove clusters under the configured shedding policies. It then
 * merges the two queues in timestamp order, places each update in a cluster through
 * HelpClusteringImp, and joins it against the members of the opposite kind in that cluster. After
 * every twentieth accepted tuple, overlapping cluster pairs inside each grid cell are also joined.
 * Results go to the output queue as single-cell tuples and are appended, with timing figures, to
 * text files; setState must run before run because run reads the grid and cluster storage through
 * opState.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.clustersheddy;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.ClassType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.UpdateType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.GridCellIndex3D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBACluster;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAClusterObjectMember;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAClusterQueryMember;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAClusterStorage;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAMovingObjectState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAMovingQueryState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAPolarCoordinate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.SCUBAGridEntry;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.Coin;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Map;

public class ClusterSheddyJoinOperatorImp
extends XATMultiQueueWindowStreamOperatorImp
implements ClusterSheddyJoinOperator
{
	/**
	 * Cell positions of the timestamp in left and right tuples; run compares these timestamps to
	 * decide which queue to read next.
	 */
	int left_time_position;
	int right_time_position;
	/**
	 * Half-width of a query's square range: DoDiscreteJoin matches positions strictly closer than
	 * this on both axes, and query clustering also receives it.
	 */
	int range_query_size;
	int delta_join;

	/**
	 * Grid dimensions; setState passes them to the state to build the cluster grid, so they must
	 * be set before setState is called.
	 */
	int grid_x_dim;
	int grid_y_dim;
	int grid_t_dim;
	/**
	 * Similarity thresholds passed to HelpClusteringImp for every object and query update, and
	 * copied into SimilarityImp by the constructor.
	 */
	int threshold_distance_x;
	int threshold_distance_y;
	int threshold_speed;
	int threshold_time;
	boolean is_threshold_destination_enabled;
	String threshold_destination_type;
	int threshold_destination_approximate_distance;

	/**
	 * Shedding switch and policy names; run matches the two strings by prefix to pick which
	 * shedding branch, if any, runs before tuples are processed.
	 */
	boolean is_load_shedding;
	String load_shedding_which_clusters_policy;
	String load_shedding_how_much_policy;
	int delta_load_shed;
	
	/**
	 * Source of the random outcomes used by the random shedding policies: a flip whose text is
	 * "Heads" selects one action, any other text the other.
	 */
	Coin flipCoin;

	/**
	 * Per-ID flags set to 1 when an object or query ID is seen; static, so they are shared by all
	 * instances and never cleared here, and an ID of 10000 or more indexes past the end and
	 * throws.
	 */
	static int[] objectsEncounteredArray = new int[10000];
	static int[] queriesEncounteredArray = new int[10000];

	/**
	 * DO_JOIN_BETWEEN is raised by the countdown in run and lowered after the join-between pass;
	 * DID_JOIN_BETWEEN is set during that pass and cleared at the end of run.
	 */
	boolean DO_JOIN_BETWEEN = false;
	boolean DID_JOIN_BETWEEN = false;
	static int CURRENT_TIME = 0;
	/**
	 * Static countdown of accepted tuples until the next join-between pass; it resets to 20 when
	 * it reaches zero and carries over between runs and instances.
	 */
	static int counterUntilJoinBetween = 20;
	
	/**
	 * Text of every result produced in the current run, written to file in one piece at the end of
	 * run and then cleared together with the result count.
	 */
	String resultsToString = "";
	int resultTuples = 0;

	protected Time currentTime;

	/**
	 * Per-run counters, zeroed by resetStatisticsVariables at the start of tuple processing and
	 * printed in debug output.
	 */
	private int totalTuples					= 0;	
	private int elementsLeftQ				= 0;
	private int elementsRightQ				= 0;
	private int totalNumberOfJoinResults	= 0;
	
	static int titleHelper = 1;
	
	/**
	 * Values of the indication variable in run, telling which queue the current tuple came from.
	 */
	int LEFT = 0;
	int RIGHT = 1;

	//Window Size
	protected static int WINDOW_SIZE = 100;

	/**
	 * Holds the cluster grid, cluster storage and cluster home used by every join and clustering
	 * call; supplied by setState.
	 */
	SingleClusterSheddyJoinState opState;

	int leftWindowSize;
	int rightWindowSize;
	static int DELTA = 10;

	//Counter
	static int joinCounter = 0;

	//Sliding Number of Tuples
	int numTuplesInLeftWindow = 0;
	int numTuplesInRightWindow = 0;

	static XATTuple spTupleStart = null;
	static XATTuple spTupleEnd = null;

	/**
	 * Copies this operator's thresholds into the static fields of SimilarityImp, so all instances
	 * share the values from the one built most recently.
	 */
	public ClusterSheddyJoinOperatorImp(XATNode init)
	{
		super(init);

		// The getters are read right after super(init), so SimilarityImp gets whatever the fields
		// hold at that moment; threshold setters called later do not reach SimilarityImp.
		SimilarityImp.THRESHOLD_DISTANCE_X = this.getThresholdDistX();
		SimilarityImp.THRESHOLD_DISTANCE_Y = this.getThresholdDistY();
		SimilarityImp.THRESHOLD_SPEED = this.getThresholdSpeed();
		SimilarityImp.THRESHOLD_TIME = this.getThresholdTime();
		SimilarityImp.THRESHOLD_DESTINATION_ENABLED = this.getIsThresholdDestEnabled();
		if (SimilarityImp.THRESHOLD_DESTINATION_ENABLED)
		{
			// Destination type and distance are copied only when the destination check is enabled;
			// otherwise SimilarityImp keeps its earlier values.
			SimilarityImp.THRESHOLD_DESTINATION_TYPE = SimilarityImp.translateDestThresholdType(this.getThresholdDestType());
			SimilarityImp.THRESHOLD_DESTINATION_VALUE = this.getThresholdDestApproxDist();
		}
		
		flipCoin = new Coin();
	}

	/**
	 * Processes NUMBER_OF_TUPLES_TO_DEQUEUE input tuples per call and returns true both on normal
	 * completion and when a queue exception stops the loop early.
	 */
	@Override
	public boolean run()
	throws Exception
	{

		if (this.getDebug())
		{
			System.out.println("Running: " + this.toToolTipString() + "\n");

		}

		// Output queues without a schema are initialised before any tuple is enqueued to them.
		for (int i = 0; i < this.getOutputQueueCount(); i++)
		{
			if (getOutputQueue(i).getSchema() == null)
			{
				this.init(i);
			}
		}
		
		// These stay zero when shedding is off, so the setup times written to the statistics file
		// are then 0.
		double timeLoadSheddingSetupStart = 0, timeLoadSheddingStartNs = 0;
		double timeLoadSheddingSetupStop = 0, timeLoadSheddingStartNsStop = 0;
		
		if (this.is_load_shedding)
		{
			System.out.println("Load Shedding enabled...");
			
			timeLoadSheddingSetupStart = System.currentTimeMillis();
			timeLoadSheddingStartNs = System.nanoTime();
			
			// Full shedding: each cluster entry in every grid cell is removed from that cell on a
			// Heads flip, so on average about half the entries go.
			if (this.load_shedding_which_clusters_policy.startsWith("random_clusters") &&
				this.load_shedding_how_much_policy.equals("full_shedding"))
			{
				System.out.println("Random clusters policy...");
				
				for (int i = 0; i < opState.getClusterGrid().getXDim(); i++)
				{
					for (int j = 0; j < opState.getClusterGrid().getYDim(); j++)
					{
						for (int k = 0; k < opState.getClusterGrid().getTDim(); k++)
						{
							if ((opState.getClusterGrid().directory[i][j][k] != null) &&
								(opState.getClusterGrid().directory[i][j][k].GetClusters() != null))
							{
								// Iterating over a toArray snapshot lets RemoveMovingClusterEntry
								// change the cell's map inside the loop.
								Object[] arrClusters = opState.getClusterGrid().directory[i][j][k].GetClusters().entrySet().toArray();

								for (int q = 0; q < arrClusters.length; q++)
								{
									Map.Entry<Integer, SCUBAGridEntry> entry1 = (Map.Entry<Integer, SCUBAGridEntry>) arrClusters[q];
									SCUBAGridEntry clusterGridEntry1 = entry1.getValue();

									//Coin flip << random selection >>
									this.flipCoin.flip();
									if (this.flipCoin.toString().equals("Heads"))
									{
										opState.getClusterGrid().directory[i][j][k].RemoveMovingClusterEntry(clusterGridEntry1);
									}
								}
							}									
						}
					}
				}
			}

			// Uniform partial shedding: every cluster reachable from a grid cell loses half its
			// members.
			if (this.load_shedding_which_clusters_policy.startsWith("uniform") && 
				this.load_shedding_how_much_policy.startsWith("count_half"))
			{
				System.out.println("Uniform (partial -> half) policy...");
				
				for (int i = 0; i < opState.getClusterGrid().getXDim(); i++)
				{
					for (int j = 0; j < opState.getClusterGrid().getYDim(); j++)
					{
						for (int k = 0; k < opState.getClusterGrid().getTDim(); k++)
						{
							if ((opState.getClusterGrid().directory[i][j][k] != null) &&
								(opState.getClusterGrid().directory[i][j][k].GetClusters() != null))
							{
								Object[] arrClusters = opState.getClusterGrid().directory[i][j][k].GetClusters().entrySet().toArray();

								for (int q = 0; q < arrClusters.length; q++)
								{
									Map.Entry<Integer, SCUBAGridEntry> entry1 = (Map.Entry<Integer, SCUBAGridEntry>) arrClusters[q];
									SCUBAGridEntry clusterGridEntry1 = entry1.getValue();

									//Drop half of the cluster's members, alternating between objects and queries
									MotionSCUBACluster currCluster = opState.getClusterStorage().getClusterByCID(clusterGridEntry1.GetID());
									// For memberCount 7 the loop runs 3 times (half, rounded
									// down): steps 0 and 2 each remove the first object and step 1
									// the first query, giving 2 objects and 1 query if the lists
									// have them; a step whose list is empty removes nothing.
									double num_members_to_drop = Math.floor(currCluster.memberCount/2);
									int oDropCounter = 0, qDropCounter = 0;
									for (int m = 0; m < num_members_to_drop; m++)
									{
										//even steps drop an object
										if (m % 2 == 0 && currCluster.objects.size() > 0)
										{
											MotionSCUBAClusterObjectMember currObjectMember = (MotionSCUBAClusterObjectMember) currCluster.objects.get(0);
											currCluster.objects.remove(currObjectMember);
											oDropCounter++;
										}
										
										//odd steps drop a query
										if (m % 2 == 1 && currCluster.queries.size() > 0)
										{
											MotionSCUBAClusterQueryMember currQueryMember = (MotionSCUBAClusterQueryMember) currCluster.queries.get(0);
											currCluster.queries.remove(currQueryMember);
											qDropCounter++;
										}
									}
								}									
							}
						}
					}
				}
			}

			// Volatility-membership policy: the setup timer restarts here so the measured setup
			// starts at this branch.
			if (this.load_shedding_which_clusters_policy.startsWith("selective") &&
				this.load_shedding_how_much_policy.startsWith("volatility_membership_based"))
			{
				System.out.println("Selective (volatility-membership-based) policy...");
				
				timeLoadSheddingSetupStart = System.currentTimeMillis();
				timeLoadSheddingStartNs = System.nanoTime();
	
				int clusterStorageSize = opState.getClusterStorage().storage.entrySet().size();

				Object[] arrClusters = opState.getClusterStorage().storage.entrySet().toArray();

				Object[] arrClustersSorted = new Object[arrClusters.length];
				
				int min;
				for (int q = 0; q < arrClusters.length; q++)
				{
					min = q;
					for (int scan = q+1; scan < arrClusters.length; scan++)
					{
						Map.Entry<Integer, MotionSCUBACluster> entry1 = (Map.Entry<Integer, MotionSCUBACluster>) arrClusters[q];
						MotionSCUBACluster cluster1 = entry1.getValue();
						arrClustersSorted[q] = cluster1;
						Map.Entry<Integer, MotionSCUBACluster> entry2 = (Map.Entry<Integer, MotionSCUBACluster>) arrClusters[scan];
						MotionSCUBACluster cluster2 = entry2.getValue();
						arrClustersSorted[scan] = cluster2;
						
						MotionSCUBACluster temp = (MotionSCUBACluster) arrClustersSorted[min];
						arrClustersSorted[min] = arrClustersSorted[q];
						arrClustersSorted[q] = temp;
					}
				}
				
				// The first half of arrClustersSorted, by count rounded down, is thinned; with 5
				// clusters, entries 0 and 1 lose half their members, and with a single cluster
				// nothing is thinned.
				for (int q = 0; q < (arrClusters.length / 2); q++)
				{
					MotionSCUBACluster clusterStorageEntry = (MotionSCUBACluster) arrClustersSorted[q];

					//Drop half of the cluster's members, alternating between objects and queries
					double num_members_to_drop = Math.floor(clusterStorageEntry.memberCount/2);
					int oDropCounter = 0, qDropCounter = 0;
					for (int m = 0; m < num_members_to_drop; m++)
					{
						//even steps drop an object
						if (m % 2 == 0 && clusterStorageEntry.objects.size() > 0)
						{
							MotionSCUBAClusterObjectMember currObjectMember = (MotionSCUBAClusterObjectMember) clusterStorageEntry.objects.get(0);
							clusterStorageEntry.objects.remove(currObjectMember);
							oDropCounter++;
						}
						
						//odd steps drop a query
						if (m % 2 == 1 && clusterStorageEntry.queries.size() > 0)
						{
							MotionSCUBAClusterQueryMember currQueryMember = (MotionSCUBAClusterQueryMember) clusterStorageEntry.queries.get(0);
							clusterStorageEntry.queries.remove(currQueryMember);
							qDropCounter++;
						}
					}
				}
				
				timeLoadSheddingSetupStop = System.currentTimeMillis();
				timeLoadSheddingStartNsStop = System.nanoTime();
			}

			// Size-based policy: the clusters with the largest radius are thinned.
			if (this.load_shedding_which_clusters_policy.startsWith("selective") &&
				this.load_shedding_how_much_policy.startsWith("size_based"))
			{
				System.out.println("Selective (size-based) policy...");
				
				timeLoadSheddingSetupStart = System.currentTimeMillis();
				timeLoadSheddingStartNs = System.nanoTime();
	
				int clusterStorageSize = opState.getClusterStorage().storage.entrySet().size();

				Object[] arrClusters = opState.getClusterStorage().storage.entrySet().toArray();

				Object[] arrClustersSorted = new Object[arrClusters.length];
				
				// Copies the cluster values out of storage so they can be reordered without
				// touching the storage map.
				for (int q = 0; q < arrClusters.length; q++)
				{
					Map.Entry<Integer, MotionSCUBACluster> entry1 = (Map.Entry<Integer, MotionSCUBACluster>) arrClusters[q];
					arrClustersSorted[q] = entry1.getValue();
				}
				
				int min;
				// Selection sort in descending radius order: min tracks the largest radius seen
				// from q onward and is swapped into place q. Radii 2, 9, 5 end as 9, 5, 2.
				for (int q = 0; q < arrClusters.length; q++)
				{
					min = q;
					for (int scan = q+1; scan < arrClusters.length; scan++)
					{
						MotionSCUBACluster cluster1 = (MotionSCUBACluster) arrClustersSorted[min];
						MotionSCUBACluster cluster2 = (MotionSCUBACluster) arrClustersSorted[scan];
						
						if (cluster1.radius < cluster2.radius)
						{
							min = scan;
						}
					}
					
					MotionSCUBACluster temp = (MotionSCUBACluster) arrClustersSorted[min];
					arrClustersSorted[min] = arrClustersSorted[q];
					arrClustersSorted[q] = temp;
				}
				
				// Thins the first half of the sorted array, i.e. the largest-radius clusters; with
				// 3 clusters only the largest (3/2 = 1) is affected.
				for (int q = 0; q < (arrClusters.length / 2); q++)
				{
					MotionSCUBACluster clusterStorageEntry = (MotionSCUBACluster) arrClustersSorted[q];

					//Drop half of the cluster's members, alternating between objects and queries
					double num_members_to_drop = Math.floor(clusterStorageEntry.memberCount/2);
					int oDropCounter = 0, qDropCounter = 0;
					for (int m = 0; m < num_members_to_drop; m++)
					{
						//even steps drop an object
						if (m % 2 == 0 && clusterStorageEntry.objects.size() > 0)
						{
							MotionSCUBAClusterObjectMember currObjectMember = (MotionSCUBAClusterObjectMember) clusterStorageEntry.objects.get(0);
							clusterStorageEntry.objects.remove(currObjectMember);
							oDropCounter++;
						}
						
						//odd steps drop a query
						if (m % 2 == 1 && clusterStorageEntry.queries.size() > 0)
						{
							MotionSCUBAClusterQueryMember currQueryMember = (MotionSCUBAClusterQueryMember) clusterStorageEntry.queries.get(0);
							clusterStorageEntry.queries.remove(currQueryMember);
							qDropCounter++;
						}
					}
				}
			}
			
			// Random partial policy: each cluster in storage is thinned by half when the flip is
			// not Heads.
			if (this.load_shedding_which_clusters_policy.startsWith("random clusters") &&
				this.load_shedding_how_much_policy.startsWith("count_half"))
			{
				System.out.println("Selective (random clusters) partial load shedding policy...");
				
				timeLoadSheddingSetupStart = System.currentTimeMillis();
				timeLoadSheddingStartNs = System.nanoTime();
	
				int clusterStorageSize = opState.getClusterStorage().storage.entrySet().size();

				Object[] arrClusters = opState.getClusterStorage().storage.entrySet().toArray();

				for (int q = 0; q < arrClusters.length; q++)
				{
					//Coin flip << random selection >>
					this.flipCoin.flip();
					if (!this.flipCoin.toString().equals("Heads"))
					{
						Map.Entry<Integer, MotionSCUBACluster> entry1 = (Map.Entry<Integer, MotionSCUBACluster>) arrClusters[q];
						MotionSCUBACluster currCluster = entry1.getValue();

						//Drop half of the cluster's members, alternating between objects and queries
						double num_members_to_drop = Math.floor(currCluster.memberCount/2);
						int oDropCounter = 0, qDropCounter = 0;
						for (int m = 0; m < num_members_to_drop; m++)
						{
							//even steps drop an object
							if (m % 2 == 0 && currCluster.objects.size() > 0)
							{
								MotionSCUBAClusterObjectMember currObjectMember = (MotionSCUBAClusterObjectMember) currCluster.objects.get(0);
								currCluster.objects.remove(currObjectMember);
								oDropCounter++;
							}
							
							//odd steps drop a query
							if (m % 2 == 1 && currCluster.queries.size() > 0)
							{
								MotionSCUBAClusterQueryMember currQueryMember = (MotionSCUBAClusterQueryMember) currCluster.queries.get(0);
								currCluster.queries.remove(currQueryMember);
								qDropCounter++;
							}
						}
					}
				}
			}

			// The stop times are taken after all branches, so the setup time spans from the last
			// start assignment (a selective branch restarts it) to here.
			timeLoadSheddingSetupStop = System.currentTimeMillis();
			timeLoadSheddingStartNsStop = System.nanoTime();
		}
		

		// The overall timer starts after shedding, so processing time excludes the setup cost
		// measured above.
		double timeOverallStart = System.currentTimeMillis();
		double timeOverallStartNs = System.nanoTime();

		XATTuple newObj = null;
		//Left queue is indicated by LEFT / Right queue is indicated by RIGHT
		int indication = LEFT;

		//Calculate number of tuples to process from both queues
		int tupleCount = 0;
		// howMany counts only tuples that reach the LEFT or RIGHT processing blocks; tuples
		// skipped by null or by random dropping do not count, so the loop keeps reading until this
		// many are processed or a queue exception ends it.
		int howMany = Integer.parseInt (this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));

		resetStatisticsVariables();
		
		long leftTimeStamp = 0, rightTimeStamp = 0;

		// Each pass reads one tuple, merging the two queues in timestamp order.
		while (tupleCount != howMany)
		{

			//Decide which value newObj should be given
			try
			{
				// When exactly one queue holds tuples, that queue is read without comparing
				// timestamps.
				if (getLeftInputQueue().getQueueSize(this) == 0 && getRightInputQueue().getQueueSize(this) > 0)
				{
					newObj = getRightInputQueue().dequeue(this);
					indication = RIGHT;

					if (this.getDebug())
					{

					}
				}
				else if (getRightInputQueue().getQueueSize(this) == 0 && getLeftInputQueue().getQueueSize(this) > 0)
				{
					newObj = getLeftInputQueue().dequeue(this);
					indication = LEFT;

					if (this.getDebug())
					{
					}
				}
				else
				{
					//Get the timestamps of the tuples at the head of the two queues
					leftTimeStamp = getLeftInputQueue().peek(this).getNthTimeStamp(left_time_position);
					rightTimeStamp = getRightInputQueue().peek(this).getNthTimeStamp(right_time_position);

					//If same timestamp then LEFT has higher precedence
					if(leftTimeStamp <= rightTimeStamp){
						newObj = getLeftInputQueue().dequeue(this);
						indication = LEFT;
					}
					else
					{
						newObj = getRightInputQueue().dequeue(this);
						indication = RIGHT;
					}
				}
			}
			catch(XATQueueException e1)
			{
				return true;
			}

			if (newObj != null)
			{
				//Test for randomized coin-flipping version
				if (this.is_load_shedding && this.load_shedding_which_clusters_policy.startsWith("totally_random"))
				{
					this.flipCoin.flip();
					
					if (this.flipCoin.toString().equals("Heads"))
					{
						continue;
					}
				}
				// The countdown moves only for tuples that survive the random drop; reaching zero
				// schedules a join-between after this tuple.
				counterUntilJoinBetween--;
				
				if (counterUntilJoinBetween == 0)
				{
					DO_JOIN_BETWEEN = true;
					counterUntilJoinBetween = 20; //new turn
				}
			}
			else
				continue;
			
			if(indication == LEFT)
			{
				this.totalTuples++;
				this.elementsLeftQ++;
				tupleCount++; //continue processing and keep count
				numTuplesInLeftWindow++;

				// Builds an object state from the tuple: ID from cell 1, type code 1, cells 5 and
				// 6 as doubles truncated to long, TID cell 4, update type cell 0, class cell 3,
				// population cell 8, time limit cell 9, and cell 7 parsed as float and truncated
				// to int.
				MotionSCUBAMovingObjectState mObject = new MotionSCUBAMovingObjectState
														(Integer.parseInt(newObj.getCell(1).toString()), //ID
														1,
														(newObj.getCell(5).convertToDouble()).longValue(),
														(newObj.getCell(6).convertToDouble()).longValue(),
														Integer.parseInt(newObj.getCell(4).convertToString()), //TID
														UpdateType.FromStringToEnum(newObj.getCell(0).convertToString()),  //Type
														ClassType.FromIntToEnum(Integer.parseInt(newObj.getCell(3).convertToString())), //ClassID 
														Integer.parseInt(newObj.getCell(8).convertToString()), //population
														Integer.parseInt(newObj.getCell(9).convertToString()), //time limit
														(int) Float.parseFloat(newObj.getCell(7).convertToString()) //psd - CONVERT TO INT
														);
				
				objectsEncounteredArray[mObject.GetID()] = 1;

				// The object is clustered first, then joined only against queries in the cluster
				// it landed in.
				int clusterID = clusterMovingObjectBasedOnUpdate(mObject);
				
				//Do Within-Cluster-Join
				ArrayList results = doWithinClusterJoin(opState.getClusterStorage(),
					clusterID, 1, mObject.GetID(), mObject.GetPosition());

				// Each result becomes a one-cell tuple; the whole batch is enqueued with a single
				// call.
				if (results.size() > 0)
				{
					//Enqueue All Tuples we created
					XATTupleImp[] outputTuples = new XATTupleImp[results.size()];
					XATDataValueImp[] outputValue = new XATDataValueImp[1];
					for(int i = 0; i < results.size(); i++)
					{
						QueryResult resultTuple = (QueryResult) results.get(i);
						outputValue[0] = new XATDataValueImp(resultTuple);
						outputTuples[i] = new XATTupleImp(outputValue);

						if (debugFlag)
						{
							// With debugFlag set each result is also written as it is produced,
							// and again in the batch written at the end of run.
							Helper.StatsWriteLineToFile("ClusterSheddyResults.txt", resultTuple.toString());
						}
						
						resultsToString += resultTuple.toString() + "\n";
						resultTuples++;
					}

					getOutputQueue().enqueue(outputTuples, this);
				}
			}
			else if(indication == RIGHT)
			{
				this.totalTuples++;
				this.elementsRightQ++;
				tupleCount++; //continue processing and keep count
				numTuplesInRightWindow++;

				// Builds a query state from the same cell layout as objects, with type code 2 and
				// the configured range query size added.
				MotionSCUBAMovingQueryState mQuery = new MotionSCUBAMovingQueryState
														(Integer.parseInt(newObj.getCell(1).toString()), //ID
														2,
														(newObj.getCell(5).convertToDouble()).longValue(),
														(newObj.getCell(6).convertToDouble()).longValue(),
														Integer.parseInt(newObj.getCell(4).convertToString()), //TID
														UpdateType.FromStringToEnum(newObj.getCell(0).convertToString()),  //Type
														ClassType.FromIntToEnum(Integer.parseInt(newObj.getCell(3).convertToString())), //ClassID 
														1,
														getRangeQuerySize(), //LX
														Integer.parseInt(newObj.getCell(8).convertToString()), //population
														Integer.parseInt(newObj.getCell(9).convertToString()), //time limit
														(int) Float.parseFloat(newObj.getCell(7).convertToString()) //psd
														);

				queriesEncounteredArray[mQuery.GetID()] = 1;

				// The query is clustered first, then joined only against objects in its cluster.
				int clusterID = clusterMovingQueryBasedOnUpdate(mQuery);
				
				//Do Within-Cluster-Join
				ArrayList results = doWithinClusterJoin(opState.getClusterStorage(),
					clusterID, 2, mQuery.GetID(), mQuery.GetPosition());

				if (results.size() > 0)
				{
					//Enqueue All Tuples we created
					XATTupleImp[] outputTuples = new XATTupleImp[results.size()];
					XATDataValueImp[] outputValue = new XATDataValueImp[1];
					for(int i = 0; i < results.size(); i++)
					{
						
						QueryResult resultTuple = (QueryResult) results.get(i);
						outputValue[0] = new XATDataValueImp(resultTuple);
						outputTuples[i] = new XATTupleImp(outputValue);

						if (debugFlag)
						{
							Helper.StatsWriteLineToFile("ClusterSheddyResults.txt", resultTuple.toString());
						}
						
						resultsToString += resultTuple.toString() + "\n";
						resultTuples++;
					}

					getOutputQueue().enqueue(outputTuples, this);
				}
			}

			// Join-between runs after the current tuple has been clustered and joined, so the pass
			// sees the updated clusters.
			if (DO_JOIN_BETWEEN)
			{
				DID_JOIN_BETWEEN = true;
				
				if (this.getDebug())
					System.out.println("Executing Join-Between...");

				ArrayList results = doBetweenClusterJoin(getRangeQuerySize());

				if (results.size() > 0)
				{
					//Enqueue All Tuples we created
					XATTupleImp[] outputTuples = new XATTupleImp[results.size()];
					XATDataValueImp[] outputValue = new XATDataValueImp[1];
					for(int i = 0; i < results.size(); i++)
					{
						
						QueryResult resultTuple = (QueryResult) results.get(i);
						outputValue[0] = new XATDataValueImp(resultTuple);
						outputTuples[i] = new XATTupleImp(outputValue);

						if (debugFlag)
						{
							Helper.StatsWriteLineToFile("ClusterSheddyResults.txt", resultTuple.toString());
						}
						
						resultsToString += resultTuple.toString() + "\n";
						resultTuples++;
					}

					getOutputQueue().enqueue(outputTuples, this);
				}

				if (this.getDebug())
				{
					System.out.println("Got " + results.size() + " results from join-between.");
					Helper.StatsWriteLineToFile("ClusterSheddyResults.txt", "Got " + results.size() + " results from join-between.");
				}
				
				if (this.getDebug())
				{
					System.out.println("Cluster Statistics...");
					System.out.println(opState.getClusterGrid().statisticsToString(opState.getClusterStorage()));

					System.out.println("");

					System.out.println(opState.getClusterGrid().graphicalStatisticsToString(opState.getClusterStorage()));
					
					System.out.println("# distinct objects processed " + getDistinctObjectsCount());
					System.out.println("# distinct queries processed " + getDistinctQueriesCount());
					
					System.out.println("# tuples processed at this run " + totalTuples);
					System.out.println("# tuples processed from left queue " + elementsLeftQ);
					System.out.println("# tuples processed from right queue " + elementsRightQ);
				}
				
				// Lowering the flag here means the next join-between waits for the countdown to
				// reach zero again.
				DO_JOIN_BETWEEN = false;
			}
		}

		double timeOverallEnd = System.currentTimeMillis();
		double timeOverallMilliseconds = timeOverallEnd - timeOverallStart;

		double timeOverallEndNs = System.nanoTime();
		double timeOverallNs = timeOverallEndNs - timeOverallStartNs;

		// Both setup values are differences of the shedding timestamps, so they are 0 when
		// shedding was skipped.
		double timeOverallLoadSheddingSetupMs = timeLoadSheddingSetupStop - timeLoadSheddingSetupStart;
		double timeOverallLoadSheddingSetupNs = timeLoadSheddingStartNsStop - timeLoadSheddingStartNs;
		
		// Writes all results of this run in one block, then the tab-separated statistics line:
		// nanoseconds, milliseconds, result count, shedding setup in ms, shedding setup in ns.
		Helper.StatsWriteLineToFile("ClusterSheddyResults.txt", resultsToString);

		Helper.StatsWriteLineToFile ("ClusterSheddyStatistics.txt",
			Double.toString(timeOverallNs) + "\t" + 
			Double.toString(timeOverallMilliseconds) + "\t" +
			resultTuples + "\t" +
			Double.toString(timeOverallLoadSheddingSetupMs) + "\t" +
			Double.toString(timeOverallLoadSheddingSetupNs));
		
		// Clears per-run result state so the next run starts its counts and text from empty.
		DID_JOIN_BETWEEN = false;
		resultsToString = "";
		resultTuples = 0;
		
		return true;

	} //end of run

	/**
	 * Counts IDs flagged in the static array, so the number includes IDs seen in earlier runs.
	 */
	private int getDistinctObjectsCount() {
		int count = 0;
		
		for (int i = 0; i < objectsEncounteredArray.length; i++)
		{
			if (objectsEncounteredArray[i] == 1)
			{
				count++;
			}
		}
		
		return count;
	}

	private int getDistinctQueriesCount() {
		int count = 0;
		
		for (int i = 0; i < queriesEncounteredArray.length; i++)
		{
			if (queriesEncounteredArray[i] == 1)
			{
				count++;
			}
		}
		
		return count;
	}

	/**
	 * For each grid cell, tests every unordered pair of distinct cluster entries for overlap and,
	 * for overlapping pairs, collects the member join results from the grid's
	 * clusterSheddyDoWithinJoin.
	 */
	private ArrayList doBetweenClusterJoin(int querySize)
	{
		int numOverlap = 0;
		int numJoinComparisons = 0;
		
		ArrayList miniResults = new ArrayList();
		
		for (int i = 0; i < opState.getClusterGrid().getXDim(); i++)
		{
			for (int j = 0; j < opState.getClusterGrid().getYDim(); j++)
			{
				for (int k = 0; k < opState.getClusterGrid().getTDim(); k++)
				{
					if ((opState.getClusterGrid().directory[i][j][k] != null) &&
						(opState.getClusterGrid().directory[i][j][k].GetClusters() != null))
					{
						Object[] arrClusters = opState.getClusterGrid().directory[i][j][k].GetClusters().entrySet().toArray();

						for (int q = 0; q < arrClusters.length; q++)
						{
							// Starting o at q visits each pair once; the pair of an entry with
							// itself is removed by the ID check below, so 3 entries give 3
							// comparisons.
							for (int o = q; o < arrClusters.length; o++)
							{
								Map.Entry<Integer, SCUBAGridEntry> entry1 = (Map.Entry<Integer, SCUBAGridEntry>) arrClusters[q];
								Map.Entry<Integer, SCUBAGridEntry> entry2 = (Map.Entry<Integer, SCUBAGridEntry>) arrClusters[o];

								SCUBAGridEntry clusterGridEntry1 = entry1.getValue();
								SCUBAGridEntry clusterGridEntry2 = entry2.getValue();
								
								if (clusterGridEntry1.GetID() != clusterGridEntry2.GetID())
								{
									numJoinComparisons++;
									
									// The overlap test runs before the costlier member join, which
									// is done only for pairs that pass.
									if (opState.getClusterGrid().DoBetweenJoin(clusterGridEntry1, clusterGridEntry2, new GridCellIndex3D(i, j, k), opState.getClusterStorage()))
									{
										numOverlap++;
										
										//Join the members of the two overlapping clusters
										ArrayList joinResults = opState.getClusterGrid().clusterSheddyDoWithinJoin(clusterGridEntry1, clusterGridEntry2,
											new GridCellIndex3D(i, j, k), opState.getClusterStorage(), querySize);
										
										// A null result from the grid's join is treated as no
										// matches.
										if (joinResults != null)
										{
											miniResults.addAll(joinResults);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		if (debugFlag)
		{
			Helper.StatsWriteLineToFile("ClusterSheddyResults.txt","# of overlaps: "  + numOverlap);
		}

		return miniResults;
	}

	/**
	 * Joins one new entity against the opposite-kind members of its cluster: entityType 1 is an
	 * object checked against the cluster's queries, 2 is a query checked against its objects, any
	 * other value gives an empty list.
	 */
	public ArrayList doWithinClusterJoin(MotionSCUBAClusterStorage clusterStorage, int clusterId, int entityType, int entityId, PositionSpt2D location)
	{
		ArrayList withinClusterJoinResults = new ArrayList();

		MotionSCUBACluster cluster = clusterStorage.getClusterByCID(new Integer(clusterId));
		
		//current entity is object
		if (entityType == 1)
		{
			for (int i = 0; i < cluster.queries.size(); i++)
			{
				MotionSCUBAClusterQueryMember queryState = (MotionSCUBAClusterQueryMember) cluster.queries.get(i);

				// Members are stored as polar coordinates around the cluster center; converting
				// them to Cartesian positions allows comparison with the new entity's position.
				PositionSpt2D queryPosition = MotionSCUBAPolarCoordinate.TranslateFromPolarToCartesian(queryState.coordinates, cluster.centerPoint);

				if (DoDiscreteJoin(location, queryPosition, this.getRangeQuerySize()) == true)
				{
					// QueryResult always takes the query ID first and the object ID second, with
					// the new entity's timestamp and the "jw" tag.
					QueryResult qResult = new QueryResult(queryState.id, entityId, (int) location.GetT(), "jw");
					
					withinClusterJoinResults.add(qResult);
				}
			}

			return withinClusterJoinResults;
		}
		
		//current entity is query
		if (entityType == 2)
		{
			for (int i = 0; i < cluster.objects.size(); i++)
			{
				MotionSCUBAClusterObjectMember objectState = (MotionSCUBAClusterObjectMember) cluster.objects.get(i);

				PositionSpt2D objectPosition = MotionSCUBAPolarCoordinate.TranslateFromPolarToCartesian(objectState.coordinates, cluster.centerPoint);

				// The object position goes first and the query position second, matching
				// DoDiscreteJoin's parameter order.
				if (DoDiscreteJoin(objectPosition, location, this.getRangeQuerySize()) == true)
				{
					QueryResult qResult = new QueryResult(entityId, objectState.id, (int) location.GetT(), "jw");
					
					withinClusterJoinResults.add(qResult);
				}
			}

			return withinClusterJoinResults;
		}

		return withinClusterJoinResults;
	}

	/**
	 * True when the object lies strictly inside the query's square and both timestamps are equal.
	 * With the query at (50, 50) and boundary 10, an object at (59, 45) matches, but one at (60,
	 * 45) does not because 60 < 60 fails.
	 */
	public static boolean DoDiscreteJoin(PositionSpt2D objectPosition, PositionSpt2D queryPosition, int queryBoundary)
	{
		// Check if objects are in the specified range
		if(objectPosition.GetX() < (queryPosition.GetX() + queryBoundary)
				&& objectPosition.GetY() < (queryPosition.GetY() + queryBoundary)
				&& objectPosition.GetX() > (queryPosition.GetX() - queryBoundary)
				&& objectPosition.GetY() > (queryPosition.GetY() - queryBoundary)
				&& (objectPosition.GetT() == queryPosition.GetT())) // Check if the timestamps are the equal
			return true;

		return false;
	}

	/**
	 * Hands the query and all clustering thresholds to HelpClusteringImp and returns the ID of the
	 * cluster that now holds it; unlike objects, queries also pass the range size.
	 */
	private int clusterMovingQueryBasedOnUpdate(MotionSCUBAMovingQueryState mQuery)
	{
		int clusterID = HelpClusteringImp.clusterMovingQuery(
				this.opState.getClusterGrid(),
				this.opState.getClusterStorage(),
				this.opState.getClusterHome(),
				this.range_query_size,
				this.threshold_distance_x,
				this.threshold_distance_y,
				this.threshold_speed,
				this.threshold_time,
				this.is_threshold_destination_enabled,
				this.threshold_destination_type,
				this.threshold_destination_approximate_distance,
				mQuery);

		return clusterID;
	}

	/**
	 * Hands the object and thresholds to HelpClusteringImp and returns the ID of its cluster,
	 * which doWithinClusterJoin then looks up in storage.
	 */
	private int clusterMovingObjectBasedOnUpdate(MotionSCUBAMovingObjectState mObject)
	{
		int clusterID = HelpClusteringImp.clusterMovingObject(
			this.opState.getClusterGrid(),
			this.opState.getClusterStorage(),
			this.opState.getClusterHome(),
			this.threshold_distance_x,
			this.threshold_distance_y,
			this.threshold_speed,
			this.threshold_time,
			this.is_threshold_destination_enabled,
			this.threshold_destination_type,
			this.threshold_destination_approximate_distance,
			mObject);

		return clusterID;
	}
	
	/**
	 * Zeroes the per-run counters; the static distinct-ID flags are left untouched.
	 */
	private void resetStatisticsVariables()
	{
		totalTuples	= 0;	
		elementsLeftQ = 0;
		elementsRightQ = 0;
		totalNumberOfJoinResults = 0;
	}

	/**
	 * Stores the state and builds its grid from the configured dimensions, so the grid dimension
	 * setters must be called first.
	 */
	public void setState(SingleClusterSheddyJoinState specifiedState)
	{
		this.opState = specifiedState;

		this.opState.createGridWithSpecifiedDimensions(this.getGridXDim(), this.getGridYDim(), this.getGridTDim());
	}

	public String toToolTipString() {
		return "ClusterSheddy";
	}

	/**
	 * Always false: no unmatched state is tracked outside the clusters.
	 */
	public boolean hasUnmatchedState()
	{
		// EFFECTS: compute the unmatched state in the queue. Returns true if there is at least one unmatched state
		return false;
	}

	/**
	 * Nothing is accumulated outside the cluster state, so cleanup reports success without
	 * removing anything.
	 */
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		// EFFECTS: cleanup the function state by eliminating the tuples that match with the tuples with
		// timestamp <= max_timestamps. Returns true on success, otherwise return false
		return true;
	}

	public boolean cleanAllAccumulatedTuples() {
		// EFFECTS: cleanup all the accumulated tuples. Returns true on success.
		return true;
	}

	/**
	 * Always returns 0 and assigns no IDs.
	 */
	@Override
	public int setStateID(int startID) {
		return 0;
	}

	public boolean recomputeUnmatchedState() {
		return true;
	}

	public boolean matchStates(XATStreamOperator op)
	{	
		return true;
	}

	public boolean finalizeOperation() {
		return true;
	}
	public void setLeftWindowSize(int newSize)
	{
		this.leftWindowSize = newSize;
	}

	public void setRightWindowSize(int newSize)
	{
		this.rightWindowSize = newSize;
	}

	public void setLeftTimestampPos(int lLocTimeAttrPos)
	{
		this.left_time_position = lLocTimeAttrPos;
	}
	
	public void setRightTimestampPos(int rLocTimeAttrPos)
	{
		this.right_time_position = rLocTimeAttrPos;
	}
	
	public void setDeltaJoin(int deltaJoin)
	{
		this.delta_join = deltaJoin;
	}

	public void setGridXDim(int gridXDim)
	{
		this.grid_x_dim = gridXDim;
	}

	public void setGridYDim(int gridYDim)
	{
		this.grid_y_dim = gridYDim;
	}

	public void setGridTDim(int gridTDim)
	{
		this.grid_t_dim = gridTDim;
	}

	public void setThresholdDistX(int thrDistX)
	{
		this.threshold_distance_x = thrDistX;
	}

	public void setThresholdDistY(int thrDistY)
	{
		this.threshold_distance_y = thrDistY;
	}

	public void setThresholdSpeed(int thrSpeed)
	{
		this.threshold_speed = thrSpeed;
	}

	public void setThresholdTime(int thrTime)
	{
		this.threshold_time = thrTime;
	}

	public void setIsThresholdDestEnabled(boolean isEnabled)
	{
		this.is_threshold_destination_enabled = isEnabled;
	}

	public void setThresholdDestType(String thrDestType)
	{
		this.threshold_destination_type = thrDestType;
	}

	public void setThresholdDestApproxDist(int thrDestApproxDist)
	{
		this.threshold_destination_approximate_distance = thrDestApproxDist;
	}

	public void setIsLoadSheddingEnabled(boolean isEnabled)
	{
		this.is_load_shedding = isEnabled;
	}

	public void setLoadSheddingWhichClustersPolicy(String policyName)
	{
		this.load_shedding_which_clusters_policy = policyName;
	}

	public void setLoadSheddingHowMuchPerClusterPolicy(String policyName)
	{
		this.load_shedding_how_much_policy = policyName;
	}

	public void setDeltaLoadShed(int deltaLoadShed)
	{
		this.delta_load_shed = deltaLoadShed;
	}

	public int getLeftWindowSize()
	{
		return this.leftWindowSize;
	}

	public int getRightWindowSize()
	{
		return this.rightWindowSize;
	}

	public int getLeftTimestampPos()
	{
		return this.left_time_position;
	}
	
	public int getRightTimestampPos()
	{
		return this.right_time_position;
	}

	public int getDeltaJoin()
	{
		return this.delta_join;
	}

	public int getGridXDim()
	{
		return this.grid_x_dim;
	}

	public int getGridYDim()
	{
		return this.grid_y_dim;
	}

	public int getGridTDim()
	{
		return this.grid_t_dim;
	}

	public int getThresholdDistX()
	{
		return this.threshold_distance_x;
	}

	public int getThresholdDistY()
	{
		return this.threshold_distance_y;
	}

	public int getThresholdSpeed()
	{
		return this.threshold_speed;
	}

	public int getThresholdTime()
	{
		return this.threshold_time;
	}

	public boolean getIsThresholdDestEnabled()
	{
		return this.is_threshold_destination_enabled;
	}

	public String getThresholdDestType()
	{
		return this.threshold_destination_type;
	}

	public int getThresholdDestApproxDist()
	{
		return this.threshold_destination_approximate_distance;
	}

	public boolean getIsLoadSheddingEnabled()
	{
		return this.is_load_shedding;
	}

	public String getLoadSheddingWhichClustersPolicy()
	{
		return this.load_shedding_which_clusters_policy;
	}

	public String getLoadSheddingHowMuchPerClusterPolicy()
	{
		return this.load_shedding_how_much_policy;
	}

	public int getDeltaLoadShed()
	{
		return this.delta_load_shed;
	}

	/**
	 * Always returns null; run reads its inputs through getLeftInputQueue and getRightInputQueue
	 * instead.
	 */
	@Override
	public XATQueue getNthInputQueue(int n) {
		return null;
	}

	public void setRangeQuerySize(int rangeQuerySize)
	{
		this.range_query_size = rangeQuerySize;
	}

	public int getRangeQuerySize()
	{
		return this.range_query_size;
	}
}
