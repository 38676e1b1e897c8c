/*
 * Declares a spreadfire stream operator that reports whether it holds a token for a numbered
 * state.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

public interface ReplicatedStreamOperator extends SpreadfireOperator, XATStreamOperator {

	public boolean hasTokenForState(int stateid) throws ArrayIndexOutOfBoundsException;
	
}
