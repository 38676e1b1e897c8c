package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;

// The operator state interface for punctuation aware query processing
public interface PunctAwareState extends OperatorState {
	// probe the state with the given input tuple, and return the relevant 
	// tuples in the state if any
	public XATTuple[] probe(XATTuple tuple);
	// probe the state with the given input punctuation, and return the relevant 
	// tuples in the state if any
	public XATTuple[] probe(Object punct);
	// purge the state tuples based on the given input punctuation
	public int purge(XATPunct punct);
	// purge the state tuples based on the given punctuation/timeout token
	public int purge(Object memo);
	// generate and return the relevant punctuations based on the given trigger 
	// time for certain query operators like groupby
	public Object[] invalidate(long triggTime);
	// return all the tuples in the state
	public Object getAllStateTuples();
}
