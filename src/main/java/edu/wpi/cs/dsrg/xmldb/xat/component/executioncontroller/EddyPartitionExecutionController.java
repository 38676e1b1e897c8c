/*
 * Prepares a partition-aware eddy query run on one machine by filling the controller's shared
 * state in a fixed order inside initExecution. The order is: system and machine properties, the
 * query plan trees, statistics tables, a reflectively built execution adapter and optional local
 * partition adapter, and finally STeM partition settings. The STeM step reads settings from the
 * eddy and STeM operators of the first tree and builds one STeMPartitionData per stream id. It
 * then hands those objects back to the eddy and probe operators. Every later step reads fields
 * filled by earlier ones, so the steps cannot be reordered freely.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import edu.wpi.cs.dsrg.STeM.Partition.STeMMultiStreamPartitionJoinProbeOperatorImp;
import edu.wpi.cs.dsrg.STeM.Partition.STeMPartitionData;
import edu.wpi.cs.dsrg.STeM.Partition.STeMPartitionJoinProbeOperatorImp;
import edu.wpi.cs.dsrg.eddyBatch.operator.EddyPartitionOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.SymmMwayHashJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.DistributionConfiguration;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.partitionadaptation.Adapter;
import edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.heuristics.Optimizer;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATExecutionAdapter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Distributed controller whose initialization also wires the eddy operator and the STeM join-probe
 * operators to shared per-stream partition settings.
 */
public class EddyPartitionExecutionController extends DistributedExecutionController {
	/**
	 * Passes the distribution configuration and client name to the superclass, which supplies
	 * config, tree, stats and the other fields used by initExecution.
	 */
	public EddyPartitionExecutionController(DistributionConfiguration dc, String clientName) throws Exception {	
		super(dc,clientName);
	}
	
