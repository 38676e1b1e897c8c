/*
 * Builds the runtime state for an eddy-driven query engine on one machine from a distribution
 * configuration. initExecution copies accepted configuration and machine properties, loads every
 * query plan into tree, sets up statistics, timestamps and a reflectively built adapter, then
 * optionally a local partition adapter. It then scans the first plan in three steps: gather each
 * stream's STeM index lists and the eddy's window settings, build one shared STeMData per stream,
 * and hand those objects to the eddy and probe operators, an order needed because each step uses
 * what the previous one built.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import edu.wpi.cs.dsrg.STeM.STeMData;
import edu.wpi.cs.dsrg.STeM.STeMJoinProbeOperatorImp;
import edu.wpi.cs.dsrg.eddy.operator.CBREddyOperatorImp;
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

/** The CBR Eddy class specializes the distributed execution controller. */
public class CBREddyExecutionController extends DistributedExecutionController 
{
	/** The CBR Eddy execution controller constructor. The execution
	 * controller executes the overall query execution engine.
	 * @param dc the distribution configuration object used to build the
	 * query schedule 
	 * @param clientName the locally hosted machine name
	 * @throws Exception propagated from the distributed execution controller */
	public CBREddyExecutionController(DistributionConfiguration dc, String clientName) 
	    throws Exception {
		super(dc, clientName);
	}
	
