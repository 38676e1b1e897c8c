/*
 * Prepares an Eddy-based query run for one client. It copies valid statistic and machine settings
 * from the distribution configuration, loads every query plan into the controller's trees and
 * builds summary strings for the distribution setup. It then sets up statistics tracking and
 * creates the adaptive scheduler adapter by reflection. Last, it scans only the first tree: one
 * shared STeMData is built per data stream probed by STeM join operators, and these are handed to
 * the Eddy and STeM probe operators of that tree.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import edu.wpi.cs.dsrg.STeM.STeMData;
import edu.wpi.cs.dsrg.STeM.STeMJoinProbeOperatorImp;
import edu.wpi.cs.dsrg.eddy.operator.EddyOperatorImp;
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
 * An execution controller that implements Eddy.
 */
public class EddyExecutionController extends DistributedExecutionController {

	/**
	 * @param dc
	 *            DistributionConfiguration
	 * @param clientName
	 *            Name of client
	 * @exception Exception
	 */
	public EddyExecutionController(DistributionConfiguration dc,
			String clientName) throws Exception {
		super (dc, clientName);
	}

	/**
	 * Adds STeM parameter check and init,
	 * and Eddy parameter init within STeM init.
	 */
	@Override
	protected void initExecution() throws Exception {

		this.optimizer = new Optimizer();

		// Only configuration entries accepted by isValidStatistic become controller properties;
		// the rest are ignored.
		Enumeration e = this.config.getProperties();
		System.out.println("config file is: " + this.config.toString());
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			String value = this.config.getProperty(name);
			if (isValidStatistic(name)) {
				setProperty(name, value);
			}

		}

		this.distInfo = new String[4];
		int index;
		String algorithm;
		// this section extracts the simple class names of the initial
		// distribution and redistribution algorithms
		index = this.config.getProperty("DISTRIBUTION_PATTERN")
				.lastIndexOf(".");
		// lastIndexOf gives -1 when there is no dot, so substring(0) keeps the whole value;
		// "a.b.C" becomes "C". A missing property throws NullPointerException here.
		algorithm = this.config.getProperty("DISTRIBUTION_PATTERN").substring(
				index + 1);
		this.distInfo[0] = "Initial distribution algorithm: " + algorithm;

		index = this.config.getProperty("REDISTRIBUTION_POLICY")
				.lastIndexOf(".");
		algorithm = this.config.getProperty("REDISTRIBUTION_POLICY").substring(
				index + 1);
		this.distInfo[1] = "Redistribution algorithm: " + algorithm;
		// Integer division truncates, so a configured 2500 is reported as 2; a missing or
		// non-numeric value makes parseInt throw.
		this.distInfo[2] = "Redistribution interval: "
				+ (Integer.parseInt(this.config
						.getProperty("REDISBRIBUTION_TIME")) / 1000);
		this.distInfo[3] = "Redistribution percentage: "
				+ this.config.getProperty("REDISTRIBUTION_PERCENT") + "%";

		// Machine-level settings for this client come after the configuration-wide ones, and are
		// filtered by isValidPropertyName instead.
		this.machine = this.config.getMachine(this.clientName);

		Enumeration en = this.machine.getProperties();
		while (en.hasMoreElements()) {
			String name = (String) en.nextElement();
			String property = this.machine.getProperty(name);
			if (isValidPropertyName(name)) {
				setProperty(name, property);
			}
		}

		int c = 0;
		int numQueryPlans = 0;
		for (Iterator planIterator = this.config.getQueryPlans(); planIterator
				.hasNext();) {

			QueryPlan qp = (QueryPlan) planIterator.next();
			System.out.println("queryplan to add is: "
					+ qp.getProperty("QUERY_ID"));
			// Plans are appended in iterator order, so index 0 holds the first plan, which is the
			// only one the STeM setup below looks at.
			this.tree.add(qp.getQueryPlan());

			c++;
			numQueryPlans++;
		}
		System.out.println("tree size is: " + this.tree.size());
		// new Boolean(String) is true only for "true" in any letter case; null or any other text
		// gives false.
		this.debug = new Boolean(getProperty("EXECUTION_DEBUG"));
		this.debug_scheduling_notice = new Boolean(
				getProperty("SCHEDULING_NOTIFICATION_DEBUG"));
		this.lastTimeOperatorUpdated = new Hashtable<XATStreamOperator, Long>();
		this.lastTimeStatusChecked = System.currentTimeMillis();
		this.lastTimeTreesUpdated = System.currentTimeMillis();
		this.schedulerCount = new Hashtable<String, Integer>();

