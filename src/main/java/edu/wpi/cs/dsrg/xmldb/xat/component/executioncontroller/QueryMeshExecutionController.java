/*
 * Prepares a query-mesh run of the configured query plans. initExecution loads configuration and
 * machine properties, adds every query plan to the plan list, sets up statistics, and builds the
 * adaptive scheduler adapter and an optional local partition adapter by reflection. It then scans
 * the first plan's operators to collect the classifier's per-stream decision trees, register
 * operator input queues in one shared OperatorLookUp, and group STeM probe operators by data
 * stream. Runtime decision trees and per-stream STeMData are built from that scan, and a last pass
 * hands these shared objects back to the classifier, select and probe operators.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import edu.wpi.cs.dsrg.STeM.STeMData;
import edu.wpi.cs.dsrg.STeM.STeMJoinProbeOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.SymmMwayHashJoinOperatorImp;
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

public class QueryMeshExecutionController extends DistributedExecutionController {

	/**
	 * Pairs a decision-tree node index with the runtime node its counterpart gets attached under,
	 * so the breadth-first expansion in initExecution can queue pending children together with
	 * their place in the runtime tree.
	 */
	public class DTChild {
		public DTChild(int i, node p) {
			id = i;
			parent = p;
		}
		/**
		 * Index of the decision-tree node within the current stream's StreamDT list.
		 */
		int id;
		// the runtime node the child is built under
		node parent;
	}

	/**
	 * Only forwards the configuration and client name; all runtime setup happens later in
	 * initExecution.
	 */
	public QueryMeshExecutionController(DistributionConfiguration dc, String clientName) throws Exception {
		super(dc, clientName);

	}

	public String getGlobalDTString() {
		String str = "";

		return str;
	}

	@Override
	protected void initExecution() throws Exception {
		// Only configuration entries that isValidStatistic accepts are copied into this
		// controller's properties.
		optimizer = new Optimizer();

		// load properties from the configuration
		Enumeration configProperties = config.getProperties();
		System.out.println("config file is: " + config.toString());
		while (configProperties.hasMoreElements()) {
			String name = (String) configProperties.nextElement();
			String value = config.getProperty(name);
			if (isValidStatistic(name))
				setProperty(name, value);
		}

		// make the distInfo strings.
		/*
		 * distInfo format: 0 Initial distribution algorithm
		 * 1 Redistribution algorithm
		 * 2 Redistribution interval (config REDISBRIBUTION_TIME / 1000)
		 * 3 Redistribution percentage (config REDISTRIBUTION_PERCENT)
		 */
		distInfo = new String[4];
		// Each algorithm entry keeps only the text after the last dot, so a value such as
		// "pkg.Cls" shows as "Cls"; a value without a dot is kept whole because lastIndexOf
		// returns -1.
		distInfo[0] = "Initial distribution algorithm: "
				+ config.getProperty("DISTRIBUTION_PATTERN").substring(
						config.getProperty("DISTRIBUTION_PATTERN").lastIndexOf(".") + 1);

		distInfo[1] = "Redistribution algorithm: "
				+ config.getProperty("REDISTRIBUTION_POLICY").substring(
						config.getProperty("REDISTRIBUTION_POLICY").lastIndexOf(".") + 1);

		// Integer division by 1000, so a value of 30000 shows as 30 and 1500 shows as 1; a missing
		// or non-numeric value makes parseInt throw and aborts initialization.
		distInfo[2] = "Redistribution interval: "
				+ (Integer.parseInt(config.getProperty("REDISBRIBUTION_TIME")) / 1000);

		distInfo[3] = "Redistribution percentage: " + config.getProperty("REDISTRIBUTION_PERCENT") + "%";

		// load specific machine configuration
		machine = config.getMachine(clientName);
		// Machine-level properties for this client are filtered by isValidPropertyName and applied
		// after the configuration-wide ones.
		Enumeration machineProperties = machine.getProperties();
		while (machineProperties.hasMoreElements()) {
			String name = (String) machineProperties.nextElement();
			String property = machine.getProperty(name);
			if (isValidPropertyName(name))
				setProperty(name, property);
		}

		// retrieve the configured query plans and save them into the system
		int c = 0;
		int numQueryPlans = 0;

		// Every configured query plan is appended to the plan list, which is used below for
		// statistics, operator timestamps and the adapters.
		Iterator queryPlans = config.getQueryPlans();
		while (queryPlans.hasNext()) {
			QueryPlan qp = (QueryPlan) queryPlans.next();
			System.out.println("queryplan to add is: " + qp.getProperty("QUERY_ID"));
			tree.add(qp.getQueryPlan());
			c++;
			numQueryPlans++;
		}

		System.out.println("tree size is: " + tree.size());

		// The Boolean string constructor yields true only for "true" in any letter case, so a
		// missing or misspelled setting turns debugging off.
		debug = new Boolean(getProperty("EXECUTION_DEBUG")).booleanValue();
		debug_scheduling_notice = new Boolean(getProperty("SCHEDULING_NOTIFICATION_DEBUG")).booleanValue();
		lastTimeOperatorUpdated = new Hashtable<XATStreamOperator, Long>();
		lastTimeStatusChecked = System.currentTimeMillis();
		lastTimeTreesUpdated = System.currentTimeMillis();
		schedulerCount = new Hashtable<String, Integer>();

		// load system table to keep statistics
		stats.setProperty("TIMER", getProperty("STATS_TABLE_STATS"));
		// The statistics table needs the plans as an XATDag array, so each plan list element must
		// be an XATDag or the cast fails.
		XATDag[] statsTree = new XATDag[tree.size()];

		for (int index = 0; index < tree.size(); index++)
			statsTree[index] = (XATDag) tree.get(index);

		stats.initStatsTable(statsTree);
		stats.addNewQueryObject(system);

		if (debug) {
			System.out.println(tree);
		}

		// maintain a hashtable with the last time that each stream operator was
		// updated
		for (int count = 0; count < tree.size(); count++) {
			XATTree xmlTree = (XATTree) tree.get(count);

			XATNode[] nodes = xmlTree.convertToArray();

			// nodes and operators
			for (int index = 0; index < nodes.length; index++) {

				if (nodes[index].getOperator() instanceof XATStreamOperator) {
					XATStreamOperator operator = (XATStreamOperator) nodes[index].getOperator();
					lastTimeOperatorUpdated.put(operator, new Long(0));
				}

			}
		}

		// prepare adapter and scheduler to run different queries plans.
		String className = getProperty("ADAPTIVE_HEURISTIC");
		treeArray = new XATDag[tree.size()];

		for (int index = 0; index < tree.size(); index++)
			treeArray[index] = (XATDag) tree.get(index);

		// Picks the adaptive heuristic's constructor taking two parameters whose first is Machine
		// and calls it with the machine and the plan array; if several match, the last one wins,
		// and if none does the check below aborts initialization.
		Constructor[] constructors = Class.forName(className).getConstructors();
		for (int index = 0; index < constructors.length; index++) {
			Constructor construct = constructors[index];
			Class[] parameters = construct.getParameterTypes();
			if (parameters.length > 0)
				System.out.println(parameters[0].getName());

			if (parameters.length == 2
					&& parameters[0].getName()
							.equals("edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine")) {
				adapter = (XATExecutionAdapter) construct.newInstance(machine, treeArray);
			}
		}

		if (adapter == null)
			throw new Exception("The Adapter could not be instantiated.");

		// The current scheduler comes from the adapter, so this step has to follow the adapter's
		// construction.
		currentScheduler = adapter.getCurrentScheduler();
		updateSchedulerCount();

		initStatsToGather();
		initStatisticsPrinter();
		// The category flows from the adapter into the statistics table and from there to the
		// printer, so the printer must be given it after stats.
		stats.setCurrentCategory(adapter.getCategory());
		printer.setCategory(stats.getCurrentCategory());

		// prepare the local partition adapter
		className = getProperty("LOCAL_PARTITION_ADAPTER");
		// The literal "none" turns the local partition adapter off; otherwise the first public
		// constructor that reflection returns is called with the plan list.
		if (!className.equals("none")) {
			constructors = Class.forName(className).getConstructors();
			Constructor construct = constructors[0];
			localAdapter = (Adapter) construct.newInstance(tree);
		}

		for (int count = 0; count < tree.size(); count++) {
			XATTree xmlTree = (XATTree) tree.get(count);
			XATNode[] nodes = xmlTree.convertToArray();

			// nodes and operators
			for (int index = 0; index < nodes.length; index++) {

				boolean bnxt = nodes[index].getOperator() instanceof SymmMwayHashJoinOperatorImp;

			}
		}

		// >>>>>........Initialize OnlineClassificationOperator - start...<<<<

		int NumStreams = 0;
		ArrayList<node> edt = null;
		ArrayList<ArrayList<DecisionTreeNode>> StreamDT = null;
		ArrayList<HashMap<Integer, RusterNode>> RusterPerStream = null;

		// get the first query plan
		XATTree xmlTree = (XATTree) tree.get(0);
		XATNode[] nodes = xmlTree.convertToArray();
		
		OperatorLookUp OpLkUp = null;
		OpLkUp = new OperatorLookUpImp(nodes.length);

		HashMap<Integer, ArrayList<ArrayList<Integer>>> STeMHashKeys = new HashMap<Integer, ArrayList<ArrayList<Integer>>>();
		ArrayList<Integer> STeMStreamIds = new ArrayList<Integer>();
		ArrayList<BitSet> PreFilledPerStream = null;
		HashMap<Integer, Integer> STREAMWindowCount = null;
		boolean bHasSTeM = false;

		int NumSendOff = 0;

		// One pass classifies operators: the classifier supplies stream count, decision trees,
		// route nodes, window counts and send-off; if there are several classifiers, the last
		// one's values win, and with none NumStreams stays 0 and no runtime tree is built.
		for (int index = 0; index < nodes.length; index++) {
			if (nodes[index].getOperator() instanceof OnlineClassifierOperatorImp) {
				// get attributes
				
				NumStreams = ((OnlineClassifierOperatorImp) nodes[index].getOperator()).getNumStreams();
				StreamDT = ((OnlineClassifierOperatorImp) nodes[index].getOperator()).getStreamDT();
				RusterPerStream = ((OnlineClassifierOperatorImp) nodes[index].getOperator())
						.getRusterPerStream();

				edt = new ArrayList<node>(NumStreams);
				
				 STREAMWindowCount = ((OnlineClassifierOperatorImp)nodes[index].getOperator()).getSTREAMWindowCount();
				 
				 NumSendOff = ((OnlineClassifierOperatorImp)nodes[index].getOperator()).getSendOff();
				
			} else if (nodes[index].getOperator() instanceof DoNothingOperatorImp) {
				// The input queue of a do-nothing operator is registered as the lookup's output
				// queue.
				XATQueue inputQ = ((XATMultiQueueStreamOperatorImp) nodes[index].getOperator())
						.getInputQueue(0);
				OpLkUp.setOutputQueue(inputQ);
			} else if (nodes[index].getOperator() instanceof QMeshStreamSelectOperatorImp) {
				XATQueue inputQ = ((XATMultiQueueStreamOperatorImp) nodes[index].getOperator())
						.getInputQueue(0);
				OpLkUp.setOperatorQueue(inputQ,
						((QMeshStreamSelectOperatorImp) nodes[index].getOperator())
								.getQMeshOperatorID());
				
			} else if (nodes[index].getOperator() instanceof STeMJoinProbeOperatorImp) {
				XATQueue inputQ = ((STeMJoinProbeOperatorImp) nodes[index].getOperator())
						.getInputQueue();
				OpLkUp.setOperatorQueue(inputQ,
						((STeMJoinProbeOperatorImp) nodes[index].getOperator())
								.getQMeshOperatorID());
				bHasSTeM = true;
				ArrayList<ArrayList<Integer>> indexes = null;
				// Probe operators are grouped by data stream: each stream id gets one list with
				// one index list per probe operator in node order, and the stream id is recorded
				// once in STeMStreamIds on first sight.
				if (STeMHashKeys
						.get(((STeMJoinProbeOperatorImp) nodes[index].getOperator())
								.getDataSTREAMId()) == null) {
					indexes = new ArrayList<ArrayList<Integer>>();
					indexes.add(0, new ArrayList<Integer>());
					
					indexes.set(0,((STeMJoinProbeOperatorImp) nodes[index].getOperator())
							.getNumSTeMIndex());
					STeMHashKeys
					.put(((STeMJoinProbeOperatorImp) nodes[index].getOperator())
							.getDataSTREAMId(),
					indexes);
					STeMStreamIds
					.add(((STeMJoinProbeOperatorImp) nodes[index].getOperator())
							.getDataSTREAMId());
					((STeMJoinProbeOperatorImp) nodes[index].getOperator()).SetSTeMDataIndexArrayPos(STeMStreamIds.size()-1);
				}
				else{
					indexes = STeMHashKeys
					.get(((STeMJoinProbeOperatorImp) nodes[index].getOperator())
							.getDataSTREAMId());
					indexes.add( new ArrayList<Integer>());
					indexes.set(indexes.size()-1,((STeMJoinProbeOperatorImp) nodes[index].getOperator())
						.getNumSTeMIndex());
				}
				((STeMJoinProbeOperatorImp) nodes[index].getOperator()).SetSTeMDataIndexArrayPos(indexes.size()-1);
			}
		}

		// Each stream gets one runtime root node, and route node 0 of that stream becomes its
		// default path.
		for (int j = 0; j < NumStreams; j++) {
			edt.add(new node());
			node rootDt = edt.get(j);
			if (StreamDT.get(j).size() != 0) {
				DecisionTreeNode root = StreamDT.get(j).get(0);

				ArrayList<DTChild> childrenToExpand = new ArrayList<DTChild>();

				rootDt = edt.get(j);
				rootDt.DefaultPath = RusterPerStream.get(j).get(0);

				node current = rootDt;
				node newNode = null;
				node childNode = null;

				int DefaultRouteId = 0;

				for (int ch = 0; ch < root.children.size(); ch++) {
					childrenToExpand.add(new DTChild(root.children.get(ch).intValue(), rootDt));
				}

				// The pending list is used first-in first-out, so the decision tree is expanded
				// breadth first, level by level.
				while (childrenToExpand.size() > 0) {
					DTChild exploreChild = childrenToExpand.get(0);

					childrenToExpand.remove(0);
					int ch = exploreChild.id;
					current = exploreChild.parent;
					DecisionTreeNode child = StreamDT.get(j).get(ch);

					// Bucket children become ranges of a RangeNode kept in the parent; all buckets
					// for the same attribute share one RangeNode, and each range gets its own
					// fresh child node.
					if (child.is_bucket_value == true) {
						RangeNode rn = null;

						// rn is reset to null after each mismatching range node, so after the loop
						// it is non-null only when a range node for this attribute already exists.
						for (int u = 0; u < current.obj.size(); u++) {
							if (current.IsRangeNode(u)) {
								rn = (RangeNode) current.obj.get(u);

								if (rn.getAttributeId() == child.attr_idx) {
									// already existing node
									break;
								}
								rn = null;
							}
						}
						if (rn == null) {
							childNode = new node();
							childNode.parent = current;
							rn = new RangeNode(child.attr_idx, child.bucket_range_start,
									child.bucket_range_end, childNode);
							current.addObject(3, rn);

						} else {
							childNode = new node();
							childNode.parent = current;
							rn.AddRangeValue(child.bucket_range_start, child.bucket_range_end,
									childNode);

						}

						for (int f = 0; f < child.children.size(); f++) {
							childrenToExpand.add(new DTChild(child.children.get(f).intValue(), childNode));

						}
						continue;
					}

					// Equality tests are grouped the same way: one EqualOperatorNode per
					// attribute, with each test value mapping to its own new child node.
					if (child.operation.equalsIgnoreCase("EQ")) {
						EqualOperatorNode eqn = null;

						for (int u = 0; u < current.obj.size(); u++) {
							if (current.IsEqualOperatorNode(u)) {
								eqn = (EqualOperatorNode) current.obj.get(u);

								if (eqn.getAttributeId() == child.attr_idx) {
									// already existing node
									break;
								}
								eqn = null;
							}
						}
						if (eqn == null) {
							childNode = new node();
							childNode.parent = current;
							eqn = new EqualOperatorNode(child.attr_idx);

							eqn.addNode(child.test_value, childNode);

							current.addObject(2, eqn);

						} else {
							childNode = new node();
							childNode.parent = current;
							eqn.addNode(child.test_value, childNode);
						}

						for (int f = 0; f < child.children.size(); f++) {
							childrenToExpand.add(new DTChild(child.children.get(f).intValue(), childNode));

						}
						continue;
					}

					// Any other child is a leaf that routes tuples: its route id picks a route
					// node of this stream, a default route is replaced by route node 0, and a
					// route id of -1 adds a null entry.
					RusterNode rn = null;
					if (child.route_id != -1) {
						if (RusterPerStream.get(j).get(child.route_id).IsDefault()) {
							rn = RusterPerStream.get(j).get(0);
							DefaultRouteId = child.route_id;							
						} else {
							rn = RusterPerStream.get(j).get(child.route_id);							
						}
					}
					current.addObject(1, rn);
				}
			} else {
				// A stream whose decision tree has no nodes gets only the default path on its
				// root.
				rootDt.DefaultPath = RusterPerStream.get(j).get(0);
			}
			System.out.println("The runtime DT is ready");
		}
		// One STeMData per distinct data stream is built from its list of index lists, and is
		// given a maximum window size only when the classifier supplied a window count for that
		// stream.
		HashMap<Integer,STeMData> STeMStreamData = null;
		if(STeMStreamIds.size()>0)
		{
			STeMStreamData = new HashMap<Integer,STeMData>(STeMStreamIds.size());
			for(int k=0;k<STeMStreamIds.size();k++)
			{
				bHasSTeM = true;
				STeMData sd = new STeMData();
				sd.init(STeMStreamIds.get(k),STeMHashKeys.get(STeMStreamIds.get(k)));
				STeMStreamData.put(STeMStreamIds.get(k), sd);
				
			 if(STREAMWindowCount !=null)
			 
			 {
			 int windowSize = 0;
			 if(STREAMWindowCount.get(STeMStreamIds.get(k)) != null)
			 {
			 windowSize	= STREAMWindowCount.get(STeMStreamIds.get(k)).intValue();
			 sd.SetMaxWindowSize(windowSize);
			 }
			 }
			}
		}
		// The final pass gives the classifier, select and probe operators the same lookup
		// instance, so queues registered above are visible to all of them.
		for (int index = 0; index < nodes.length; index++) {
			if (nodes[index].getOperator() instanceof OnlineClassifierOperatorImp) {

				((OnlineClassifierOperator) nodes[index].getOperator()).setOperatorLookUp(OpLkUp);
				((OnlineClassifierOperator) nodes[index].getOperator()).setExecutionDecisionTree(edt);
				// The classifier receives the per-stream STeM data only when at least one probe
				// operator was found.
				if(bHasSTeM) {
				((OnlineClassifierOperator) nodes[index].getOperator()).setSTeMStreamData(STeMStreamData);
				}
			}
			else if (nodes[index].getOperator() instanceof QMeshStreamSelectOperatorImp) {

				((QMeshStreamSelectOperator) nodes[index].getOperator()).setOperatorLookUp(OpLkUp);

			}else if (nodes[index].getOperator() instanceof STeMJoinProbeOperatorImp) {

				((STeMJoinProbeOperatorImp) nodes[index].getOperator()).setOperatorLookUp(OpLkUp);
				// Each probe operator receives the STeMData of its own data stream, shared with
				// other probes on that stream.
				STeMData sd = STeMStreamData.get(((STeMJoinProbeOperatorImp) nodes[index].getOperator()).getDataSTREAMId());
				if (sd!=null)
				((STeMJoinProbeOperatorImp) nodes[index].getOperator()).setSTeMStreamData(sd);
				((STeMJoinProbeOperatorImp) nodes[index].getOperator()).setPreFilledPerStream(PreFilledPerStream);
				((STeMJoinProbeOperatorImp) nodes[index].getOperator()).setSendOff(NumSendOff);
				
			}
		}
		System.out.println("Initialization...done.");
	}
}
