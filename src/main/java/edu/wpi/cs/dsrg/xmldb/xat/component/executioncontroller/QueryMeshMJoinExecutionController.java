/*
 * Builds the runtime for a set of query plans that include multi-way (MJoin) probe operators.
 * initExecution first merges configuration and machine properties, loads every enabled query plan
 * into the shared tree, and prepares statistics and per-operator timestamps. It then reflectively
 * builds the adaptive heuristic adapter and an optional local partition adapter. Finally it scans
 * the first tree's MJoin probe operators, gathers the distinct join key indexes used per stream
 * id, and hands all of those operators one shared map of per-stream MJoinData.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import edu.wpi.cs.dsrg.Mjoin.JoinEval;
import edu.wpi.cs.dsrg.Mjoin.MJoinData;
import edu.wpi.cs.dsrg.Mjoin.MJoinProbeOperatorImp;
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
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class QueryMeshMJoinExecutionController extends DistributedExecutionController {
	
	//Constructor
	public QueryMeshMJoinExecutionController (DistributionConfiguration dc,String name) throws Exception{
	
		super(dc,name);
		
	}
	
	protected void initExecution() throws Exception{
		
		optimizer = new Optimizer();

		/**
		 * Set the well-defined properties
		 */
		
		Enumeration e = config.getProperties();
		System.out.println("config file is: "+config.toString());
		while(e.hasMoreElements()){
			String name = (String)e.nextElement();
			String value = config.getProperty(name);
			
			// Only names accepted by the inherited statistic check are copied, so unknown keys in
			// the configuration are ignored.
			if (isValidStatistic(name))
				setProperty(name,value);
		}// while all the properties
		
		distInfo = new String[4];
		distInfo[0] = "Initial distribution algorithm: " + 
				config.getProperty("DISTRIBUTION_PATTERN").substring((config.getProperty("DISTRIBUTION_PATTERN").lastIndexOf(".")+1));
		distInfo[1] = "Redistribution algorithm: " + 
				config.getProperty("REDISTRIBUTION_POLICY").substring((config.getProperty("REDISTRIBUTION_POLICY").lastIndexOf(".")+1));
		distInfo[2] = "Redistribution interval: " + 
				(Integer.parseInt(config.getProperty("REDISBRIBUTION_TIME"))/1000);
		distInfo[3] = "Redistribution percentage: " +
				config.getProperty("REDISTRIBUTION_PERCENT")+"%";
		
		/**
		 * This machine settings will override the same properties defined
		 * in the parent scope.  If they are not defined here, the parent
		 * properties remain.
		 */
		machine = config.getMachine(clientName);
		Enumeration en = machine.getProperties();
		while(en.hasMoreElements()){
			String name = (String)en.nextElement();
			String property = machine.getProperty(name);
		
			if (isValidPropertyName(name))
				setProperty(name, property);
		}
			
		/**
		 * getEnabled query plans and add to query tree.
		 */
		QueryPlan qp;
		int c = 0;
			
		int numQueryPlans = 0;
		// go through its query plans, make new queries

		for(Iterator i = config.getQueryPlans(); i.hasNext(); ){
			qp = (QueryPlan)i.next();
			
			System.out.println("queryplan to add is: " + qp.getProperty("QUERY_ID")); 
			
			// Each enabled plan becomes one entry in the shared tree; later loops rely on the
			// entries being XATDag and XATTree instances.
			tree.add(qp.getQueryPlan());
			c++;

			numQueryPlans++;
			
		}
		
		System.out.println("tree size is: "+tree.size());
		
		/**
		 *Initialize values
		 */
		debug = new Boolean(getProperty("EXECUTION_DEBUG")).booleanValue();
		debug_scheduling_notice = new Boolean(getProperty("SCHEDULING_NOTIFICATION_DEBUG")).booleanValue();
		lastTimeOperatorUpdated = new Hashtable<>();
		lastTimeStatusChecked = System.currentTimeMillis();
		lastTimeTreesUpdated = System.currentTimeMillis();
		
		schedulerCount = new Hashtable<>();
		
		
		// stats needs to read the meta information
		stats.setProperty("TIMER", getProperty("STATS_TABLE_STATS"));
	
		XATDag[] statsTree = new XATDag[tree.size()];
		for (int index=0; index<tree.size();index++){
			statsTree[index] = (XATDag)tree.get(index);
		}
		
		// The statistics table is sized from the trees, so it must be set up after every plan has
		// been added.
		stats.initStatsTable(statsTree);
		
		stats.addNewQueryObject(system);
		if (debug)
			System.out.println(tree);
		
		for (int count=0; count<tree.size();count++){
			XATNode[] nodes = (((XATTree)tree.get(count)).convertToArray());	

			for(int index = 0; index < nodes.length; index++){
				
				if (nodes[index].getOperator() instanceof XATStreamOperator){
					XATStreamOperator operator = (XATStreamOperator)nodes[index].getOperator();
					// Each stream operator starts with a last-update time of 0, which marks it as
					// never updated yet.
					lastTimeOperatorUpdated.put(operator, new Long(0));	
				}
				
			}

		}
		String className = getProperty("ADAPTIVE_HEURISTIC");
		
		// The adapter constructor takes an array, so the tree entries are copied into treeArray in
		// the same order.
		treeArray = new XATDag[tree.size()];
		for (int index=0; index<tree.size(); index++){
			treeArray[index] = (XATDag)tree.get(index);
		}
		// The adapter is instantiated through its (Machine, tree array) constructor.
		Constructor[] constructors = Class.forName(className).getConstructors();
		
		for (int index=0; index<constructors.length; index++) {
			
			Constructor construct = constructors[index];
			Class<?>[] parameters = construct.getParameterTypes();
			if (parameters.length > 0)
				System.out.println(parameters[0].getName());
			
			// Any public constructor with two parameters whose first is Machine qualifies; if
			// several match, the last one found wins.
			if (parameters.length == 2 && 
					parameters[0].getName().equals("edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine")){
				adapter = (XATExecutionAdapter)construct.newInstance(machine,treeArray);
			}
			
		}
		
		// Still null here means no constructor matched, so execution cannot go on without an
		// adapter.
		if (adapter == null)
			throw new Exception("The Adapter could not be instantiated.");
		
		// The active scheduler comes from the adapter, so updateSchedulerCount below must run
		// after this assignment.
		currentScheduler = adapter.getCurrentScheduler();

		
		updateSchedulerCount();
		
		
		/**
		 * Now that all is set, get the properties and initialize
		 * what will be printed out.
		 */
		initStatsToGather();
		initStatisticsPrinter();
		
		stats.setCurrentCategory(adapter.getCategory());
		// The printer takes the category from stats, so stats must receive it from the adapter
		// first.
		printer.setCategory(stats.getCurrentCategory());
		
		className = getProperty("LOCAL_PARTITION_ADAPTER");
		if(!className.equals("none")){	
			constructors = Class.forName(className).getConstructors();
			// Java does not define the order of getConstructors, so this relies on the class
			// having one public constructor that takes the tree.
			Constructor construct = constructors[0]; 
			
			localAdapter = (Adapter)construct.newInstance(new Object[] {tree});
		}
        
        for (int count=0; count<tree.size();count++){
			XATNode[] nodes = (((XATTree)tree.get(count)).convertToArray());	

			for(int index = 0; index < nodes.length; index++){
				
						
				if (nodes[index].getOperator() instanceof SymmMwayHashJoinOperatorImp){
					
				}
				
			}

		}  
 
        // Mjoin streamdata: collect, per stream id, the join key indexes used by the MJoin probe operators
        
         HashMap<Integer, ArrayList<Integer>> MJoinHashKeys = new HashMap<Integer, ArrayList<Integer>> (); 
         ArrayList<Integer> MJoinStreamIds = new ArrayList<Integer>();
        
        
        // Only the first tree is scanned for MJoin probe operators; the same nodes array is reused
        // below to hand out the shared map.
        XATNode[] nodes = (((XATTree)tree.get(0)).convertToArray());	

			for(int index = 0; index < nodes.length; index++){
				
				if (nodes[index].getOperator() instanceof MJoinProbeOperatorImp){
					
					
				      ArrayList<JoinEval> Evals = new ArrayList<JoinEval>();
				      // Replaces the empty list just created with the operator's own evaluation
				      // list.
				      Evals = ((MJoinProbeOperatorImp)nodes[index].getOperator()).getEvals();
                      
				      ArrayList<Integer> indexes = null;
				      for(int j=0; j< Evals.size(); j++ ){
				    	  JoinEval si = Evals.get(j);
					      
					      int indx =0;
					     
					      // A stream id seen for the first time gets a new key list and is
					      // appended to MJoinStreamIds, so that list keeps first-seen order and
					      // has no repeats.
					      if(MJoinHashKeys.get(si.StreamId1)== null){
					    	MJoinStreamIds.add(si.StreamId1);
					        indexes = new ArrayList<Integer>();
					        indexes.add(si.Index1);
					        MJoinHashKeys.put(si.StreamId1, indexes);
					        indx = indexes.size()-1;
					      }
					      else{
					    	indexes = MJoinHashKeys.get(si.StreamId1);
					    	// lastIndexOf returning -1 means this key index is new for the stream;
					    	// existing ones are not added again.
					    	indx = indexes.lastIndexOf(si.Index1);
					    	if(indx == -1){
					    	  indexes.add(si.Index1);
					    	  indx = indexes.size()-1;
					    	}
					    	
					      }
					      indx = 0;
					      
					      // The second side of each evaluation is handled the same way. Example:
					      // evaluations (1,idx2 to 2,idx0), (1,idx3 to 3,idx0), (1,idx2 to 2,idx1)
					      // give 1:[2,3], 2:[0,1], 3:[0].
					      if(MJoinHashKeys.get(si.StreamId2)== null){
						    	MJoinStreamIds.add(si.StreamId2);
						        indexes = new ArrayList<Integer>();
						        indexes.add(si.Index2);
						        MJoinHashKeys.put(si.StreamId2, indexes);
						        indx = indexes.size()-1;
						      }
						      else{
						    	indexes = MJoinHashKeys.get(si.StreamId2);
						    	indx = indexes.lastIndexOf(si.Index2);
						    	if(indx == -1){
						    	  indexes.add(si.Index2);
						    	  indx = indexes.size()-1;
						    	}
						    	
						      }	
					      
				      }
					
				}
				
			}
			
			// Stays null when no probe operator had any evaluation, and that null is then passed
			// to every probe operator.
			HashMap<Integer, MJoinData> MJoinStreamData = null;
			
			if (MJoinStreamIds.size() > 0){
				MJoinStreamData = new HashMap<Integer, MJoinData>(MJoinStreamIds.size());
			
			   for(int k=0; k< MJoinStreamIds.size(); k++){
				   MJoinData mjd = new MJoinData(); 
				   // Each stream's MJoinData is initialised with its id and the distinct key
				   // indexes gathered above.
				   mjd.init(MJoinStreamIds.get(k),MJoinHashKeys.get(MJoinStreamIds.get(k)));
				   MJoinStreamData.put(MJoinStreamIds.get(k), mjd);
			   }
			} 
			
		
			for(int index = 0; index < nodes.length; index++){
				
				if (nodes[index].getOperator() instanceof MJoinProbeOperatorImp){
				
	               ((MJoinProbeOperatorImp)nodes[index].getOperator()).setMJoinStreamData(MJoinStreamData);
	               
				}	 
            }	
			
        System.out.println("Initialization...done.");  
}

}