		this.stats.setProperty("TIMER", getProperty("STATS_TABLE_STATS"));

		// pass all trees instead of a single tree to "initStatsTable"
		XATDag[] statsTree = new XATDag [this.tree.size()];
		for (int i = 0; i < this.tree.size() ; i++) {
			statsTree[i] = (XATDag)this.tree.get(i);
		}
		// The statistics table receives all trees at once rather than a single tree.
		this.stats.initStatsTable(statsTree);
		this.stats.addNewQueryObject(this.system);

		if (this.debug) {
			System.out.println(this.tree);
		}

		// Every stream operator in every tree starts with a last-update time of 0.
		for (int count = 0; count < this.tree.size(); count++) {
			XATNode[] nodes = ((XATTree) this.tree.get(count))
					.convertToArray();
			for (int i = 0; i < nodes.length; i++) {
				if (nodes[i].getOperator() instanceof XATStreamOperator) {
					XATStreamOperator operator = (XATStreamOperator) nodes[i]
							.getOperator();
					this.lastTimeOperatorUpdated.put(operator, new Long(0));
				}
			}
		}

		String className;

		className = getProperty("ADAPTIVE_HEURISTIC");

		// the schedulers' constructors take the trees as an array
		this.treeArray = new XATDag[this.tree.size()];
		for (int i = 0; i < this.tree.size(); i++)
			this.treeArray[i] = (XATDag) this.tree.get(i);

		// Public constructors are scanned for one with two parameters whose first is Machine; it
		// is invoked with the machine and the tree array. If several match, the last one scanned
		// wins, and the order of getConstructors is unspecified.
		Constructor[] ctors = Class.forName(className).getConstructors();
		for (int i = 0; i < ctors.length; i++) {
			Constructor construct = ctors[i];
			Class[] parameters = construct.getParameterTypes();
			if (parameters.length > 0)
				System.out.println(parameters[0].getName());
			if (parameters.length == 2
					&& parameters[0]
							.getName()
							.equals(
									"edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine"))
				this.adapter = (XATExecutionAdapter) (construct.newInstance(
						this.machine, treeArray));
		}

		// Initialization stops here when no adapter was assigned, for example when no constructor
		// matched.
		if (this.adapter == null) {
			throw new Exception("The Adapter could not be instantiated.");
		}
		// The current scheduler and the statistics category both come from the adapter, so these
		// steps must follow its creation.
		this.currentScheduler = this.adapter.getCurrentScheduler();

		this.updateSchedulerCount();
		this.initStatsToGather();
		this.initStatisticsPrinter();
		this.stats.setCurrentCategory(adapter.getCategory());
		this.printer.setCategory(this.stats.getCurrentCategory());

		// The value "none" turns the local partition adapter off; otherwise the first public
		// constructor is called with the tree list.
		className = getProperty("LOCAL_PARTITION_ADAPTER");
		if (!className.equals("none")) {
			ctors = Class.forName(className).getConstructors();
			Constructor construct = ctors[0];
			this.localAdapter = (Adapter) construct.newInstance(this.tree);
		}

		for (int count = 0; count < this.tree.size(); count++) {
			XATNode[] nodes = ((XATTree) this.tree.get(count)).convertToArray();
			for (int i = 0; i < nodes.length; i++) {

				if( nodes[i].getOperator() instanceof SymmMwayHashJoinOperatorImp)
				{
				}
			}
		}
		
		XATNode[] nodes = ((XATTree) this.tree.get(0)).convertToArray();
		
		// Maps a data stream id to a list of index lists, one entry per STeM probe operator on
		// that stream, in scan order.
		HashMap<Integer, ArrayList<ArrayList<Integer>>> STeMHashKeys = new HashMap<Integer, ArrayList<ArrayList<Integer>>>(); 
		ArrayList<Integer> STeMStreamIds = new ArrayList<Integer>();
		
		ArrayList<BitSet> PreFilledPerStream = null;
		
		HashMap<Integer, Integer> STREAMWindowCount = null;
		
