package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.eddyBatch.datastructure.TupleQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.ResultPackage;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.SinglePWSingleEquiJoinState;

/**
 * Interface for State
 */
public interface IndexSinglePWSingleEquiSCJoinState extends SinglePWSingleEquiJoinState {

	/**
	 * Add a new SP to the state. 
	 * @param sp A new security punctuation to be added into the state
	 */
	void addSPToState(XATSecPunctImp sp);
	
	/**
	 * Add a new tuple to the state. 
	 * @param tuple A new tuple to be added into the state
	 */
	void addTupleToState(XATTuple tuple);

	/**
	 * Get the current positive security punctuation in the security punctuation queue
	 * that is the "active" security punctuation indicating the access right of the
	 * subjects
	 * @return Current active security punctuation
	 */
	SpToTuplesMapping getActiveSP();
	
	/**
	 * Probe the tuples by a security punctuation
	 * @param joinAttrPos Join attribute position
	 * @param key Join key value to look up
	 * @param sp Active sp
	 * @return ResultPackage: containing information about matched tuples in the tuple queue
	 * and the range in the queue where the tuples should be inserted
	 */
	ResultPackage probeWithSP(int joinAttrPos, Object key, XATSecPunctImp sp);
	
	/**
	 * Sizes of the current tuple window and SP set kept by this state.
	 */
	int getCurrentWindowTuplesCount();
	int getCurrentWindowSPsCount();
	
	/**
	 * The operator passes the overflow count here whenever a window exceeds its size.
	 */
	void removeTuplesFromState(int number);
	
	
	/**
	 * Get the queue in the current window of tuples
	 * @return Tuple queue of the current window
	 */
	TupleQueue getCurrentWindowTuplesQueue();
}
