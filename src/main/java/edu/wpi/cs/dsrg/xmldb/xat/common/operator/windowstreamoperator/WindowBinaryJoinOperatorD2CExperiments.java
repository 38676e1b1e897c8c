/*
 * Joins two timestamped input streams over a sliding window by storing left tuples in states[0]
 * and right tuples in states[1], and computing the join only when a right tuple arrives past the
 * current window's end. run dequeues a batch, ordering tuples by timestamp when both queues have
 * data, and hands each one to processLeftTuple or processRightTuple. At each window close every
 * right state tuple probes the left state, and either all results or only those new since the
 * previous window are enqueued, followed by an end tuple. initState must be called before run,
 * since it creates both states and the statistics buffer.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleNegative;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleNegativeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WFIFOStateDeltaRecompute;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.operator.Juggler.ComparableTupleValues.KeyInt;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This is the window implementation for binary join operator.
 * It has two input queues and 2 inputs.
 * Delta Recompute operator
 * The output is in the format of:
 * || #left_input_schema_name#right_input_schema_name ||
 * || left_stream_fields right_stream_fields ||
 */

public class WindowBinaryJoinOperatorD2CExperiments extends XATMultiQueueWindowStreamOperatorImp
  implements WindowBinaryDeltaRecomputeJoinOperator {

  /**
   * All joined results of the current window, filled while a window closes in processRightTuple
   * and cleared once enqueued; created lazily by whichever process method runs first.
   */
  private TuplesList outputQueueCache = null;
  /**
   * Joined results of the current window that were not among the previous window's results.
   */
  private TuplesList outputQueueCacheDelta = null;
  /**
   * All joined results of the last closed window; compared against to build the delta.
   */
  private TuplesList prevOutputCache = null;

  /**
   * Besides choosing what is enqueued, this flag decides how negative tuples are handled: in delta
   * mode they are kept in the states and checked for added positives, in complete mode they purge
   * matching tuples and are not stored.
   */
  private boolean OutputModeFlag = false; /* how we output the results, delta
   * or complete set. false: delta (default), true: complete set
   */
  private boolean InputModeFlag = false; /* how we input the tuples,
   * delta, or all tuples (at each window). false: new only (default),
   * true: all
   */

  private long start = 0;
  /**
   * Static, so shared by every instance: holds the nanoTime of the last window close, and briefly
   * after each close the elapsed time since then, which is written to the per-hop timing file.
   */
  static long hopTime = System.nanoTime();
  /**
   * Count of window closes during the current run call; run resets it to zero and
   * processRightTuple increments it.
   */
  long hops = 0;

  /**
   * Tab-separated timing lines built by run, each with a start time, an end time and an output
   * count; created by initState and written out only by printStatsToFile.
   */
  protected StringBuffer stats_string;
  
  /**
   * Class name passed to initState, from which both state objects were created.
   */
  String stateType=null;
  

  /**
   * @return the join expression set through setExpression
   */
  public ExpressionStr getExpression() {
    return expression;
  }

  /**
   * Sets the output positions of the i-th input stream.
   *
   * @param i index of the input stream
   */
  public synchronized void setOutputPositions(int i, int[] ithOutputPositions) {
    // The row array is allocated on first use with one entry per schema in the aggregate input
    // queue, so any later call must use an index below that count.
    if (outputPositions == null) {
      outputPositions = new int[getInputQueue().getSchemas().size()][];
    }

    outputPositions[i] = ithOutputPositions;
  }

  public WindowBinaryJoinOperatorD2CExperiments(XATNode init) {

    super(init);
  }

  /**
   * Builds the output schema only when it is missing or has no columns, then derives per-stream
   * column counts from the output positions; for example rows of lengths 3 and 2 give
   * numOutputColsPerStream {3, 2} and numOutputColumns 5.
   */
  public void init() {

    /* init OUTPUT queue schema */
    XATQueueSchema outSchema = getOutputQueue().getSchema();

    if (outSchema == null || outSchema.getLength() == 0) {
      String schemaName = new String();
      outSchema = new XATQueueSchema();

      // Both input schemas are registered on the aggregate input queue, left first, so the loop
      // below lays out left columns before right columns.
      getInputQueue().addSchema(getInputQueue(0).getSchema());
      getInputQueue().addSchema(getInputQueue(1).getSchema());

      Iterator it = getInputQueue().getSchemas().iterator();

      while (it.hasNext()) {
        XATQueueSchema inSchema = (XATQueueSchema)it.next();
        // Each schema name gets a leading #, so inputs named A and B produce the output name #A#B.
        schemaName += "#" + inSchema.getName();

        Iterator j = inSchema.getColNames().iterator();

        while (j.hasNext()) {
          String col = (String)j.next();
          outSchema.addColumn(col);
        }
      }

      outSchema.setName(schemaName);
      getOutputQueue().setSchema(outSchema);
    } // end of init OUTPUT

    // computeOutputPositions is inherited and must fill outputPositions with one row per input
    // stream, since the loop below reads every row's length.
    computeOutputPositions();

    numOutputColsPerStream = new int[outputPositions.length];

    numOutputColumns = 0;

    for (int i = 0; i < outputPositions.length; i++) {
      int numCols = outputPositions[i].length;
      numOutputColsPerStream[i] = numCols;
      numOutputColumns += numCols;
    }

    this.setHasInit(true);
  }

  /**
   * Returns false only when an input schema is still missing; every other path, including a caught
   * exception, returns true. If one queue is empty the other is drained up to the batch size and
   * the method returns early; otherwise tuples are interleaved by timestamp and a timing line is
   * appended to a file.
   */
  public boolean run() {

    XATTuple leftTuple = null;
    XATTuple[] leftTuples = null;
    XATTuple rightTuple = null;
    XATTuple[] rightTuples = null;
    // The three run-time counters measure the processing loop of the branch taken and stay zero
    // for the others; they are written to the timing file only when the method reaches its end.
    long t1=System.nanoTime();
		long rightRunTime=0;
		long leftRunTime=0;
		long bothRunTime=0;
	// hops counts window closes for this call only, so the timing line at the end reports closes
	// within this batch.
	hops=0;
    try {

      if (getLeftInputQueue().getSchema() == null
           || getRightInputQueue().getSchema() == null)
        return false;

      // init runs lazily the first time the output queue has no schema.
      if (getOutputQueue().getSchema() == null)
        init();
      
     
    	  // Window size and slide are set to 2000 and 500 on every call, overriding earlier
    	  // values; a window then closes when a right tuple's minimum timestamp exceeds start plus
    	  // 2000, and start moves by 500.
    	  windowSize=2000;
    	  increment=500;
    	  	      		      
    	  
          XATQueue lQueue = getLeftInputQueue();
          XATQueue rQueue = getRightInputQueue();

          // Sizes are read once, before dequeuing, and bound how many tuples each queue gives up
          // in this call.
          int size1 = lQueue.getQueueSize(this);
          int size2 = rQueue.getQueueSize(this);
          
          int lHowmany = 0;
          int rHowmany = 0;
          // The batch size comes from the NUMBER_OF_TUPLES_TO_DEQUEUE property; a missing or
          // non-numeric value throws here and the outer handler skips all processing.
          int dequeueHowmany = Integer.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE")); 
          
          int totalOutput=0;
          if (size1 <= 0 && size2 > 0) {
            /* code to process right tuples when there is no left tuple */

          	  lHowmany = 0;
              // The batch is capped at the queue size, so with a batch size of 100 and 40 waiting
              // right tuples only 40 are taken.
              if(dequeueHowmany > size2 )
              {
            	  rHowmany = size2;
              }
              else
            	  rHowmany = dequeueHowmany;
              
              try{
            	  
		          // The dequeue counts are published on both queues before
		          // setNumberOfPossibleOutputs is called; in the one-sided branches this happens
		          // before dequeuing, while the two-queue branch does it after its loop.
		          lQueue.setProperty("DEQUEUED_TUPLE_COUNT",Integer.toString(lHowmany));
		         
		          rQueue.setProperty("DEQUEUED_TUPLE_COUNT",Integer.toString(rHowmany));
		          
		          
		          setNumberOfPossibleOutputs();
              }catch(Exception e){System.out.println(e);}
              stats_string.append(System.currentTimeMillis() + "\t");           
              rightTuples = rQueue.dequeue(rHowmany,this);
              rightRunTime=System.nanoTime();
              for(int x=0; x<rightTuples.length;x++){
                  System.out.println("dequeued Right: " + rightTuples[x] + "========================");
                  totalOutput+=processRightTuple(rightTuples[x]);
              }
              rightRunTime=System.nanoTime()-rightRunTime;
              stats_string.append(System.currentTimeMillis() + "\t" + totalOutput + "\n");
              return true;
              }
      
        else if (size2 <= 0 && size1 > 0) {
            /* code to process left tuples when there is no right tuple */

        	  rHowmany = 0;
            if(dequeueHowmany > size1 )
            {
          	  lHowmany = size1;
            }
            else
          	  lHowmany = dequeueHowmany;
            try{
            lQueue.setProperty("DEQUEUED_TUPLE_COUNT",Integer.toString(lHowmany));
	          
	          rQueue.setProperty("DEQUEUED_TUPLE_COUNT",Integer.toString(rHowmany));
	          
	          
	          setNumberOfPossibleOutputs();
            }catch(Exception e){}
            
            stats_string.append(System.currentTimeMillis() + "\t");
            leftTuples = lQueue.dequeue(lHowmany,this);
            leftRunTime=System.nanoTime();
            for(int x=0;x<leftTuples.length;x++){              
            	totalOutput+=processLeftTuple(leftTuples[x]);
            }            
            leftRunTime=System.nanoTime()-leftRunTime;
            stats_string.append(System.currentTimeMillis() + "\t" + totalOutput + "\n");
            return true;
            }
          
        else if (size2 > 0 && size1 > 0) {

            /* have both left and right tuples */
        	lHowmany=0;
        	rHowmany=0;
        	int total=0;
        	// total is the number of loop steps, the smaller of the batch size and both queue
        	// sizes together; a batch of 100 with 30 left and 20 right waiting gives 50.
        	if(dequeueHowmany>(size1+size2))
        		total=size1+size2;
        	else
        		total=dequeueHowmany;
            stats_string.append(System.currentTimeMillis() + "\t");
            bothRunTime=System.nanoTime();
            for(int x=0;x<total;x++){
            	// A queue is read only when its held tuple has been consumed and fewer than its
            	// initial size have been taken, so at most one tuple per side is held between
            	// steps.
            	if(lHowmany<size1&&leftTuple==null){
            		leftTuple=lQueue.dequeue(this);
            		lHowmany++;
            	}
            	if(rHowmany<size2&&rightTuple==null){
            		rightTuple=rQueue.dequeue(this);
            		rHowmany++;
            	}
                    // Right wins ties: with both timestamps at 10 the right tuple goes first; with
                    // left 5 and right 10 the first test fails (5 - 10 < 0) and the second picks
                    // left since 10 - 5 > 0. When both holders are empty neither branch runs.
                    if (((rightTuple!=null)&&(leftTuple==null))||((rightTuple!=null)&&((leftTuple.getMaxTimeStamp()-rightTuple.getMaxTimeStamp())>=0))) {
                      // left tuple's timestamp is greater than or equal to the right's
                      // process the right tuple first
                    	System.out.println("dequeued Right: " + rightTuple + "========================");
                        totalOutput+=processRightTuple(rightTuple);
                        rightTuple=null;
                    } else if((leftTuple!=null&& rightTuple==null )||((leftTuple!=null)&&(rightTuple.getMaxTimeStamp()-leftTuple.getMaxTimeStamp())>0)){
                      // right's timestamp is greater than (not equal to) the left's
                        totalOutput+=processLeftTuple(leftTuple);
                        leftTuple=null;
                    } 
                   
                }
            // A tuple still held when the steps run out is processed here, left before right, so
            // nothing dequeued is dropped.
            if(leftTuple!=null)
                totalOutput+=processLeftTuple(leftTuple);
            if(rightTuple!=null)
                totalOutput+=processRightTuple(rightTuple);
            bothRunTime=System.nanoTime()-bothRunTime;
            
          }
          
         
          // Only the two-queue case, or a call where neither queue had tuples, reaches this point;
          // the one-sided branches returned after appending their own line.
          stats_string.append(System.currentTimeMillis() + "\t" + totalOutput + "\n");
          try{
        	  // Here the published counts are the numbers actually dequeued by the interleaving
        	  // loop, or zero when both queues were empty.
        	  lQueue.setProperty("DEQUEUED_TUPLE_COUNT",Integer.toString(lHowmany));
	          
	          rQueue.setProperty("DEQUEUED_TUPLE_COUNT",Integer.toString(rHowmany));
	          
	          
	          setNumberOfPossibleOutputs();
          }catch(Exception e){}
    }
      
  
    catch(Exception e1)
    {
    	e1.printStackTrace();
    }
    
    	System.out.println("Writing to the file!");
     
        // The timing line goes to a fixed file name in the working directory, opened in append
        // mode so each call adds one line.
        File file = new File("Exp_JoinD2D_withDiffN2D_500_2k_poisson300.txt");

        
         try {
             FileWriter file_writer= new FileWriter(file,true);
             file_writer.append("rightRunTime: "+rightRunTime+" LeftRunTime: "+leftRunTime+" BothRunTime: "+bothRunTime+" Hops: "+hops + "   "+"\n");
             file_writer.close();
         } catch (IOException e) {
             e.printStackTrace();
         } 
    
    
    return true;

  }

  /**
   *
   * @param tupleL
   * @return: number of output tuples generated
   */
  private int processLeftTuple(XATTuple tupleL) {


    XATTuple[] joinedtuples = null;
    XATTupleNegative tuple = null;
    XATTuple[] prevJoinedNegTuples=null;
    int ret=0;
    // Every input is wrapped as a negative-capable tuple with the flag cleared, so the state calls
    // and the checks below treat positive and negative tuples alike.
    if (!(tupleL instanceof XATTupleNegative)) {
      tuple = new XATTupleNegativeImp(tupleL);
      tuple.setNegativeFlag(false);
    }
    else
        tuple = (XATTupleNegative)tupleL;

    // Only the current-window caches are created here; prevOutputCache is created by
    // processRightTuple, the only method that reads it.
    if (outputQueueCache == null)
        outputQueueCache = new TuplesList(getOutputQueue().getSchema(), "timestamp");
    if (outputQueueCacheDelta == null)
        outputQueueCacheDelta = new TuplesList(getOutputQueue().getSchema(), "timestamp");
    
    /*
     * negative tuples are only looked up in the state when the input mode
     * is new-only
     */
    {
    	// In delta output mode a negative tuple is marked added if any matching positive tuple in
    	// the left state was added, which decides below whether it is stored; in complete output
    	// mode the matching tuples are purged right away.
    	if (!isInputModeFlag()&&(tuple instanceof XATTupleNegative)&&(tuple.isNegativeFlag())) {
    		tuple.setToNew(true);  /* it is a tuple to be deleted */
    		if(!isOutputModeFlag()){
    			List corrPositiveTuples=((WFIFOStateDeltaRecompute)states[0]).CorrespondingTuplesToNegativeTuple(tuple);
    			for (ListIterator cacheIt = corrPositiveTuples.listIterator(); cacheIt.hasNext(); ) {
    				XATTuple t = (XATTuple) cacheIt.next();
    				if (((XATTupleNegative) t).isAdded()==true) {
    					tuple.setAdded(true); 
    					System.out.println("LEFT: found corr positive tuple that is ADDED");
                        break;
    				}
    			}
    		}else{ 
                        ((WFIFOStateDeltaRecompute)states[0]).purgeByNegativeTupleSelf(tuple);
    		}

    	}
    }

    // Positive tuples are always stored; a negative one is stored only in delta mode and only when
    // a matching added positive was found.
    if(!tuple.isNegativeFlag() || (!isOutputModeFlag() && tuple.isNegativeFlag() && tuple.isAdded()))
        ((WFIFOStateDeltaRecompute)states[0]).insertTuple(tuple);
    // Left tuples never produce output themselves; results come only when a right tuple closes a
    // window, so the count returned here is zero.
    return ret;
  }

  /**
   *
   * @param tupleR
   * @return: number of output tuples generated
   */
  private int processRightTuple(XATTuple tupleR) {

    XATTuple[] joinedtuples = null;
    XATTupleNegative tuple = null;
    int ret=0;
    System.out.println("tuple: " + tupleR);
    if (!(tupleR instanceof XATTupleNegative)){
      tuple = new XATTupleNegativeImp(tupleR);
      tuple.setNegativeFlag(false);
    }else
        tuple = (XATTupleNegative)tupleR;

   // a fresh right tuple, so purge the left state of all tuples earlier than its corresponding window
        ((WFIFOStateDeltaRecompute)states[0]).purgeByTuplePipeCross(tuple);

        if (outputQueueCache == null)
            outputQueueCache = new TuplesList(getOutputQueue().getSchema(), "timestamp");
        if (outputQueueCacheDelta == null)
            outputQueueCacheDelta = new TuplesList(getOutputQueue().getSchema(), "timestamp");
        // prevOutputCache survives across windows and holds the previous window's complete result
        // set for building the delta.
        if (prevOutputCache == null)
            prevOutputCache = new TuplesList(getOutputQueue().getSchema(), "timestamp");
        
        // The comparison is strict and moves the window at most once per tuple: with start 0 and
        // size 2000, a tuple at 2000 does not close the window, one at 2001 does and start becomes
        // 500; a tuple at 5000 also advances start only to 500.
        if(tuple.getMinTimeStamp()>(start+this.windowSize)){
        	hops++;
         	// hopTime now becomes the nanoseconds since the previous close, or since class load
         	// for the first one.
         	hopTime=System.nanoTime()-hopTime;
    	 	
         	long win=start+this.windowSize;
            // The join uses the whole right state, not the arriving tuple, which is inserted into
            // the right state only after this block and so joins in a later window.
            XATTuple[] rightStateTuples=((WFIFOStateDeltaRecompute)states[1]).getAllStateTuples();
            System.out.println("RIGHT STATE: "+rightStateTuples.length);
            System.out.println("LEFT STATE: "+((WFIFOStateDeltaRecompute)states[0]).getStateSize());
            // If either state is empty no probing is done, but the window is still closed and the
            // end tuple still enqueued.
            if(rightStateTuples.length!= 0 && ((WFIFOStateDeltaRecompute)states[0]).getStateSize() !=0){
            	
                for(int i=0 ; i<rightStateTuples.length ; i++){
                  
                	
            	  XATTuple rightStateTuple=rightStateTuples[i];
                  // Each right state tuple probes the left state under the join expression, and
                  // every match is counted in ret, the value returned as this call's output count.
                  joinedtuples = ((WFIFOStateDeltaRecompute)states[0]).probe(rightStateTuple, getExpression(), 0);
                  ret+=joinedtuples.length;
                  for (int j = 0; j < joinedtuples.length; j++) {
                    outputQueueCache.addToEnd(joinedtuples[j]);
                    
                    // The delta keeps only results absent from the previous window's results.
                    if (!prevOutputCache.hasTuple(joinedtuples[j]))
                      outputQueueCacheDelta.addToEnd(joinedtuples[j]);
                  }
                }
            }
            TuplesList toEnqueue;
           
            // OutputModeFlag true enqueues the complete window result, false only the results not
            // produced by the previous window.
            if(OutputModeFlag)
                toEnqueue = outputQueueCache;
            else
                toEnqueue = outputQueueCacheDelta;

            
            
            // prevOutputCache is replaced by all the results of this window, whichever set is
            // enqueued, so a result that stays in later windows is not emitted again.
            prevOutputCache.clear();
            for (ListIterator cacheIt = outputQueueCache.listIterator(); cacheIt.hasNext(); )
              prevOutputCache.addToEnd((XATTuple) cacheIt.next());
            System.out.println("# of joined results " + toEnqueue.size());
            for (ListIterator cacheIt = toEnqueue.listIterator(); cacheIt.hasNext(); ) {
              XATTuple t = (XATTuple) cacheIt.next();
              System.out.println(t.toString());
              getOutputQueue().enqueue(t, this);
              
            }
            // After each window's results a tuple holding the single cell KeyInt(-1) is enqueued,
            // even when no result was produced.
            XATTuple tDummy = new XATTupleImp();

            KeyInt data = new KeyInt (-1);
            tDummy.addCell(data);
            getOutputQueue().enqueue(tDummy, this); 
            
            /*
             * Purging negative tuples and expired state tuples.
             */

            if(!isOutputModeFlag()){
                ((WFIFOStateDeltaRecompute)states[0]).purgeAllNegativeTupleSelf();
                ((WFIFOStateDeltaRecompute)states[1]).purgeAllNegativeTupleSelf();
            }

            ((WFIFOStateDeltaRecompute)states[0]).purgeByTimeStampSelf(getIncrement());
            ((WFIFOStateDeltaRecompute)states[1]).purgeByTimeStampSelf(getIncrement());
        
            // Both current caches are emptied so the next window starts with no results, while
            // prevOutputCache keeps this window's set.
            outputQueueCache.clear();
            outputQueueCacheDelta.clear();
    	 ((WFIFOStateDeltaRecompute)states[0]).setStartWindow(start+this.increment);
         ((WFIFOStateDeltaRecompute)states[1]).setStartWindow(start+this.increment);
         // start must move only after the states receive start plus increment, since both calls
         // use the old value; advancing first would shift them by two increments.
         start=start+increment;
             
       	System.out.println("Writing to the file!");
        
        // One line per window close goes to a second fixed file, giving the close count and the
        // elapsed hop time.
        File file = new File("Exp_JoinD2D_withDiffN2D_500_2k_poisson300_PerHopTime.txt");

        
         try {
             FileWriter file_writer= new FileWriter(file,true);
             file_writer.append(" RIGHT Hop number: "+hops+" time taken: "+hopTime + "   "+"\n");
             file_writer.close();
         } catch (IOException e) {
             e.printStackTrace();
         }
         // Restarting the clock after the write keeps the file write out of the next hop time.
         hopTime=System.nanoTime();

      }
    

    
     
      /*
      * negative tuples are only looked up in the state when the input mode
      * is new-only
      */

    {
    	// In delta mode a right negative tuple is marked added when a matching added positive
    	// exists in the right state; in complete mode its matches are purged.
    	if (!isInputModeFlag()&&(tuple instanceof XATTupleNegative)&&(tuple.isNegativeFlag())) {
    		tuple.setToNew(true);  /* it is a tuple to be deleted */
    		if(!isOutputModeFlag()){
    			List corrPositiveTuples=((WFIFOStateDeltaRecompute)states[1]).CorrespondingTuplesToNegativeTuple(tuple);
    			for (ListIterator cacheIt = corrPositiveTuples.listIterator(); cacheIt.hasNext(); ) {
    				XATTuple t = (XATTuple) cacheIt.next();
    				if (((XATTupleNegative) t).isAdded()==true) {
    					tuple.setAdded(true);
    					System.out.println("RIGHT: found corr positive tuple that is ADDED");
                        break;
    				}
    			}
    		}
    		else{
                        ((WFIFOStateDeltaRecompute)states[1]).purgeByNegativeTupleSelf(tuple);
    		}
    	}
      }
    
      // Unlike the left side, in delta mode a right negative tuple is stored whether or not it was
      // marked added; in complete mode negatives are never stored.
      if (!tuple.isNegativeFlag() || !isOutputModeFlag()) {
    	  ((WFIFOStateDeltaRecompute)states[1]).insertTuple(tuple);
          if(tuple.isNegativeFlag()){
          	System.out.println("NEGATIVE TUPLE: inserting into RIGHT state: "+tuple.toString());
          }
      }
            
    return ret;
  }


    /**
     * Writes the whole stats buffer to a new file named with the current millisecond time; an
     * IOException is printed rather than thrown.
     */
    public void printStatsToFile() {
        try {
            //time is used to make sure it is unique!!
            String fileName=new String("WBJoinD2C_"+System.currentTimeMillis()+".txt");
            FileWriter out = new FileWriter(fileName,true);
            
            out.write(stats_string.toString());
            out.close();
        }
        catch (IOException e) {
            System.out.println(e.toString());
        }
        
    }

  
    public boolean isInputModeFlag() {
         return InputModeFlag;
    }


    public void setInputModeFlag(boolean inputModeFlag) {
        InputModeFlag = inputModeFlag;
    }


    public boolean isOutputModeFlag() {
        return OutputModeFlag;
    }


    public void setOutputModeFlag(boolean outputModeFlag) {
        OutputModeFlag = outputModeFlag;
    }


    /**
     * The migration and cleanup hooks from here down to the state getters do nothing and report
     * false, zero or null.
     */
    public boolean finalizeOperation() {
        return false;
    }


    public boolean cleanAccumulatedTuples(long maxtimestamp) {
        return false;
    }

    public boolean cleanAllAccumulatedTuples() {
        return false;
    }


    public boolean hasUnmatchedState() {
        return false;
    }


    public boolean matchStates(XATStreamOperator op) {
        return false;
    }


    public boolean recomputeUnmatchedState() {
        return false;
    }

  public String toToolTipString() {
    return null;
  }

  public void enqueueKeptTuples() {
  }

  public boolean getAllOldPurgedFlag() {
    return false;
  }

  /**
   * The state getters cast the states entries, so they depend on initState having created them.
   */
  public OperatorState getLeftState() {
    return ((WFIFOStateDeltaRecompute)states[0]);
  }

  public int getLeftStateSize() {
    return ((WFIFOStateDeltaRecompute)states[0]).getStateSize();
  }

  public OperatorState getRightState() {
    return ((WFIFOStateDeltaRecompute)states[1]);
  }

  public int getRightStateSize() {
    return ((WFIFOStateDeltaRecompute)states[1]).getStateSize();
  }

  public int runForMigration1() {
    return 0;
  }

  public int runForMigration2(long latestTimeStamp) {
    return 0;
  }

  public void setOldBoxOperators(XATStreamOperator[] operators) {
  }

  public void setExpression(ExpressionStr _expression) {
    expression = _expression;
  }

  private ExpressionStr expression;

  
  /**
   * Creates the left and right states by reflection from the given class name, which must have a
   * public no-argument constructor and be a WFIFOStateDeltaRecompute; any failure is printed and
   * can leave the states and stats_string unset.
   */
  public void initState(String statetype) {
    	stateType=statetype;
        try {
        	states = new WFIFOStateDeltaRecompute[2];
        	states[0]=(WFIFOStateDeltaRecompute)Class.forName(statetype).newInstance();
        	states[1]=(WFIFOStateDeltaRecompute)Class.forName(statetype).newInstance();
        	states[0].setOperator(this);
        	states[1].setOperator(this);

        	// Per-stream start points and window sizes are passed on only when positive, so a zero
        	// or negative entry leaves the state's own value.
        	if (startPointArray[0] > 0) {
        	    ((WFIFOStateDeltaRecompute)states[0]).setStartWindow(startPointArray[0]);
        	}
        	
        	if (startPointArray[1] > 0) {
        	    ((WFIFOStateDeltaRecompute)states[1]).setStartWindow(startPointArray[1]);
        	}

        	if (windowSizeArray[0] > 0) {
        	    ((WFIFOStateDeltaRecompute)states[0]).setWindowSize(windowSizeArray[0]);
        	}

        	if (windowSizeArray[1] > 0) {
        	    ((WFIFOStateDeltaRecompute)states[1]).setWindowSize(windowSizeArray[1]);
        	}

        	((WFIFOStateDeltaRecompute)states[0]).init(0);
        	((WFIFOStateDeltaRecompute)states[1]).init(1);
        	// stats_string is created only here, so run needs initState to have succeeded before
        	// it can append its stats lines.
        	stats_string=new StringBuffer();
        	}
        	catch (Exception e) {
        	    e.printStackTrace();
        }
        	
        	
        
  }
  
}
