package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATSingleQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Hashtable;

/**
 * 
 * Sample Stats Collector
 * 
 */

public class SampleStatsCollectorOperatorImp extends XATSingleQueueStreamOperatorImp implements SampleStatsCollectorOperator {

	
	int totalTupleCounter = 0;
	int window_size;
	Coin flipCoin;
	static int counterLoops = 1;
	
	protected Time currentTime;
	private int totalTupleCounterSamples = 0;
	private int elementsInputQ = 0;
	int resultTuples;
	protected String samplingHeuristic;
	protected int numTuplesPerWindowToSample;
	protected static int numTuplesInSample;
	protected int numWindowsToSample;
	
	Hashtable histogramsTable = new Hashtable();
	String sampleDumpFile;

	Hashtable usedNotUsedAttributes = new Hashtable();
	
	public SampleStatsCollectorOperatorImp(XATNode init) {
		super(init);
		flipCoin = new Coin();
	}

	static int numWindowsAlreadySampled = 0;
	
	@Override
	public boolean run() throws Exception {
		// The stop test compares a static sample count, shared by all instances of this class,
		// with windows times tuples per window. For example, 4 windows of 25 tuples stop after 100
		// written samples.
		if( numTuplesInSample == (numWindowsToSample*numTuplesPerWindowToSample))		// all the samples needed have been collected
		{
			System.out.println("Total # of windows sampled: " + numWindowsAlreadySampled);
			System.out.println("Total # of tuples sampled: " + numTuplesInSample);
			System.out.println("Done sampling.");
			// This blocks until a byte arrives on standard input and then ends the whole JVM.
			System.in.read();
			System.exit(0);
		}
		
		
		if (getDebug()) {
			System.out.println("Running: " + this.toToolTipString() + "\n");
		}
		// check is this operator has schema or not
		for (int i = 0; i < this.getOutputQueueCount(); i++) {
			if (this.getOutputQueue(i).getSchema() == null) {
				this.init();// load the schema
			}
		}
		
		XATTuple inputTuple = null;
		int tupleCount = 0;
		int howMany = this.numTuplesPerWindowToSample;      // how many tuples we need to read per window
	    // The size is only kept for getElementsInputQ; it does not bound the loop.
	    elementsInputQ = getInputQueue().getQueueSize();    // total # of tuples in current window!
	    // A window is counted on every run, even when the queue is empty.
	    numWindowsAlreadySampled++;
	    
	    do
	    {
			// tupleCount grows only for written samples, so dropped or empty tuples do not end the
			// window.
			if( tupleCount == howMany){			// we have already sampled the required number of tuples for our window
				break;
			}
			if( getInputQueue().getQueueSize(this) == 0){	// no more tuples in the current window
				break;
			}
			if( getInputQueue().getQueueSize(this) > 0)		// only sampling if we have tuples
			{
				inputTuple = getInputQueue().dequeue(this);
				// samplingHeuristic must be set before run, because a null value throws here. Any
				// other heuristic name dequeues the tuple and drops it.
				if( samplingHeuristic.equalsIgnoreCase("simple_random")){		// we use the simple random sampling technique of sampling
					totalTupleCounter++;
					flipCoin.flip();
					if( flipCoin.toString().equals("Heads")){
						
						String currentTupleStr = CreateSampleTupleString(inputTuple, histogramsTable);
						// The string is empty only when every cell value was null.
						if( !currentTupleStr.equalsIgnoreCase("")){
			
				           // write the current sample tuple in stringformat into the sample dump file
							WriteToSampleDumpFile(this.sampleDumpFile, currentTupleStr);
				           totalTupleCounterSamples++;
				           this.numTuplesInSample++;
				           tupleCount++;
						}
					}
				}
			}
			counterLoops++;
	    }
	    while((totalTupleCounterSamples != this.numTuplesPerWindowToSample));
		
		
		return true;

	}
	
