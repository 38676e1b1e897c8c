/*
 * Passes tuples through unchanged. Each run dequeues a batch from the input queue, appends the
 * batch size to a results file, and enqueues every tuple on the default output queue. Output
 * schemas are copied from the input schema lazily through init. The base operator's state hooks
 * here keep no state and return fixed values.
 */
package edu.wpi.cs.dsrg.eddy.operator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class DoNothingOperatorImp extends XATMultiQueueWindowStreamOperatorImp implements DoNothingOperator {
  private ExpressionStr expression;
public int windowSize;
  public DoNothingOperatorImp(XATNode init) {
    super(init);
  }
  
  
  /**
   * Fixed file path that run appends its batch counts to.
   */
  String outFile = "C:\\UserA\\Research\\QueryMesh\\execution_stats\\EDDY_RESULTS.txt";
    	
	
	
   /**
    * Opens the file in append mode on every call and closes it in finally even if the write fails.
    * Any exception, including a failure to open, is printed to standard error and swallowed, so
    * run carries on.
    */
   public static void WriteToFile(String fileLocation, String stringToWrite, boolean doNewLine)
   {
			try{
				// append to the file
				FileWriter fstream = new FileWriter(fileLocation,true);
	            BufferedWriter out = new BufferedWriter(fstream);
	            try {
	            	out.write(stringToWrite);
	            
	            	if(doNewLine==true)
	            		out.newLine();
	            } finally {
	            	//Close the output stream
	            	out.close();
	            }
	            }
	        
			catch (Exception e){//Catch exception if any
	            System.err.println("Error: " + e.getMessage());
	            }
  
   }
  public boolean run() throws Exception {
    
    // Output queues with a null schema get init before tuples flow. init returns early while the
    // input schema is null or empty, so this repeats on later runs until that schema is known.
    for (int i=0; i<getOutputQueueCount(); i++)
      if (getOutputQueue(i).getSchema()==null)
        init(i);


    // The batch size comes from property NUMBER_OF_TUPLES_TO_DEQUEUE; a missing or non-numeric
    // value makes parseInt throw NumberFormatException out of run.
    int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
    XATTuple[] tuples = getInputQueue().dequeue(howMany, this);
    // The two calls produce a single line such as "Number of results: 5".
    WriteToFile(outFile,"Number of results: ",false);
    WriteToFile(outFile,String.valueOf(tuples.length),true);
    
       
    // Only the default output queue receives tuples, even when several output queues were
    // initialized above.
    for (int i=0; i<tuples.length; i++)
      getOutputQueue().enqueue(tuples[i], this);
    return true;
  }
  
  public void setWindowSize(String[] size) {
	    // Only the first element is read; an empty array throws ArrayIndexOutOfBoundsException.
	    windowSize=Integer.parseInt(size[0]);
	  }

  
  public void init(int i) {
    XATQueueSchema inSchema=getInputQueue().getSchema();
    // An existing non-empty output schema is kept; only a missing or empty one is replaced by the
    // input schema.
    if (inSchema==null || inSchema.getLength()==0) return;
    XATQueueSchema outSchema=getOutputQueue(i).getSchema();
    if (outSchema==null || outSchema.getLength()==0)
      getOutputQueue(i).setSchema(inSchema);
    computeOutputPositions();
    // The column count is taken from the first row of outputPositions, filled by
    // computeOutputPositions.
    numOutputColumns = outputPositions[0].length;
    this.setHasInit(true);
  }

  public String toToolTipString() {
    return "DoNothing (Eddy)";
  }

  public ExpressionStr getExpression() {
    return expression;
  }

  public void setExpression(ExpressionStr expression) {
    this.expression=expression;
  }
  
  public boolean cleanAccumulatedTuples(long maxtimestamp) {
	  return true;
  }
  
  public boolean cleanAllAccumulatedTuples()
  {
	  return true;
  }
  
  public boolean hasUnmatchedState() {
	  return false;
	    	
  }
  
  public boolean matchStates(XATStreamOperator op) {
	  return false;
	    	
  }

  public boolean recomputeUnmatchedState(){
	  return true;
  }
  
  public int setStateID(int nextid){
	  
	  return nextid;
  } 
  
  public boolean finalizeOperation()
  {
	  return true;
  }

}
