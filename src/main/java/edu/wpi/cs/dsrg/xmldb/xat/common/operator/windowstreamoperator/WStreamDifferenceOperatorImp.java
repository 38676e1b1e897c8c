package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * Set difference over windows. Here run() does no work and returns false, and the state hooks
 * return fixed values.
 */
public class WStreamDifferenceOperatorImp extends WStreamSetOperatorImp {

	public WStreamDifferenceOperatorImp(XATNode init) {
		super(init);
	}

	@Override
	public boolean run() throws Exception {
		return false;
	}
	
	@Override
	public int getStateSize() {
		// TODO Send unmatchable state information and actual state information back and forth.
		return 0;
	}

	/**
	 * Returns null, so anything that shows this tooltip has to handle null.
	 */
	@Override
	public String toToolTipString() {
		// TODO Display state information in popup window
		return null;
	}

	/*************** Section of functions that need testing and actual implementation ******************/ 
	
	@Override
	public boolean cleanAccumulatedTuples(long maxtimestamp){
		//TODO
		return true;
	}
	
	@Override
	public boolean cleanAllAccumulatedTuples(){
		//TODO
		return true;
	}
	
	@Override
	public boolean hasUnmatchedState() {
		// TODO. This function is used to generate an handle the MatchAndRecompute() state from stream plan tree.
		
		// In the operator, I need the keep a linked list to store the states that can be processed internally, and the states that cannot be processed internally.
		
		return false;
	}
	
	@Override
	public boolean matchStates(XATStreamOperator op) {
		// TODO. This function is to try match states of two different plans for 
		// the Match And Complement or Match and Recompute scheme.
		
		//Problem: What cont as "Match function?" True... the whole plan node can be migrated
		// or false, the plan nodes have to be recomputed or migrated as an input.
		
		return false;
	}
	
	@Override
	public boolean recomputeUnmatchedState(){
		//TODO
		return true;
	}

	/******************** End section: Section of functions that need testing and actual implementation **************************/ 
	
	/* Not implemented */
	@Override
	public int setStateID(int nextid) {
		// Gives nextid back unchanged, so this operator takes no state ID and the next operator
		// receives the same number.
		return nextid;
	}

	/* Not implemented */
	@Override
	public boolean finalizeOperation(){
		return true;
	}
	
}