		boolean bHasSTeM = false;
		
	
		// The loop body runs once and always reads tree 0.
		for (int count = 0; count < 1; count++) {
			
			nodes = ((XATTree) this.tree.get(0)).convertToArray();
			
			for (int i = 0; i < nodes.length; i++) {

				// only the first query plan is handled
				
				if( nodes[i].getOperator() instanceof STeMJoinProbeOperatorImp)
				{
					bHasSTeM = true;
					
					ArrayList<ArrayList<Integer>> indexes = null;
					
					// The first probe seen for a stream starts its list and records the stream id
					// in STeMStreamIds. The position set in this branch is then overwritten by the
					// operator's slot in the stream's list, so the first probe on a stream ends
					// with 0 and a second with 1.
					if( STeMHashKeys.get( ((STeMJoinProbeOperatorImp)nodes[i].getOperator()).getDataSTREAMId() ) == null )
					{
						indexes = new ArrayList<ArrayList<Integer>>();
						indexes.add(0, new ArrayList<Integer>());						
						indexes.set(0, ((STeMJoinProbeOperatorImp)nodes[i].getOperator()).getNumSTeMIndex() );
						
						STeMHashKeys.put( ((STeMJoinProbeOperatorImp)nodes[i].getOperator()).getDataSTREAMId(), indexes);
						STeMStreamIds.add( ((STeMJoinProbeOperatorImp)nodes[i].getOperator()).getDataSTREAMId());
						
						((STeMJoinProbeOperatorImp)nodes[i].getOperator()).SetSTeMDataIndexArrayPos(STeMStreamIds.size() - 1);
					}
					else
					{
						// Later probes on an already-seen stream append their own index list.
						indexes = STeMHashKeys.get( ((STeMJoinProbeOperatorImp)nodes[i].getOperator()).getDataSTREAMId() );
						
						indexes.add(new ArrayList<Integer>());
						
						indexes.set( indexes.size() - 1, ((STeMJoinProbeOperatorImp)nodes[i].getOperator()).getNumSTeMIndex() );
					}
					
					((STeMJoinProbeOperatorImp)nodes[i].getOperator()).SetSTeMDataIndexArrayPos(indexes.size() - 1);
				}
				else if( nodes[i].getOperator() instanceof EddyOperatorImp)
				{
					((EddyOperatorImp)nodes[i].getOperator()).InitializeVariables();
					
					// If the tree holds several Eddy operators, the prefilled sets and window
					// counts of the last one scanned are kept.
					PreFilledPerStream = ((EddyOperatorImp)nodes[i].getOperator()).getPreFilledPerStream();

					STREAMWindowCount = ((EddyOperatorImp)nodes[i].getOperator()).getSTREAMWindowCount();
				}
			}
		}	

		{
			// One STeMData is shared by all probes on the same stream; the map stays null when no
			// probe was found.
			HashMap<Integer, STeMData> STeMStreamData = null;
			
			//for each stream id
			if( STeMStreamIds.size() > 0 )
			{
				STeMStreamData = new HashMap<Integer, STeMData>(STeMStreamIds.size());
				
				//for each stream data setup			
				for(int k = 0; k < STeMStreamIds.size(); k ++ )
				{
					bHasSTeM = true;
					
					STeMData sd = new STeMData();
	
					// Each STeMData is initialised with its stream id and every index list
					// gathered for that stream.
					sd.init(STeMStreamIds.get(k) ,STeMHashKeys.get(STeMStreamIds.get(k)));
	
					STeMStreamData.put(STeMStreamIds.get(k), sd);
					
					//set max window size for stem data for sliding window semantics
					if (STREAMWindowCount != null)
					{
						int windowSize = 0;
						if (STREAMWindowCount.get(STeMStreamIds.get(k)) != null)
						{
							windowSize = STREAMWindowCount.get(STeMStreamIds.get(k));
							sd.SetMaxWindowSize(windowSize);
						}						
					}
				}
			}
			
			//Assign STeM Data structure to each STeM operator of the first tree
			for (int i = 0; i < nodes.length; i++) {
				// nodes still refers to tree 0 here, so only its operators are wired. An Eddy
				// operator gets the whole stream map only when at least one probe exists.
				if( nodes[i].getOperator() instanceof EddyOperatorImp)
				{
					if(bHasSTeM)
					{
						((EddyOperatorImp)nodes[i].getOperator()).setSTeMStreamData(STeMStreamData);
					}
				}
				else if( nodes[i].getOperator() instanceof STeMJoinProbeOperatorImp)
				{
					// Reaching a probe means STeMStreamIds was filled, so the map exists.
					// PreFilledPerStream stays null when the tree has no Eddy operator.
					STeMData sd = STeMStreamData.get(((STeMJoinProbeOperatorImp)nodes[i].getOperator()).getDataSTREAMId());
					
					if( sd !=  null)
					{
						((STeMJoinProbeOperatorImp)nodes[i].getOperator()).setSTeMStreamData(sd);
					}
					
					
					((STeMJoinProbeOperatorImp)nodes[i].getOperator()).setPreFilledPerStream(PreFilledPerStream);

				}
			}
		}
		
		System.out.println("Initialization...done.");
		
		
	}
}
