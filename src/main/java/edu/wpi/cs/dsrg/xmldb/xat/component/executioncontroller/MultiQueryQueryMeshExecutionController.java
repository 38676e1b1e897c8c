package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import edu.wpi.cs.dsrg.STeM.STeMData;
import edu.wpi.cs.dsrg.STeM.STeMJoinProbeOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.DecisionTreeNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.DoNothingOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.EqualOperatorNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OnlineClassifierOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OnlineClassifierOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OperatorLookUp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OperatorLookUpImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.QMeshStreamSelectOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.QMeshStreamSelectOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.RangeNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.RusterNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.node;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.multiquery.MQM_Actuator;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.multiquery.MQM_Analyzer;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.multiquery.MQM_Monitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.DataSampleStorage;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.ExecutionStatisticsSampleStorage;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.RouteSignatureStorage;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.STQM_Analyzer;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.StreamOldAndNewSamples;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.TrainingTupleCollectorOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.DistributionConfiguration;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.partitionadaptation.Adapter;
import edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.heuristics.Optimizer;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATExecutionAdapter;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATSchedulerDecision;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Main controller for the execution and self tuning process of the a system.
 * It inhertis all its functions from the DistributedExecutionController
 * Based on the parameters in the config file, it specifies what operator dedicated
 * to decide for each data tuple the appropriate route and reports statistics to
 * the query mesh so that it can perform adaptive routing and re-route solely (i.e.
 * without the intervention of the central optimizer) the data to the appropriate
 * operators.
 */
public class MultiQueryQueryMeshExecutionController extends DistributedExecutionController {

	/**
	 * Holds a position in a stream's decision tree node list, queued for expansion.
	 */
	public class DTChild {
		int id;
		// the runtime node the child is built under
		node parent;

		public DTChild(int cid, node p) {
			id = cid;
			parent = p;
		}
	};

	public MultiQueryQueryMeshExecutionController(DistributionConfiguration dc, String name)
			throws Exception {
		super(dc, name);
	}

	/**
	 * The tuner of the multi-query mesh, built as STQM builds its own: monitor, analyzer and the
	 * actuator that moves this controller to a new mesh.
	 */
	private MQM_Monitor mqmMonitor = new MQM_Monitor();
	private MQM_Analyzer mqmAnalyzer = new MQM_Analyzer();
	private MQM_Actuator mqmActuator = new MQM_Actuator(this);

	/**
	 * Starts a tuning round on its own thread, unless one is still running. Called when an STQM
	 * punctuation reaches a training tuple collector.
	 */
	public synchronized void StartMQM() {
		if (bIsSTQMExecuting)
			return;
		bIsSTQMExecuting = true;
		new Thread() {
			public void run() {
				DoMQMTuning();
			}
		}.start();
	}

	/**
	 * The round of STQM.DoQMTuning, with the multi-query analyzer: it gathers the samples of the
	 * streams and the route statistics of the operators (but operator 0), looks for drifts and
	 * leaves its recommendation for the migration.
	 */
	private void DoMQMTuning() {
		Hashtable hashSamplesPerStream = new Hashtable();
		Hashtable hashSamplesPerOperator = new Hashtable();
		Enumeration e = hashSTQMDataSamplesGlobalStorage.keys();
		while (e.hasMoreElements()) {
			int key = Integer.parseInt(e.nextElement().toString());
			TrainingTupleCollectorOperatorImp physOp = ((DataSampleStorage) hashSTQMDataSamplesGlobalStorage.get(key)).GetOp();
			StreamOldAndNewSamples ss = new StreamOldAndNewSamples();
			ss.SetNewSamples(physOp.GetNewTuplesSample());
			ss.SetOldSamples(physOp.GetOldTuplesSample());
			hashSamplesPerStream.put(key, ss);
		}
		e = hashSTQMExecutionStatisticsSamplesGlobalStorage.keys();
		while (e.hasMoreElements()) {
			int key = Integer.parseInt(e.nextElement().toString());
			if (key == 0)
				continue;
			STeMJoinProbeOperatorImp physOp = (STeMJoinProbeOperatorImp) ((ExecutionStatisticsSampleStorage) hashSTQMExecutionStatisticsSamplesGlobalStorage.get(key)).GetOp();
			hashSamplesPerOperator.put(key, physOp.GetNewOperatorExploitationStatisticsPerRuster());
		}

		Hashtable hashVirtualConceptDriftResults = new Hashtable();
		Hashtable hashRealConceptDriftResults = new Hashtable();
		mqmAnalyzer.DoQMAnalysis(hashSamplesPerStream, hashSamplesPerOperator, hashSTQMRouteSignaturesGlobalStorage,
				OnlineClassifierRef, MQM_Analyzer.STQM_VCD_METHOD.SIGNATURE_BASED,
				MQM_Analyzer.STQM_RCD_METHOD.NUMBER_OF_AFFECTED_ROUTES, hashVirtualConceptDriftResults,
				hashRealConceptDriftResults);
		MQM_Analyzer.STQM_TUNING_RECOMMENDATIONS currentRecommendations = mqmAnalyzer.MakeQMRecommendations(
				hashSTQMDataSamplesGlobalStorage, hashVirtualConceptDriftResults, hashRealConceptDriftResults);
		// The actuator takes the recommendation of the same name in STQM_Analyzer.
		if (currentRecommendations != MQM_Analyzer.STQM_TUNING_RECOMMENDATIONS.NONE) {
			currentPhysicalRecommendations = STQM_Analyzer.STQM_TUNING_RECOMMENDATIONS.valueOf(currentRecommendations.name());
			bIsSTQMDoPhysicalMigration = true;
		}
		stqmLastTime = System.currentTimeMillis();
		bIsSTQMExecuting = false;
	}

