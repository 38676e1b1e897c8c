/*
 * Turns a stream of moving-object location updates into per-window cluster summaries. run splits a
 * configured dequeue budget between the left and right input queues in proportion to their sizes,
 * then hands both counts to executeMotionOperator. That method keeps the left tuples whose
 * timestamp (cell 4) falls in the current window of delta time units, re-enqueues later ones,
 * discards earlier ones, and deduplicates the kept ones before recording them through the
 * inherited recordUpdates. Once a later tuple is seen, the window counts as closed: points are
 * grouped, each group of three or more becomes one output tuple holding a circle centre and area,
 * and the next run advances the window.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.clusteroperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MotionAreaClusterOperator extends MotionGenericClusterOperator{
	
	public static int DEBUG = 1;
	
    /**
     * Set when a tuple past the current window is seen; the next run consumes it by advancing
     * executionIterationCount once, which shifts the window forward by delta.
     */
    boolean pushTimeIntervalForward = false;

	public MotionAreaClusterOperator(XATNode node) {
		super(node);
	}
	
	public boolean run()
	{
		try
		{
		// Nothing can be processed until both inputs have a schema, and returning false reports
		// that no work was done.
		if (this.getLeftInputQueue().getSchema() == null || this.getRightInputQueue().getSchema() == null)
			return false;
		
		if (this.getOutputQueue().getSchema() == null)
			init();

	    // Advancing here, before anything is dequeued, means the tuples re-enqueued last round are
	    // judged against the new window.
	    if (pushTimeIntervalForward){
	    	executionIterationCount++;
	    	pushTimeIntervalForward = false;
	    	}

	    // The window width is reset to 10 time units on every run, whatever delta held before.
	    delta = 10;
        
	    if (DEBUG == 1) {
        	Helper.DebugWriteLine("Current execution count = " + executionIterationCount);
        	Helper.DebugWriteLine("Current delta = " + delta);
        }

	    XATQueue lQueue = this.getLeftInputQueue();
	    XATQueue rQueue = this.getRightInputQueue();

	    int size1 = lQueue.getQueueSize(this);
	    int size2 = rQueue.getQueueSize(this);
	    
	    int dequeueHowmany = Integer.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
	    // With both queues empty, the dequeue counts are set to zero so the property does not keep
	    // last round's values, and false is returned.
	    if ((size1 + size2) == 0) {
            try
            {
        	   lQueue.setProperty("DEQUEUED_TUPLE_COUNT", "0");
        	   rQueue.setProperty("DEQUEUED_TUPLE_COUNT", "0");
            }
            catch (Exception e)
            {
            	System.out.println(e);
            }
	    	return false;
	    }
	    // The budget is split by each side's share of queued tuples, rounded down, and the right
	    // side takes what the left leaves, each capped by its own queue size; e.g. sizes 30 and 10
	    // with a budget of 20 give 15 left and min(10, 5) = 5 right.
	    int lHowmany  = (int)((((double)size1)/((double)(size1 + size2)))*dequeueHowmany);
	    lHowmany = (size1 <  lHowmany)?size1:lHowmany;
	    int rHowmany = (size2 < (dequeueHowmany - lHowmany))?size2:(dequeueHowmany - lHowmany);

	    // Add a property to the left and right items - as to what the current round will dequeue.
	    try
        {
	 	   lQueue.setProperty("DEQUEUED_TUPLE_COUNT", ""+lHowmany);
		   rQueue.setProperty("DEQUEUED_TUPLE_COUNT", ""+rHowmany);
        }
        catch (Exception e)
        {
        	System.out.println(e);
        }
	    
	    this.executeMotionOperator(lHowmany,rHowmany);
		}
		catch (Exception e)
		{
			// Any exception from the body is printed here, and run still returns true.
			e.printStackTrace();
			Helper.DebugWriteLine("OOH SOMETHING BAD HAPPENED");
		}
		return true;
	}

	/**
	 * Sorts the array in place by timestamp (cell 4, compared as long) and returns a new array
	 * with adjacent duplicates removed. Neighbours count as duplicates when cell 1, cell 2 and
	 * both coordinates (cells 5 and 6, truncated to int) match. The timestamp is not compared, so
	 * the earliest tuple of a run survives. Only neighbours are compared, so equal updates
	 * separated by another tuple in sort order are both kept.
	 */
	private XATTuple[] sortQueueArrayByTimeStamp (XATTuple[] tuples) {
	      ArrayList tempTuples = new ArrayList();
	      
	      	// Sort by timestamp.
      	      Arrays.sort(tuples, new Comparator()
              {                  
                  public int compare( Object a, Object b )
                  {   
			              int rc = 0;
                        XATTuple tuplea = (XATTuple)a;
                        XATTuple tupleb = (XATTuple)b;
                 		 // A null tuple compares as equal to anything, so it stays wherever the
                 		 // sort leaves it instead of failing here.
                 		 if ( tupleb == null || tuplea == null)
                  		{
                    		return rc;
                   		}
				          
                  		if ( tuplea.getCell(4).convertToDouble().longValue() < tupleb.getCell(4).convertToDouble().longValue() )
                      			rc = -1;
     					else if ( tuplea.getCell(4).convertToDouble().longValue() > tupleb.getCell(4).convertToDouble().longValue() )
                       		    rc = 1;
                       	return rc;
          			}
              });
	// Now drop consecutive duplicates, keeping the first one of each run.
       for (int i = 0; i < tuples.length; ){
 		// k counts the following tuples that belong to the run started at i; i then jumps past all
 		// of them.
 		int k = 0;
    	        tempTuples.add(tuples[i]);
		  // compare the next guy...
			if ((i+1) < tuples.length) {
				tuples[i].getCell(0).toString();
				tuples[i+1].getCell(0).toString();
				int firstObjectId  = tuples[i].getCell(1).convertToDouble().intValue();
				int secondObjectId = tuples[i+1].getCell(1).convertToDouble().intValue();
				int nextMotionSeg = tuples[i].getCell(2).convertToDouble().intValue();
				int next2MotionSeg = tuples[i+1].getCell(2).convertToDouble().intValue();
   				long X_coord1 = tuples[i].getCell(5).convertToDouble().intValue();
   				long X_coord2 = tuples[i+1].getCell(5).convertToDouble().intValue();
   				long Y_coord1 = tuples[i].getCell(6).convertToDouble().intValue();
      				long Y_coord2 = tuples[i+1].getCell(6).convertToDouble().intValue();
                	// For A, A', B with A equal to A': at i = 0, A is kept, the pair (A, A')
                	// matches so k becomes 1, the pair (A', B) differs so the loop ends, and i
                	// jumps to 2 to keep B.
                	while (( firstObjectId == secondObjectId ) && ( nextMotionSeg == next2MotionSeg ) && (X_coord1 == X_coord2) &&(Y_coord1 == Y_coord2)){
                          		if ((i + k) >= tuples.length){
                          			break;
							}
						k++;
						          // When no pair follows, the run reaches the last element and the
						          // loop stops.
						          if ((i + k + 1) < tuples.length){
								 if (tuples[(i + k)] !=null && tuples[(i + k + 1)] != null){
								 firstObjectId  =  tuples[(i + k)].getCell(1).convertToDouble().intValue();
								 secondObjectId =  tuples[(i + k + 1)].getCell(1).convertToDouble().intValue();
								 nextMotionSeg =  tuples[(i + k)].getCell(2).convertToDouble().intValue();
								 next2MotionSeg =  tuples[(i + k + 1)].getCell(2).convertToDouble().intValue();
								 X_coord1 = tuples[(i + k)].getCell(5).convertToDouble().intValue();
				                                 X_coord2 = tuples[(i + k + 1)].getCell(5).convertToDouble().intValue();
				                                 Y_coord1 = tuples[(i + k)].getCell(6).convertToDouble().intValue();
				                                 Y_coord2 = tuples[(i + k + 1)].getCell(6).convertToDouble().intValue();
								 }
                                         	  }
						else {
							break;
							}							
				}
			}
			i+=k+1;
	} 	

	tuples = (XATTuple[])tempTuples.toArray(new XATTuple[0]);


	return tuples;
	
}

	/**
	 * Right-queue tuples are dequeued but not used. Filters one window of moving-object updates
	 * and, if the window has closed, emits the cluster tuples.
	 */
	private void executeMotionOperator(int lHowmany, int rHowmany)
	{
		// Retrieve queues
		this.getOutputQueue();
		 
		XATQueue linputQueue = this.getLeftInputQueue();
		XATQueue rinputQueue = this.getRightInputQueue();

		// Retrieve input tuples
		XATTuple[] tuplesMovingObjects = null;
		XATTuple[] tuplesMovingQueries = null;
		XATTuple[] tuplesMovingObjectsToBeProcessed = (XATTuple[])null;
		XATTuple[] tuplesMovingQueriesToBeProcessed = (XATTuple[])null;

		

		// A new Time replaces the previous one on each call, and the window starts at
		// (executionIterationCount - 1) * delta; e.g. a count of 3 with delta 10 gives the window
		// [20, 30).
		currentTime = new Time();
		
		// A zero count is treated as 1, so the first window starts at time 0.
		if (executionIterationCount == 0)
			executionIterationCount = 1;

		currentTime.SetTime((executionIterationCount - 1)*delta);

        if (DEBUG == 1) {
        	Helper.DebugWriteLine("Current active time interval is between [" +
        			                    currentTime.GetTime() + " - " + (currentTime.GetTime() + delta) + "]");
		}

		if (lHowmany != 0)
		{

			tuplesMovingObjects = linputQueue.dequeue(lHowmany, this);
			// Now remove the tuples that are not in the recent time...
		        ArrayList tuplesToKeep = new ArrayList();
		        ArrayList tuplesToReturn = new ArrayList();
		        ArrayList tuplesToDrop = new ArrayList();
				// Each dequeued tuple lands in exactly one list: inside the half-open window it is
				// kept, before the window start it is dropped, and at or past the window end it is
				// returned.
				for (int i = 0;  i < tuplesMovingObjects.length ; i++)
				{
					if ((tuplesMovingObjects[i].getCell(4).convertToDouble().longValue() >=  currentTime.GetTime()) &&
				            (tuplesMovingObjects[i].getCell(4).convertToDouble().longValue() <  
				            		(currentTime.GetTime() + delta)))
					{
						// Tuples between current time till the end of the delta are kept...
						tuplesToKeep.add(tuplesMovingObjects[i]);
					}
					else if (tuplesMovingObjects[i].getCell(4).convertToDouble().longValue() <
				             currentTime.GetTime())
					{
					   // Remove old tuples.
					   // Toss them, don't keep
					   tuplesToDrop.add(tuplesMovingObjects[i]);
					}
					else
					{
						tuplesToReturn.add(tuplesMovingObjects[i]);
					}

				}
				 if (DEBUG == 1) {
					   Helper.DebugWriteLine("Moving Objects:");
					   Helper.DebugWriteLine("---------------------------");
                       Helper.DebugWriteLine("# of tuples to keep = [" + tuplesToKeep.size() + "]");        	
                       Helper.DebugWriteLine("# of tuples to return = [" + tuplesToReturn.size() + "]"); 
                       Helper.DebugWriteLine("# of tuples to drop = [" + tuplesToDrop.size() + "]");
			}
			// A tuple at or past the window end marks the window as complete; clusters are emitted
			// below, and the window advances on the next run.
			if (tuplesToReturn.size() > 0){
			pushTimeIntervalForward = true;
			}
			 
			// Return back the tuplesToReturn
		   linputQueue.enqueue(tuplesToReturn, this);
		   tuplesToDrop = null;
                   tuplesMovingObjectsToBeProcessed = new XATTuple[tuplesToKeep.size()];
                   tuplesMovingObjectsToBeProcessed = (XATTuple[])tuplesToKeep.toArray(tuplesMovingObjectsToBeProcessed);
                   // Sorting and recording run only when something was kept, so an empty window
                   // leaves recentObjects untouched.
                   if (tuplesToKeep.size() > 0) {
                           tuplesMovingObjectsToBeProcessed = this.sortQueueArrayByTimeStamp(tuplesMovingObjectsToBeProcessed);

                           if (DEBUG == 1) {
                                   Helper.DebugWriteLine("# of moving objects' updates = [" + tuplesMovingObjectsToBeProcessed.length + "]");
		           }
			   // Have to record the updates...		
			   this.recordUpdates(tuplesMovingObjectsToBeProcessed);
			}
		    if (DEBUG == 1) {
			  Helper.DebugWriteLine("Location update phase for moving objects is done.");
		    }
		} // end lHowmany != 0

		// tuples from the right input queue
		if (rHowmany != 0) {
			tuplesMovingQueries = rinputQueue.dequeue(rHowmany, this);
		}

		if (pushTimeIntervalForward) 
		{
			// Grouping happens only when the window has closed, so the clusters reflect each
			// object's latest update within the window.
			groupTuples();
			
			//output tuple
			XATTupleImp[] outputTuples = new XATTupleImp[tuplesToCluster.length + 1];
			XATDataValueImp[] outputValue = new XATDataValueImp[5];
			
			int tupCount = 0;
			
			int tupAmount = 0;
			if (tuplesToCluster != null) 
			{
				// The bound of 1000 matches the array size allocated in groupTuples, and each
				// index is a group key taken from cell 3.
				for (int objs = 0; objs < 1000; objs++)
				{
					// Groups with fewer than three points produce no output.
					if (tuplesToCluster[objs] != null && tuplesToCluster[objs].getSize() > 2)
					{
						tuplesToCluster[objs].calcCircle();
						outputValue = new XATDataValueImp[5];
						// Output cells are the window end time, the group key, the circle centre x
						// and y, and the circle area pi times r squared; e.g. a radius of 2 gives
						// about 12.566.
						outputValue[0] = new XATDataValueImp(new Long(delta + (int)currentTime.GetTime()));
						outputValue[1] = new XATDataValueImp(new Long(objs));
						outputValue[2] = new XATDataValueImp(new Double(tuplesToCluster[objs].getCircle().getPoint().getX()));
						outputValue[3] = new XATDataValueImp(new Double(tuplesToCluster[objs].getCircle().getPoint().getY()));
						outputValue[4] = new XATDataValueImp(new Double(Math.pow(tuplesToCluster[objs].getCircle().getRadius(), 2) * Math.PI));
						
						// outputTuples has room for every slot, so only the first tupCount entries
						// are filled and copied to the output queue.
						outputTuples[tupCount] = new XATTupleImp(outputValue);
						
						tupAmount += tuplesToCluster[objs].getSize();
						tupCount++;						
					}	
				}				

			//add the outputTuples here
			this.getOutputQueue().enqueue(Arrays.copyOf(outputTuples, tupCount), this);

			// Clearing both structures starts the next window with no groups and no recorded
			// objects; otherwise groupTuples would add new points on top of the old clusters.
			tuplesToCluster = null;
			recentObjects = null;
			}
		}
	}
}
