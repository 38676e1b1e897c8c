package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.eddyBatch.datastructure.TupleQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.ResultPackage;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.SinglePWSingleEquiJoinState;

/**
 * Join state that records, for each stored tuple, the security punctuation it arrived under. This
 * lets a probe be limited to tuples whose SP fits the roles of the probing SP.
 */
public interface SinglePWSingleEquiSCJoinState extends SinglePWSingleEquiJoinState
{
	/** Adds a security punctuation to the state */
	public void addSPToState(XATSecPunctImp sp);

	/** Adds a tuple to the state */
	public void addTupleToState(XATTuple tuple);

	/** Returns the currently active SP */
	public SpToTuplesMapping getActiveSP();

	/** Returns the tuples that join with the passed in Value */
	public ResultPackage probeWithSP(int currentStateTupleJoinPosition,
			Object value, XATSecPunctImp valueSP);

	/** Returns no. of tuples in the current window */
	public int getCurrentWindowTuplesCount();
	
	/** Returns no. of SPs added to the state */
	public int getCurrentWindowSPsCount();
	
	/** Remove tuples from the state*/
	public void removeTuplesFromState(int count);
	/** Get the Tuple Queue that represents the tuples in state */
	public TupleQueue getCurrentWindowTuplesQueue();
	
}
