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

/**
 * This motion operator generates a snapshot of the moving objects'
 * clusters only at the end of each time interval.</br> For example,
 * if the input operators actually generate a stream of tuples as:
 * <code>A1 A2 A3 B1 B2 B3 C1 C2 C3 D1 D2 D3 E1 E2 E3 .... N1 X1 X2
 * X3</code>. Then this operator will only output tuples for
 * each time interval --> <code> X1 X2 X3 </code></br>
 * This operator is blocking at the end of every <i>interval</i>
 *
 */
public class MotionRadiusClusterOperator extends MotionGenericClusterOperator {
	/**
	 * When 1, each run writes the execution count, the window size and the per-interval tuple
	 * counts through Helper.DebugWriteLine.
	 */
	public static int DEBUG = 1;
	/**
	 * Set when a dequeued tuple lies beyond the active interval. It triggers the cluster output
	 * for that interval, and the next run advances the interval counter.
	 */
	boolean pushTimeIntervalForward = false;

	/**
	 * Creates new instance
	 * @param node
	 */
	public MotionRadiusClusterOperator(XATNode node) {
		super(node);
	}

	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.MotionGenericOperator#run()
	 */
	@Override
	public boolean run() {
		try {
			// Both inputs need a schema before anything is dequeued; false tells the caller no
			// work was done.
			if (this.getLeftInputQueue().getSchema() == null
					|| this.getRightInputQueue().getSchema() == null) {
				return false;
			}
			//only init if it is not called before
			if (this.getOutputQueue().getSchema() == null) {
				this.init();
			}
			// update for the active time interval
			if(pushTimeIntervalForward){
				MotionGenericOperator.executionIterationCount++;
				pushTimeIntervalForward=false;
			}
			
			
			// default sliding window size
			MotionGenericOperator.delta = 10;

			if(DEBUG == 1) {
				Helper.DebugWriteLine("Current execution count = " + executionIterationCount);
				Helper.DebugWriteLine("Current delta = " + delta);
			}

			// determine the number of input tuples per queue
			XATQueue lQueue = this.getLeftInputQueue();
			XATQueue rQueue = this.getRightInputQueue();
			int size1 = lQueue.getQueueSize(this);
			int size2 = rQueue.getQueueSize(this);
			// The property must parse as an int; otherwise the outer catch logs the exception and
			// run still returns true.
			int dequeueHowmany = Integer.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));

			// With both queues empty, the dequeue counts are reset to 0 so the queues do not use a
			// stale count.
			if (size1 + size2 == 0) {
				try {
					// removes the possibility of dequeueing negative elements
					lQueue.setProperty("DEQUEUED_TUPLE_COUNT", "0");
					rQueue.setProperty("DEQUEUED_TUPLE_COUNT", "0");
					return false;
				} catch (Exception e) {
					System.out.println(e);
				}
				return false;
			}
			// Split in proportion to queue sizes, truncated toward zero. For example, size1=30,
			// size2=10 and dequeueHowmany=20 give 15 left and min(10, 5)=5 right. The total can
			// fall below dequeueHowmany when the right side is capped.
			int lHowmany = (int) (((double) size1 / (size1 + size2)) * dequeueHowmany);
			lHowmany = size1 < lHowmany ? size1 : lHowmany;

			int rHowmany = size2 < dequeueHowmany - lHowmany ? size2
					: dequeueHowmany - lHowmany;

			/*
			 * put the number of input tuple, which are required by this
			 * operator to get the best performance, into queue property
			 */
			try {
				// The counts are published as queue properties before executeMotionOperator
				// dequeues.
				lQueue.setProperty("DEQUEUED_TUPLE_COUNT", "" + lHowmany);
				rQueue.setProperty("DEQUEUED_TUPLE_COUNT", "" + rHowmany);
			} catch (Exception e) {
				System.out.println(e);
			}

