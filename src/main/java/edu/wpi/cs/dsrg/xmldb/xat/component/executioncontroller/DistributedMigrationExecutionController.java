/*
 * Runs this client's share of distributed XAT stream query plans for a fixed duration, and can
 * re-optimize the plans on an interval. initExecution loads statistic and machine properties,
 * builds the trees from the configured query plans, registers stream operators with the statistics
 * table, and builds the adapter by reflection; the adapter supplies the current scheduler. run
 * then keeps asking that scheduler which operator to execute and records per-run statistics. It
 * also sends lightweight statistics to the manager on a timer and, when a migration algorithm is
 * set, calls optimizeQueryPlan on an interval. Once the duration elapses it prints the final
 * statistics and sends the result file to the manager over a second socket.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.DistributionConfiguration;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.heuristics.Optimizer;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATExecutionAdapter;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATSchedulerDecision;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATSchedulerException;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.LightWeightStatistic;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class DistributedMigrationExecutionController
  extends DistributedExecutionController
{

  /**
   * Selected from the MIGRATION_ALGORITHM property: 0 for "pt", 1 for "ms", and -1 otherwise; -1
   * turns off the periodic optimizeQueryPlan branch in run.
   */
  private int migrationAlgorithm;

  private boolean neverRotateScheduler;


  /**
   * Starts with migration disabled (-1); initExecution and run both set the real value from the
   * configuration.
   */
  public DistributedMigrationExecutionController(DistributionConfiguration dc, String clientName) throws Exception
  {
    super(dc, clientName);

    this.migrationAlgorithm = -1; // No valid migration algorithm
    this.neverRotateScheduler = true;
  }

  // Sets up the execution and chooses the migration algorithm.
  @Override
  protected void initExecution() throws Exception
  {
    // Add all StatsTable properties at the beginning, then add all the
    // machine ones which will over write any configuration property
    Enumeration e = config.getProperties();
    while (e.hasMoreElements())
    {
      // Configuration-wide properties are copied only when isValidStatistic accepts the name.
      String name = (String) e.nextElement();
      String value = config.getProperty(name);
      
      if (this.isValidStatistic(name))
        this.setProperty(name, value);
    }

    // Lets get any associated user properties (ie. type, query plans
    // assigned) and execution properties (adapter, scheduler, etc.)
    machine = config.getMachine(clientName);

    Enumeration en = machine.getProperties();
    while (en.hasMoreElements())
    {
      String name = (String) en.nextElement();	
      String property = machine.getProperty(name);		
      
      // Machine properties are applied after the configuration ones, so a name accepted by both
      // checks ends up with the machine's value.
      if (this.isValidPropertyName(name))
        this.setProperty(name, property);
    }

    int c = 0;
    Iterator i = config.getQueryPlans();
    while (i.hasNext())
    {
      QueryPlan qp = (QueryPlan) i.next();		
      // Trees are kept in the configuration's query-plan order, and later code indexes them by
      // that position.
      tree.add(qp.getQueryPlan());
      c++;
    }

    // The match ignores case, so "PT" or "Ms" also work; any other value leaves migrationAlgorithm
    // at -1.
    if (config.getProperty("MIGRATION_ALGORITHM").compareToIgnoreCase("pt") == 0)
      this.migrationAlgorithm = 0;
    else if (config.getProperty("MIGRATION_ALGORITHM").compareToIgnoreCase("ms") == 0)
      this.migrationAlgorithm = 1;

    // Set the debugging information
    debug = new Boolean(getProperty("EXECUTION_DEBUG")).booleanValue();
    // Boolean(String) is true only for "true" in any case, so a missing or misspelled flag turns
    // debugging off.
    debug_scheduling_notice = new Boolean(getProperty("SCHEDULING_NOTIFICATION_DEBUG")).booleanValue();

    lastTimeOperatorUpdated = new Hashtable();
    lastTimeStatusChecked = System.currentTimeMillis();
    lastTimeTreesUpdated = System.currentTimeMillis();
    schedulerCount = new Hashtable();

    // The TIMER property must be set before initStatsTable so the table is built with it.
    stats.setProperty("TIMER", getProperty("STATS_TABLE_STATS"));

    XATTree[] statsTree = new XATTree[tree.size()];
    for (int treeIndex = 0; treeIndex < tree.size(); treeIndex++)
      statsTree[treeIndex] = (XATTree) tree.get(treeIndex);

    stats.initStatsTable(statsTree);
    stats.addNewQueryObject(system);

    if (debug)
      System.out.println(tree);

    // Add new operators
    for (int count = 0; count < tree.size(); count++)
    {
      // Only stream operators get a last-update timestamp, and it starts at 0, so a node with any
      // other kind of operator gets no entry.
      XATNode[] nodes = ((XATTree) tree.get(count)).convertToArray();

      for (int nodeIndex = 0; nodeIndex < nodes.length; nodeIndex++)
        if (nodes[nodeIndex].getOperator() instanceof XATStreamOperator)
        {
          XATStreamOperator operator = (XATStreamOperator) nodes[nodeIndex].getOperator();
          lastTimeOperatorUpdated.put(operator, new Long(0));
        }

    }

    String className = getProperty("ADAPTIVE_HEURISTIC");
    // Each tree is cast to XATDag here, so every configured query plan must be a DAG, or a
    // ClassCastException ends initialization.
    treeArray = new XATDag[tree.size()];
    for (int treeIndex = 0; treeIndex < tree.size(); treeIndex++)
      treeArray[treeIndex] = (XATDag) tree.get(treeIndex);	     
    // The adapter class is named by ADAPTIVE_HEURISTIC and is built through a public two-argument
    // constructor whose first parameter is a Machine, called with this machine and the DAG array.
    Constructor [] constructors = Class.forName(className).getConstructors();    
    for(int ctorIndex = 0; ctorIndex < constructors.length; ctorIndex++)
    {
    	Constructor construct = constructors[ctorIndex];
    	// See if the constructor< Machine, XATDag[] >   	
    	Class[] parameters = construct.getParameterTypes();
    	if (parameters.length > 0)
    		System.out.println(parameters[0].getName());
    	// If several constructors match, the last one found overwrites the adapter built by
    	// earlier ones.
    	if(parameters.length == 2 && parameters[0].getName().equals("edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine"))
    	{
    		adapter = (XATExecutionAdapter) construct.newInstance(machine, treeArray);    		
    	}
    }
    if(adapter==null)
    	throw new Exception("The Adapter could not be instantiated.");
    
    // The scheduler and the statistics category both come from the adapter, so they must be read
    // after it exists.
    currentScheduler = adapter.getCurrentScheduler();
    updateSchedulerCount();

    initStatsToGather();
    initStatisticsPrinter();
    stats.setCurrentCategory(adapter.getCategory());
    printer.setCategory(stats.getCurrentCategory());

    System.out.println("Initialization...done.");
  }


  // Hands the trees to the current scheduler again and re-registers the
  // operators and their input queues with the statistics.
  public void optimizeQueryPlan()
  {

    // Each tree is handled on its own; an exception inside the try is printed and the next tree is
    // still processed.
    for (int i = 0; i < this.tree.size(); i++)
    {

      XATTree currentTree = (XATTree) this.tree.get(i);

      long startTime = System.currentTimeMillis();

      XATNode[] oldNodes = currentTree.convertToArray();

      XATNode[] newNodes = currentTree.convertToArray();

      // Clear up the kept tuples for all the operators.
      for (int index = 0; index < newNodes.length; index++)
      {
        // This cast sits outside the try, so every node in the tree must hold an
        // XATStreamOperator; otherwise the exception leaves this method, and run treats it as
        // fatal.
        XATStreamOperator tmpOperator = (XATStreamOperator) newNodes[index].getOperator();
        tmpOperator.clearAllTuples();
      }

      System.out.println("Start Optimizing the query plan");
      new Optimizer();

      startTime = System.currentTimeMillis();

      try
      {
        String className = getProperty("ADAPTIVE_HEURISTIC");
        if (className.compareTo("edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.NeverRotateAdapter") == 0)
          this.neverRotateScheduler = true;

        // Every tree is handed to the scheduler again on each pass of the outer loop, not just the
        // current one.
        currentScheduler = adapter.getCurrentScheduler();
        currentScheduler.setTrees((XATTree[]) tree.toArray(new XATTree[0]));

        for (int j = 0; j < oldNodes.length; j++)
        {
          XATStreamOperator oldOp = (XATStreamOperator) oldNodes[j].getOperator();

          // Remove the old operator from the Statistics.
          stats.removeQueryObject(oldNodes[j].getOperator());
          this.lastTimeOperatorUpdated.remove(oldNodes[j].getOperator());

          // Register the input queues of the old operator.
          Iterator oldQueues = oldOp.getInputQueues();
          while (oldQueues.hasNext())
            stats.addNewQueryObject((XATQueue) oldQueues.next());
        }

        // The tree is converted again here so that nodes changed since the first conversion are
        // the ones registered.
        newNodes = currentTree.convertToArray();

        for (int k = 0; k < newNodes.length; k++)
        {
          XATStreamOperator newOp = (XATStreamOperator) newNodes[k].getOperator();

          // Add the new operator to the Statistics.
          stats.addNewQueryObject(newOp);
          this.lastTimeOperatorUpdated.put(newNodes[k].getOperator(), new Long(0));

          // Add the new queues.
          Iterator newQueues = newOp.getInputQueues();
          while (newQueues.hasNext())
          {
            stats.addNewQueryObject((XATQueue) newQueues.next());
          }
        }
      }
      catch (Exception e)
      {
        System.out.println("Exception caught during query plan optimization: " + e);
      }// try

    }// for
  }


  @Override
  public void run()
  {
    System.out.println("Starting a new Distributed Execution Controller."); // for debugging

    boolean keepGoing = true;
    XATSchedulerDecision d = null;

    // Optimization runs only when more than this many milliseconds have passed since the last run,
    // counted from when this method starts.
    long optimizeInterval = Long.parseLong(config.getProperty("OPTIMIZATION_INTERVAL"));
    int memCount = 0;
    boolean notInterrupted = true;
    long startTime = System.currentTimeMillis();
    long currentTime = System.currentTimeMillis();
    boolean timeUp = false;
    boolean runSuccess = false;
    long lastRedistTime = currentTime;
    long lastTimeOptimized = startTime;

    Socket sStat = null;
    ObjectOutputStream outStat = null;
    DecimalFormat df = new DecimalFormat("0.00#");

    // Sets how many milliseconds pass between statistics sends to the manager and memory reports.
    int reDistTime = Integer.parseInt(config.getProperty("REDISBRIBUTION_TIME"));
    int runTime = Integer.parseInt(config.getProperty("EXECUTION_DURATION"));
    Runtime rt = Runtime.getRuntime();

    rt.gc();

    if (config.getProperty("MIGRATION_ALGORITHM").compareToIgnoreCase("pt") == 0)
      this.migrationAlgorithm = 0;
    else if (config.getProperty("MIGRATION_ALGORITHM").compareToIgnoreCase("ms") == 0)
      this.migrationAlgorithm = 1;

    try
    { // Initiate a socket
      Thread.sleep(2000);
      // If this connection fails, sStat stays null; execution goes on, but no lightweight
      // statistics are sent.
      sStat = new Socket(config.getManagerIPAddress(), MANAGER_STATISTICS_PORT);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    System.out.println("Will process data for " + runTime + " milliseconds.");
    while (keepGoing && !timeUp)
    {
      try
      {
        currentTime = System.currentTimeMillis();
        // Once the duration is exceeded, the current pass still finishes before the loop exits;
        // with runTime 60000, a pass starting at 60001 ms still runs an operator.
        if (currentTime - startTime > runTime)
        {
          timeUp = true;
        }

        // send statistics to the manager
        if (currentTime - lastRedistTime > reDistTime)
        {
          // The object stream is created lazily, on the first send period that has a connected
          // socket, and is then reused for every later send.
          if (outStat == null && sStat != null)
            outStat = new ObjectOutputStream(sStat.getOutputStream());
          lastRedistTime = currentTime;
          if (this.lightStats != null && outStat != null)
          {
            LightWeightStatistic lws = new LightWeightStatistic(clientName, lightStats);
            outStat.writeObject(lws);
          }

          System.out.println("-------------Memory Information " + (memCount++) + " --------------");
          System.out.println("Tuples in input pool: " + this.inPool.size());
          System.out.println(this.stats.displaySize());
          // Byte counts are shown as megabytes; for example, 52428800 free bytes prints as 50.00MB
          // with the "0.00#" pattern.
          System.out.println("Free memory: " + df.format(rt.freeMemory() / 1024.0 / 1024) + "MB");
          System.out.println("Total memory: " + df.format(rt.totalMemory() / 1024.0 / 1024) + "MB");
          System.out.println("Max memory: " + df.format(rt.maxMemory() / 1024.0 / 1024) + "MB");
          // Memory is printed before and after a requested collection, so the two readings can be
          // compared.
          System.gc();
          System.out.println("Free memory: " + df.format(rt.freeMemory() / 1024.0 / 1024) + "MB");
          System.out.println("Total memory: " + df.format(rt.totalMemory() / 1024.0 / 1024) + "MB");
          System.out.println("Max memory: " + df.format(rt.maxMemory() / 1024.0 / 1024) + "MB");
          System.out.println("----------------------------------------------");
        }

        // determining the processing cycle
        d = currentScheduler.makeNextDecision();

        // The decision is acted on only when performPreExecTasks accepts it; otherwise this pass
        // skips execution.
        if (performPreExecTasks(d))
        {
          XATStreamOperator operator = d.getNextOperator();

          // store initial stats
          int oldOutput = Integer.parseInt(this.stats.getValue("NUMBER_OF_TUPLES_IN_OUTPUT_QUEUES", operator));
          // doing processing, the result appears at the operator's output
          String timeBefore = System.currentTimeMillis() + "";
          operator.setRunning(true);
          runSuccess = operator.run();
          operator.setRunning(false);

          String timeAfter = System.currentTimeMillis() + "";
          // Elapsed run time in milliseconds, kept as a string like the two timestamps; for
          // example, 1500 and 1520 give "20".
          String timeRun = (Long.parseLong(timeAfter) - Long.parseLong(timeBefore)) + "";
          // Statistics are updated only when the operator reports a successful run, but the
          // scheduler check happens either way.
          if (runSuccess)
            updatePostExecStats(operator, timeAfter, timeRun, oldOutput);

          // Check to see if the schedule over the last period was productive
          // enough. If not change the scheduler.
          checkSchedulerStatus();
        }

        // Migration code
        // 0 - Parallel track.
        // 1 - StateMove.
        if (this.migrationAlgorithm != -1 && System.currentTimeMillis() - lastTimeOptimized > optimizeInterval)
        {
          System.out.println("\nExec has run for " + (System.currentTimeMillis() - lastTimeOptimized));
          System.out.println("Now try to optimize query plan.");
          // The interval is measured from the start of the last optimization, not its end.
          lastTimeOptimized = System.currentTimeMillis();
          long opstarttime = lastTimeOptimized;
          optimizeQueryPlan();
          System.out.println("Optimization takes " + (System.currentTimeMillis() - opstarttime));
        }

      } // try
      catch (XATSchedulerException xse)
      {
        try
        { // pause some milliseconds
          // A scheduler exception does not stop execution; the loop waits a second and tries
          // again.
          Thread.sleep(1000);
        }
        catch (Exception f)
        {
          f.printStackTrace();
        }
      }
      catch (java.io.NotSerializableException nse)
      {
        try
        {
          // The trace file is rewritten, not appended, so only the most recent serialization
          // failure is kept.
          FileWriter fw = new FileWriter("nse-client.txt");
          PrintWriter p = new PrintWriter(fw);

          System.out.println("---Not Serializable Exception---");
          nse.printStackTrace(p);
          p.close();
          System.out.println(nse.getMessage());
          System.out.println("--------------------------------");
        }
        catch (Exception e)
        {

        }

      }
      catch (java.lang.OutOfMemoryError oome)
      {
        // After an out-of-memory error the loop asks for garbage collection and continues.
        System.out.println("Out of memory. Sending whatever statistics we can.");
        Runtime.getRuntime().gc();
      }
      catch (Exception e)
      {
        System.out.println(e.getMessage());
        e.printStackTrace();
        // Any other exception ends the whole process with status 1, and no final statistics are
        // sent.
        System.exit(1);
      }
    }

    System.out.println("Completed Execution, will now  print and send statistics.");

    System.out.print("Printing Statistics....");
    // Periodic operator and tree statistics are refreshed one last time, so the final print shows
    // values from the end of the run.
    for (int count = 0; count < tree.size(); count++)
    {
      XATNode[] nodes = ((XATTree) tree.get(count)).convertToArray();

      for (int j = 0; j < nodes.length; j++)
      {
        for (int i = 0; i < periodicOperatorStatistics.length; i++)
        {
          stats.updateValue(periodicOperatorStatistics[i], nodes[j].getOperator());
        }
      }
    }

    for (int i = 0; i < periodicTreeStatistics.length; i++)
      for (int j = 0; j < tree.size(); j++)
        stats.updateValue(periodicTreeStatistics[i], (XATTree) tree.get(j));

    printer.interrupt(); // Do one last printing

    Enumeration e = stats.getCategories();
    while (e.hasMoreElements())
    {
      Object o = e.nextElement();
      // Each category except GENERIC is gathered before the single print call.
      if (!(new String("GENERIC").equals(o)))
      {
        printer.setCategory(o);
        printer.gatherStatistics();
      }
    }
    printer.print();

    System.out.print("done.\n");

    // The result file named by the printer is the one streamed to the manager below.
    String resultFilename = printer.getFileName(false);
    System.out.println("Printing results stats to " + resultFilename);

    if (debug)
    {
      Enumeration properties = stats.getProperties();

      while (properties.hasMoreElements())
      {
        String next = (String) properties.nextElement();
        System.out.println(next + ": " + stats.getProperty(next));
      }
    }

    System.out.println("Sending result stats to Distribution Manager...");

    Socket s = null;
    BufferedInputStream in = null;
    try
    {
      s = new Socket(config.getManagerIPAddress(), MANAGER_RESULT_PORT);
      in = new BufferedInputStream(new FileInputStream(resultFilename));
      BufferedOutputStream out = new BufferedOutputStream(s.getOutputStream());

      // Send over the machine identifier
      out.write(clientName.getBytes());
      // The '@' separates the client name from the file content in the stream the manager reads.
      out.write((byte) '@');

      // Send over the content of the file
      char ch;
      do
      {
        // read returns -1 at end of file, which the char cast turns into 0xFFFF; that value is
        // written as a 0xFF byte and then stops the loop.
        ch = (char) in.read();
        out.write(ch);
      } while (ch != 0xFFFF);

      if (outStat != null)
        outStat.close();
      if (sStat != null)
        sStat.close();

      // Ensure that the manager knows that we're completely finished with the
      // socket connection
      out.write((byte) 0xFF);
      out.close();
      s.close();

      System.out.print("done.\n");
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      // Each close is done separately and its errors are ignored, so one failing close does not
      // block the others.
      try { if (in != null) in.close(); } catch (Exception ce) { }
      try { if (s != null) s.close(); } catch (Exception ce) { }
      try { if (outStat != null) outStat.close(); } catch (Exception ce) { }
      try { if (sStat != null) sStat.close(); } catch (Exception ce) { }
    }
  }
}
