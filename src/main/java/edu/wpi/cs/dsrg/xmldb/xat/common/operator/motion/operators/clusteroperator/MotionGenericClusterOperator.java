/*
 * Holds the shared bookkeeping for cluster operators: two operator states built in initState, the
 * current time, the latest update per object and the per-group clusters. recordUpdates keeps
 * recentObjects as a list sorted by the cell-1 id, with one tuple per id, and replaces an entry
 * only with a strictly later timestamp. groupTuples then adds each recorded tuple's coordinates
 * (cells 5 and 6) to the cluster slot named by its cell-3 value. A subclass calls recordUpdates
 * for each window's input and groupTuples once the window closes, then resets both structures.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.clusteroperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.MotionGenericOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.collections.MovingObjectsStatesCollection;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.collections.MovingQueriesStatesCollection;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Vector;

public  abstract class MotionGenericClusterOperator extends MotionGenericOperator {

	   // Here's where I do the bookkeeping.
	protected MovingObjectsStatesCollection objectsTable;
	protected MovingQueriesStatesCollection queriesTable;

	Time currentTime;
	
	/**
	 * Up to 1000 clusters indexed by the cell-3 group key; allocated on the first groupTuples
	 * call, they keep gaining points until set back to null.
	 */
	Cluster [] tuplesToCluster = null;
        
	/**
	 * Latest tuple per cell-1 id, kept in ascending id order by recordUpdates.
	 */
	Vector recentObjects = null;
	
	/**
	 * The constructor of MotionGenericClusterOperator
	 *
	 * @param node        The Cons node that represents the operator
	 *
	 * */
	public MotionGenericClusterOperator(XATNode node) {
		super(node);
	}

	/**
	 * Precondition: nothing.
	 *
	 * Postcondition: the moving objects and moving queries states are created for this operator.
	 *
	 * */
	public void initState(String statetype) {

		String statetypeMovingObjects = "edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.collections.MovingObjectsStatesCollection";
		String statetypeMovingQueries = "edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.collections.MovingQueriesStatesCollection";
		

		// States are created by reflection from fully qualified class names, with index 0 for
		// moving objects and index 1 for moving queries to match the left and right accessors.
		// Exceptions are printed, not rethrown.
		try {
			states = new OperatorStateImp[2];
			states[0] = (MovingObjectsStatesCollection)Class.forName(statetypeMovingObjects).newInstance();
			states[1] = (MovingObjectsStatesCollection)Class.forName(statetypeMovingQueries).newInstance();

		    states[0].setOperator(this);
			states[1].setOperator(this);

			objectsTable = (MovingObjectsStatesCollection)states[0];
			queriesTable = (MovingQueriesStatesCollection)states[1];
                                currentTime = new Time();
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}//end method

	// left state corresponds to moving objects
	public OperatorState getLeftState(){
		return states[0];
	}

	public int getLeftStateSize() {
		return states[0].getStateSize();
	}// followin a JOIN like implementation.

	// right state corresponds to moving queries
	public OperatorState getRightState(){
		return states[1];
	}

	public int getRightStateSize() {
		return states[1].getStateSize();
	}// followin a JOIN like implementation.

	public int getStateSize() {
		return states[0].getStateSize() + states[1].getStateSize();
	}// followin a JOIN like implementation.

	/**
	 * Precondition: nothing.
	 *
	 * Postcondition: return true.
	 *
	 * */
	public boolean recomputeUnmatchedState(){
	        boolean returnvalue = true;
		return returnvalue;
	}

	/**
	 * True when any state reports itself unmatched; with no states allocated, nothing is
	 * unmatched.
	 */
	public boolean hasUnmatchedState(){
		if (states == null){
			return false;
		}

		for (int i = 0; i < states.length; i++){
			if (!states[i].isMatched()){
				return true;
			}
		}

		return false;

	}
	
	/**
	 * Values are read by parsing the string form of each cell's double and truncating it to int.
	 */
	public void recordUpdates( XATTuple[] tuplesMovingObjectsToBeProcessed) {
		if (recentObjects == null ){
			recentObjects = new Vector();
		}


		 for (int i = 0; i < tuplesMovingObjectsToBeProcessed.length; i++) 
	         {

                 int timedir = (int) Double.parseDouble(tuplesMovingObjectsToBeProcessed[i].getCell(4).convertToDouble().toString());
                                        timedir = timedir - (int) currentTime.GetTime();
                 int objectdir = (int) Double.parseDouble(tuplesMovingObjectsToBeProcessed[i].getCell(1).convertToDouble().toString());
				 Double.parseDouble(tuplesMovingObjectsToBeProcessed[i].getCell(5).convertToDouble().toString());
				 Double.parseDouble(tuplesMovingObjectsToBeProcessed[i].getCell(6).convertToDouble().toString());

 
				// recentObjects holds one tuple per object, ordered by object id.
				int pos = 0;
				int idAtPos = 0;
				// Linear scan for the first entry whose id is not smaller than the new one; e.g.
				// ids [2, 5, 9] and a new id of 7 stop at position 2.
				while (pos < recentObjects.size()) {
					idAtPos = (int) Double.parseDouble(((XATTuple)recentObjects.get(pos)).getCell(1).convertToDouble().toString());
					if (idAtPos >= objectdir) {
						break;
					}
					pos++;
				}
		
				// Inserting at that position keeps the list sorted, giving [2, 5, 7, 9] in the
				// example; an empty list, or a scan that ran off the end, appends instead.
				if( pos == recentObjects.size() || idAtPos != objectdir ) {
					XATTuple newTuple= tuplesMovingObjectsToBeProcessed[i];
					recentObjects.add(pos, newTuple);
				} else {
                    int timeFromVector = ((int)Double.parseDouble(((XATTuple)recentObjects.get(pos)).getCell(4).convertToDouble().toString() )) - (int) currentTime.GetTime();
					// An existing id is replaced only by a strictly later timestamp; e.g. with a
					// window start of 20, a stored 21 and a new 24 give 1 < 4, so the new tuple
					// wins, while equal timestamps keep the one recorded first.
					if(timeFromVector < timedir ) {
						recentObjects.set(
	                     			  pos, tuplesMovingObjectsToBeProcessed[i]);
					}
				}

	         } // Done recording the updates...

	}


    public void groupTuples() {
		if( tuplesToCluster == null ) {
			tuplesToCluster = new Cluster[1000];
		}
		if (recentObjects != null)
		{
			for( int i = 0; i < recentObjects.size(); i++) {
				if( recentObjects.get(i) != null) {
					int timedir = (int) Double.parseDouble(((XATTuple)recentObjects.get(i)).getCell(4).convertToDouble().toString() );
							timedir = timedir - (int) currentTime.GetTime();
					// The group key comes from cell 3, not from the cell-1 id, so several objects
					// can share one cluster, each adding its latest point.
					int objectdir =	(int) Double.parseDouble(((XATTuple)recentObjects.get(i)).getCell(3).convertToDouble().toString() );

					double x_coord = Double.parseDouble(((XATTuple)recentObjects.get(i)).getCell(5).convertToDouble().toString());
					double y_coord = Double.parseDouble(((XATTuple)recentObjects.get(i)).getCell(6).convertToDouble().toString());
						// Keys outside 0 to 999 are skipped rather than indexing past the array.
						if( objectdir < 0 || objectdir >= tuplesToCluster.length ) {
							continue;
						}
						if( tuplesToCluster[objectdir] == null ) { 
							tuplesToCluster[objectdir] = new Cluster();
						}
					tuplesToCluster[objectdir].addPoint(x_coord,y_coord);
				}
			}
		}


	}	
}
