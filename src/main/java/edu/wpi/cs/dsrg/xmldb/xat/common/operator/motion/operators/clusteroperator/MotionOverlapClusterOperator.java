/*
 * Runs one step of a time-windowed motion simulation over two input queues and emits, for each
 * window, pairs of object groups whose circles overlap. run checks that both inputs have schemas,
 * splits a per-call dequeue budget between the queues by their sizes, and passes the counts to
 * executeMotionOperator. That method keeps left-input tuples whose cell 4 timestamp falls in the
 * current window, drops older ones and puts later ones back, which raises pushTimeIntervalForward.
 * Kept tuples are sorted and stripped of repeated reports before recordUpdates; while the flag is
 * up, groups are built and clusterOverlaps produces the output tuples. The shared static
 * executionIterationCount and delta fix the window, and the next run reads the flag to advance it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.clusteroperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.MotionGenericOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MotionOverlapClusterOperator extends MotionGenericClusterOperator {
	
	/**
	 * A value of 1 turns on the guarded debug lines in run and executeMotionOperator; being
	 * static, it is shared by every instance.
	 */
	public static int DEBUG = 1;
	/**
	 * Raised by executeMotionOperator when any left tuple lies beyond the current window; it
	 * triggers clustering in that same call and, on the next run, advances executionIterationCount
	 * by one before being cleared.
	 */
	boolean pushTimeIntervalForward = false;

	public MotionOverlapClusterOperator(XATNode operatorNode) {
        super(operatorNode);
    }	
	
	public boolean run() {
		try {
		
			// check input queue status
			if ((this.getLeftInputQueue().getSchema() == null)
					|| (this.getRightInputQueue().getSchema() == null)) {
				// Nothing is dequeued, and init does not run, until both inputs carry a schema.
				return false;
			}
			
			// initialize the output schema on the first run
			if (this.getOutputQueue().getSchema() == null) {
				this.init();
			}
			
			// push the time anchor forward
			if (pushTimeIntervalForward == true) {
				// Advancing here, before executeMotionOperator computes the window, moves it by
				// one delta: with delta 10, count 2 becomes 3 and the window moves from [10,20) to
				// [20,30).
				MotionGenericOperator.executionIterationCount++;
				pushTimeIntervalForward = false;
			}
			
			// delta is reset to 10 on every run, overriding any other value held by the shared
			// static.
			MotionGenericOperator.delta = 10;
			if (DEBUG == 1) {
				Helper.DebugWriteLine("Current execution count = " + MotionGenericOperator.executionIterationCount);
				Helper.DebugWriteLine("Current delta = " + MotionGenericOperator.delta);
			}
			
			
			XATQueue lQueue, rQueue;
			
			lQueue = this.getLeftInputQueue();
			rQueue = this.getRightInputQueue();
						
			int size1, size2;
			size1 = lQueue.getQueueSize(this);
			size2 = rQueue.getQueueSize(this);
			
			// get the number to dequeue
			int dequeueHowmany = Integer.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
			
			// With both queues empty the dequeued counts are recorded as zero and false is
			// returned, so executeMotionOperator is skipped.
			if (size1 + size2 == 0) {
				try {
					lQueue.setProperty("DEQUEUED_TUPLE_COUNT", "0");
					rQueue.setProperty("DEQUEUED_TUPLE_COUNT", "0");
					return false;
				} catch(Exception e) {
					System.out.println(e);
					return false;
				}
			}
			
			// The left share is proportional to queue size and truncated toward zero; e.g. sizes
			// 30 and 10 with a budget of 20 give 15 left and min(10, 5) = 5 right.
			int lHowmany = (int) ((double)size1 / (double)(size1 + size2) * dequeueHowmany);
			// The share is capped by the queue's size and the right side takes the rest, also
			// capped; sizes 3 and 1 with budget 20 give 15 capped to 3, and min(1, 17) = 1 right.
			lHowmany = (size1 < lHowmany ? size1 : lHowmany);
			int rHowmany = (size2 < (dequeueHowmany - lHowmany) ? size2 : (dequeueHowmany - lHowmany));
			
			try {
				lQueue.setProperty("DEQUEUED_TUPLE_COUNT", "" + lHowmany);
				rQueue.setProperty("DEQUEUED_TUPLE_COUNT", "" + rHowmany);
			} catch(Exception e) {
				System.out.println(e);
			}
			
			
			// run the simulation of motion objects
			this.executeMotionOperator(lHowmany, rHowmany);
		
		}catch(Exception e) {
			// Any failure, including a non-numeric NUMBER_OF_TUPLES_TO_DEQUEUE, is printed and run
			// still returns true.
			e.printStackTrace();
			Helper.DebugWriteLine("OOH SOMETHING BAD HAPPENED");
		}
		
		return true;
	}
	
	
	// private functions here on...
	
	private XATTuple[] sortQueueArrayByTimeStamp(XATTuple[] array) {
		
		ArrayList<XATTuple> tempTuples = new ArrayList<XATTuple>();	
		
		// Sorts the caller's array in place by cell 4 read as a long, ascending; a null on either
		// side compares as equal.
		Arrays.sort(array, new Comparator() {
			
			public int compare(Object a, Object b) {
		        int rc = 0;
		        XATTuple tuplea = (XATTuple)a;
		        XATTuple tupleb = (XATTuple)b;
		        
		        if ((null == tupleb) || (null == tuplea)) {
		            return rc;
		        }
		        
		        // assuming the time stamp is stored in Cell 4
		        if (tuplea.getCell(4).convertToDouble().longValue() < tupleb.getCell(4).convertToDouble().longValue())
		            rc = -1;
		        else if (tuplea.getCell(4).convertToDouble().longValue() > tupleb.getCell(4).convertToDouble().longValue())
		            rc = 1;
		        else
		            rc = 0;
		        
		        return rc;
		    }
		});

		
		int k;
		// Each pass keeps array[i], then skips the k following tuples that repeat it, so the next
		// kept tuple is at i+k+1. A repeat matches on cells 1, 2, 5 and 6, each truncated to int,
		// so x values 3.2 and 3.9 count as equal.
		for (int i=0; i<array.length; i=i+k+1) {
			
			k = 0;
			
			tempTuples.add(array[i]);
			// check for consecutive same location reports
			if (i+1 < array.length) {
				
				array[i].getCell(0).toString();
				array[i+1].getCell(0).toString();
				int objectId1 = array[i].getCell(1).convertToDouble().intValue();
				int objectId2 = array[i+1].getCell(1).convertToDouble().intValue();
				
				int reportNum1 = array[i].getCell(2).convertToDouble().intValue();
				int reportNum2 = array[i+1].getCell(2).convertToDouble().intValue();
				
				long currentX1 = array[i].getCell(5).convertToDouble().intValue();
				long currentX2 = array[i+1].getCell(5).convertToDouble().intValue();
				
				long currentY1 = array[i].getCell(6).convertToDouble().intValue();
				long currentY2 = array[i+1].getCell(6).convertToDouble().intValue();
				
				// skip over the repeated reports
				while ( (objectId1 == objectId2) && (reportNum1 == reportNum2) && (currentX1 == currentX2) && (currentY1 == currentY2) && (i+k < array.length) ) {
						
					// Example: for A, A2, B with A2 repeating A, k becomes 1, the A2 versus B
					// comparison fails and B is kept at index 2. When a run reaches the last
					// element the values are not reloaded, so k grows until i+k equals the length
					// and the outer loop ends.
					k++;
					
					// add sanity check to make sure k is in bounds
					if (((i+k+1) < array.length) && (array[i+k] != null) && (array[i+k+1] != null)) {
						objectId1 = array[i+k].getCell(1).convertToDouble().intValue();
						objectId2 = array[i+k+1].getCell(1).convertToDouble().intValue();
						
						reportNum1 = array[i+k].getCell(2).convertToDouble().intValue();
						reportNum2 = array[i+k+1].getCell(2).convertToDouble().intValue();
						
						currentX1 = array[i+k].getCell(5).convertToDouble().intValue();
						currentX2 = array[i+k+1].getCell(5).convertToDouble().intValue();
						
						currentY1 = array[i+k].getCell(6).convertToDouble().intValue();
						currentY2 = array[i+k+1].getCell(6).convertToDouble().intValue();
					}
				}
			}
		}
		
		
		// Only the first tuple of each run is returned, still in timestamp order.
		array = tempTuples.toArray(new XATTuple[0]);
        return array;
    }
	
	
	/**
	 * Compares every unordered pair of non-null groups in tuplesToCluster and emits one tuple per
	 * pair whose circles touch or overlap, holding the window end time, the two group indexes and
	 * calculateOverlap's value. Example: centers (0,0) and (6,8) are 10 apart, so radii 4 and 6
	 * qualify because the test uses <=.
	 */
	private XATTupleImp[] clusterOverlaps() {
		
		double x1 = 0.0;
		double y1 = 0.0;
		double x2 = 0.0;
		double y2 = 0.0;
		double r1 = 0.0; 
		double r2 = 0.0; 
		double distance = 0.0;
		int tupCount = 0;
		
		// There are at most n(n-1)/2 pairs among n groups; only the filled slots are returned.
		XATTupleImp[] outputTuples = new XATTupleImp[(tuplesToCluster.length) * (tuplesToCluster.length-1) / 2];
		XATDataValueImp[] outputValue = new XATDataValueImp[4];
		
		if (tuplesToCluster != null) {
		
			for(int objs = 0; objs< tuplesToCluster.length; objs++) {
				for(int NextObjs = objs+1; NextObjs< tuplesToCluster.length; NextObjs++) {
				
					if(tuplesToCluster[objs] != null && tuplesToCluster[NextObjs] != null) {
							
						x1 = tuplesToCluster[objs].getCircle().getPoint().getX();
						y1 = tuplesToCluster[objs].getCircle().getPoint().getY();
						x2 = tuplesToCluster[NextObjs].getCircle().getPoint().getX();
						y2 = tuplesToCluster[NextObjs].getCircle().getPoint().getY();
						//------------------------------------------------
						// calculate distance 
						 
						distance = Math.sqrt( Math.pow((x2-x1), 2) + Math.pow((y2-y1), 2) );
						//------------------------------------------------
						// check if circles overlap  
						 
						if (distance <= (tuplesToCluster[NextObjs].getCircle().getRadius() + tuplesToCluster[objs].getCircle().getRadius())) {
							 
							outputValue = new XATDataValueImp[4];
							// The timestamp is the window's end; with currentTime 20 and delta 10
							// it is 30.
							outputValue[0] = new XATDataValueImp(new Long(MotionGenericOperator.delta + (int) currentTime.GetTime()));
							outputValue[1] = new XATDataValueImp(new Long(objs));
							outputValue[2] = new XATDataValueImp(new Long(NextObjs));
							outputValue[3] = new XATDataValueImp(new Double(tuplesToCluster[objs].getCircle().calculateOverlap(tuplesToCluster[NextObjs].getCircle())));
							outputTuples[tupCount] = new XATTupleImp(outputValue);
							Helper.DebugWriteLine(outputTuples[tupCount].toString());
							tupCount++;
						}
					}
				}
			}
			// The result is trimmed to the pairs found, so no empty slots reach the output queue.
			return Arrays.copyOf(outputTuples, tupCount);
		} 
		return outputTuples;
	}
	
	
	private void executeMotionOperator(int lHowmany, int rHowmany) {
		
		XATQueue loutputQueue = this.getOutputQueue();
		XATQueue linputQueue = this.getLeftInputQueue();
		XATQueue rinputQueue = this.getRightInputQueue();
		

		XATTuple[] logicalTuplesMovingObjects = null;
		XATTuple[] logicalTuplesMovingQueries = null;
		XATTuple[] tuplesMovingObjectsToBeProcessed = null;
		XATTuple[] tuplesMovingQueriesToBeProcessed = null;
		
		// currentTime is rebuilt on each call from the shared count, with window start = (count -
		// 1) * delta.
		currentTime = new Time();
			
		// the execution count is not incremented on the first pass;
		// bump it to 1 the first time through
		if (MotionGenericOperator.executionIterationCount == 0) {
			// Raising 0 to 1 makes the first window start at time 0.
			MotionGenericOperator.executionIterationCount = 1;
		}
		
		// Example: count 3 with delta 10 gives the window [20,30).
		currentTime.SetTime((MotionGenericOperator.executionIterationCount - 1) * MotionGenericOperator.delta);
		
		if (DEBUG == 1) {
			Helper.DebugWriteLine("Current active time interval is between [" + currentTime.GetTime() 
					+ " - " + (currentTime.GetTime()+MotionGenericOperator.delta) + "]");
		}
		
		// run object updates
		
		if (lHowmany != 0) {
			
			logicalTuplesMovingObjects = linputQueue.dequeue(lHowmany, this);
			
			ArrayList<XATTuple> tuplesToKeep = new ArrayList<>();
			ArrayList<XATTuple> tuplesToReturn = new ArrayList<>();
			ArrayList<XATTuple> tuplesToDrop = new ArrayList<>();
			
			for(int i=0; i<logicalTuplesMovingObjects.length; i++) {
	      			
						
				// Tuples inside [start, start + delta) are kept, those before start are dropped,
				// and those at or after the end are put back; with window [20,30), 25 is kept, 15
				// dropped and 30 returned.
				if((logicalTuplesMovingObjects[i].getCell(4).convertToDouble().longValue() >= currentTime.GetTime()) && 
						(logicalTuplesMovingObjects[i].getCell(4).convertToDouble().longValue() < currentTime.GetTime() + MotionGenericOperator.delta)){
					
					tuplesToKeep.add(logicalTuplesMovingObjects[i]);
				} else if(logicalTuplesMovingObjects[i].getCell(4).convertToDouble().longValue() < currentTime.GetTime()) {
					tuplesToDrop.add(logicalTuplesMovingObjects[i]);
				} else {
					tuplesToReturn.add(logicalTuplesMovingObjects[i]);
				}
			}
			
			
			if (DEBUG == 1) {
				Helper.DebugWriteLine("Moving Objects:");
				Helper.DebugWriteLine("---------------------------");
				
				Helper.DebugWriteLine("# of tuples to keep = [" + tuplesToKeep.size() + "]");
				Helper.DebugWriteLine("# of tuples to return = [" + tuplesToReturn.size() + "]");
				Helper.DebugWriteLine("# of tuples to drop = [" + tuplesToDrop.size() + "]");
			}
								
			
			// re-enqueue the tuples that fall in the future time
			if (tuplesToReturn.size() > 0) {
				pushTimeIntervalForward = true;
			}
			// Returned tuples go back to the left input so that a later window can take them; the
			// call is made even when the list is empty.
			linputQueue.enqueue(tuplesToReturn, this);
			
			// drop the other tuples (leave them removed from the queue)
			tuplesToDrop = null;
			
			// deal with only the ones that belong to the current time window [t, t+dt]
			tuplesMovingObjectsToBeProcessed = new XATTuple[tuplesToKeep.size()];
			tuplesMovingObjectsToBeProcessed = tuplesToKeep.toArray(tuplesMovingObjectsToBeProcessed);


			// Only a non-empty window is sorted, deduplicated and passed to recordUpdates.
			if (tuplesToKeep.size() > 0) {
			
				// order the tuples of the input based on the updates timestamp
				tuplesMovingObjectsToBeProcessed = sortQueueArrayByTimeStamp(tuplesMovingObjectsToBeProcessed);
				
				if (DEBUG == 1) {
					Helper.DebugWriteLine("# of moving objects' updates = [" + tuplesMovingObjectsToBeProcessed.length + "]");
				}
				
				recordUpdates(tuplesMovingObjectsToBeProcessed);
			}
			
			if (DEBUG == 1) {
				Helper.DebugWriteLine("Location update phase for moving objects is done.");
			}
			
		}
		
		// tuples from the right input queue
		if (rHowmany != 0) {
			logicalTuplesMovingQueries = rinputQueue.dequeue(rHowmany, this);
		}
		
		// cluster (trigger only when time window has been pushed forward!)
		if (pushTimeIntervalForward == true) {
			
			// Clustering runs in the same call that raised the flag, after this window's updates
			// were recorded, and before the next run advances the window.
			this.groupTuples();	
			
			XATTupleImp[] outputTuples = new XATTupleImp[(tuplesToCluster.length) * (tuplesToCluster.length-1) / 2];
			XATDataValueImp[] outputValue = new XATDataValueImp[5];
			
			int tupCount = 0;
			int tupAmount = 0;
			
			if (tuplesToCluster != null) {
			
				for(int objs = 0; objs< 7; objs++) {
						if(tuplesToCluster[objs] != null && tuplesToCluster[objs].getSize() > 2) {
							
							// calcCircle is called here only for groups with more than two
							// members.
							tuplesToCluster[objs].calcCircle();
							tupAmount += tuplesToCluster[objs].getSize();
							tupCount++;
							
						}
				}
				
				
				// cluster objects based on their overlaps
				outputTuples = this.clusterOverlaps();
				getOutputQueue().enqueue(outputTuples, this);	
				// Both are cleared after output, so the next window starts without groups carried
				// over from this one.
				tuplesToCluster = null;
				recentObjects = null;
			} 
		}	
	}
}
