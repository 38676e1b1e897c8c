/*
 * Forwards each batch of stream tuples downstream while keeping a bounded sample of them for
 * classifier training. Each run() dequeues up to 10000 tuples, passes every non-punctuation tuple
 * to the output queue and triggers the controller's tuner on STQM punctuation. It then hands the
 * batch to an STQM_Monitor sampling routine chosen by samplingHeuristic, appends the result to
 * newTuplesSample and trims the oldest entries beyond countTuplesToSample.
 * MakeNewSampleToBeOldSample rolls the current sample into oldTuplesSample, which the
 * classifier-driven and route-driven routines read in later runs. The setters for heuristic,
 * sample size and decision tree attributes must be called before run().
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATSingleQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.DecisionTreeHeader;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.HistogramBuilderOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedExecutionController;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.MultiQueryQueryMeshExecutionController;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.SelfTuningQueryMeshExecutionController;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Hashtable;

public class TrainingTupleCollectorOperatorImp extends XATSingleQueueStreamOperatorImp implements HistogramBuilderOperator
{
	
// class variables
	protected Time currentTime;

	/**
	 * Compared case-insensitively in run() against "classifier_driven", "route_driven" and
	 * "simple_random"; any other value samples nothing, and null throws a NullPointerException.
	 */
	protected String samplingHeuristic;
	/**
	 * Cap on newTuplesSample; run() drops the oldest tuples beyond it.
	 */
	protected int countTuplesToSample;
	String sampleDumpFile;
	
	public Hashtable histogramsTable = new Hashtable();
	public Hashtable usedNotUsedAttributes = new Hashtable();  // <attribute index, used/not used attribute>
	
	String attributesHeader = "";
	
	/**
	 * Stays -999 until the first run() finishes sampling, then holds the wall-clock millisecond
	 * time at which it did.
	 */
	long lastUpdateTime = -999;
	boolean bDoSample = true;
	
	/**
	 * Previous round's sample, filled only by MakeNewSampleToBeOldSample or SetOldTuplesSample,
	 * and given to the classifier-driven and route-driven routines as history.
	 */
	protected ArrayList oldTuplesSample = new ArrayList();
	/**
	 * Sample accumulated across runs, oldest first, so trimming from index 0 drops the earliest
	 * tuples.
	 */
	protected ArrayList newTuplesSample = new ArrayList();	
	
	/**
	 * List of DecisionTreeHeader entries read by CreateTrainingTupleFileHeader, so it must be set
	 * before a classifier-driven run or that call throws.
	 */
	ArrayList decisionTreeAttributes;
	
// constructors
	public TrainingTupleCollectorOperatorImp(XATNode init)	{
		super(init);
	}