			// this dequeues and processes the tuples
			executeMotionOperator(lHowmany, rHowmany);
		} catch (Exception e) {
			// Any failure is only logged; the method still returns true.
			e.printStackTrace();
			Helper.DebugWriteLine("OOH SOMETHING BAD HAPPENED");
		}
		return true;
	}

	/**
	 * Sorts the moving objects for processing based on the TimeStamp
	 * @param tuples
	 * @return the sorted tuples without consecutive duplicate updates
	 */
	private XATTuple[] sortQueueArrayByTimeStamp(XATTuple[] tuples){

		// The caller's array is sorted in place, not copied.
		XATTuple[] queue = tuples;
		ArrayList tempTuples = new ArrayList();
		// Timestamps in cell 4 are truncated to long, so 3.2 and 3.9 compare equal. A null on
		// either side also compares as equal.
		Arrays.sort(queue, new Comparator(){
			public int compare(Object c1, Object c2){
				XATTuple tuplea = (XATTuple) c1;
				XATTuple tupleb = (XATTuple) c2;
				int rc = 0;
				// First sort by timestamp
				if(tuplea != null && tupleb != null){
					int compValue = -1;
					if(tuplea.getCell(4).convertToDouble().longValue() <
							tupleb.getCell(4).convertToDouble().longValue()){
						compValue = -1;
						rc = compValue;
					} else if(tuplea.getCell(4).convertToDouble().longValue() >
					tupleb.getCell(4).convertToDouble().longValue()){
						compValue = 1;
						rc = compValue;
					} else if (tuplea.getCell(4).convertToDouble().longValue() ==
						tupleb.getCell(4).convertToDouble().longValue()){
						compValue=0;
						rc = compValue;
					}
				}
			return rc;
			}
		});

		int i,j;
		// Collapses each run of adjacent tuples with the same object id (cell 1), report number
		// (cell 2), X (cell 5) and Y (cell 6) into its first tuple. For example, [a, a, b] becomes
		// [a, b]. Equal tuples separated by another tuple are both kept.
		for(i = 0; i < queue.length; i=i+j+1){
			j=0;
			tempTuples.add(queue[i]);
			// skip the following updates that repeat the same object, report and location
			if (i+1 < queue.length){
				queue[i].getCell(0).toString();
				queue[i+1].getCell(0).toString();
				int objectId1 = queue[i].getCell(1).convertToDouble().intValue();
				int objectId2 = queue[i+1].getCell(1).convertToDouble().intValue();
				int reportNum1= queue[i].getCell(2).convertToDouble().intValue();
				int reportNum2= queue[i+1].getCell(2).convertToDouble().intValue();
				// Coordinates are truncated to int before comparing, so X values of 1.2 and 1.7
				// match.
				long currentX1= queue[i].getCell(5).convertToDouble().intValue();
				long currentX2= queue[i+1].getCell(5).convertToDouble().intValue();
				long currentY1= queue[i].getCell(6).convertToDouble().intValue();
				long currentY2= queue[i+1].getCell(6).convertToDouble().intValue();
				// j counts the extra copies after queue[i]; the outer loop then skips j+1
				// positions.
				for(;objectId1==objectId2 &&
				reportNum1 == reportNum2 &&
				currentX1 == currentX2 &&
				currentY1 == currentY2 &&
				i+j<queue.length;){
					j++;
					if(i+j+1<queue.length	&& queue[i+j]!=null && queue[i+j+1]!=null ){
						objectId1 = queue[i+j].getCell(1).convertToDouble().intValue();
						objectId2 = queue[i+j+1].getCell(1).convertToDouble().intValue();
						reportNum1= queue[i+j].getCell(2).convertToDouble().intValue();
						reportNum2= queue[i+j+1].getCell(2).convertToDouble().intValue();
						currentX1= queue[i+j].getCell(5).convertToDouble().intValue();
						currentX2= queue[i+j+1].getCell(5).convertToDouble().intValue();
						currentY1= queue[i+j].getCell(6).convertToDouble().intValue();
						currentY2= queue[i+j+1].getCell(6).convertToDouble().intValue();
					}
				}
			}
		}
		queue = (XATTuple[])tempTuples.toArray(new XATTuple[0]);

		return queue;

	}


	/**
	 * The implementation of the operator based on the recommended parameters
	 * @param lHowmany
	 * @param rHowmany
	 */
	private void executeMotionOperator(int lHowmany, int rHowmany) {
		// dequeue tuples from the input queues
		XATQueue outputQueue = this.getOutputQueue();
		XATQueue linputQueue = this.getLeftInputQueue();
		XATQueue rinputQueue = this.getRightInputQueue();
		XATTuple[] tuplesMovingObjects = null;// location updates of moving
		// objects
		XATTuple[] tuplesMovingQueries = null;// spatial predicates - region of
		// interest~ queries
		XATTuple[] tuplesMovingObjectsToBeProcessed = null;// location updates
		// of moving
		// objects
		XATTuple[] tuplesMovingQueriesToBeProcessed = null;// spatial predicates
		currentTime = new Time();

		// Set the correct value to be used as the beginning time interval
		int counter = 1;

		// A count of 0 is treated as 1, so the first interval starts at time 0.
		if(executionIterationCount == 0)
			executionIterationCount = 1;

		counter = executionIterationCount;
		// > Determines the active time interval from the execution iteration count
		currentTime.SetTime((counter-1) * delta);

		if(DEBUG == 1)
			Helper.DebugWriteLine("Current active time interval is between [" + (currentTime.GetTime()) + " - " + (currentTime.GetTime() + delta) +"]");

		// tuples from the input queues
		if (lHowmany != 0) {
			tuplesMovingObjects = linputQueue.dequeue(lHowmany, this);
			ArrayList tuplesToKeep = new ArrayList();
			ArrayList tuplesToReturn = new ArrayList();
			ArrayList tuplesToDrop = new ArrayList();

			// Separate the tuples based on the timestamp

			for (int i = 0; i < tuplesMovingObjects.length; i++) {
				// Keep tuples which dequeued within the current 'active' time interval
				if ((tuplesMovingObjects[i].getCell(4).convertToDouble().longValue() >= currentTime.GetTime())&&
						(tuplesMovingObjects[i].getCell(4).convertToDouble().longValue() < currentTime.GetTime() + delta)) {
					tuplesToKeep.add(tuplesMovingObjects[i]);
				}// End if
				else { 
					// Drop those tuples which got stuck for a long time in the queue
					if (tuplesMovingObjects[i].getCell(4).convertToDouble().longValue() < currentTime.GetTime()) {
						tuplesToDrop.add(tuplesMovingObjects[i]);
					}// End If 
					else {
						// Return other tuples to the left input queue
						tuplesToReturn.add(tuplesMovingObjects[i]);
					}// End else
				}//End else


			} // End For
			if(DEBUG == 1) {
				Helper.DebugWriteLine("Moving Objects:");
				Helper.DebugWriteLine("---------------------------");
				Helper.DebugWriteLine("# of tuples to keep = [" + tuplesToKeep.size() +"]");
				Helper.DebugWriteLine("# of tuples to return = [" + tuplesToReturn.size() +"]");
				Helper.DebugWriteLine("# of tuples to drop = [" + tuplesToDrop.size() +"]");
			}

			// return to the input queues
			if (tuplesToReturn.size()>0)pushTimeIntervalForward=true;
			
			// Runs even when the list is empty.
			linputQueue.enqueue(tuplesToReturn, this);

			//TODO: check if nulling is ok!
			tuplesToDrop = null; 
			//TODO: remove the tuplesHandled from the input queues

			tuplesMovingObjectsToBeProcessed = new XATTuple[tuplesToKeep.size()];

			tuplesMovingObjectsToBeProcessed = (XATTuple[]) tuplesToKeep.toArray(tuplesMovingObjectsToBeProcessed);
			
			// Sort the queue based on the time stamp
			if(tuplesToKeep.size() >0) {
				// Only tuples in the active interval are sorted, deduplicated and recorded.
				tuplesMovingObjectsToBeProcessed = sortQueueArrayByTimeStamp(tuplesMovingObjectsToBeProcessed);

				if(DEBUG == 1) {
					Helper.DebugWriteLine("# of moving objects' updates = ["+ tuplesMovingObjectsToBeProcessed.length +"]");
				}

				// Record the updates
				recordUpdates(tuplesMovingObjectsToBeProcessed);
			} // end if
			if(DEBUG == 1)	
				Helper.DebugWriteLine("Location update phase for moving objects is done.");
		}

		// tuples from the right input queue
		if (rHowmany != 0) {
			tuplesMovingQueries = rinputQueue.dequeue(rHowmany, this);
		}

		// Results of the query will be dumped only at the end of
		// THE WHOLE interval
		if (pushTimeIntervalForward){
			groupTuples();
			XATTupleImp[] outputTuples = new XATTupleImp[tuplesToCluster.length+1];
			XATDataValueImp outputValue[] = new XATDataValueImp[5];

			int tupCount = 0;
			int tupAmount = 0;
			if (tuplesToCluster != null) {
				for (int objs = 0; objs < 1000; objs++) {
					// Only clusters with more than two members are reported.
					if (tuplesToCluster[objs] != null &&
							tuplesToCluster[objs].getSize()>2) {

						tuplesToCluster[objs].calcCircle();
						outputValue = new XATDataValueImp[5];


						// Output columns are: interval end time, cluster index, center X, center
						// Y, radius. For example, interval [20, 30) reports 30.
						outputValue[0] = new XATDataValueImp(new Long(delta + (int) currentTime.GetTime()));
						outputValue[1] = new XATDataValueImp(new Long(objs));
						outputValue[2] = new XATDataValueImp(new Double(tuplesToCluster[objs].getCircle().
								getPoint().getX()));
						outputValue[3] = new XATDataValueImp(new Double(tuplesToCluster[objs].getCircle().
								getPoint().getY()));
						outputValue[4] = new XATDataValueImp(new Double(tuplesToCluster[objs].getCircle().
								getRadius()));
						outputTuples[tupCount] = new XATTupleImp(outputValue);
						tupAmount += tuplesToCluster[objs].getSize();
						tupCount++;
					}// end if
				} // end for
				outputQueue.enqueue(Arrays.copyOf(outputTuples, tupCount), this);
								// Cleaning memory of unused data structures
				tuplesToCluster = null;
				recentObjects = null;
				
				return;
			} // End If
		}// End If

	} // End executeMotionOperator method
} //END MotionRadiusClusterOperator