	/**
	 * Before the next scheduling decision is acted on, moves to the new mesh the tuner asked for,
	 * in the execution thread between two operator runs (also while no operator has work); then
	 * the new samples and statistics become the old ones, as in STQM.DoPhysicalMigration.
	 */
	@Override
	protected boolean performPreExecTasks(XATSchedulerDecision decision) throws Exception {
		if (!bIsSTQMDoPhysicalMigration)
			return super.performPreExecTasks(decision);
		bIsSTQMDoPhysicalMigration = false;
		mqmActuator.ExecuteQMAdaptivity(currentPhysicalRecommendations, OnlineClassifierRef);
		Enumeration e = hashSTQMDataSamplesGlobalStorage.elements();
		while (e.hasMoreElements())
			((DataSampleStorage) e.nextElement()).GetOp().MakeNewSampleToBeOldSample();
		e = hashSTQMExecutionStatisticsSamplesGlobalStorage.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			if (Integer.parseInt(key.toString()) != 0)
				((STeMJoinProbeOperatorImp) ((ExecutionStatisticsSampleStorage) hashSTQMExecutionStatisticsSamplesGlobalStorage.get(key)).GetOp()).MakeNewStatisticsToBeOldStatistics();
		}
		return super.performPreExecTasks(decision);
	}

	/**
	 * Always returns an empty string.
	 */
	public String getGlobalDTString() {
		String str = "";
		return str;
	}

	/**
	 * Decisions tree are created for each stream associated with a set of
	 * operators (mesh)
	 * 
	 * The number of streams should equalize the number of decision tree
	 * operators (execution decision trees)
	 */
	@Override
	protected void initExecution() throws Exception {
		optimizer = new Optimizer();

		ExecutionStatisticsSampleStorage es;

		// Use properties from configuration file

		Enumeration propEnum = config.getProperties();

		System.out.println("config file is: " + "" + config.toString());
		System.out.println("------------------------------------------------------------------------------");
		System.out.println("                    DONE DUMPING THE CONFIG PROPERTIES                        ");
		System.out.println("------------------------------------------------------------------------------");

		while (propEnum.hasMoreElements()) {
			String key = (String) propEnum.nextElement();

			// Step to next property, if this one was not valid:
			String property = config.getProperty(key);

			// properties handled by Simulator:
			if (isValidStatistic(key)) {
				// Only statistic keys are copied from the config in this loop. Every other key is
				// ignored here.
				setProperty(key, property);
				continue;
			}

		}

		// Information for Adapter
		distInfo = new String[4];
		// Only the text after the last dot is kept, so "a.b.Greedy" gives "Greedy". With no dot,
		// lastIndexOf gives -1 and the whole value is kept.
		distInfo[0] = "Initial distribution algorithm: "
				+ config.getProperty("DISTRIBUTION_PATTERN").substring(
						config.getProperty("DISTRIBUTION_PATTERN").lastIndexOf(".") + 1);
		distInfo[1] = "Redistribution algorithm: "
				+ config.getProperty("REDISTRIBUTION_POLICY").substring(
						config.getProperty("REDISTRIBUTION_POLICY").lastIndexOf(".") + 1);
		// Integer division truncates, so "2500" gives 2. A missing or non-numeric value throws.
		distInfo[2] = "Redistribution interval: "
				+ (Integer.parseInt(config.getProperty("REDISBRIBUTION_TIME")) / 1000);
		distInfo[3] = "Redistribution percentage: " + config.getProperty("REDISTRIBUTION_PERCENT") + "%";

		machine = config.getMachine(clientName);

		// Add the proerties again into the MobileProperties of the Simulator:
		Enumeration machinePropEnum = machine.getProperties();
		// Machine properties are applied after the config ones, and only keys with a valid
		// property name are applied.
		while (machinePropEnum.hasMoreElements()) {
			String key = (String) machinePropEnum.nextElement();

			String mproperty = machine.getProperty(key);

			// Step to next property, if this one was not valid:
			if (!isValidPropertyName(key)) {
				continue;
			}

			// properties handled by superclass Node
			setProperty(key, mproperty);
		}

		// If Multiple queries were used, generate query plan for all.
		int cntQ = 0;
		// Both counters end equal to the number of query plans.
		int numQueries = 0;
		Iterator queryPlans = config.getQueryPlans();
		while (queryPlans.hasNext()) {
			QueryPlan plan = (QueryPlan) queryPlans.next();
			System.out.println("queryplan to add is: " + plan.getProperty("QUERY_ID"));
			tree.add(plan.getQueryPlan());
			cntQ++;
			numQueries++;
		}

		System.out.println("tree size is: " + tree.size());

		// Check whether to debug or not.
		debug = new Boolean(getProperty("EXECUTION_DEBUG")).booleanValue();
		// As with EXECUTION_DEBUG above, this is true only for "true" in any letter case. A
		// missing value gives false.
		debug_scheduling_notice = new Boolean(getProperty("SCHEDULING_NOTIFICATION_DEBUG"))
				.booleanValue();

		// update execution threads
		lastTimeOperatorUpdated = new Hashtable<XATStreamOperator, Long>();
		// Both timestamps start at the same moment, so the first status check and the first tree
		// update are measured from initialization.
		lastTimeStatusChecked = System.currentTimeMillis();
		lastTimeTreesUpdated = System.currentTimeMillis();
		schedulerCount = new Hashtable<>();

		// Initialize the stats table.
		stats.setProperty("TIMER", getProperty("STATS_TABLE_STATS"));
		// Use statsTree so each machine won't have to got through Vector tree --
		// duplicate information, but still need access.
		XATDag[] statsTree = new XATDag[tree.size()];
		// Every tree element must be an XATDag, or the cast throws.
		for (int i = 0; i < tree.size(); i++)
			statsTree[i] = (XATDag) tree.get(i);
		stats.initStatsTable(statsTree);
		// Update Stats table for this client.
		stats.addNewQueryObject(system);

		// print the tree
		if (debug)
			System.out.println(tree);

		int currentTree = 0;
		int currentOp = 0;

		// Every streaming operator in every tree starts with a last update time of 0.
		while (currentTree < tree.size()) {
			XATNode[] ArrayTree = ((XATTree) tree.get(currentTree)).convertToArray();

			currentOp = 0;
			while (currentOp < ArrayTree.length) {
				if (ArrayTree[currentOp].getOperator() instanceof XATStreamOperator) {
					XATStreamOperator op = (XATStreamOperator) ArrayTree[currentOp].getOperator();
					// only do for streaming operators
					lastTimeOperatorUpdated.put(op, new Long(0));
				}

				currentOp++;
			} // End check for each operator

			// moves on to next iterator
			currentTree = currentTree + 1;
		} // End run through for ArrayTree

		// INITIALIZE THE ADAPTER AND RELATED INFORMATION (i.e. heuristic
		// listing, and current Scheduler):
		String adapt_type = getProperty("ADAPTIVE_HEURISTIC");

		// Instantiate properly into adapter:
		treeArray = new XATDag[tree.size()];
		for (int i = 0; i < tree.size(); i++) {
			treeArray[i] = (XATDag) tree.get(i);
		}

		// adapter holds only one scheduler, based on its corresponding tree
		Constructor[] constructors = java.lang.Class.forName(adapt_type).getConstructors();
		for (int c = 0; c < constructors.length; c++) {
			Constructor construct = constructors[c];

			Class[] parameters = construct.getParameterTypes();
			if (parameters.length > 0)
				System.out.println(parameters[0].getName()); // This is a great
															// debug
															// statement
															// when no
															// construtors
															// are found.
			if (parameters.length == 2
					&& parameters[0]
							.getName()
							.equals("edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine")) {
				adapter = (XATExecutionAdapter) construct.newInstance(new Object[] { machine, treeArray });
			}
		}
		// If no constructor matched and adapter was not already set, initialization stops here.
		if (adapter == null)
			throw new Exception("The Adapter could not be instantiated.");

		currentScheduler = adapter.getCurrentScheduler(); // reference to
															// current
															// scheduler.
		updateSchedulerCount(); // Update the list of schedulers for each
								// thread.

		initStatsToGather();
		initStatisticsPrinter();

		stats.setCurrentCategory(adapter.getCategory());
		printer.setCategory(stats.getCurrentCategory());

		// If there is a local adapter, initialize it
		String local_type = getProperty("LOCAL_PARTITION_ADAPTER");

		// The value "none" disables local adaptation. Otherwise the first public constructor is
		// called with the tree list as its only argument.
		if (!local_type.equals("none")) {
			Constructor[] localConstructors = java.lang.Class.forName(local_type).getConstructors();
			Constructor construct = localConstructors[0];
			localAdapter = (Adapter) construct.newInstance(new Object[] { tree });

		} // end construction of local adaptation
			// ////////////////////////////////////////////////////////////////////
			// START STEM Initializations

		/*
		 * The routing follows an execution decision tree built per stream.
		 * Each decision tree node stores its objects by kind: 1 == RusterNode,
		 * 2 == EqualOperatorNode, 3 == RangeNode.
		 */

		int NumStreams = 0;
		node rootDt = null;
		ArrayList<node> edt = null;
		ArrayList<ArrayList<DecisionTreeNode>> StreamDT = null;
		ArrayList<HashMap<Integer, RusterNode>> RusterPerStream = null;
		OperatorLookUp OpLkUp;
		STeMData sd = null;
		XATQueue inputQ;
		// mapping between STeM operators and STeM time-based indices
		HashMap<Integer, ArrayList<ArrayList<Integer>>> STeMHashKeys;
		HashMap<Integer, STeMData> STeMStreamData = null;
		ArrayList<BitSet> PreFilledPerStream = null;
		ArrayList<Integer> STeMStreamIds;
		HashMap<Integer, Integer> STREAMWindowCount = null;
		boolean bHasSTeM = false;
		int NumSendOff = 0;

		// Only the first tree (query) is handled
		XATTree currentTree1 = (XATTree) tree.get(0);
		XATNode[] ArrayTree = currentTree1.convertToArray();
		int numIndex = ArrayTree.length;
		STeMStreamIds = new ArrayList<Integer>();
		STeMHashKeys = new HashMap<Integer, ArrayList<ArrayList<Integer>>>();
		OpLkUp = new OperatorLookUpImp(numIndex);

		// For each one of the operators in the array version of the tree
		for (int index = 0; index < ArrayTree.length; index++) {
			// This operator supplies the stream count, the decision trees, the rusters, the window
			// counts and the send-off value. If several are present, the last one in the array
			// wins. At least one is needed, since RusterPerStream is read unconditionally when the
			// trees are built.
			if (ArrayTree[index].getOperator() instanceof OnlineClassifierOperatorImp) {
				OnlineClassifierRef = ((OnlineClassifierOperatorImp) ArrayTree[index].getOperator());
				NumStreams = ((OnlineClassifierOperatorImp) ArrayTree[index].getOperator())
						.getNumStreams();
				StreamDT = ((OnlineClassifierOperatorImp) ArrayTree[index].getOperator()).getStreamDT();
				RusterPerStream = ((OnlineClassifierOperatorImp) ArrayTree[index].getOperator())
						.getRusterPerStream();
				edt = new ArrayList<node>(NumStreams);
				STREAMWindowCount = ((OnlineClassifierOperatorImp) ArrayTree[index].getOperator())
						.getSTREAMWindowCount();
				NumSendOff = ((OnlineClassifierOperatorImp) ArrayTree[index].getOperator()).getSendOff();
			}

			else if (ArrayTree[index].getOperator() instanceof DoNothingOperatorImp) {
				// A DoNothing operator's first input queue becomes the lookup's output queue. It
				// is cast to the multi-queue type, so it must be one.
				inputQ = ((XATMultiQueueStreamOperatorImp) ArrayTree[index].getOperator()).getInputQueue(0);
				OpLkUp.setOutputQueue(inputQ);
			}

			else if (ArrayTree[index].getOperator() instanceof QMeshStreamSelectOperatorImp) {
				inputQ = ((XATMultiQueueStreamOperatorImp) ArrayTree[index].getOperator()).getInputQueue(0);
				OpLkUp.setOperatorQueue(inputQ,
						((QMeshStreamSelectOperatorImp) ArrayTree[index].getOperator()).getQMeshOperatorID());
			}

			else if (ArrayTree[index].getOperator() instanceof STeMJoinProbeOperatorImp) {
				inputQ = ((STeMJoinProbeOperatorImp) ArrayTree[index].getOperator()).getInputQueue();
				OpLkUp.setOperatorQueue(inputQ,
						((STeMJoinProbeOperatorImp) ArrayTree[index].getOperator()).getQMeshOperatorID());
				bHasSTeM = true;
				// Index lists are kept per data stream id of the STeM operator
				ArrayList<ArrayList<Integer>> indeces = null;
				// Index lists are grouped by data stream id. The first probe on a stream creates
				// its group and records the id in STeMStreamIds. Later probes on the same stream
				// add one more index list to that group.
				if (STeMHashKeys.get(((STeMJoinProbeOperatorImp) ArrayTree[index].getOperator())
						.getDataSTREAMId()) == null) {
					indeces = new ArrayList<ArrayList<Integer>>();
					indeces.add(0, new ArrayList<Integer>());
					// In the case when there is only one SteM index
					indeces.set(0, ((STeMJoinProbeOperatorImp) ArrayTree[index].getOperator())
							.getNumSTeMIndex());
					STeMHashKeys.put((Integer) ((STeMJoinProbeOperatorImp) ArrayTree[index].getOperator())
							.getDataSTREAMId(), indeces);
					STeMStreamIds.add(((STeMJoinProbeOperatorImp) ArrayTree[index].getOperator())
							.getDataSTREAMId());
					((STeMJoinProbeOperatorImp) ArrayTree[index].getOperator())
							.SetSTeMDataIndexArrayPos(STeMStreamIds.size() - 1);
				} else {
					// Each probe's position is its order among probes on the same data stream. For
					// example, the second probe on a stream gets position 1.
					indeces = STeMHashKeys.get(((STeMJoinProbeOperatorImp) ArrayTree[index].getOperator())
							.getDataSTREAMId());
					indeces.add(new ArrayList<Integer>());
					indeces.set(indeces.size() - 1,
							((STeMJoinProbeOperatorImp) ArrayTree[index].getOperator()).getNumSTeMIndex());
				}
				// Its index location in the array version of STeMHashKeys
				((STeMJoinProbeOperatorImp) ArrayTree[index].getOperator())
						.SetSTeMDataIndexArrayPos(indeces.size() - 1);
				// Set self-tuning now after everything fine
				((STeMJoinProbeOperatorImp) ArrayTree[index].getOperator()).SetIsSelfTuning(true);

				// Get the stream Id being probed and store its execution
				// statistics sample
				// storage into the global storage
				es = new ExecutionStatisticsSampleStorage(
						(STeMJoinProbeOperatorImp) ArrayTree[index].getOperator());
				// The key is the QMesh operator id, so two probes with the same id keep only the
				// later storage.
				hashSTQMExecutionStatisticsSamplesGlobalStorage.put(
						((STeMJoinProbeOperatorImp) ArrayTree[index].getOperator()).getQMeshOperatorID(),
						es);

			}

			else if (ArrayTree[index].getOperator() instanceof TrainingTupleCollectorOperatorImp) {
				DataSampleStorage ds = new DataSampleStorage(
						(TrainingTupleCollectorOperatorImp) ArrayTree[index].getOperator());
				String currentStreamName = ((TrainingTupleCollectorOperatorImp) ArrayTree[index]
						.getOperator()).getInputQueue().getQueueName();
				// The queue name must be "Stream" followed by digits, for example "Stream7" gives
				// 7. Any other leftover text makes parseInt throw.
				int currentStreamId = Integer.parseInt(currentStreamName.replace("Stream", ""));

				hashSTQMDataSamplesGlobalStorage.put(currentStreamId, ds);
			}
		}

		edt = CreateExecutionDecisionTree(NumStreams, edt, rootDt, StreamDT, RusterPerStream);
		// Add all the STeM data structures

		if (STeMStreamIds.size() > 0) {
			// One STeMData is created per distinct data stream id and initialized with that
			// stream's index lists. A max window size is set only when the window count map has an
			// entry for that stream.
			STeMStreamData = new HashMap<Integer, STeMData>(STeMStreamIds.size());
			int windowSize = 0;
			int k = 0;
			// Each pass takes one data stream id and its index lists.
			for (k = 0; k < STeMStreamIds.size(); k++) {
				bHasSTeM = true;
				sd = new STeMData();
				sd.init((int) STeMStreamIds.get(k), STeMHashKeys.get(STeMStreamIds.get(k)));
				STeMStreamData.put(STeMStreamIds.get(k), sd);
				if (STREAMWindowCount != null) {
					windowSize = 0;
					if (STREAMWindowCount.get(STeMStreamIds.get(k)) != null) {
						windowSize = STREAMWindowCount.get(STeMStreamIds.get(k));
						sd.SetMaxWindowSize(windowSize);
					}
				}
			}
		}

		// Add references to the OnlineClassifier operators and all the stem
		// operators
		for (int index = 0; index < ArrayTree.length; index++) {
			// This second pass is needed because the lookup, the execution decision tree and the
			// STeM data are only complete after the first pass has seen every operator, whatever
			// their order in the array.
			if (ArrayTree[index].getOperator() instanceof OnlineClassifierOperatorImp) {
				((OnlineClassifierOperator) ArrayTree[index].getOperator()).setOperatorLookUp(OpLkUp);
				((OnlineClassifierOperator) ArrayTree[index].getOperator())
						.setExecutionDecisionTree(edt);
				if (bHasSTeM)
					((OnlineClassifierOperator) ArrayTree[index].getOperator())
							.setSTeMStreamData(STeMStreamData);
			}

			else if (ArrayTree[index].getOperator() instanceof QMeshStreamSelectOperatorImp)
				((QMeshStreamSelectOperator) ArrayTree[index].getOperator()).setOperatorLookUp(OpLkUp);

			else if (ArrayTree[index].getOperator() instanceof STeMJoinProbeOperatorImp) {
				((STeMJoinProbeOperatorImp) ArrayTree[index].getOperator()).setOperatorLookUp(OpLkUp);
				// STeMStreamData is never null here, because any STeM probe seen in the first pass
				// registers its data stream id, and that makes the STeM data map get built.
				sd = STeMStreamData.get(((STeMJoinProbeOperatorImp) ArrayTree[index].getOperator())
						.getDataSTREAMId());
				if (sd != null)
					((STeMJoinProbeOperatorImp) ArrayTree[index].getOperator()).setSTeMStreamData(sd);
				// Always null at the moment
				((STeMJoinProbeOperatorImp) ArrayTree[index].getOperator())
						.setPreFilledPerStream(PreFilledPerStream);
				((STeMJoinProbeOperatorImp) ArrayTree[index].getOperator()).setSendOff(NumSendOff);
			}
		}

		// //////////// END INITIALIZATION
		// ////////////////////////////////////////////////

		System.out.println("Initialization...done.");
	}

	/**
	 * Build Execution Decision tree for the routing. Note that each node
	 * receives a stream of data and thus one decision tree is associated with
	 * each stream
	 * 
	 * @param NumStreams
	 * @param edt
	 * @param rootDt
	 * @param StreamDT
	 * @param RusterPerStream
	 * @return the execution decision tree, one root node per stream
	 */

	public ArrayList<node> CreateExecutionDecisionTree(int NumStreams, ArrayList<node> edt, node rootDt,
			ArrayList<ArrayList<DecisionTreeNode>> StreamDT,
			ArrayList<HashMap<Integer, RusterNode>> RusterPerStream) {
		// ONLINE CLASSIFICATION PORTION OF THE CODE
		// For each stream in this (particular) operation
		for (int j = 0; j < NumStreams; j++) {
			// This relies on edt starting empty, so that edt.get(j) is stream j's root. The rootDt
			// argument is overwritten here, so its incoming value is never used.
			edt.add(new node());
			rootDt = edt.get(j);
			// If there is an non-default implementation (e.g. EQ test on attr1)
			if (StreamDT.get(j).size() != 0) {
				// Entry 0 of a stream's list is its root. Children are stored as positions in that
				// same list.
				DecisionTreeNode root = StreamDT.get(j).get(0);
				RusterNode rn;
				RangeNode rg;
				node n;
				node newNode, childNode = null;
				ArrayList<DTChild> childrenToExpand;
				int DefaultRouteId = 0;
				int u;
				int ch;
				EqualOperatorNode eqn;
				childrenToExpand = new ArrayList<DTChild>();
				rootDt = edt.get(j);
				// The default route is stored in the decision tree as well
				rootDt.DefaultPath = RusterPerStream.get(j).get(0);
				n = rootDt;
				// Expand multiple steps (Range,Default,EQ) from the root and
				// then add to child list to expand
				for (ch = 0; ch < root.children.size(); ch++) {
					childrenToExpand.add(new DTChild(root.children.get(ch).intValue(), rootDt));
				}
				// For each one of the children to expand
				while (childrenToExpand.size() > 0) {
					DTChild exploreChild = childrenToExpand.get(0);
					// Remove this node from the children to expand list
					childrenToExpand.remove(0);
					ch = exploreChild.id;
					n = exploreChild.parent;
					DecisionTreeNode child = StreamDT.get(j).get(ch);
					// If it is Range

					if (child.is_bucket_value) {
						rg = null;
						// Search previous nodes for an attr attributeId
						for (u = 0; u < n.obj.size(); u++) {
							if (n.IsRangeNode(u)) {
								rg = (RangeNode) n.obj.get(u);
								if (rg.getAttributeId() == child.attr_idx) {
									break;
								}
								rg = null;
							}
						}

						// If not found , create a new one
						if (rg == null) {
							childNode = new node();
							childNode.parent = n;

							rg = new RangeNode(child.attr_idx, child.bucket_range_start,
									child.bucket_range_end, childNode);
							n.addObject(3, rg);
						} else {
							childNode = new node();
							childNode.parent = n;
							rg.AddRangeValue(child.bucket_range_start, child.bucket_range_end, childNode);
						}

						// ADD CHILDREN TO EXPAND NEXT
						for (int f = 0; f < child.children.size(); f++) {
							childrenToExpand.add(new DTChild(child.children.get(f).intValue(), childNode));
						}
					}
					// IF the expansion refers to any of the EQ nodes
					else if (child.operation.equalsIgnoreCase("EQ")) {
						eqn = null;
						// Search previous nodes for an attr attributeId with the same attr
						// number previous created
						for (u = 0; u < n.obj.size(); u++) {
							if (n.IsEqualOperatorNode(u)) {
								eqn = (EqualOperatorNode) n.obj.get(u);
								if (eqn.getAttributeId() == child.attr_idx) {
									break;
								}
								eqn = null;
							}
						}
						// If not found then create a node for this att_id
						if (eqn == null) {
							childNode = new node();
							childNode.parent = n;
							// create new Equal Operator node
							eqn = new EqualOperatorNode(child.attr_idx);
							// the test value is the range value
							// all children that have the same range value
							// they will be connected to the same map entry
							// in the hashmap data structure
							eqn.addNode(child.test_value, childNode);
							// add the EQ node to the object
							n.addObject(2, eqn);
						}
						// check if the test value exists already and then add
						// the
						// node as a child
						else {
							childNode = new node();
							childNode.parent = n;
							// Children with the same test value are added to the same map entry of
							// the existing node.
							eqn.addNode(child.test_value, childNode);
						}

						// ADD CHILDREN FOR NEXT EXPANSION
						// For each one of the children of this equal node expand
						for (int f = 0; f < child.children.size(); f++) {
							childrenToExpand.add(new DTChild(child.children.get(f).intValue(), childNode));
						}
					}
					// Otherwise the expansion refers to a route (ruster)
					else {
						rn = null;
						// if the value is -1 == NOTHING
						if (child.route_id == -1) {
							System.out.println("Stream [" + j + "], " + "child_id = [" + child.id + "]"
									+ ", NOTHING ruster id [" + child.route_id + "]");
						}
						// if the route is the default one, use route 0
						else if (RusterPerStream.get(j).get(child.route_id).IsDefault()) {
							rn = RusterPerStream.get(j).get(0);
							DefaultRouteId = child.route_id;
							System.out.println("Stream [" + j + "]," + "child_id = [" + child.id + "]"
									+ ", DEFAULT ruster id [" + child.route_id + "]");
						} else {
							rn = RusterPerStream.get(j).get(child.route_id);
							System.out.println("Stream [" + j + "], " + "child_id = [" + child.id + "]"
									+ ", ruster id [" + child.route_id + "]");
						}

						n.addObject(1, rn);

						if (rn != null) {
							// ////////////////////////////////////////////////////////////////////
							// CREATE A TABLE OF ROUTES AND ROUTE SIGNATURES PER STREAM SO THAT
							// LATER ON WE CAN STORE
							// STATISTICS CORRESPONDING THE FREQUENTLY USED ROUTES
							// Each RouteSignatureStorage includes both the StreamId and RouteId
							// In order to improve the accessiblity to the frequency of the route-id,
							// we mantain the following global data structure
							// Hashtable : streamid -> 1. hashtable (routeId -> RouteStore)
							RouteSignatureStorage rss = new RouteSignatureStorage(rn, Integer.toString(j));
							// The outer table maps a stream id string to a table of route id to
							// signature. A route id seen twice replaces the earlier signature.
							if (hashSTQMRouteSignaturesGlobalStorage.get(rss.GetStreamId()) != null) {
								Hashtable hashStreamRoutesSignatures = (Hashtable) hashSTQMRouteSignaturesGlobalStorage
										.get(rss.GetStreamId());
								// add to the appropriate stream-entry the current route-signature
								hashStreamRoutesSignatures.put(rss.GetRouteId(), rss);
							} else {
								Hashtable hashStreamRoutesSignatures = new Hashtable();
								hashStreamRoutesSignatures.put(rss.GetRouteId(), rss);
								hashSTQMRouteSignaturesGlobalStorage.put(rss.GetStreamId(),
										hashStreamRoutesSignatures);
							}
						}

					}

				}
			} // End case that a decision tree is found to start with

			// just default operation found in this case
			// or the decisison tree is null
			else {
				// With no decision tree, only the default route is registered for the stream.
				rootDt.DefaultPath = RusterPerStream.get(j).get(0);
				RusterNode rn = rootDt.DefaultPath;
				RouteSignatureStorage rss = new RouteSignatureStorage(rn, Integer.toString(j));
				if (hashSTQMRouteSignaturesGlobalStorage.get(rss.GetStreamId()) != null) {
					Hashtable hashStreamRoutesSignatures = (Hashtable) hashSTQMRouteSignaturesGlobalStorage
							.get(rss.GetStreamId());
					// add to the appropriate stream-entry the current route-signature
					hashStreamRoutesSignatures.put(rss.GetRouteId(), rss);
				} else {
					Hashtable hashStreamRoutesSignatures = new Hashtable();
					hashStreamRoutesSignatures.put(rss.GetRouteId(), rss);
					hashSTQMRouteSignaturesGlobalStorage.put(rss.GetStreamId(), hashStreamRoutesSignatures);
				}

			}

			System.out.println("The runtime DT for stream " + j + " is ready");

		}

		// This runs over every ruster list, not just NumStreams of them. For a stream with more
		// than one ruster, route 0 is put again, which replaces any entry with the same route id.
		for (int q = 0; q < RusterPerStream.size(); q++) {
			if (RusterPerStream.get(q).size() > 1) {
				RusterNode rn = RusterPerStream.get(q).get(0);
				RouteSignatureStorage rss = new RouteSignatureStorage(rn, Integer.toString(q));
				if (hashSTQMRouteSignaturesGlobalStorage.get(rss.GetStreamId()) != null) {
					Hashtable hashStreamRoutesSignatures = (Hashtable) hashSTQMRouteSignaturesGlobalStorage
							.get(rss.GetStreamId());
					// add to the appropriate stream-entry the current route-signature
					hashStreamRoutesSignatures.put(rss.GetRouteId(), rss);
				} else {
					Hashtable hashStreamRoutesSignatures = new Hashtable();
					hashStreamRoutesSignatures.put(rss.GetRouteId(), rss);
					hashSTQMRouteSignaturesGlobalStorage.put(rss.GetStreamId(), hashStreamRoutesSignatures);
				}
			}
		}

		// print the routes already found for each path
		int i = 1;

		System.out.println("Total number of global tables of routes: "
				+ hashSTQMRouteSignaturesGlobalStorage.size());
		// Ierator to display all the keys in the hashtable
		for (Enumeration eOuter = hashSTQMRouteSignaturesGlobalStorage.keys(); eOuter.hasMoreElements();) {
			// The keys are cast to String, so GetStreamId and GetRouteId must return Strings, or a
			// ClassCastException is thrown here.
			String keyOuter = (String) eOuter.nextElement();
			System.out.println("Stream " + keyOuter + ": ");

			Hashtable hashStreamRoutesSignatures = (Hashtable) hashSTQMRouteSignaturesGlobalStorage
					.get(keyOuter);
			// routes entries
			Set setInner = hashStreamRoutesSignatures.keySet();
			Iterator itInner = setInner.iterator();
			i = 1;

			for (Enumeration eInner = hashStreamRoutesSignatures.keys(); eInner.hasMoreElements();) {
				String key = (String) eInner.nextElement();
				RouteSignatureStorage rss = (RouteSignatureStorage) hashStreamRoutesSignatures.get(key);
				System.out.println(i + ". Route " + rss.GetRouteId() + ": " + rss.GetRouteSignature());
				i++;
			}
			System.out.println("");
		}

		return edt;
	}
}
