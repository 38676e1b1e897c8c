/*
 * Builds a stream query plan from a parsed configuration and runs it, picking which operator to
 * run next through an adaptive scheduler heuristic that is loaded by reflection. The constructor
 * does all setup. It copies the controller properties, generates the operator tree, connects the
 * application and the stream controller to it, numbers and activates the operators, and creates
 * the heuristic adapter and the statistics printer. The run loop repeatedly asks the current
 * scheduler for a decision, runs the chosen operator and records statistics. When there is no work
 * it sleeps, and it stops once the execution time is used up or the streams are finished and every
 * queue is empty. At the end it prints the gathered statistics, marks execution done and
 * interrupts the owning thread.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObjectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.WBinaryJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.QueryPlanGenerator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.QueryPlanGeneratorImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATExecutionAdapter;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATScheduler;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATSchedulerDecision;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATSchedulerException;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsPrinter;
import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client.XATStreamController;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

/**
 * The superclass supplies getProperty/setProperty, with defaults from setDefaultProperties, and
 * the stats table used throughout. Implementing Runnable lets run() serve as the execution loop.
 */
public class MigrationExecutionController
    extends XATQueryObjectImp
    implements Runnable
{
    private XATTree tree;

    private StatisticsPrinter printer;
    private XATScheduler currentScheduler;
    private boolean neverRotateScheduler = false;
    
    private String[] periodicOperatorStatistics;
    private String[] periodicTreeStatistics;
    private String[] everyTimeOperatorStatistics;
    private ConfigFileParser config = null;
    /**
     * initExecution sets this to 0 for "pt" and 1 for "ms", ignoring case; any other value,
     * including the default "off", leaves -1, and the optimization check in run() is then skipped.
     */
    private int migrationAlgorithm = -1;   //-1 is no migration.

    /**
     * Maps each operator to the millisecond time its periodic statistics were last stamped.
     * initExecution seeds every operator with 0, so its first post-run check passes the frequency
     * test.
     */
    private Hashtable lastTimeOperatorUpdated; 
    private long lastTimeStatusChecked;
    private long lastTimeTreesUpdated;
    private long lastTimeApplicationRun;
    /**
     * Remaining milliseconds of EXECUTION_DURATION; run() subtracts the elapsed time around
     * operator runs and each idle sleep, and stops once this reaches zero or below.
     */
    private long timeLeftToRun;
    private boolean debug;

    //need this for starvation code
    private XATExecutionAdapter adapter;
    /**
     * Consecutive scheduler decisions carrying no tuples; performPreExecTasks resets it to 0
     * whenever a decision has work.
     */
    private int starveCount = 0;
    private int starveForce;

    /**
     * Interrupted when run() ends, both on normal termination and after an unexpected exception.
     */
    private Thread systemThread;

    //for sleeping purposes
    private double yield;
    private Random rand;
    private long sleepTime;

    /**
     * Written by the stream side through the synchronized setter and read in run() to decide
     * termination; both flags start false in initClassVariables.
     */
    private boolean streamsDone;
    private boolean execDone;

     //system variables
    private XATStreamApplication application;

    //for scheduling heuristic data gathering
    private Hashtable schedulerCount;
    private boolean debug_scheduling_notice;

    private XATStreamController controller;

    public MigrationExecutionController(ConfigFileParser parser, Thread t, XATStreamController control)
    	throws Exception
    {
	systemThread = t;
	controller = control;
	initExecution(parser);       
    }

    /*
     * checkExecStatus
     * 
     * Check if Execution controller needs to modify 
     * the current scheduler. 
     * 
     * forceChange - boolean true forces the controller to change 
     * the scheduler, useful if the controller is starved
     */
    private void checkExecStatus(boolean forceChange)
    {
    	//first check if we need to update the operators in the tree
	long frequency = Long.parseLong(this.getProperty("STATUS_CHECK_FREQUENCY"));

	// Unless forced, returns early when less than STATUS_CHECK_FREQUENCY ms (default 10000) have
	// passed since the last check; the property is parsed on every call.
	if(!forceChange && ((System.currentTimeMillis() - lastTimeStatusChecked) < frequency))
	    return;

	// Refreshes every periodic operator statistic on every node and stamps each operator's update
	// time, which feeds the frequency test in updatePostExecStats.
	XATNode[] nodes = tree.convertToArray();	
	for(int j = 0; j < nodes.length; j++)
	{
	    for(int i = 0; i < this.periodicOperatorStatistics.length; i++)
		stats.updateValue(periodicOperatorStatistics[i], nodes[j].getOperator());

	    lastTimeOperatorUpdated.put(nodes[j].getOperator(), new Long(System.currentTimeMillis()));			
	}	

	if(debug)
	    System.out.println("*****Time to check Execution Status*****");

	// Under NeverRotateAdapter a forced check still only asks for the next scheduler, and so does
	// an adapter that cannot force a change.
	try {
	if(forceChange && !neverRotateScheduler)
		currentScheduler = adapter.forceChange();
	else
		currentScheduler = adapter.getNextScheduler();
	} catch (IllegalStateException e) {
		currentScheduler = adapter.getNextScheduler();
	}

	// The adapter's category labels the statistics gathered from now on, and the printer is
	// switched to the same category so output is grouped by scheduler.
	stats.setCurrentCategory(adapter.getCategory());
	
	if(debug)
	    System.out.println("*****" + " Next Scheduler is: " + adapter.getCategory().toString() + " *****");	

	printer.setCategory(stats.getCurrentCategory());
	
	// Stamped after the switch, so even a forced change makes the next unforced check wait a full
	// interval.
	this.lastTimeStatusChecked = System.currentTimeMillis();
	
	// Every switch, forced or not, is counted for the SCHEDULING_NOTIFICATION_DEBUG report printed
	// at the end of run().
	updateSchedulerCount();
    }

    private XATTree generateQueryPlan(ConfigFileParser config)
	throws Exception
	{
	    QueryPlanGenerator generator = initQueryPlanGenerator(config);
	    return generator.makeQueryPlan();	
	}

    public XATScheduler getCurrentScheduler()
    {
	return currentScheduler;
    }
    
    public StatisticsPrinter getPrinter()
    {
	return printer;
    }

    public XATTree getTree()
    {
	return tree;
    }

    private void initClassVariables()
	throws Exception
	{
	    // Boolean parsing yields true only for "true", ignoring case; any other text gives false.
	    this.debug = (new Boolean(getProperty("EXECUTION_DEBUG"))).booleanValue();  
	    this.debug_scheduling_notice = (new Boolean(getProperty("SCHEDULING_NOTIFICATION_DEBUG"))).booleanValue();  
	    
	    Thread execThread = new Thread(this);
	    execThread.setName("Execution Controller");
	    rand = new Random();	    
	    yield = Double.parseDouble(getProperty("YIELD_PROBABILITY"));

	    // Malformed numbers throw NumberFormatException, which propagates out of the constructor.
	    this.starveForce = Integer.parseInt(getProperty("STARVATION_CHECK"));
	    this.timeLeftToRun = Long.parseLong(getProperty("EXECUTION_DURATION"));
	    this.sleepTime = Long.parseLong(getProperty("NO_WORK_SLEEP_TIME"));
	    this.lastTimeOperatorUpdated = new Hashtable();
	    // All timers start at setup time, so the first unforced status check happens one full
	    // STATUS_CHECK_FREQUENCY later.
	    this.lastTimeStatusChecked = System.currentTimeMillis();
	    this.lastTimeTreesUpdated = System.currentTimeMillis();
	    this.lastTimeApplicationRun = System.currentTimeMillis();
	    this.application = XATStreamApplication.getXATStreamApplication();
	    setStreamsDone(false);
	    setExecDone(false);
	    
	    schedulerCount = new Hashtable();
	}
    

    /*
     * 
     * Function that initializes the Controller and all of its
     * components.
     *  
     * parser : the config file parser
     * 
     */
    private void initExecution(ConfigFileParser parser)
      throws Exception
    {      
		// Controller properties are applied first because every later step reads them through
		// getProperty.
		this.config = parser;

		Iterator i = parser.getExecutionControllerProperties();
		while(i.hasNext())
		{
		    NameValuePair pair = (NameValuePair)i.next();
		    setProperty(pair.getName(), pair.getValue());	
		}	

		if (getProperty("MIGRATION_ALGORITHM").compareToIgnoreCase("pt") == 0){
			this.migrationAlgorithm = 0; 
		}else if (getProperty("MIGRATION_ALGORITHM").compareToIgnoreCase("ms") == 0){
			this.migrationAlgorithm = 1;
		}	
	
		// The plan must exist before the tree properties, application, stats table, stream
		// controller and adapter, which all take the tree.
		this.tree = generateQueryPlan(parser);

		Iterator treeIterator = parser.getTreeProperties();
		while(treeIterator.hasNext())
		{
		    NameValuePair pair = (NameValuePair)treeIterator.next();
		    tree.setProperty(pair.getName(), pair.getValue());
		}		
		
	
		initClassVariables();
	
		application.connectApplicationToTree(getTree());
	
		stats.setProperty("TIMER", this.getProperty("STATS_TABLE_STATS"));
		stats.initStatsTable(tree);
		
		if(debug)
		    System.out.println(tree);     	
		
		controller.connectStreamsWithTree(tree);
	
		// Each operator gets OBJECT_ID values 1..n in convertToArray order; for example, a
		// three-node tree gets "1", "2" and "3". The cast requires every node to hold an
		// XATStreamOperator, and join operators get init() here before any run.
		XATNode[] nodes = tree.convertToArray();
		int id = 1;
		for(int index = 0; index < nodes.length; index++)
		{
		    XATStreamOperator operator = (XATStreamOperator)nodes[index].getOperator();
		    if(operator instanceof WBinaryJoinOperator)
		    	((WBinaryJoinOperator)operator).init();
		    
		    // Seeding with 0 makes the first post-run check see a gap of the whole current clock
		    // value.
		    lastTimeOperatorUpdated.put(operator, new Long(0));

		    operator.setProperty("OBJECT_ID", (new Integer(id)).toString());
		    operator.setActive(true);             		    
		    id++;
		}
	
		
		//adaptive framework code
		String className = this.getProperty("ADAPTIVE_HEURISTIC");
		// An exact, case-sensitive match on the full class name is what makes checkExecStatus skip
		// forceChange.
		if(className.compareTo("edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.NeverRotateAdapter") == 0)
			this.neverRotateScheduler = true;
	
		// The heuristic class needs a public constructor that takes (ConfigFileParser, XATTree).
		Constructor constructor = Class.forName(className).getConstructor(new Class[] {ConfigFileParser.class, XATTree.class});
		// Reflection failures (missing class, constructor or instantiation error) propagate out of
		// the constructor.
		adapter = (XATExecutionAdapter)constructor.newInstance(new Object[] {parser, this.tree});
	
		// The initial scheduler is counted once, like each later switch.
		this.currentScheduler = adapter.getCurrentScheduler();
		updateSchedulerCount();
	
		//end adaptive framework code

		initStatisticsPrinter(parser);
		
		// Only the names of the configured statistics are kept; run() and checkExecStatus iterate
		// these three arrays.
		initStatsToGather(parser);

		// The initial category is set before run() starts so the first statistics are filed under
		// the starting scheduler.
		stats.setCurrentCategory(adapter.getCategory());

		printer.setCategory(stats.getCurrentCategory());
    }
    
    

    private QueryPlanGenerator initQueryPlanGenerator(ConfigFileParser config)
      throws Exception
     { 
    	QueryPlanGenerator gen = null;
    	ArrayList temp = new ArrayList();
    	// The entry whose name is the generator package key is copied into a JVM system property
    	// before newInstance is called. Pairs read before that entry are buffered in temp, and
    	// pairs read after it are set directly.
    	Iterator i = config.getQueryPlanGeneratorProperties();
    	while(i.hasNext())
    	{
    	    NameValuePair pair = (NameValuePair)i.next();
    	    if(pair.getName().equals("edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator"))
    	    {    		
    	    	System.setProperty(pair.getName(), pair.getValue());
    	    	gen = QueryPlanGeneratorImp.newInstance();
    	    }    	
    	    else
    	    {
    	    	if(gen == null)
    	    	    temp.add(pair);
    	    	else
    	    	    gen.setProperty(pair.getName(), pair.getValue());
    	    }    	    
    	}
    	
    	// Buffered pairs are applied after the loop, so they are set after any pairs that followed
    	// the selector entry.
    	Iterator tempIterator = temp.iterator();
    	while(tempIterator.hasNext())
    	{
    	    NameValuePair pair = (NameValuePair)tempIterator.next();
    	    gen.setProperty(pair.getName(), pair.getValue());
    	}

    	return gen;
    }
    
   
       
    private void initStatisticsPrinter(ConfigFileParser config)
        throws Exception
    { 
    	// Output format properties are applied first, then the column headers in the order the
    	// configuration lists them.
    	printer = new StatisticsPrinter();
    	Iterator i = config.getOutputFormatProperties();
    	while(i.hasNext())
    	{
    	    NameValuePair pair = (NameValuePair)i.next();
    	    printer.setProperty(pair.getName(), pair.getValue());
    	}

    	ArrayList columnList = new ArrayList();
    	Iterator columnIterator = config.getColumnNamesForOutput();
    	while(columnIterator.hasNext())
    	    columnList.add(columnIterator.next());
    	
    	printer.setColumnHeaders(columnList);
    }

    private void initStatsToGather(ConfigFileParser config)
	throws Exception
    {
	// Each list keeps only statistic names; an empty configuration section gives an empty array
	// and that kind of update does nothing.
	everyTimeOperatorStatistics = populateStatistics(config.getEveryTimeOperatorStatistics());
	periodicOperatorStatistics = populateStatistics(config.getPeriodicOperatorStatistics());
	periodicTreeStatistics = populateStatistics(config.getPeriodicTreeStatistics());
    }
    
    public boolean isExecDone()
    {
	return execDone;
    }

    public synchronized boolean isStreamsDone()
    {
	return streamsDone;
    }
   
    /* performPreExecTasks
     * 
     * function that sets/gets necessary informations before an operator is run :
     * - query how much work it has to do
     * - make sure counters are in place to know how much work an operator did
     * 
     * @XATSchedulerDecision: gives back necessary information on how an operator should run.
     * 
     * @return, true to indicate we can execute the operator, false otherwise.
     */
    private boolean performPreExecTasks(XATSchedulerDecision decision)
	throws Exception
	{
	    boolean returnValue = true;
	    // A decision needs at least one tuple to be runnable; 0 or a negative count counts as
	    // starvation.
	    if(decision.getNumberOfTuples() >= 1)
	    {
		starveCount = 0;  //means we have work to do
		XATStreamOperator operator = decision.getNextOperator();
		
		if(debug)
		{
		    System.out.println("Next operator to run: " + operator);
		    System.out.println( "Dequeuing this many tuples: " + decision.getNumberOfTuples() + "\n");
		}
		    
		// The operator learns how many tuples to take through this property, as a decimal string.
		operator.setProperty("NUMBER_OF_TUPLES_TO_DEQUEUE", (new Integer(decision.getNumberOfTuples())).toString());  
		
		//updates all the on deck operator properties before the operator is run:
		stats.updateValue("NUMBER_OF_TUPLES_IN_OUTPUT_QUEUES", operator);

		// Each input queue's current size for this operator is recorded as TUPLE_COUNT before the
		// run.
		Iterator i = operator.getInputQueues();
		while(i.hasNext())
		{
		    XATQueue queue = (XATQueue)i.next();
		    int work = queue.getQueueSize(operator);
		    stats.updateValue("TUPLE_COUNT", queue, (new Integer(work)).toString());  			    
		}

		returnValue = true;
	    }
	    else
	    {
		starveCount++;
		returnValue = false;
		// The test is "==", so with the default of 3 only the third consecutive empty decision
		// forces a change. From then on every empty decision counts as having no work, until
		// work resets the count.
		if(starveCount == this.starveForce)
		    this.checkExecStatus(true);	
		// With the default of 3, counts 1 and 2 return false and run() loops again at once without
		// sleeping; the exception sends run() into its idle branch instead.
		if(starveCount >= this.starveForce)
		    throw new XATSchedulerException();
	    }
	    
	    return returnValue;
	}
    
        
    /**
     * Pair values are discarded; names keep iterator order, so for example pairs (A,x), (B,y) give
     * {"A","B"}.
     */
    private String[] populateStatistics(Iterator iterator)
    {
	ArrayList list = new ArrayList();
	while (iterator.hasNext())
	    list.add(iterator.next());

	String[] array = new String[list.size()];
	int index = 0;
	Iterator i = list.iterator();
	while(i.hasNext())
	{
	    NameValuePair pair = (NameValuePair)i.next();
	    array[index] = pair.getName();
	    index++;
	}
	return array;
    }

    /* run
     * 
     * Starts execution of the tree and runs until the allotted time is used up
     * or the streams are done and there is no work left.
     * 
     * @see java.lang.Runnable#run()
     */
    public void run()
    { 
	long optimizeInterval =  Long.parseLong(getProperty("OPTIMIZATION_INTERVAL"));   //optimizeInterval ms to check whether to reoptimize the query plan
	
	long totalTime = 0;
	long timeSpentSleeping = 0l;
	
	long startTime = System.currentTimeMillis();
	long timeHasRun = 0;
	long lastTimeOptimized = startTime;	    //need it for optimizing query plan after some interval.
	boolean keepGoing = true;
	XATSchedulerDecision decision = null;

	// totalTime holds the timestamp that starts the current accounting interval and briefly the
	// elapsed milliseconds.
	totalTime = System.currentTimeMillis();   //get current time

	while(keepGoing)
	{
	    try
	    {	    
	    	// Called on every iteration, but it usually returns early because of the time
	    	// throttle.
	    	checkExecStatus(false);
	    	decision = currentScheduler.makeNextDecision();
	    	
	    	if(performPreExecTasks(decision))
	    	{
	    	    XATStreamOperator operator = decision.getNextOperator();	    
	    	    // Read before the run so the post-run update can be given the earlier output queue
	    	    // count.
	    	    int oldOutput = Integer.parseInt(stats.getValue("NUMBER_OF_TUPLES_IN_OUTPUT_QUEUES", operator));
	    	    
	    	    //agregated into a string
	    	    String timeBefore = "" + System.currentTimeMillis();
	    	    
	    	    operator.run();
	    	    
	    	    String timeAfter = "" + System.currentTimeMillis();
	    	    // The duration goes through strings; for example, before "1000" and after "1012"
	    	    // give "12".
	    	    String timeRun = "" + (Long.parseLong(timeAfter) - Long.parseLong(timeBefore));
	    	    
	    	    stats.updateValue("LAST_TIME_RUN", operator, timeAfter);
	    	    stats.updateValue("TIME_TOOK_TO_RUN", operator, timeRun);
	    	    
	    	    stats.updateValue("NUMBER_OF_TUPLES_IN_OUTPUT_QUEUES", operator);
	    	    stats.updateValue("NUMBER_OF_TUPLES_OUTPUTTED", operator, "" + oldOutput);
	    	    updatePostExecStats(operator);  
	    	    
	    	    // The interval covers scheduling and statistics work too, not just operator.run;
	    	    // for example, with 10000 left, a mark at 5000 and now 5030, 9970 remains.
	    	    totalTime=System.currentTimeMillis()-totalTime;
	
	    	    timeLeftToRun = timeLeftToRun - (totalTime);
	    	    
	   	    System.out.println("Time left to Run: " + timeLeftToRun);
	
			 totalTime = System.currentTimeMillis();
	    	    
			 if(timeLeftToRun <= 0)
			 {
			     System.out.println("Execution has run for the allotted time, now terminiating");
			     keepGoing = false;	     
			 }
	    	    
	    	}
	    	
	    	if (migrationAlgorithm != -1 && System.currentTimeMillis() - lastTimeOptimized > optimizeInterval){
			System.out.println("\nExec has run for " + (System.currentTimeMillis() - lastTimeOptimized));
			System.out.println("Now try to optimize query plan.");

			lastTimeOptimized = System.currentTimeMillis();
			long opstarttime = lastTimeOptimized;	
	
			System.out.println("Optimization takes " + (System.currentTimeMillis() - opstarttime));
	    	}
	    }
	    catch (XATSchedulerException schedulerException)
	    {   		
	    	
	    	try
	    	{
	    	    // No work is left once no operator of the tree has tuples waiting.
	    	    stats.updateValue("TOTAL_TUPLES_IN_QUEUES", tree);
	    	    // The total is parsed as a double and compared with 0, so any queued tuple keeps
	    	    // execution alive even after the streams finish.
	    	    if (this.isStreamsDone() && Double.parseDouble(stats.getValue("TOTAL_TUPLES_IN_QUEUES", tree)) == 0)
	    	    {
	    	    	System.out.println("Execution has no work and streams are done, now terminiating");
	    	    	keepGoing = false;	    	          
	    	    }
	    	    else
	    	    {
	    	    	// Idle time counts against EXECUTION_DURATION once: totalTime restarts after it, so
	    	    	// the next operator run does not count it again. An interrupt during the sleep
	    	    	// skips that accounting and the loop goes on.
	    	    	Thread.sleep(sleepTime);
	    	    	// Each idle pass costs sleepTime; with defaults 10000 and 100, about 100 idle
	    	    	// passes alone use up the duration.
	    	    	timeLeftToRun = timeLeftToRun - (sleepTime);
	    	    	timeSpentSleeping = timeSpentSleeping + sleepTime;
	    	    	totalTime = System.currentTimeMillis();
	    	    	
	    	    	if(timeLeftToRun <= 0)
	    	    	{
	    	    	    System.out.println("Execution has run for the allotted time, now terminiating");
	    	    	    keepGoing = false;	     
	    	    	}
	    	    } 	    
	    	}
	    	catch(InterruptedException e)
	    	{
	    	    //continue
	    	}
	    	
	    }
	    catch(Exception e)
	    {
		// Any other exception ends the loop immediately: no final statistics, execDone stays
		// false, and only systemThread is interrupted.
		System.out.println(e.toString());
		systemThread.interrupt();
		return;
	    }

	 
	}
	
        // Wall-clock time from the start of run(), including sleeps and scheduling.
        totalTime = System.currentTimeMillis() - startTime;
	
	System.out.println("Execution ran for " + totalTime);
        System.out.println("Execution slept for " + timeSpentSleeping);

	//final check to make sure all the tree and operator observable variables are reflected
	XATNode[] nodes = tree.convertToArray();
	// Final refresh so the printed values reflect the end state even if the periodic timers had
	// not come due.
	for(int j = 0; j < nodes.length; j++)
	{
	    for(int i = 0; i < this.periodicOperatorStatistics.length; i++)
		stats.updateValue(periodicOperatorStatistics[i], nodes[j].getOperator());		    	
	}
	
	for(int i = 0; i < this.periodicTreeStatistics.length; i++)
	    stats.updateValue(periodicTreeStatistics[i], tree);		    	

	// The printer is interrupted, then statistics are gathered for each category other than
	// "GENERIC", and everything is printed once.
	printer.interrupt();
	Enumeration e = stats.getCategories();
	while(e.hasMoreElements())
	{
	    Object o = e.nextElement();
	    if(!new String("GENERIC").equals(o)) 
	    {
		printer.setCategory(o);
		printer.gatherStatistics();
	    }
	}
	printer.print();
	
	if(debug)
	{
	    Enumeration properties = stats.getProperties();
	    while(properties.hasMoreElements())
	    {
	    	String next = (String)properties.nextElement();
	    	System.out.println(next + ": " + stats.getProperty(next));
	    }
	}    
	
	if(debug_scheduling_notice)
	{
	    System.out.println("\n---");
	    System.out.println("Number of times algorithms chosen:");
	    Enumeration keys = schedulerCount.keys();
	    while(keys.hasMoreElements())
	    {
		Object next = keys.nextElement();
		
		
		//get name of the class, cheap method
		String className = next.getClass().getName();
		int index = 0;
		// Scans back to the last dot to drop the package, e.g. "a.b.RoundRobin" gives
		// "RoundRobin"; with no dot, index ends at -1 and the whole name is kept.
		for(index = className.length() - 1; index >= 0; index--)
		{
		    if(className.charAt(index) == '.')
			break;		 
		}
		className = className.substring(index+1);
		System.out.println(className + ":\t" + schedulerCount.get(next));
	    }	
	}
	
	// Set only on the normal path, just before the owner is interrupted.
	this.setExecDone(true);
	systemThread.interrupt();
    }
    
    protected void setDefaultProperties()
    {   
	super.setDefaultProperties();
	// These two frequencies are the thresholds updatePostExecStats applies to operator and tree
	// statistics.
	addProperty("UPDATE_OPERATOR_PROPERTY_FREQUENCY", "5000");
	addProperty("UPDATE_TREE_PROPERTY_FREQUENCY", "5000");
	addProperty("STATUS_CHECK_FREQUENCY", "10000");
	addProperty("STATS_TABLE_STATS", "false"); 
	addProperty("EXECUTION_DEBUG", "false");
	addProperty("SCHEDULING_NOTIFICATION_DEBUG", "false");
	addProperty("ADAPTIVE_HEURISTIC", "edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.NeverRotateAdapter");
	addProperty("STARVATION_CHECK", "3");  //switches scheduler after this many no work decisions
	addProperty("YIELD_PROBABILITY", "0.1");
	addProperty("EXECUTION_DURATION", "10000");  //this is how long the execution should run for
	addProperty("NO_WORK_SLEEP_TIME", "100");
	addProperty("APPLICATION_UPLOAD_FREQUENCY", "1000");
	addProperty("MIGRATION_ALGORITHM", "off");     //Do we want to use query plan migration?
	addProperty("OPTIMIZATION_INTERVAL", "5000");
    }
    
    private void setExecDone(boolean newExecDone)
    {
	this.execDone = newExecDone;
    }
    
    /**
     * Synchronized together with isStreamsDone, since the flag is set from outside the execution
     * loop.
     */
    public synchronized void setStreamsDone(boolean newStreamsDone)
    {
    	this.streamsDone = newStreamsDone;    	
    }
    
    public String toString()
    {
	// Produces the simple class name and hash code, e.g. "MigrationExecutionController 12345".
	String rs = new String();
	    String sName = this.getClass().getName();
	    int index = 0;
	    for(index = sName.length() - 1; index >= 0; index--)
	    {
	    	if(sName.charAt(index) == '.')
	    	    break;
	    }
	    sName = sName.substring(index+1);
	    rs = sName + " " + this.hashCode();    
	    return rs;
    }

    private void updatePostExecStats(XATStreamOperator operator)
    {
	// Statistics configured as every-time are refreshed after each operator run.
	for(int i = 0; i < everyTimeOperatorStatistics.length; i++)
	stats.updateValue(everyTimeOperatorStatistics[i], operator);

        try {
		// The parent's input queue counts and each child's output queue counts are refreshed next
		// to the operator's own. Any exception while reaching the parent is swallowed.
		XATNode parent = operator.getNode().getParent();
		if (parent != null) {
		    XATOperator parentOp = parent.getOperator();
		    stats.updateValue("NUMBER_OF_TUPLES_IN_INPUT_QUEUES", parentOp);
		}
	} catch (Exception e) {
		
		//It is null.  
	}


	try {
		// An XATNodeDoesNotExistException ends the child loop silently, leaving the remaining
		// children unrefreshed.
		for(int i = 0; i < operator.getNode().getOpChildren().length; i++)
		{
		    XATOperator child = operator.getNode().getOpChild(i).getOperator();
		    stats.updateValue("NUMBER_OF_TUPLES_IN_OUTPUT_QUEUES", child);
		}
	} catch (XATNodeDoesNotExistException e1) {
	}

	//for statistics that can only gathered periodically
	long frequency = Long.parseLong(getProperty("UPDATE_OPERATOR_PROPERTY_FREQUENCY"));
	// With the default 5000 and a seeded 0, the first run always refreshes.
	long lastTime = ((Long)lastTimeOperatorUpdated.get(operator)).longValue();
	long currentTime = System.currentTimeMillis();
	if(currentTime - lastTime > frequency)
	{
	    for(int i = 0; i < periodicOperatorStatistics.length; i++)
		 stats.updateValue(periodicOperatorStatistics[i], operator);
	}

	// Stamped after every run, refreshed or not, so the test measures the gap since this operator
	// last ran. An operator run every 100 ms never passes a 5000 ms threshold here, and its
	// refresh comes from checkExecStatus.
	lastTimeOperatorUpdated.put(operator, new Long(currentTime));

	frequency = Long.parseLong(getProperty("UPDATE_TREE_PROPERTY_FREQUENCY"));
	// Tree statistics use their own shared timer, reset only when they are refreshed.
	if(currentTime - lastTimeTreesUpdated > frequency)
	{
	    for(int i = 0; i < periodicTreeStatistics.length; i++)
		stats.updateValue(periodicTreeStatistics[i], tree);    
	    lastTimeTreesUpdated = System.currentTimeMillis();
	}
    }
   
    private void updateSchedulerCount()
    {
	// Counts are keyed by scheduler object; a scheduler seen for the first time starts at 0 and so
	// ends this call at 1.
	if(!schedulerCount.containsKey(currentScheduler))
	    schedulerCount.put(currentScheduler, new Integer(0));
	
	int count = ((Integer)schedulerCount.get(currentScheduler)).intValue() + 1;
	
	schedulerCount.put(currentScheduler, new Integer(count));
    }
   
    public LightWeightQueryObject getLightWeightQueryObject()
    {
        // Returns a small descriptor naming this component and its class.
        return new LightWeightQueryObject("ExecutionController", this.getClass().getName(), true);
    }

}