	// convert the current tuple into a string using the histogramsTable
  public static String  CreateSampleTupleString(XATTuple inputTuple, Hashtable histogramsTable)
  {
	  // Every column with a non-null value is written in column order, as raw cell text or as its
	  // histogram bin, each followed by two spaces. There is no used or target filtering here.
	  String currentTupleStr = "";
	  
	  XATDataValue[] arrValues = inputTuple.getArrayData();
	  for( int r = 0; r < inputTuple.getLength(); r++){          // go through all the attributes and their vals in the current tuple
		  
			   // histogramsTable is keyed by the column index as a String, e.g. "0", "1".
			   String key = new StringBuilder().append(r).toString();
			   Object objectHistogram = histogramsTable.get(key);
			 			   
	           XATDataValueImp xatVal = (XATDataValueImp)(arrValues[Integer.parseInt(key)]); 
			           
	           if( xatVal.getValue() != null)
	           {            
		           if( !histogramsTable.containsKey(key) ) {                         // nothing to update for this particular key since we have no histograms built
		        	         
		        		   currentTupleStr += inputTuple.getCell(r).toString().replace(" ","") + "  ";             // report the normal value of the cell since no histogram is available
		           }
		           else {	   // we already have a histogram so go ahead and update it
							           
		        	   
		            // Only the exact class BasicHist takes the numeric path; any other histogram
		            // is cast to StringBasicHist.
		            if( objectHistogram.getClass().toString().equals("class edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.BasicHist"))
		            {
			            	   		        	   // the update operation will allow values that appear OUT of the range to be here,
			            	   		        	   // since we are simulating the fact that this is a stream.
			            	   BasicHist updateBasicHistogram = (BasicHist)objectHistogram;
			            	   try{
			            	  System.out.println("for key [" + key.toString() + "] value [" + xatVal +"]");
			            	  
			            	  String strVal = xatVal.convertToString();
			            	  // The percent sign is stripped so "12%" parses as 12.0.
			            	  strVal = strVal.replace("%", "");
			            	   double val = Double.parseDouble(strVal);
			            	  
				            	   updateBasicHistogram.add(val);
				            	   String binNumber = "bin" + updateBasicHistogram.getBinByValue(val) + ":" + updateBasicHistogram.getBinRangesByValue(val);
				            	   
				            	  
				            	   // put the current attribute value into the sample tuple
				            	   
				            		   currentTupleStr += binNumber + "  ";
				            	  			            	  			            	  
			            	   	   } catch(Exception ex)
			            	   	   {			            	  			            	  
			            		   // A failure is printed, and the raw value is written in place
			            		   // of the bin.
			            		   String msg = ex.getMessage();
			            		   System.out.println("failed " + msg);
			            		   currentTupleStr += inputTuple.getCell(r).toString().replace(" ","") + "  ";
			            	   	   }
		              }
		            else {		// we have a string type of histogram that comes in
		            	StringBasicHist updateStringBasicHistogram = (StringBasicHist)objectHistogram;
		            	String val = xatVal.convertToString();
		            	
		            	updateStringBasicHistogram.add(val);
		            	String binNumber = "bin" +  updateStringBasicHistogram.getBinByValue(val);
		            	// put the current attribute value into the sample tuple
		            	  
		            		   currentTupleStr += binNumber + "  ";
		            	   
		            }
		           }
	           }
		   }
	  
	  return currentTupleStr;
  }
  
  // write the current sample tuple in stringformat into the sample dump file
  private void WriteToSampleDumpFile(String fileLocation, String stringToWrite)
  {
	  // Each call appends one line and closes the file. Any failure is printed to stderr and passed
	  // on to the caller, so that line is not counted.
	  try{
		  // Create file
		  FileWriter fstream = new FileWriter(fileLocation,true);
		  BufferedWriter out = new BufferedWriter(fstream);
		  out.write(stringToWrite);
		  out.newLine();
		  
		  //Close the output stream
		  out.close();
		  }catch (Exception e){//Catch exception if any
		  System.err.println("Error: " + e.getMessage());
		  throw new RuntimeException(e);
		  }
   }
  
	public String toToolTipString() {
		return "Training Tuple Set Creator Operator - SampleStatsCollectorOperatorImp";
	}

	public boolean hasUnmatchedState() {
		return false;
	}

	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		return true;
	}

	public boolean cleanAllAccumulatedTuples() {
		return true;
	}

	@Override
	public int setStateID(int id) {
		return 0;
	}
	
	public void setHistogramsTable(Hashtable newHistogramsTable)
	{
		histogramsTable = newHistogramsTable;
	}
	
	public void setSamplingHeuristic(String samplingHeuristicVal)
	{
		samplingHeuristic = samplingHeuristicVal;
	}
	
	public void setNumSampleWindows(int numSampleWindowsVal)
	{
		numWindowsToSample = numSampleWindowsVal;
	}
	
	public void setTuplesPerWindowToSample(int numTuplesPerWindowToSampleVal)
	{
		numTuplesPerWindowToSample = numTuplesPerWindowToSampleVal;
	}
	
	public void setTupleSampleDumpFile(String sampleDumpFileVal)
	{
		sampleDumpFile = sampleDumpFileVal;
	}
	
	public boolean recomputeUnmatchedState() {
		return true;
	}

	public boolean matchStates(XATStreamOperator op) {
		return true;
	}

	public boolean finalizeOperation() {
		return true;
	}

	public void setWindowSize(int newSize) {
		this.window_size = newSize;
	}

	public int getWindowSize() {
		return window_size;
	}

	public int getElementsInputQ() {
		return elementsInputQ;
	}

	public void setElementsInputQ(int elementsInputQ) {
		this.elementsInputQ = elementsInputQ;
	}

}