// methods	
	
	static int numWindowsAlreadySampled = 0;
	
	@Override
	public boolean run() throws Exception
	{
		int tuplesDQ = 0;
		int tuplesEQ = 0;

		if (this.getDebug())
		{
			System.out.println("Running: " + this.toToolTipString() + "\n");
		}
		// A queue with no schema means the operator is not initialised yet; init() is called once
		// for every such queue.
		for (int i = 0 ; i < this.getOutputQueueCount() ; i++)
			if (this.getOutputQueue(i).getSchema() == null)
				this.init();
				
		if (newTuplesSample.size() == countTuplesToSample)
		{
			System.out.println("Skipping sampling, just forwarding the tuples...");
			bDoSample = false;
		}
		
		double timeSamplingStarted = System.currentTimeMillis();//in milliseconds
		
		XATTuple inputTuple = null;//the tuple frm the input stream
		int len = 10000;  // maximum number of tuples dequeued per run
		
		System.out.println("input stream id (queue customer): " + this.getInputQueue().getQueueName());
		System.out.println("total # of tuples in the queue: " + this.getInputQueue().size());
		
		// Dequeue up to len tuples from the input queue
		XATTuple[] tuples = this.getInputQueue().dequeue(len, this);
		System.out.println("# of tuples dequeued: " + tuples.length);
		
		// Same length as the batch; slots of punctuation tuples stay null, so the sampling
		// routines receive an array that may contain nulls.
		XATTuple[] sampleWindow = new XATTuple[tuples.length];
		
		// Sample/Propagate the tuples
		int countPropagated = 0;
		for (int p = 0;  p < tuples.length; p++)
		{
			inputTuple = tuples[p];

			// Punctuation tuples are consumed here and never forwarded.
			if (inputTuple.isStqmPunct())
			{
				System.out.println("Received STQM punctuation");
				// The punctuation asks the self-tuning (or multi-query) controller to run its tuner.
				if (DistributedExecutionController.getDistributedExecutionController() instanceof SelfTuningQueryMeshExecutionController)
					((SelfTuningQueryMeshExecutionController) DistributedExecutionController.getDistributedExecutionController()).StartSTQM();
				else if (DistributedExecutionController.getDistributedExecutionController() instanceof MultiQueryQueryMeshExecutionController)
					((MultiQueryQueryMeshExecutionController) DistributedExecutionController.getDistributedExecutionController()).StartMQM();
			}
			else
			{
				// Save current window's tuples into tuples sample to do subsequent work on
				sampleWindow[p] = inputTuple;//needed for sampling this particular window of tuples later
				
                this.getOutputQueue().enqueue(inputTuple, this);
                countPropagated++;
            }			
		}
		
		System.out.println("# of tuples propagated: " + countPropagated);
		System.out.println("# of tuples to sample: " + countTuplesToSample);
		System.out.println("---- BEFORE SAMPLING ----");
		System.out.println("oldTuplesSample = " + oldTuplesSample.size());
		System.out.println("newTuplesSample = " + newTuplesSample.size());

		
      // ************************************************************************************************************		
      // creating the helper class STQM_Monitor
      // ************************************************************************************************************

		STQM_Monitor stqmMonitor = new STQM_Monitor();
	    		
		System.out.println("Sampling method: " + samplingHeuristic);
		
		ArrayList currRunNewTuplesSample = new ArrayList();		 
		if (samplingHeuristic.equalsIgnoreCase("classifier_driven"))
		{
			// Only fills usedNotUsedAttributes with per-index flags; the returned header text is
			// not kept.
			CreateTrainingTupleFileHeader(decisionTreeAttributes, this.usedNotUsedAttributes);
			
			String currentStreamName = this.getInputQueue().getQueueName();
			// The queue name must be "Stream" followed by an integer, e.g. "Stream3" gives 3; any
			// other remainder throws NumberFormatException.
			int currentStreamId = Integer.parseInt(currentStreamName.replace("Stream", ""));			
			currRunNewTuplesSample = stqmMonitor.DoClassifierDrivenSample(currentStreamId, sampleWindow, oldTuplesSample, countTuplesToSample, 
																	      DistributedExecutionController.OnlineClassifierRef, this);
		}
		else if (samplingHeuristic.equalsIgnoreCase("route_driven"))
		{									   
		    String currentStreamName = this.getInputQueue().getQueueName();
			int currentStreamId = Integer.parseInt(currentStreamName.replace("Stream", ""));			
			currRunNewTuplesSample = stqmMonitor.DoRouteDrivenSample(currentStreamId, oldTuplesSample, sampleWindow, countTuplesToSample, 
																	 DistributedExecutionController.OnlineClassifierRef,
																	 DistributedExecutionController.hashSTQMRouteSignaturesGlobalStorage);
		}
		else if (samplingHeuristic.equalsIgnoreCase("simple_random"))
		{									   
		    String currentStreamName = this.getInputQueue().getQueueName();
			int currentStreamId = Integer.parseInt(currentStreamName.replace("Stream", ""));			
			// Random sampling uses only the window, the cap and the attribute flags, not the
			// parsed id or the old sample.
			currRunNewTuplesSample = stqmMonitor.DoRandomSample(sampleWindow, countTuplesToSample, this.usedNotUsedAttributes);
		}    				
		
        // Recorded right after sampling; GetLastUpdateTime exposes it.
        lastUpdateTime = System.currentTimeMillis();

  		// Append this current window's resampled tuples to the total tuples sample 
  		newTuplesSample.addAll(currRunNewTuplesSample);
  		
		// Adjust the tuples sample so that it does not exceed capacity
		if (newTuplesSample.size() > countTuplesToSample)
		{
			// E.g. a cap of 100 with 130 tuples held gives 30 removals from index 0, leaving the
			// 100 newest.
			int countNumTuplesToRemoveFromBeginningOfSample = newTuplesSample.size() - countTuplesToSample;
			for (int d = 0; d < countNumTuplesToRemoveFromBeginningOfSample;  d++)
			{
				newTuplesSample.remove(0);  // remove the oldest tuple
			}
		}
		  		
		double timeSamplingEnded = System.currentTimeMillis();// in milliseconds
		double timeSamplingDuration =  timeSamplingEnded - timeSamplingStarted;
		// With an empty batch this is 0.0 / 0, which gives NaN in double arithmetic rather than an
		// exception.
		double timePerTuple = timeSamplingDuration / tuples.length;
		String dataMonitoringOverheadResults = "DATA MONITORING OVERHEAD: # tuples: \t" + tuples.length + "\t duration: \t" + 
											timeSamplingDuration + "\t per tuple overhead: \t" + timePerTuple;
		
		System.out.println("---- AFTER SAMPLING ----");
		System.out.println("oldTuplesSample = " + oldTuplesSample.size());
		System.out.println("newTuplesSample = " + newTuplesSample.size());		
		
		return true;
	}
	
	/**
	 * Copies the list before clearing, because clear() on a shared object would empty the old
	 * sample too; ArrayList.clone is shallow, so both lists share the tuple objects.
	 */
	public void MakeNewSampleToBeOldSample()
	{
		this.oldTuplesSample = (ArrayList)this.newTuplesSample.clone();
		this.newTuplesSample.clear();
	}
	
	/**
	 * Opens the file in append mode, so each call adds one line; any I/O error is printed to
	 * stderr and swallowed.
	 */
	private void WriteToFile(String fileLocation, String stringToWrite)
	{
		try {
				FileWriter fstream = new FileWriter(fileLocation, true);
				BufferedWriter out = new BufferedWriter(fstream);
				try {
					out.write(stringToWrite);
					out.newLine();
				} finally {
					//Close the output stream
					out.close();
				}
				
		    } catch (Exception e) { //Catch exception if any 
				System.err.println("Error: " + e.getMessage());
		    }
	}	
	
	public String toToolTipString()
	{
		return "Training Tuple Set Creator Operator";
	}
	
	public boolean hasUnmatchedState()
	{
		return false;
	}
	
	public boolean cleanAccumulatedTuples(long maxtimestamp)
	{
		//TODO: implement
		return true;
	}
	
	public boolean cleanAllAccumulatedTuples()
	{
		//TODO: implement
		return true;
	}
	
	@Override
	public int setStateID(int startID)
	{
		return 0;
	}
	
	public void setHistogramsTable(Hashtable newHistogramsTable)
	{
		     this.histogramsTable = newHistogramsTable;
	}
	
	/**
	 * Sets the sampling heuristic to be used for resampling tuples during the Monitoring Phase.
	 * @param samplingHeuristicVal
	 */
	public void setSamplingHeuristic(String samplingHeuristicVal)
	{
		this.samplingHeuristic = samplingHeuristicVal;
	}

	public void setTuplesToSample(int numTuplesToSampleVal)
	{
		this.countTuplesToSample = numTuplesToSampleVal;
	}
	
	public void setTupleSampleDumpFile(String sampleDumpFileVal)
	{
		this.sampleDumpFile = sampleDumpFileVal;
	}



  public ArrayList GetDecisionTreeAttributes()
  {
      return decisionTreeAttributes;
  }
  
  public void SetDecisionTreeAttributes(ArrayList decisionTreeAttributesVal)
  {
      this.decisionTreeAttributes = decisionTreeAttributesVal;
  }	
	
	/**
	 * Only refreshes usedNotUsedAttributes; the header string is discarded.
	 */
	public void setTupleSampleDumpFileHeader()
	{
		CreateTrainingTupleFileHeader(this.decisionTreeAttributes, this.usedNotUsedAttributes);
	}
	
	/**
	 * Walks the attributes by position, marking each index in usedNotUsedAttributes as "used",
	 * "used+target" or "not_used", and builds a line of used non-target names, each followed by
	 * two spaces, with the target name last. E.g. [a used, b unused, c used target, d used] gives
	 * "a  d  c", a line separator and a line of asterisks, with flags {0 used, 1 not_used, 2
	 * used+target, 3 used}. If several attributes are targets, the last one's name is written. The
	 * table passed in is modified in place.
	 */
	public static String CreateTrainingTupleFileHeader(ArrayList decisionTreeAttributes, Hashtable usedNotUsedAttributes)
	{
		String strSampleDumpFileHeader = "";
		
		String strTargetColumnName = "";
		
		for (int i = 0; i < decisionTreeAttributes.size(); i++)
		{
		    DecisionTreeHeader dth =  (DecisionTreeHeader)decisionTreeAttributes.get(i);
		    
		 	if ((dth).useAttr == true)
		 	{
		 		// check if the attribute is a decision variable
		 		if (dth.isTarget == true)
		 		{
		 		    usedNotUsedAttributes.put(i, "used+target");
		 			strTargetColumnName = dth.attrName;  // not adding the decision variable in the string for this separate attribute
		 		}
		 		else
		 		{
		 			usedNotUsedAttributes.put(i, "used");
		 			strSampleDumpFileHeader = strSampleDumpFileHeader + dth.attrName;
			 		strSampleDumpFileHeader = strSampleDumpFileHeader + "  ";
		 		}
		 	}
		 	else
		 	{
		 		usedNotUsedAttributes.put(i, "not_used");
		 	}
		}
		
		strSampleDumpFileHeader = strSampleDumpFileHeader + strTargetColumnName + System.getProperty("line.separator");
		strSampleDumpFileHeader = strSampleDumpFileHeader + "//**************************************";
		
		return strSampleDumpFileHeader;
	}
	  
	  // Unimplemented interface methods
	  public boolean recomputeUnmatchedState()
	  {
	  	return true;
	  }
	  
	  public boolean matchStates(XATStreamOperator op)
	  {
	  	return true;
	  }

	  public boolean finalizeOperation()
	  {
	  	return true;
	  }

	  public long GetLastUpdateTime()
	  {
		  return lastUpdateTime;
	  }

	  public void SetLastUpdateTime(long newUpdateTime)
	  {
		  this.lastUpdateTime = newUpdateTime;
	  }

	  public int getWindowSize()
	  {
		  return 0;
	  }
	  
	  public void setWindowSize(int newSize)
	  {
	  }
	  
	  /**
	   * Returns the live list, so the caller's changes show up in the operator's sample.
	   */
	  public ArrayList GetOldTuplesSample()
	  {
	      return this.oldTuplesSample;
	  }
	  
	  public void SetOldTuplesSample(ArrayList oldTuplesSampleVal)
	  {
		  this.oldTuplesSample  = oldTuplesSampleVal;
	  }
	  
	  /**
	   * Returns the live list that run() appends to and trims in place.
	   */
	  public ArrayList GetNewTuplesSample()
	  {
		  return this.newTuplesSample;
	  }
	  
	  /**
	   * Replaces the list reference, so the caller's list is shared with the operator and trimmed
	   * by later runs.
	   */
	  public void SetNewTuplesSample(ArrayList newTuplesSampleVal)
	  {
		  this.newTuplesSample  = newTuplesSampleVal;
	  } 	  
}
