/*
 * Runs a DAG's stream operators round robin on the calling thread while a StatsCollector thread
 * gathers statistics. The operator list is built from the DAG's nodes, and the add and remove
 * methods change it; collection targets go to the collector from getStatsCollector. run reads the
 * properties, needs setStreamThread to have been called, starts the collector, schedules until
 * every operator is idle and the stream thread has ended, then interrupts the collector.
 * execSuspend and execResume pause the loop between operator runs.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.migrationcontroller;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATPropertiesImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WOperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Random;

public class ExecController extends XATPropertiesImp implements Runnable
{
	
	private XATDag dag ;
	private boolean debug = false; 
	private double yield;
	/**
	 * This value and dequeueHowmany stay 0 until run parses them, so operators added earlier get
	 * zeros until roundrobinSchedule applies them again.
	 */
	private double dequeueFactor;
	private int dequeueHowmany;
	
	private StatsCollector statsCollector;
	private Thread streamThread = null;
	private ArrayList operators = new ArrayList();
	/**resume and suspend handling*/
	private boolean suspendFlag;
	

	public ExecController(XATDag dag){
		this.dag = dag;
		XATNode nodes[] = dag.convertToArray();
		int size = nodes.length;
		statsCollector = StatsCollector.getStatsCollector();
		statsCollector.setTree(dag);
		
		operators.clear();
		for(int i=0; i<size; i++)
		{
			// Each node's operator is cast to XATStreamOperator, so a node holding another
			// operator type throws ClassCastException here.
			operators.add((XATStreamOperator)(nodes[i].getOperator()));
		}
	}

	public void addOperatorsToRun(XATStreamOperator[] newOperators, XATStreamOperator[] newRootOperators){
	    //newly Added to the statsCollector
	    statsCollector.addOperatorsToCollect(newRootOperators);

		int size = newOperators.length;
		// An exception from setProperty ends the loop: operators already added stay, the rest are
		// skipped, and the exception is only printed.
		try{
			for(int i=0; i<size; i++)
		    {
			    // The contains check keeps an operator from being listed twice, so it still runs
			    // once per pass.
			    if(!operators.contains(newOperators[i]))
			    {
				   XATStreamOperator currentOperator = newOperators[i];
				   currentOperator.setProperty("DEQUEUE_FACTOR",""+dequeueFactor);
				   currentOperator.setProperty("NUMBER_OF_TUPLES_TO_DEQUEUE",""+dequeueHowmany);
				   operators.add(currentOperator);
			    }
			}//for
		}
		catch (Exception e) { System.out.println(e); }		
	}

	public void addQueuesToCollect(XATQueue[] newQueues){
		statsCollector.addQueuesToCollect(newQueues);
	}

	public void addStatesToCollect(WOperatorState[] newStates){
		statsCollector.addStatesToCollect(newStates);
	}
	
	/**resume running flag*/
	public synchronized void execResume(){
		suspendFlag = false;
		// The method is synchronized because notify needs this monitor; it wakes the scheduling
		// thread blocked in wait.
		notify();
	}

	/**suspend running flag*/
	public void execSuspend(){
		suspendFlag = true;
	}
	
	public void removeOperatorsToRun(XATStreamOperator[] oldOperators, XATStreamOperator[] oldRootOperators){
	    //removed from the statsCollector
	    statsCollector.removeOperatorsToCollect(oldRootOperators);
		int size = oldOperators.length;
		for(int i=0; i<size; i++)
		{
			if(operators.contains(oldOperators[i])){
				operators.remove(oldOperators[i]);
			}
		}
	}

	public void removeQueuesToCollect(XATQueue[] oldQueues){
		statsCollector.removeQueuesToCollect(oldQueues);		
	}
	
	public void removeStatesToCollect(WOperatorState[] oldStates){
		statsCollector.removeStatesToCollect(oldStates);		
	}
	
	/**
	 * The real Round Robin schedule algorithm
	 */
	public void roundrobinSchedule()
	{
	  Random rand = new Random();
      int finishCount = 0;
	  int size = operators.size();

      try{
		// Every operator gets the current dequeue settings before the first pass.
		for(int i=0; i<size; i++)
		{
			XATStreamOperator currentOperator = (XATStreamOperator)(operators.get(i));
			currentOperator.setProperty("DEQUEUE_FACTOR",""+dequeueFactor);
			currentOperator.setProperty("NUMBER_OF_TUPLES_TO_DEQUEUE",""+dequeueHowmany);
		}
	  }
	  catch (Exception e) { System.out.println(e); }

	  // With 3 operators, a pass where all three return false brings finishCount to 3; if the
	  // stream thread is alive, it is reset to 0 and another pass runs; once that thread has
	  // ended, the loop stops.
	  while(finishCount < operators.size())
	  {
	     finishCount = 0;
	     try{	
   	       for(int i=0; i<operators.size(); i++)
   	       {
               XATStreamOperator currentOperator = (XATStreamOperator)(operators.get(i));
               if (debug) System.out.println("Run operator " + currentOperator);
               // Every operator is run through the XATStreamOperator interface, whatever its type.
               if( !currentOperator.run() )
               {
			      // A false result from run means the operator had nothing to do.
			      finishCount++;
			      if (debug) System.out.println("Nothing to run for operator " + currentOperator);
	           }

			   // give it some break to catch any interrupt!
			   Thread.sleep(10);
			   
			   /** Checking for suspend requests */
			   synchronized(this){
				   // The while loop makes a thread that wakes while the flag is still set wait
				   // again; wait releases the monitor so execResume can enter.
				   while(suspendFlag){
					   System.out.println("Exec Thread Suspended!");
					   // set ProceedFlag to be true for wait/notify function
				       System.setProperty("ProceedFlag", "true");					   
				       wait();
				       System.out.println("Exec Thread Resumed!");
				   }
			   }//synchronized
			   // keep running while the stream thread is still feeding data
			   if (finishCount==operators.size() && streamThread.isAlive()) finishCount=0;
		   }//for
	     }
	     catch (Exception e) 
         { 
		     // Any exception, including an InterruptedException from sleep or wait, ends
		     // scheduling, and run then interrupts the collector.
		     System.out.println(e);
		     return;
         }
	  }
	  System.out.println("** Execution controller finished.");	
	}
	  
    /** Starting instance*/
	public void run(){
		// A missing or non-numeric property throws out of run before any thread is started.
		if("true".equals(getProperty("DEBUG"))) debug = true;
		yield = Double.parseDouble(getProperty("YIELD_RATE"));
		dequeueFactor = Double.parseDouble(getProperty("DEQUEUE_FACTOR"));
		dequeueHowmany = Integer.parseInt(getProperty("DEQUEUE_HOWMANY"));

		//some condition checking and error handling
		if(streamThread==null){
			System.out.println("Haven't set stream thread for ExecController!");
			return;
		}
		
		try {
		   statsCollector.setProperty("DEBUG",getProperty("DEBUG"));
		}
		catch(Exception e) { 
			System.out.println(e);
			return;
		}
		
		// set the StatsCollector in another thread
		Thread statsT = new Thread(statsCollector);
		statsT.setName("Stats Collector");
		// The collector runs alongside the schedule and is interrupted only once
		// roundrobinSchedule returns.
		statsT.start();
	 

	   // The main body of the scheduling
		roundrobinSchedule();
	
		// stop the statistics collector thread
		statsT.interrupt();
	}

	@Override
	public void setDefaultProperties() {
			
	  addProperty("DEBUG","false");
	  addProperty("YIELD_RATE","0.2");
	  addProperty("DEQUEUE_FACTOR","0.2");
	  addProperty("DEQUEUE_HOWMANY","30");
	}
	
	public void setMetaData(StringBuffer metadata){
		statsCollector.setMetaData(metadata);
	}
		
	//Let the exec controller know that which stream feeder controller that it is talking to
	public void setStreamThread(Thread streamT){
		streamThread = streamT;
	}
	
	public void setTree(XATDag dag){
		this.dag = dag;
		statsCollector.setTree(dag);  //setup the query tree
		XATNode nodes[] = dag.convertToArray();
		int size = nodes.length;
		// The whole list is replaced, and each new operator also gets the debug flag; an exception
		// midway leaves only the operators added so far.
		operators.clear();
		try{
		   for(int i=0; i<size; i++)
		   {
			   XATStreamOperator currentOperator = (XATStreamOperator)(nodes[i].getOperator());
			   currentOperator.setProperty("DEQUEUE_FACTOR",""+dequeueFactor);
			   currentOperator.setProperty("NUMBER_OF_TUPLES_TO_DEQUEUE",""+dequeueHowmany);
		       currentOperator.setDebug(debug);
			   operators.add(currentOperator);
		   }//for
		}
		catch (Exception e) 
	    { 
		    System.out.println(e);
	    }
	}
}
