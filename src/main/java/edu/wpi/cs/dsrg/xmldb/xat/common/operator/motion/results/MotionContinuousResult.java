/*
 * Wraps one continuous motion state as a query answer, on top of the query ID, object ID and query
 * type kept by MotionGenericResult. The state is set once in the constructor and read through
 * GetResultValue, which equals and toString also use. makeObject builds a default instance for the
 * ObjectFactory role.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.ObjectFactory;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous.MotionContinuousState;

public class MotionContinuousResult
extends MotionGenericResult implements ObjectFactory {

	////////////////////////////////////////////////////////////////////////////
	// Constructor Methods
	////////////////////////////////////////////////////////////////////////////
	public MotionContinuousResult(
								int newQueryID,
								int newObjectID,
								int newQueryType,
								MotionContinuousState newContinuousResult)
	{
		super(newQueryID, newObjectID, newQueryType);
		// The state is stored by reference, not copied, so later changes to the passed
		// MotionContinuousState show through this result.
		this.value = newContinuousResult;			
	}
	
	////////////////////////////////////////////////////////////////////////////
	// Get Methods
	////////////////////////////////////////////////////////////////////////////
	public MotionContinuousState GetResultValue()
	{
		return this.value;
	}
	
	////////////////////////////////////////////////////////////////////////////
	// Additional Methods
	////////////////////////////////////////////////////////////////////////////
	public boolean equals(MotionContinuousResult resToCompare)
	{
		// Only start positions are compared: two results match when their start X, Y and T are
		// equal, whatever their IDs, query type or end positions. The parameter is
		// MotionContinuousResult, not Object, so this overload is chosen only when the argument's
		// static type is MotionContinuousResult.
		PositionSpt2D originalResult = this.GetResultValue().GetStartPosition();
		PositionSpt2D resultToCompare = resToCompare.GetResultValue().GetStartPosition();
		
		if( (originalResult.GetX() == resultToCompare.GetX()) && 
			(originalResult.GetY() == resultToCompare.GetY()) &&
			(originalResult.GetT() == resultToCompare.GetT()))						
			return true;
		else
			return false;		
	}
	
	@Override
	public String toString() { 
	    // The query type is not printed; the state's own text follows the header and is closed
	    // with a newline.
	    StringBuilder builder =
	    	new StringBuilder("QueryID: ").append(this.queryID);
	    builder.append("\nObjectID: ").append(this.objectID);
	    builder.append("\nMotionContinuousResult():\n");	    
	    builder.append( value.toString() ).append("\n");
	    return builder.toString(); 
	} 
	
	//////////////////////////////////////////////////////////////////////////
	// Helper Methods
	//////////////////////////////////////////////////////////////////////////		
	 public Object makeObject()	
	 { return new MotionContinuousResult(0,0,1,new MotionContinuousState()); }	
	 
	protected MotionContinuousState value;
}