	/**
	 * Any failure, such as a bad class name, a missing adapter constructor or an unparsable
	 * number, propagates as an exception and stops initialization partway.
	 */
	protected void initExecution() throws Exception {
		String className;
		Constructor[] constructors;
		
		/******** OPTIMIZATION **************/
		optimizer = new Optimizer();
		/************************************/
		
		/************** SYSTEM property stuff ******************/
		/*
		 * Loop through SYSTEM properties looking for non-Query 
		 * Plans specific properties.	
		 */
		Enumeration e = config.getProperties();
		// Dumps the whole configuration to standard output before any property is applied, so a
		// failing run still shows what was loaded.
		System.out.println("config file is: " + config.toString());
		while (e.hasMoreElements()) {
			String name = (String)e.nextElement();
			String value = config.getProperty(name);
			// Only names accepted by isValidStatistic are copied into this controller's
			// properties; others are ignored.
			if (isValidStatistic(name))
				setProperty(name, value);
		}
		
		//set the distInfo String
		distInfo = new String[4];
		
		//only print out the actual class name
		distInfo[0] = "Initial distribution algorithm: " + config.getProperty("DISTRIBUTION_PATTERN").substring(config.getProperty("DISTRIBUTION_PATTERN").lastIndexOf(".") + 1);
		//only print out the actual class name
		distInfo[1] = "Redistribution algorithm: " + config.getProperty("REDISTRIBUTION_POLICY").substring(config.getProperty("REDISTRIBUTION_POLICY").lastIndexOf(".") + 1);
		// Integer division drops the fraction, so a configured 2500 is shown as 2, and a
		// non-numeric value makes parseInt throw and aborts initialization.
		distInfo[2] = "Redistribution interval: " + (Integer.parseInt(config.getProperty("REDISBRIBUTION_TIME")) /1000);
		// Taking the text after the last dot keeps the simple class name, e.g. "a.b.RoundRobin"
		// gives "RoundRobin"; with no dot, lastIndexOf gives -1, so the whole string is kept.
		distInfo[3] = "Redistribution percentage: " + config.getProperty("REDISTRIBUTION_PERCENT") + "%";
		
		//get this machine specific system info
		machine = config.getMachine(clientName);
		
		//do the same stuff with machine properties
		Enumeration en = machine.getProperties();
		
		// Machine properties are filtered by isValidPropertyName, a different check from the
		// system-level loop above.
		while (en.hasMoreElements()) {
			String name = (String)en.nextElement();
			String property = machine.getProperty(name);
			if (isValidPropertyName(name))
				setProperty(name, property);
		}
		/********* END: SYSTEM Property stuff*******************/
		
		/*********** QUERY property stuff ********************/
		
		/*
		 * Gather the QUERY plan trees; there can be multiple trees,
		 * so each plan is added to the tree list.
		 */
		int c = 0;
		int numQueryPlans = 0;
		Iterator i = config.getQueryPlans();
		while (i.hasNext()) {
			QueryPlan qp = (QueryPlan)i.next();
			
			//put each plan into the tree object List
			System.out.println("queryplan to add is: " + qp.getProperty("QUERY_ID"));
			// Plans are appended in iterator order, and that order fixes each plan's index in
			// tree, statsTree and treeArray.
			tree.add(qp.getQueryPlan());
			c++;
			numQueryPlans++;
		}
		// The size equals the number of plans added, assuming tree held nothing before this loop.
		System.out.println("tree size is: " + tree.size());
		/*********** END: QUERY PLAN property stuff *****************/
		
		debug = (new Boolean(getProperty("EXECUTION_DEBUG"))).booleanValue();
		
		// Boolean(String) is true only for "true" in any letter case; a missing or other value
		// yields false.
		debug_scheduling_notice = (new Boolean(getProperty("SCHEDULING_NOTIFICATION_DEBUG"))).booleanValue();
		
		// Keyed by stream operator; each entry starts at 0 in the loop below.
		lastTimeOperatorUpdated = new Hashtable();
		
		// Both timestamps start at the current time, so the first periodic status or tree update
		// is measured from initialization.
		lastTimeStatusChecked = System.currentTimeMillis();
		
		lastTimeTreesUpdated = System.currentTimeMillis();
		
		schedulerCount = new Hashtable();
		
		/*********** STATS table setup *****************/
		stats.setProperty("TIMER", getProperty("STATS_TABLE_STATS"));
		
		// Each list element must be an XATDag or the cast throws; the same elements are later cast
		// to XATTree too.
		XATDag[] statsTree = new XATDag[tree.size()];
		for (int index = 0; index < tree.size(); index++)
			statsTree[index] = (XATDag)tree.get(index);
		
		// The statistics table is built from all trees before the system query object is added to
		// it.
		stats.initStatsTable(statsTree);
		
		stats.addNewQueryObject(system);
		
		if (debug)
			System.out.println(tree);
		
		//every stream operator starts out as never updated
		for (int count = 0; count < tree.size(); count++) {
			// Walks every node of every tree so that each stream operator gets an entry, including
			// operators shared by several plans, which overwrite the same key.
			XATNode[] nodes = ((XATTree)tree.get(count)).convertToArray();
			
			for (int index = 0; index < nodes.length; index++) {
				if (nodes[index].getOperator() instanceof XATStreamOperator) {
					XATStreamOperator operator = (XATStreamOperator)nodes[index].getOperator();
					lastTimeOperatorUpdated.put(operator, new Long(0L));
				}
			}
		}
		
		/*
		 * Use a reflection-style instantiation to auto-determine
		 * the adapter class we need.
		 */
		className = getProperty("ADAPTIVE_HEURISTIC");
		
		/*
		 * Instantiate the adapter class named by the property at
		 * runtime through its (Machine, trees) constructor.
		 */
		treeArray = new XATDag[tree.size()];
		for (int index = 0; index < tree.size(); index++)
			treeArray[index] = (XATDag)tree.get(index);
		
		// getConstructors lists only public constructors of the named class.
		constructors = Class.forName(className).getConstructors();
		
		for (int index = 0; index < constructors.length; index++) {
			Constructor construct = constructors[index];
			Class[] parameters = construct.getParameterTypes();
			
			System.out.println((parameters[0]).getName());
			
			// Matches by the first parameter's fully qualified name and by a count of two; the
			// second parameter's type is not checked. If several constructors match, the last one
			// in the array is used.
			if ((parameters.length == 2) && (parameters[0].getName().equals("edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine")))
				adapter = (XATExecutionAdapter)construct.newInstance(new Object[] {machine, treeArray});
		}
		
		// Stops here when no constructor matched and no adapter was otherwise set.
		if (adapter == null) throw new Exception("The Adapter could not be instantiated.");
		
		//this method returns the scheduler that is adapted to
		currentScheduler = adapter.getCurrentScheduler();

		// Runs after currentScheduler is taken from the adapter, so the count reflects the
		// scheduler being used.
		updateSchedulerCount();
		
		initStatsToGather();
		
		initStatisticsPrinter();
		
		// The stats category comes from the adapter first; the printer then copies it from stats
		// on the next call, so both agree.
		stats.setCurrentCategory(adapter.getCategory());
		
		printer.setCategory(stats.getCurrentCategory());
		
		/**************** PARTITION Adaptation setup *****/
		className = getProperty("LOCAL_PARTITION_ADAPTER");
		// The literal value "none" turns off the local partition adapter, leaving localAdapter as
		// it was.
		if (!className.equals("none")) {
		
			constructors = Class.forName(className).getConstructors();
			
			// The first public constructor is used; newInstance succeeds only if it accepts
			// exactly the tree list as its single argument.
			Constructor construct = constructors[0];
			
			localAdapter = (Adapter)construct.newInstance(new Object[] {tree});
		}
		
		
		for (int count = 0; count < tree.size(); count++) {
			XATNode[] nodes = ((XATTree)tree.get(count)).convertToArray();
			
			for (int index = 0; index < nodes.length; index++) {
				if (nodes[index].getOperator() instanceof SymmMwayHashJoinOperatorImp) {
					
				}
			}
		}
		
		/*
		 * Gather the STeM settings from the operators of the first tree so
		 * that they can be passed on to the multi-stream and probe STeM operators.
		 */
		XATNode[] nodes = ((XATTree)tree.get(0)).convertToArray();
		
		// Maps a STeM data stream id to the hash key index lists of the first operator that
		// reported non-null indexes for it.
		HashMap<Integer,ArrayList<ArrayList<Integer>>> STeMHashKeys = new HashMap<Integer, ArrayList<ArrayList<Integer>>>();
		ArrayList<Integer> STeMStreamIds = new ArrayList<Integer>();
		// Both stay null unless the first tree holds an EddyPartitionOperatorImp, and the probe
		// operators below then receive a null PreFilledPerStream.
		ArrayList<BitSet> PreFilledPerStream = null;
		HashMap<Integer, Integer> STREAMWindowCount = null;
		
		// These defaults are what every STeMPartitionData gets when the first tree has no
		// EddyPartitionOperatorImp.
		int PartitionSize = 0;
		int PartitionWindowSize = 0;
		boolean bIMPIndex = false;
		boolean bPartitioned = false;
		boolean bHasSTeM = false;
		int nNumLimitedIndices = 0;
		
		boolean bNoSampling = false;
		boolean bSimpleRandomSampling = false;
		int nSimpleRandomPercent = 0;
		boolean bStratifiedRandomSampling = false;
		int nStratifiedRandomPercent = 0;
		int nStratifiedRandomWindow = 0;
		boolean bSystematicSampling = false;
		int nSystematicInterval = 0;
		boolean bNoMigration = false;
		boolean bSymmetricMigration = false;
		boolean bPartitionMigration = false;
		boolean bSRIA = true;
		boolean bHH = true;
		boolean bHHH = true;
		double dHHErrorRate = 0.01;
		double dCostFactorSignificance = 0.4;
		boolean bCombinedStats = true;
		int nNumCombinedStats = 2;
		double CombinedStatsFactor[] = {0.3, 0.5};
		
		// The four trigger flags and their defaults are never read from an operator in the loop
		// below, so every STeMPartitionData receives exactly these values.
		boolean bNoIndexSelectionTrigger = true;
		boolean bCostIncrIndexSelectionTrigger = false;
		boolean bFreqIncrIndexSelectionTrigger = false;
		boolean bCombinedIncrIndexSelectionTrigger = false;
		double dDegreeCostIncr = 0.0;
		double dDegreeFreqIncr = 0.0;
		boolean bContinuousAssessment = false;
		boolean bStoreActualSRIA = false;
		String strStoreActualIndicesFile = "";
		boolean bCountMigrations = false;
		String strCountMigration = "";
		boolean bStoreComparisonTime = false;
		String strStoreComparisonTimeFile = "";

		int nNumCols = 0;
		
		// Only the first tree's nodes are scanned and updated; operators that appear only in later
		// plans receive no STeM settings.
		nodes = ((XATTree) tree.get(0)).convertToArray();

		for (int index = 0; index < nodes.length; index++) {

			if (nodes[index].getOperator() instanceof STeMMultiStreamPartitionJoinProbeOperatorImp) {
				bHasSTeM = true;
				ArrayList<ArrayList<Integer>> indexes = ((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[index].getOperator()).getHashKeyIndex();
				// Keys are stored once per stream id, but the id is appended for every operator.
				// Two operators on stream 3 give ids [3, 3] with array positions 0 and 1, and the
				// keys from the first.
				if (STeMHashKeys.get(((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[index].getOperator()).getDataSTREAMId()) == null && indexes != null) {
					STeMHashKeys.put(((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[index].getOperator()).getDataSTREAMId(), indexes);
					STeMStreamIds.add(((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[index].getOperator()).getDataSTREAMId());
					((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[index].getOperator()).SetSTeMDataIndexArrayPos(STeMStreamIds.size()-1);
				}
				else {
					// Runs for a repeated stream id or for null indexes; the operator still gets
					// its own position in STeMStreamIds.
					STeMStreamIds.add(((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[index].getOperator()).getDataSTREAMId());
					((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[index].getOperator()).SetSTeMDataIndexArrayPos(STeMStreamIds.size()-1);
				}
			}
			else if (nodes[index].getOperator() instanceof EddyPartitionOperatorImp) {
				((EddyPartitionOperatorImp)nodes[index].getOperator()).InitializeVariables();
				// The getters are read after InitializeVariables on the same operator. If the
				// first tree holds several eddy operators, the last one in array order supplies
				// every value.
				PreFilledPerStream = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getPreFilledPerStream();
				STREAMWindowCount = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getSTREAMWindowCount();
				PartitionWindowSize = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getMaxPartitionWindowSize();
				PartitionSize = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getMaxPartitionSize();
				bIMPIndex = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getUseIMPIndex();
				bPartitioned = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getIsPartitioned();
				nNumLimitedIndices = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getNumLimitedIndices();
				bNoSampling = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getNoSampling();
				bSimpleRandomSampling = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getSimpleRandomSampling();
				nSimpleRandomPercent = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getSimpleRandomPercent();
				bStratifiedRandomSampling = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getStratifiedRandomSampling();
				nStratifiedRandomPercent = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getStratifiedRandomPercent();
				nStratifiedRandomWindow = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getStratifiedRandomWindow();
				bSystematicSampling = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getSystematicSampling();
				nSystematicInterval = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getSystematicInterval();
				bNoMigration = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getNoMigration();
				bSymmetricMigration = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getSymmetricMigration();
				bPartitionMigration = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getPartitionMigration();
				bSRIA = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getSRIA();
				bHH = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getHH();
				bHHH = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getHHH();
				dHHErrorRate = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getHHErrorRate();
				dCostFactorSignificance = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getCostFactorSignificance();
				bCombinedStats = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getCombinedStats();
				nNumCombinedStats = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getNumCombinedStats();
				CombinedStatsFactor = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getCombinedStatsFactor();
				dDegreeCostIncr = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getDegreeCostIncr();
				dDegreeFreqIncr = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getDegreeFreqIncr();
				bStoreActualSRIA = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getTrackOptimalIndices();
				strStoreActualIndicesFile = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getTrackOptimalIndicesOutputfile();
				bCountMigrations = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getCountMigrations();
				strCountMigration = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getCountMigrationsFile();
				bStoreComparisonTime = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getStoreComparisonTime();
				strStoreComparisonTimeFile = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getStoreComparisonTimeFile();
				bContinuousAssessment = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getContinuousAssessment();
				// Sets the column count passed to each STeMPartitionData through setNumCols below.
				nNumCols = ((EddyPartitionOperatorImp)nodes[index].getOperator()).getNumJoinAttribs();
				
			}
		}
		
		// Stays null when the first tree has no multi-stream STeM operator, since only those add
		// stream ids.
		HashMap<Integer,STeMPartitionData> STeMStreamData = null;
		
		if (STeMStreamIds.size() > 0) {
			// Repeated ids in STeMStreamIds overwrite each other on put, so the map holds one
			// entry per distinct id, the one built last.
			STeMStreamData = new HashMap<Integer, STeMPartitionData>(STeMStreamIds.size());
			
			for (int k = 0; k < STeMStreamIds.size(); k++) {
				bHasSTeM = true;
				STeMPartitionData sd = new STeMPartitionData();
				sd.setMaxPartitionSize(PartitionSize);
				sd.setMaxPartitionWindowSize(PartitionWindowSize);
				sd.setIsPartitioned(bPartitioned);
				sd.setUseIMPIndex(bIMPIndex);
				sd.setNumLimitedIndices(nNumLimitedIndices);
				sd.setNumCols(nNumCols);
				sd.setStoreActualSRIA(bStoreActualSRIA);
				sd.setStoreActualIndicesFile(strStoreActualIndicesFile);
				sd.setContinuousAssessment(bContinuousAssessment);
				// init receives the stream id and its hash keys, which are null when no operator
				// of that stream reported indexes. It runs after the size, index and column
				// setters and before the sampling and migration setters.
				sd.init(STeMStreamIds.get(k), STeMHashKeys.get(STeMStreamIds.get(k)));
				sd.setNoSampling(bNoSampling);
				sd.setSimpleRandomSampling(bSimpleRandomSampling);
				sd.setSimpleRandomPercent(nSimpleRandomPercent);
				sd.setStratifiedRandomSampling(bStratifiedRandomSampling);
				sd.setStratifiedRandomPercent(nStratifiedRandomPercent);
				sd.setStratifiedRandomWindow(nStratifiedRandomWindow);
				sd.setSystematicSampling(bSystematicSampling);
				sd.setSystematicInterval(nSystematicInterval);
				sd.setNoMigration(bNoMigration);
				sd.setSymmetricMigration(bSymmetricMigration);
				sd.setPartitionMigration(bPartitionMigration);
				sd.setSRIA(bSRIA);
				sd.setHH(bHH);
				sd.setHHH(bHHH);
				sd.setHHErrorRate(dHHErrorRate);
				sd.setCostFactorSignificance(dCostFactorSignificance);
				sd.setCombinedStats(bCombinedStats);
				sd.setNumCombinedStats(nNumCombinedStats);
				sd.setCombinedStatsFactor(CombinedStatsFactor);
				sd.setNoIndexSelectionTrigger(bNoIndexSelectionTrigger);
				sd.setCostIncrIndexSelectionTrigger(bCostIncrIndexSelectionTrigger);
				sd.setFreqIncrIndexSelectionTrigger(bFreqIncrIndexSelectionTrigger);
				sd.setCombinedIncrIndexSelectionTrigger(bCombinedIncrIndexSelectionTrigger);
				sd.setDegreeCostIncr(dDegreeCostIncr);
				sd.setDegreeFreqIncr(dDegreeFreqIncr);
				sd.setCountMigrations(bCountMigrations);
				sd.setCountMigrationsFile(strCountMigration);
				sd.setStoreComparisonTime(bStoreComparisonTime);
				sd.setStoreComparisonTimeFile(strStoreComparisonTimeFile);
				
				STeMStreamData.put(STeMStreamIds.get(k), sd);
				
				// A stream's window size is set only when the eddy operator supplied a window map
				// with an entry for that id; otherwise STeMPartitionData keeps its own value.
				if (STREAMWindowCount != null) {
					int windowSize = 0; 
					if (STREAMWindowCount.get(STeMStreamIds.get(k)) != null) {
						windowSize = STREAMWindowCount.get(STeMStreamIds.get(k));
						sd.SetMaxWindowSize(windowSize);
					}
					
				}
				
			}
		}
		
		// Second pass over the same first-tree nodes; it must follow the map construction so every
		// operator sees the finished settings objects.
		for (int index = 0; index < nodes.length; index++) {
			if (nodes[index].getOperator() instanceof EddyPartitionOperatorImp) {
				// The eddy operator receives the whole per-stream map, and only when a STeM
				// operator was found.
				if (bHasSTeM)
					((EddyPartitionOperatorImp)nodes[index].getOperator()).setSTeMStreamData(STeMStreamData);
			}
			else if (nodes[index].getOperator() instanceof STeMPartitionJoinProbeOperatorImp) {
				// Single-stream probe operators do not add ids in the first pass, so the map may
				// be null or lack their stream; they then keep their current settings.
				STeMPartitionData sd = (STeMStreamData == null) ? null : STeMStreamData.get(((STeMPartitionJoinProbeOperatorImp)nodes[index].getOperator()).getDataSTREAMId());
				if (sd != null) {
					((STeMPartitionJoinProbeOperatorImp)nodes[index].getOperator()).setSTeMStreamData(sd);
				}
				((STeMPartitionJoinProbeOperatorImp)nodes[index].getOperator()).setPreFilledPerStream(PreFilledPerStream);
			}
			else if (nodes[index].getOperator() instanceof STeMMultiStreamPartitionJoinProbeOperatorImp) {
				// No null check on the map is needed because any multi-stream operator reaching
				// here added its id in the first loop, which guarantees the map was built.
				STeMPartitionData sd = STeMStreamData.get(((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[index].getOperator()).getDataSTREAMId());
				if (sd != null) {
					((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[index].getOperator()).setSTeMStreamData(sd);
				}
				((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[index].getOperator()).setPreFilledPerStream(PreFilledPerStream);
			}
		}
		
		// Printed only after every step above completed without throwing.
		System.out.println("Initialization...done.");
	}
}
