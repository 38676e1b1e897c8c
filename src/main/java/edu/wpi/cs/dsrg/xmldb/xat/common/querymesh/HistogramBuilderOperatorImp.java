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
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 
 * Concrete streaming operator that builds histograms
 * 
 */

public class HistogramBuilderOperatorImp extends XATSingleQueueStreamOperatorImp implements HistogramBuilderOperator {

	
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
	ArrayList decisionTreeAttributes;

	public HistogramBuilderOperatorImp(XATNode init) {
		super(init);
		flipCoin = new Coin();
	}

	static int numWindowsAlreadySampled = 0;
	
	@Override
	public boolean run() throws Exception {
		// The stop test compares a static sample count, shared by every instance of this class,
		// with this instance's windows times tuples per window. For example, 5 windows of 20
		// tuples stop after 100 written samples. Only exact equality stops it, and it is checked
		// once at the start of each run.
		if( numTuplesInSample == (numWindowsToSample*numTuplesPerWindowToSample))		// all the training data needed has been collected
		{
			System.out.println("Total # of windows sampled: " + numWindowsAlreadySampled);
			System.out.println("Total # of tuples sampled: " + numTuplesInSample);
			System.out.println("Done collecting training tuples.");
			// This blocks until a byte arrives on standard input and then ends the whole JVM, not
			// just this operator.
			System.in.read();
			System.exit(0);
		}
		
		
		if (getDebug()) {
			System.out.println("Running: " + this.toToolTipString() + "\n");
		}
		// check is this operator has schema or not
		for (int i = 0; i < this.getOutputQueueCount(); i++) {
			if (this.getOutputQueue(i).getSchema() == null) {
				// The schema is loaded on the first run in which any output queue still has none.
				this.init();// load the schema
			}
		}
		
		XATTuple inputTuple = null;
		int tupleCount = 0;
		int howMany = this.numTuplesPerWindowToSample;      // how many tuples we need to read per window
	    elementsInputQ = getInputQueue().getQueueSize();
	    // A window counts as sampled only if the queue held tuples when this run began.
	    if( elementsInputQ > 0 )
	    	numWindowsAlreadySampled++;
	    do
	    {
			// tupleCount grows only when a non-empty training line was written, so a window ends
			// after howMany written samples, not howMany dequeued tuples.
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
					// A dequeued tuple is kept only on "Heads"; otherwise it is lost.
					if( flipCoin.toString().equals("Heads")){
						
						String currentTupleStr = CreateTrainingTupleString(inputTuple, usedNotUsedAttributes, histogramsTable);
						
						// An empty string means no used attribute produced output, so nothing is
						// written or counted.
						if( !currentTupleStr.equalsIgnoreCase("")){
			
				           // write the current training tuple in stringformat into the training dump file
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
	
	// convert the current tuple into a string using parameters: histogramsTable and usedNotUsedAttributes
  public static String  CreateTrainingTupleString(XATTuple inputTuple, Hashtable usedNotUsedAttributes, Hashtable histogramsTable)
  {
	  // This builds one training line: each used attribute as its raw cell text or its histogram
	  // bin, each followed by two spaces, with the target value appended last to match the header
	  // order. usedNotUsedAttributes must hold an Integer entry for every column index, as filled
	  // by CreateTrainingTupleFileHeader; a missing index throws at startsWith.
	  String currentTupleStr = "";
	  String targetAttributeValue = "";
	  
	  XATDataValue[] arrValues = inputTuple.getArrayData();
	  for( int r = 0; r < inputTuple.getLength(); r++){          // go through all the attributes and their vals in the current tuple
		  
		  String usedNotUsedThisAttribute = (String)usedNotUsedAttributes.get(r);
		  if( usedNotUsedThisAttribute.startsWith("used")){                // only output those attributes that are used in the decision tree.
           
			   // histogramsTable is keyed by the column index as a String, e.g. "3", while
			   // usedNotUsedAttributes uses Integer keys.
			   String key = new StringBuilder().append(r).toString();
			   Object objectHistogram = histogramsTable.get(key);
			   
			 			   
	           XATDataValueImp xatVal = (XATDataValueImp)(arrValues[Integer.parseInt(key)]); 
			           
	           // A cell with a null value drops the whole tuple, so no line has fewer columns
	           // than the header.
	           if( xatVal.getValue() == null)
	        	   return "";
	           if( xatVal.getValue() != null)
	           {            
		           if( !histogramsTable.containsKey(key) ) {                         // nothing to update for this particular key since we have no histograms built
		        	   // The target value is held back so it lands in the last column whatever its
		        	   // index.
		        	   if( !usedNotUsedThisAttribute.equals("used+target"))
		        		   currentTupleStr += inputTuple.getCell(r).toString().replace(" ","") + "  ";             // report the normal value of the cell since no histogram is available
		        	   else
		        		   targetAttributeValue =  inputTuple.getCell(r).toString().replace(" ","") + "  ";             // report the normal value of the cell since no histogram is available
		           }
		           if ( objectHistogram != null) {	   // we already have a histogram so go ahead and update it
							           
		        	   
		            // This dispatches on the exact class name, so only BasicHist itself takes the
		            // numeric path. Any other histogram object is cast to StringBasicHist.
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
				            	   // The output is the bin number, a colon, then that bin's range
				            	   // text.
				            	   String binNumber = "bin" + updateBasicHistogram.getBinByValue(val) + ":" + updateBasicHistogram.getBinRangesByValue(val);
				            	   
				            	  
				            	   // put the current used attribute value into the training tuple
				            	   if(usedNotUsedThisAttribute.equals("used+target"))
					            	   targetAttributeValue =  binNumber + "  ";             // report the bin of the target attribute
				            	   else
				            		   currentTupleStr += binNumber + "  ";
			            	  			            	  			            	  
			            	   	   } catch(Exception ex)
			            	   	   {			            	  			            	  
			            		   // A parse or histogram failure is printed and the whole
			            		   // tuple is dropped, so no misaligned line is written.
			            		   String msg = ex.getMessage();
			            		   System.out.println("failed " + msg);
			            		   return "";
			            	   	   }
		              }
		            else {		// we have a string type of histogram that comes in
		            	StringBasicHist updateStringBasicHistogram = (StringBasicHist)objectHistogram;
		            	String val = xatVal.convertToString();
		            	
		            	updateStringBasicHistogram.add(val);
		            	String binNumber = "bin" +  updateStringBasicHistogram.getBinByValue(val);
		            	// put the current used attribute value into the training tuple
		            	   if(usedNotUsedThisAttribute.equals("used+target"))
			            	   targetAttributeValue =  binNumber + "  ";             // report the bin of the target attribute
		            	   else
		            		   currentTupleStr += binNumber + "  ";
		            	   
		            }
		           }
	           }
		   }
	  }
	  // When no used attribute is the target, this appends an empty string.
	  currentTupleStr += targetAttributeValue;
	  return currentTupleStr;
  }
  
  // write the current training tuple in stringformat into the training dump file
  private void WriteToSampleDumpFile(String fileLocation, String stringToWrite)
  {
	  // Each call opens the file in append mode and closes it, so the header and sample lines
	  // accumulate across runs. Any failure is printed to stderr and that line is not written.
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
		  }
   }
  
	public String toToolTipString() {
		return "Training Tuple Set Creator Operator - HistogramBuilderOperatorImp";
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
	
	public void SetDecisionTreeAttributes(ArrayList decisionTreeAttributesVal)
	{
		this.decisionTreeAttributes = decisionTreeAttributesVal;
	}
	
	public ArrayList GetDecisionTreeAttributes()
	{
		return this.decisionTreeAttributes;
	}

	// sets up the header for the training tuple dump file
	public void setTupleSampleDumpFileHeader()
	{
		// This must run before sampling, since it fills usedNotUsedAttributes, which
		// CreateTrainingTupleString reads for every column.
		String strSampleDumpFileHeader = CreateTrainingTupleFileHeader(this.decisionTreeAttributes, this.usedNotUsedAttributes);
		WriteToSampleDumpFile(sampleDumpFile, strSampleDumpFileHeader);
	}
	
	
	public static String CreateTrainingTupleFileHeader(ArrayList decisionTreeAttributes, Hashtable usedNotUsedAttributes)
	{
		String strSampleDumpFileHeader = "";
		String strTargetColumnName = "";
		// The list position i is taken as the tuple column index, so list order must match tuple
		// column order.
		for(int i=0;i<decisionTreeAttributes.size();i++)
		{
			DecisionTreeHeader dth = (DecisionTreeHeader)decisionTreeAttributes.get(i);
			if(dth.useAttr)								// only include those attributes that are actually part of the decision tree
			{
				if(dth.isTarget)
				{
					usedNotUsedAttributes.put(i, "used+target");
					// If several attributes are marked as target, the last one's name is used.
					strTargetColumnName = dth.attrName;
				}
				else
				{
					usedNotUsedAttributes.put(i, "used");
					strSampleDumpFileHeader += dth.attrName;
					strSampleDumpFileHeader += "  ";
				}
			}
			else
				usedNotUsedAttributes.put(i, "not_used");
		}
		strSampleDumpFileHeader += strTargetColumnName;
		// The header ends with a separator line; the writer adds the final newline.
		strSampleDumpFileHeader += System.getProperty("line.separator");
		strSampleDumpFileHeader += "//**************************************";
		return strSampleDumpFileHeader;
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

}