	  /** Initializes the system according to configuration properties. */
	  @SuppressWarnings("unchecked")
	protected void initExecution() throws Exception {

		    optimizer = new Optimizer();
		    Enumeration e = config.getProperties();
		    System.out.println("config file is: " + config.toString()); 
		    while(e.hasMoreElements()) {
		      String name = (String) e.nextElement();
		      String value = config.getProperty(name);
		      // Only names accepted by isValidStatistic are copied; other keys in the file are
		      // ignored here.
		      if(isValidStatistic(name)) { 
			setProperty(name, value);
		      }
		    }
		    distInfo = new String[4];
		    // Keeps the text after the last dot, so a.b.GreedyPattern yields GreedyPattern; a name
		    // with no dot is kept whole since lastIndexOf gives -1.
		    distInfo[0] = "Initial distribution algorithm: " + config.getProperty("DISTRIBUTION_PATTERN").
		      substring(config.getProperty("DISTRIBUTION_PATTERN").lastIndexOf(".")+1);
		    distInfo[1] = "Redistribution algorithm: " + config.getProperty("REDISTRIBUTION_POLICY").
		      substring(config.getProperty("REDISTRIBUTION_POLICY").lastIndexOf(".")+1);
		    // Integer division turns milliseconds into whole seconds: 15000 shows as 15, 1500 as
		    // 1.
		    distInfo[2] = "Redistribution interval: " + Integer.parseInt(config.getProperty("REDISBRIBUTION_TIME"))/1000;
		    distInfo[3] = "Redistribution percentage: " + config.getProperty("REDISTRIBUTION_PERCENT") + "%";
		    machine = config.getMachine(clientName);

		    e = machine.getProperties();
		    while(e.hasMoreElements()) {
		      String name = (String) e.nextElement();
		      String property = machine.getProperty(name);
		      // Machine properties use their own filter, isValidPropertyName, and are applied
		      // after the configuration statistics.
		      if(isValidPropertyName(name)) {
			setProperty(name, property);
		      }
		    }

		    int c=0, numQueryPlans=0;
		    Iterator i = config.getQueryPlans();
		    
		    while(i.hasNext()) {
		      QueryPlan qp=(QueryPlan)i.next();
		      System.out.println("queryplan to add is: " + qp.getProperty("QUERY_ID")); 
		      // Plans enter tree in iterator order; the plan at index 0 is later the only one
		      // scanned for STeM and eddy operators.
		      tree.add(qp.getQueryPlan());
		      c++;
		      numQueryPlans++;
		    }
		    
		    System.out.println("tree size is: " + tree.size()); 
		    // Check if debugging is on
		    debug = new Boolean(getProperty("EXECUTION_DEBUG")).booleanValue();
		    debug_scheduling_notice = new Boolean(getProperty("SCHEDULING_NOTIFICATION_DEBUG")).booleanValue();
		    lastTimeOperatorUpdated = new Hashtable<XATStreamOperator,Long>();
		    lastTimeStatusChecked = System.currentTimeMillis();
		    lastTimeTreesUpdated = System.currentTimeMillis();
		    schedulerCount = new Hashtable<String,Integer>();
		    // Initialize the statistics table
		    stats.setProperty("TIMER", getProperty("STATS_TABLE_STATS"));
		    XATDag statsTree[] = new XATDag[tree.size()];
		    for(int t=0; t<tree.size(); t++)
		      statsTree[t] = (XATDag)tree.get(t);
		    stats.initStatsTable(statsTree);
		    stats.addNewQueryObject(system);

		    if(debug)
		      System.out.println(tree);

		    // Initialize the last time updated table
		    for (int count = 0; count < tree.size(); count++) {
		        XATNode nodes[] = ((XATTree)tree.get(count)).convertToArray();
		        for(int n=0; n<nodes.length; n++) 
		        {
		          if(nodes[n].getOperator() instanceof XATStreamOperator)
		          {
		            XATStreamOperator operator = (XATStreamOperator)nodes[n].getOperator();
		            // Every stream operator in every plan starts with a last-update time of 0.
		            lastTimeOperatorUpdated.put(operator, new Long(0));
		          }
		        }
		    }

		    // Now create an adapter for the given machine
		    String className = getProperty("ADAPTIVE_HEURISTIC");
		    treeArray = new XATDag[tree.size()];
		    for(int t=0; t<tree.size(); t++)
		      treeArray[t] = (XATDag)tree.get(t);
		    Constructor c1[] = Class.forName(className).getConstructors();
		    for(int j=0; j<c1.length; j++) 
		    {
		      Constructor construct = c1[j];
		          Class parameters[] = construct.getParameterTypes();
		          if(parameters.length > 0)
		            System.out.println(parameters[0].getName());
		          // Picks a constructor with exactly two parameters whose first is Machine and
		          // calls it with machine and treeArray; if several match, the last one listed
		          // wins.
		          if(parameters.length == 2 && parameters[0].getName().
		         equals("edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine")) 
		          {
		        adapter = (XATExecutionAdapter)construct.newInstance(new Object[] {machine, treeArray});
	          }
		    }

		    // Fails the whole initialization when no adapter exists after the constructor search.
		    if(adapter == null)
		      throw new Exception("The Adapter could not be instantiated.");	

		    currentScheduler = adapter.getCurrentScheduler();
		    updateSchedulerCount();

		    initStatsToGather();
		    // Finally initialize the printer
		    initStatisticsPrinter();
		    stats.setCurrentCategory(adapter.getCategory());
		    // The category flows from the adapter to stats and then to the printer, so the printer
		    // must already exist from initStatisticsPrinter.
		    printer.setCategory(stats.getCurrentCategory());


		 // Now if the local partition adaptation package is specified,
		    // then make the corresponding objects
		    className = getProperty("LOCAL_PARTITION_ADAPTER");
		    // The value none disables local partition adaptation; otherwise the first constructor
		    // that getConstructors returns is called with tree as its single argument, and Java
		    // does not specify the order of that array.
		    if(!className.equals("none"))
		    {
		      c1 = Class.forName(className).getConstructors();
		      Constructor construct = c1[0];
		      localAdapter = (Adapter)construct.newInstance(new Object[]{tree});
		    }

		    int numMwayJoins = 0;
		    for(int l=0; l<tree.size(); l++)
			{
			  XATNode[] qpn = ((XATTree)tree.get(l)).convertToArray();
			  for(int j=0; j<qpn.length; j++)
				{
				 if(qpn[j].getOperator() instanceof SymmMwayHashJoinOperatorImp)
				   {
					  numMwayJoins++;						
				  }
				}
			  qpn = null;
			}

		    // Collect the STeM indexes per stream and the eddy's window settings
		    XATNode nodes[] = ((XATTree)tree.get(0)).convertToArray();
		    HashMap<Integer, ArrayList<ArrayList<Integer>>> STeMHashKeys = new HashMap<Integer, ArrayList<ArrayList<Integer>>>();
		    ArrayList<Integer> STeMStreamIds = new ArrayList<Integer>();
		    ArrayList<BitSet> PreFilledPerStream = null;
		    HashMap<Integer, Integer> STREAMWindowCount = null;
		    boolean bHasSTeM = false;
		    for(int n=0; n<nodes.length; n++)
		    {
		      if(nodes[n].getOperator() instanceof STeMJoinProbeOperatorImp)
		      {
		        bHasSTeM = true;
		        STeMJoinProbeOperatorImp probe = (STeMJoinProbeOperatorImp)nodes[n].getOperator();
		        ArrayList<ArrayList<Integer>> indexes = null;
		        // STeMHashKeys maps a stream ID to a list holding one index list per probe on that
		        // stream, in node order.
		        if(STeMHashKeys.get(probe.getDataSTREAMId()) == null)
		        {
		          indexes = new ArrayList<ArrayList<Integer>>();
		          indexes.add(0, new ArrayList<Integer>());
		          indexes.set(0, probe.getNumSTeMIndex());
		          STeMHashKeys.put(probe.getDataSTREAMId(), indexes);
		          // STeMStreamIds records each stream ID once, in the order its first probe
		          // appears.
		          STeMStreamIds.add(Integer.valueOf(probe.getDataSTREAMId()));
		          probe.SetSTeMDataIndexArrayPos(STeMStreamIds.size()-1);
		        }
		        else
		        {
		          indexes = STeMHashKeys.get(probe.getDataSTREAMId());
		          indexes.add(new ArrayList<Integer>());
		          indexes.set(indexes.size()-1, probe.getNumSTeMIndex());
		        }
		        // Gives the probe its slot in its stream's list: the first probe on a stream gets
		        // 0, a second probe on the same stream gets 1.
		        probe.SetSTeMDataIndexArrayPos(indexes.size()-1);
		      }
		      else if(nodes[n].getOperator() instanceof CBREddyOperatorImp)
		      {
		        CBREddyOperatorImp eddy = (CBREddyOperatorImp)nodes[n].getOperator();
		        // InitializeVariables runs before the two getters; with several eddy operators the
		        // settings of the last one in node order are kept, and with none both stay null.
		        eddy.InitializeVariables();
		        PreFilledPerStream = eddy.getPreFilledPerStream();
		        STREAMWindowCount = eddy.getSTREAMWindowCount();
		      }
		    }

		    // Build the shared STeM data for each stream
		    HashMap<Integer, STeMData> STeMStreamData = null;
		    if(STeMStreamIds.size() > 0)
		    {
		      STeMStreamData = new HashMap<Integer, STeMData>(STeMStreamIds.size());
		      for(int k=0; k<STeMStreamIds.size(); k++)
		      {
		        bHasSTeM = true;
		        STeMData sd = new STeMData();
		        // Each stream's STeMData gets the stream ID and all of its probes' index lists.
		        sd.init(STeMStreamIds.get(k), STeMHashKeys.get(STeMStreamIds.get(k)));
		        STeMStreamData.put(STeMStreamIds.get(k), sd);
		        if(STREAMWindowCount != null)
		        {
		          int windowSize = 0;
		          // A window size is set only when the eddy supplied a count for this stream;
		          // otherwise the STeMData keeps its own setting.
		          if(STREAMWindowCount.get(STeMStreamIds.get(k)) != null)
		          {
		            windowSize = STREAMWindowCount.get(STeMStreamIds.get(k)).intValue();
		            sd.SetMaxWindowSize(windowSize);
		          }
		        }
		      }
		    }

		    // Hand the STeM data to the eddy and the probe operators
		    for(int n=0; n<nodes.length; n++)
		    {
		      if(nodes[n].getOperator() instanceof CBREddyOperatorImp)
		      {
		        // The eddy receives the map only when a probe was found; otherwise STeMStreamData
		        // is null and the call is skipped.
		        if(bHasSTeM)
		          ((CBREddyOperatorImp)nodes[n].getOperator()).setSTeMStreamData(STeMStreamData);
		      }
		      else if(nodes[n].getOperator() instanceof STeMJoinProbeOperatorImp)
		      {
		        STeMJoinProbeOperatorImp probe = (STeMJoinProbeOperatorImp)nodes[n].getOperator();
		        // Any probe seen here was also seen in the first pass, so its stream ID is in the
		        // map and STeMStreamData is not null.
		        STeMData sd = STeMStreamData.get(probe.getDataSTREAMId());
		        if(sd != null)
		          probe.setSTeMStreamData(sd);
		        // PreFilledPerStream is whatever the eddy returned, or null when the first plan
		        // has no eddy.
		        probe.setPreFilledPerStream(PreFilledPerStream);
		      }
		    }

		    System.out.println("Initialization...done."); 

}

	
}
