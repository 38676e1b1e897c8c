/*
 * Prepares a distributed execution controller to run eddy-driven partitioned joins. It copies
 * selected configuration and machine properties, loads every query plan into the tree list, sets
 * up statistics tracking, and builds the execution adapter and an optional local partition adapter
 * by reflection. It then scans only the first query tree. Multi-stream STeM probe operators
 * contribute stream ids and hash-key indexes, and eddy partition operators supply partitioning,
 * sampling, migration and statistics settings. One STeMPartitionData is built per collected id,
 * with an index layout chosen by its list position, and each entry is handed back to the eddy and
 * probe operators.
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

/*
 * Execution controller that sets up eddy partition operators and the
 * STeM partition data they share.
 */
public class EddyPartitionExecutionControllerOld extends DistributedExecutionController {

	/**
	 * Constructs an execution controller using the given distribution
	 * configuration.
	 * 
	 * @param dc
	 *            the configuration
	 * @param clientName
	 *            the name of the client
	 * @throws Exception
	 */
	public EddyPartitionExecutionControllerOld(DistributionConfiguration dc, String clientName)
	throws Exception{
		// Only delegates to the superclass; every field this class configures is set in
		// initExecution.
		super(dc,clientName);
	}

	
	/**
	 * Sets up the different components in the execution controller so that it
	 * can execute the queries.
	 */
	@Override
	protected void initExecution() throws Exception {
		// Reused for the node array of each tree in turn, and at the end holds the nodes of the
		// first tree only.
		XATNode[] nodes;
		// Both counters rise once per query plan added below.
		int c = 0, numQueryPlans = 0;

		// create the optimizer
		optimizer = new Optimizer();

		// Configuration entries are copied only when isValidStatistic accepts the name; every
		// other entry is skipped.
		System.out.println("config file is: " + config.toString());
		for (Enumeration e = config.getProperties(); e
				.hasMoreElements();) {
			String name = (String) e.nextElement();
			String value = config.getProperty(name);
			if (isValidStatistic(name))
				setProperty(name, value);
		}

		// Four human-readable lines describing the distribution setup.
		distInfo = new String[4];
		// The substring after the last dot keeps only the simple class name, so "pkg.Foo" gives
		// "Foo"; with no dot, lastIndexOf returns -1 and the +1 keeps the whole string.
		distInfo[0] = "Initial distribution algorithm: "
				+ config.getProperty("DISTRIBUTION_PATTERN").substring(
						config.getProperty("DISTRIBUTION_PATTERN")
								.lastIndexOf(".") + 1);
		distInfo[1] = "Redistribution algorithm: "
				+ config.getProperty("REDISTRIBUTION_POLICY").substring(
						config.getProperty("REDISTRIBUTION_POLICY")
								.lastIndexOf(".") + 1);
		// The configured time is divided by 1000 with integer division, so 30000 gives 30 and 1500
		// gives 1; a missing or non-numeric value makes parseInt throw.
		distInfo[2] = "Redistribution interval: "
				+ Integer.parseInt(config.getProperty("REDISBRIBUTION_TIME"))
				/ 1000;
		distInfo[3] = "Redistribution percentage: "
				+ config.getProperty("REDISTRIBUTION_PERCENT") + "%";

		// Machine-level properties for this client are copied only when isValidPropertyName
		// accepts the name.
		machine = config.getMachine(clientName);
		for (Enumeration en = machine.getProperties(); en.hasMoreElements();) {
			String name = (String) en.nextElement();
			String property = machine.getProperty(name);
			if (isValidPropertyName(name))
				setProperty(name, property);
		}

		// Every query plan from the configuration is appended to tree in iteration order; later
		// code indexes tree by that order.
		for (Iterator<?> i = config.getQueryPlans(); i.hasNext();) {
			QueryPlan qp = (QueryPlan) i.next();
			System.out.println("queryplan to add is: "
					+ qp.getProperty("QUERY_ID"));
			tree.add(qp.getQueryPlan());
			c++;
			numQueryPlans++;
		}
		System.out.println("tree size is: " + tree.size());
		// new Boolean(String) is true only for "true" in any letter case; a null or other value
		// gives false.
		debug = new Boolean(getProperty("EXECUTION_DEBUG"));

		debug_scheduling_notice = new Boolean(
				getProperty("SCHEDULING_NOTIFICATION_DEBUG"));
		// Timing state starts here: each stream operator is later given a last-update time of 0,
		// and both check times start at the current clock.
		lastTimeOperatorUpdated = new Hashtable<XATStreamOperator, Long>();
		lastTimeStatusChecked = System.currentTimeMillis();
		lastTimeTreesUpdated = System.currentTimeMillis();
		schedulerCount = new Hashtable<String, Long>();
		stats.setProperty("TIMER", getProperty("STATS_TABLE_STATS"));
		// initialize the stats table for trees
		XATDag[] statsTree = new XATDag[tree.size()];
		// The stats table takes an array, so the tree list is copied in order and each entry is
		// cast to XATDag.
		for (int j = 0; j < tree.size(); j++) {
			statsTree[j] = (XATDag) tree.get(j);
		}
		stats.initStatsTable(statsTree);
		stats.addNewQueryObject(system);

		if (debug) {
			System.out.println(tree);
		}

		// Every stream operator in every tree is registered, not only those of the first tree.
		for (int i = 0; i < tree.size(); i++) {
			nodes = ((XATTree) tree.get(i)).convertToArray();
			for (int k = 0; k < nodes.length; k++)
				if (nodes[k].getOperator() instanceof XATStreamOperator) {
					XATStreamOperator op = (XATStreamOperator) (nodes[k]
							.getOperator());
					// put in the hashtable where the key is a reference to the
					// operator, and the value is 0
					lastTimeOperatorUpdated.put(op, new Long(0));
				}
		}

		
		// the ADAPTIVE_HEURISTIC property contains the fully qualified class
		// name of the adapter, which is instantiated through reflection.
		String adapterName = getProperty("ADAPTIVE_HEURISTIC");
		
		// The adapter constructor receives the trees as an array in the same order as the tree
		// list.
		treeArray = new XATDag[tree.size()];
		Constructor[] all;
			for (int i = 0; i < tree.size(); i++) {
				treeArray[i] = (XATDag) tree.get(i);
			}
			// Class.forName throws if the name cannot be resolved, which ends initialization
			// through the declared Exception.
			all = Class.forName(adapterName).getConstructors();
		

		
		// Only a public constructor with exactly two parameters whose first type is Machine is
		// used, called with the machine and the tree array; if several match, the last match
		// replaces the earlier adapter.
		for( int i = 0; i < all.length; ++i ){
			Constructor c1 = all[i];
			Class parameters[] = c1.getParameterTypes();
			System.out.println( parameters[0].getName());
			if( parameters.length == 2 && parameters[0].getName().equals("edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine") ){	
			    adapter = (XATExecutionAdapter)c1.newInstance( machine, treeArray );}
			}
		

		// If no constructor matched and adapter is still null, initialization stops with this
		// exception.
		if (adapter == null)
			throw new Exception("The Adapter could not be instantiated.");

		// This must follow adapter creation, and updateSchedulerCount runs only once
		// currentScheduler is set.
		currentScheduler = adapter.getCurrentScheduler();

		updateSchedulerCount();
		initStatsToGather();
		initStatisticsPrinter();
		// pass the adapter's category on to the stats table and the printer
		stats.setCurrentCategory(adapter.getCategory());
		printer.setCategory(stats.getCurrentCategory());

		adapterName = getProperty("LOCAL_PARTITION_ADAPTER");
		// The value "none" disables the local adapter; any other value is treated as a class name.
		if (!adapterName.equals("none")) {
			all = Class.forName(adapterName).getConstructors();
			{
				// The first constructor returned is called with the tree list as its only
				// argument; the (Object) cast keeps newInstance from treating it as a varargs
				// array.
				Constructor c1 = all[0];
				localAdapter = (Adapter) c1.newInstance((Object) tree);
			}
		}

		// Becomes true once a multi-stream STeM probe operator is found in the first tree; it
		// later decides whether eddy operators receive the shared map.
		boolean bHasSTeM = false;
		// scan every tree for symmetric m-way hash joins; the result is not used
		for (int i = 0; i < tree.size(); i++) {
			nodes = ((XATTree) tree.get(i)).convertToArray();
			for (int k = 0; k < nodes.length; k++) {
				boolean isSymmJoin = nodes[k].getOperator() instanceof SymmMwayHashJoinOperatorImp;
			}
		}
		
		// From here on only the first tree is examined for STeM and eddy operators.
		nodes = ((XATTree) tree.get(0)).convertToArray();
		// construct the needed information
		HashMap<Integer, ArrayList<ArrayList<Integer>>> STeMHashKeys = new HashMap<Integer, ArrayList<ArrayList<Integer>>>();
		// Holds one entry per multi-stream probe operator in node order, so an id appears again
		// for each extra operator on the same stream.
		ArrayList<Integer> STeMStreamIds = new ArrayList<Integer>();
		ArrayList<BitSet > PreFilledPerStream = null;
		HashMap<Integer,Integer> STREAMWindowCount = null;
		
		// The values below are defaults; they stay in effect when the first tree has no eddy
		// partition operator.
		int PartitionSize = 0;
		int PartitionWindowSize = 0;
		boolean bIMPIndex = false;
		boolean bPartitioned = false;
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
		boolean bCompleteMigration = false;
		
		boolean bSRIA = true;
		boolean bHH = true;
		boolean bHHH = true;
		double dHHErrorRate = 0.01;
		double dCostFactorSignificance = 0.4;
		
		boolean bCombinedStats = true;
		int nNumCombinedStats = 2;
		double[] CombinedStatsFactor = {0.3, 0.5};
		
		// Unlike the settings above, the four trigger flags are not read from any operator, so
		// each partition data receives these initial values.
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
		
		int nNumTupToProcessPerOp = 0;
		
		int nNumCols = 0;

		nodes = ((XATTree) tree.get(0)).convertToArray();
		// perform a second loop to get the other data
		for (int k = 0; k < nodes.length; k++) {
			// The multi-stream check comes first, so a node matching it is never handled by the
			// eddy branch.
			if( nodes[k].getOperator() instanceof STeMMultiStreamPartitionJoinProbeOperatorImp ){
				bHasSTeM = true;
				// add data
				ArrayList<ArrayList<Integer>> indexes = ((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[k].getOperator()).getHashKeyIndex ();
				// if key has not been seen yet
				if (STeMHashKeys.get (((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[k].getOperator()).getDataSTREAMId ()) == null &&
					indexes != null)
				{
					// Only the first non-null index list for an id is stored; a later operator for
					// the same id still gets its own position below.
					STeMHashKeys.put (((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[k].getOperator()).getDataSTREAMId (), indexes);				
					STeMStreamIds.add (((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[k].getOperator()).getDataSTREAMId ());
					((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[k].getOperator()).SetSTeMDataIndexArrayPos (STeMStreamIds.size()-1);
					
				}
				else{
					// A repeated id, or one whose indexes are null, is still appended so that the
					// position stays unique per operator.
					STeMStreamIds.add (((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[k].getOperator()).getDataSTREAMId ());
					((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[k].getOperator()).SetSTeMDataIndexArrayPos (STeMStreamIds.size()-1);
				}
			
				
			}
			else if( nodes[k].getOperator() instanceof EddyPartitionOperatorImp ){
				//initialize values
				((EddyPartitionOperatorImp)nodes[k].getOperator()).InitializeVariables();
				
				// If the first tree has several eddy operators, each one overwrites these values,
				// so the last one in node order wins.
				PreFilledPerStream = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getPreFilledPerStream ();
				STREAMWindowCount = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getSTREAMWindowCount ();
				PartitionWindowSize = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getMaxPartitionWindowSize ();
				PartitionSize = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getMaxPartitionSize ();
				bIMPIndex = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getUseIMPIndex ();
				bPartitioned = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getIsPartitioned ();
				nNumLimitedIndices = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getNumLimitedIndices ();
				
				bNoSampling = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getNoSampling();
				bSimpleRandomSampling = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getSimpleRandomSampling ();
				nSimpleRandomPercent = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getSimpleRandomPercent ();
				bStratifiedRandomSampling = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getStratifiedRandomSampling ();
				nStratifiedRandomPercent = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getStratifiedRandomPercent ();
				nStratifiedRandomWindow = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getStratifiedRandomWindow ();
				bSystematicSampling = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getSystematicSampling ();
				nSystematicInterval = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getSystematicInterval ();
				
				bNoMigration = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getNoMigration ();
				bSymmetricMigration = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getSymmetricMigration ();
				bPartitionMigration = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getPartitionMigration ();
				bCompleteMigration = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getCompleteMigration ();
				
				bSRIA = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getSRIA ();
				bHH = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getHH ();
				bHHH = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getHHH();
				dHHErrorRate = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getHHErrorRate ();
				dCostFactorSignificance = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getCostFactorSignificance();
			
				bCombinedStats = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getCombinedStats ();
				nNumCombinedStats = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getNumCombinedStats ();
				CombinedStatsFactor = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getCombinedStatsFactor();
				
				dDegreeCostIncr = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getDegreeCostIncr();
				dDegreeFreqIncr = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getDegreeFreqIncr();
				
				bStoreActualSRIA = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getTrackOptimalIndices();
				strStoreActualIndicesFile = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getTrackOptimalIndicesOutputfile();
				
				bCountMigrations = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getCountMigrations();
				strCountMigration = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getCountMigrationsFile();
				
				bStoreComparisonTime = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getStoreComparisonTime();
				strStoreComparisonTimeFile = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getStoreComparisonTimeFile();
				
				bContinuousAssessment = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getContinuousAssessment();
				
				nNumTupToProcessPerOp = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getNumTupToProcessPerOp();
				
				nNumCols = ((EddyPartitionOperatorImp)nodes[k].getOperator()).getNumJoinAttribs();
			}
		}	// end for each node
		
	
		// if we have stems...
		HashMap<Integer, STeMPartitionData> STeMStreamData = null;
		// Built only when at least one multi-stream probe operator was found; otherwise the map
		// stays null.
		if (STeMStreamIds.size() > 0){
			STeMStreamData = new HashMap<Integer, STeMPartitionData>(STeMStreamIds.size());
			// Runs once per list entry, duplicates included; since the map is keyed by id, a
			// repeated id keeps the entry built at its last position, so for [5, 7, 5] id 5 keeps
			// the data from position 2.
			for (int i = 0; i < STeMStreamIds.size(); i++){
				bHasSTeM = true;
				STeMPartitionData sd = new STeMPartitionData ();
				sd.setMaxPartitionSize (PartitionSize);
				sd.setMaxPartitionWindowSize (PartitionWindowSize);
				sd.setIsPartitioned (bPartitioned);
				sd.setUseIMPIndex (bIMPIndex);
				sd.setNumLimitedIndices (nNumLimitedIndices);
				sd.setNumCols (nNumCols);
				
				sd.setStoreActualSRIA (bStoreActualSRIA);
				sd.setStoreActualIndicesFile (strStoreActualIndicesFile);
				
				sd.setContinuousAssessment (bContinuousAssessment);
				
				// init runs after the size, partitioning, index, column and tracking settings and
				// before the sampling, migration and statistics settings; the keys passed are null
				// when no operator for this id reported indexes.
				sd.init (STeMStreamIds.get (i), STeMHashKeys.get(STeMStreamIds.get(i)));
				
				
				
				sd.setNoSampling (bNoSampling);
				sd.setSimpleRandomSampling (bSimpleRandomSampling);
				sd.setSimpleRandomPercent (nSimpleRandomPercent);
				sd.setStratifiedRandomSampling (bStratifiedRandomSampling);
				sd.setStratifiedRandomPercent (nStratifiedRandomPercent);
				sd.setStratifiedRandomWindow (nStratifiedRandomWindow);
				sd.setSystematicSampling (bSystematicSampling);
				sd.setSystematicInterval (nSystematicInterval);
				
				sd.setNoMigration (bNoMigration);
				sd.setSymmetricMigration (bSymmetricMigration);
				sd.setPartitionMigration (bPartitionMigration);
				sd.setCompleteMigration (bCompleteMigration);
			
				sd.setSRIA (bSRIA);
				sd.setHH (bHH);
				sd.setHHH (bHHH);
				sd.setHHErrorRate (dHHErrorRate);
				sd.setCostFactorSignificance(dCostFactorSignificance);
				
				sd.setCombinedStats (bCombinedStats);
				sd.setNumCombinedStats (nNumCombinedStats);
				sd.setCombinedStatsFactor (CombinedStatsFactor);
			
				sd.setNoIndexSelectionTrigger (bNoIndexSelectionTrigger);
				sd.setCostIncrIndexSelectionTrigger (bCostIncrIndexSelectionTrigger);
				sd.setFreqIncrIndexSelectionTrigger (bFreqIncrIndexSelectionTrigger);
				sd.setCombinedIncrIndexSelectionTrigger (bCombinedIncrIndexSelectionTrigger);
				sd.setDegreeCostIncr (dDegreeCostIncr);
				sd.setDegreeFreqIncr (dDegreeFreqIncr);
			
				sd.setCountMigrations (bCountMigrations);
				sd.setCountMigrationsFile(strCountMigration);
				
				sd.setStoreComparisonTime (bStoreComparisonTime);
				sd.setStoreComparisonTimeFile(strStoreComparisonTimeFile);
			
				STeMStreamData.put(STeMStreamIds.get (i), sd);
				
				// A window size is set only when the eddy operator supplied a window map that has
				// an entry for this stream id; otherwise the data keeps whatever init left.
				if( STREAMWindowCount != null ){
					int nWindow = 0;
					if( STREAMWindowCount.get (STeMStreamIds.get (i)) != null ){
						 nWindow = STREAMWindowCount.get (STeMStreamIds.get (i)).intValue ();
						 sd.SetMaxWindowSize (nWindow);
					}
				}
				
				
				// The index layout depends on the list position i, not on the stream id; only
				// positions 0 to 3 get a layout, and later positions get none.
				if( bIMPIndex ){
					if( i == 0 ){
						// The divisions are integer constants, so NumEntries is {4, 1, 3} over
						// attribute positions 2, 3 and 6.
						int GroupPos[] = {0,1,2,3,4,5,6,7,8}, IndexAttrPos[] = {2,3,6}, NumEntries[] = { 256/64, 64/64, 192/64 };
						sd.SetIMPIndex (GroupPos, IndexAttrPos, NumEntries);
					}
					else if( i == 1 ){
						// NumEntries evaluates to {2, 1, 5} over the same three attribute
						// positions.
						int GroupPos[] = {0,1,2,3,4,5,6,7,8}, IndexAttrPos[] = {2,3,6}, NumEntries[] = { 128/64, 64/64, 320/64 };
						sd.SetIMPIndex (GroupPos, IndexAttrPos, NumEntries);
					}
					else if( i == 2 ){
						// NumEntries evaluates to {1, 6, 1} over the same three attribute
						// positions.
						int GroupPos[] = {0,1,2,3,4,5,6,7,8}, IndexAttrPos[] = {2,3,6}, NumEntries[] = { 64/64, 384/64, 64/64 };
						sd.SetIMPIndex (GroupPos, IndexAttrPos, NumEntries);
					}
					else if( i == 3 ){
						// Only two attribute positions are indexed here, and NumEntries evaluates
						// to {4, 4}.
						int GroupPos[] = {0,1,2,3,4,5,6,7,8}, IndexAttrPos[] = {2,3}, NumEntries[] = { 256/64, 256/64 };
						sd.SetIMPIndex (GroupPos, IndexAttrPos, NumEntries);
					}
				}
				else{
					// The tests are cumulative, so each limit adds one more SetHashIndex call: a
					// value of 3 at position 0 calls it with attributes {2, 3}, then {2, 3, 6},
					// then {2}; 0 adds none and values above 7 add nothing beyond the seventh.
					if( i == 0 && nNumLimitedIndices >= 1 ){
							int GroupPos[] = {0,1,2,3,4,5,6,7,8}, IndexAttrPos[] = {2, 3}, hFactors[] = {4, 4};						
					     	sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
						}
						if( i == 0 && nNumLimitedIndices >= 2 ){
							int GroupPos[] = {0,1,2,3,4,5,6,7,8}, IndexAttrPos[] = {2, 3, 6}, hFactors[] = {2, 2, 4};						
							sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
						}
						if( i == 0 && nNumLimitedIndices >= 3 ){
							int GroupPos[] = {0,1,2,3,4,5,6,7,8}, IndexAttrPos[] = {2}, hFactors[] = {8};						
							sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
						}
						if( i == 0 && nNumLimitedIndices >= 4 ){
							// From the fourth index on, the group positions drop from 0..8 to
							// 0..7.
							int GroupPos[] = {0,1,2,3,4,5,6,7}, IndexAttrPos[] = {2, 6}, hFactors[] = {4, 4};						
							sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
						}
						if( i == 0 && nNumLimitedIndices >= 5 ){
							int GroupPos[] = {0,1,2,3,4,5,6,7}, IndexAttrPos[] = {3, 6}, hFactors[] = {4, 4};						
							sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
						}
						if( i == 0 && nNumLimitedIndices >= 6 ){
							int GroupPos[] = {0,1,2,3,4,5,6,7}, IndexAttrPos[] = {3}, hFactors[] = {8};						
							sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
						}
						if( i == 0 && nNumLimitedIndices >= 7 ){
							int GroupPos[] = {0,1,2,3,4,5,6,7}, IndexAttrPos[] = {6}, hFactors[] = {8};						
							sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
						}
				}			
				
				if( !bIMPIndex ){
				// Position 1 follows the same cumulative pattern with its own attribute lists; a
				// limit of 2 calls SetHashIndex with {2, 3, 6} and then {2, 6}.
				if( i == 1 && nNumLimitedIndices >= 1 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7,8}, IndexAttrPos[] = {2, 3, 6}, hFactors[] = {4, 2, 2};						
				     	sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
					if( i == 1 && nNumLimitedIndices >= 2 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7,8}, IndexAttrPos[] = {2, 6}, hFactors[] = {4, 4};						
						sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
					if( i == 1 && nNumLimitedIndices >= 3 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7,8}, IndexAttrPos[] = {2}, hFactors[] = {8};						
						sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
					if( i == 1 && nNumLimitedIndices >= 4 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7}, IndexAttrPos[] = {2, 6}, hFactors[] = {4, 4};						
						sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
					if( i == 1 && nNumLimitedIndices >= 5 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7}, IndexAttrPos[] = {3, 6}, hFactors[] = {4, 4};						
						sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
					if( i == 1 && nNumLimitedIndices >= 6 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7}, IndexAttrPos[] = {3}, hFactors[] = {8};						
						sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
					if( i == 1 && nNumLimitedIndices >= 7 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7}, IndexAttrPos[] = {6}, hFactors[] = {8};						
						sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
				}
					
				if( !bIMPIndex ){		
					// Position 2 follows the same cumulative pattern, starting with a single
					// attribute at position 2 and hash factor 8.
					if( i == 2 && nNumLimitedIndices >= 1 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7,8}, IndexAttrPos[] = {2}, hFactors[] = {8};						
				     	sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
					if( i == 2 && nNumLimitedIndices >= 2 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7,8}, IndexAttrPos[] = {2, 3}, hFactors[] = {4, 4};						
						sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
					if( i == 2 && nNumLimitedIndices >= 3 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7,8}, IndexAttrPos[] = {2, 3, 6,}, hFactors[] = {2, 2, 4};						
						sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
					if( i == 2 && nNumLimitedIndices >= 4 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7}, IndexAttrPos[] = {2, 6}, hFactors[] = {4, 4};						
						sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
					if( i == 2 && nNumLimitedIndices >= 5 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7}, IndexAttrPos[] = {3, 6}, hFactors[] = {4, 4};						
						sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}				
					if( i == 2 && nNumLimitedIndices >= 6 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7}, IndexAttrPos[] = {3}, hFactors[] = {8};						
						sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
					if( i == 2 && nNumLimitedIndices >= 7 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7}, IndexAttrPos[] = {6}, hFactors[] = {8};						
						sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
				}	
					
				if( !bIMPIndex ){		
					// Position 3 follows the same cumulative pattern, starting with attributes {2,
					// 6} and hash factors {4, 4}.
					if( i == 3 && nNumLimitedIndices >= 1 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7,8}, IndexAttrPos[] = {2, 6}, hFactors[] = {4, 4};						
				     	sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}	
					if( i == 3 && nNumLimitedIndices >= 2 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7,8}, IndexAttrPos[] = {2, 3, 6}, hFactors[] = {4, 2, 2};						
						sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
					if( i == 3 && nNumLimitedIndices >= 3 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7,8}, IndexAttrPos[] = {3, 6}, hFactors[] = {4, 4};						
						sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
					if( i == 3 && nNumLimitedIndices >= 4 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7}, IndexAttrPos[] = {2, 6}, hFactors[] = {4, 4};						
						sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
					if( i == 3 && nNumLimitedIndices >= 5 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7}, IndexAttrPos[] = {3, 6}, hFactors[] = {4, 4};						
						sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
					if( i == 3 && nNumLimitedIndices >= 6 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7}, IndexAttrPos[] = {3}, hFactors[] = {8};						
						sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
					if( i == 3 && nNumLimitedIndices >= 7 ){
						int GroupPos[] = {0,1,2,3,4,5,6,7}, IndexAttrPos[] = {6}, hFactors[] = {8};						
						sd.SetHashIndex (GroupPos, IndexAttrPos, hFactors);	
					}
				}
			}
		}
			
		// A second pass over the first tree hands the built data back to the operators, so it must
		// follow the configuration loop above.
		for (int k = 0; k < nodes.length; k++) {			
			if( nodes[k].getOperator() instanceof EddyPartitionOperatorImp ){
				// Eddy operators get the whole map only when a multi-stream probe was found, which
				// is exactly when the map is non-null.
				if( bHasSTeM )
					((EddyPartitionOperatorImp)nodes[k].getOperator()).setSTeMStreamData (STeMStreamData);
			}
			else if( nodes[k].getOperator() instanceof STeMPartitionJoinProbeOperatorImp  ){
				// Single-stream probes do not add ids to the list, so the map can be null here and
				// the lookup is guarded; prefilled data is set even when it is null because no
				// eddy operator was found.
				STeMPartitionData sd = (STeMStreamData == null) ? null : STeMStreamData.get (((STeMPartitionJoinProbeOperatorImp)nodes[k].getOperator()).getDataSTREAMId ());
				if( sd != null )
					((STeMPartitionJoinProbeOperatorImp)nodes[k].getOperator()).setSTeMStreamData (sd);
				((STeMPartitionJoinProbeOperatorImp)nodes[k].getOperator()).setPreFilledPerStream (PreFilledPerStream);
			}
			else if( nodes[k].getOperator() instanceof STeMMultiStreamPartitionJoinProbeOperatorImp  ){
				// No null check on the map is needed here: each multi-stream probe adds its id to
				// the list, so the map was built.
				STeMPartitionData sd = STeMStreamData.get (((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[k].getOperator()).getDataSTREAMId ());
				if( sd != null )
					((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[k].getOperator()).setSTeMStreamData (sd);
				((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[k].getOperator()).setNumTupToProcessPerOp (nNumTupToProcessPerOp);
				((STeMMultiStreamPartitionJoinProbeOperatorImp)nodes[k].getOperator()).setPreFilledPerStream (PreFilledPerStream);
			}
		}

		System.out.println("Initialization...done.");	
	}
}
