/*
 * Wraps one discrete motion state as a query answer, on top of the IDs and query type held in
 * MotionGenericResult. The state is fixed at construction and read through GetResultValue, and
 * makeObject supplies a default instance for the ObjectFactory role.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.ObjectFactory;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete.MotionDiscreteState;

public class MotionDiscreteResult
extends MotionGenericResult implements ObjectFactory {

	////////////////////////////////////////////////////////////////////////////
	// Constructor Methods
	////////////////////////////////////////////////////////////////////////////		
	public MotionDiscreteResult(
								int newQueryID,
								int newObjectID,
								int newQueryType,
								MotionDiscreteState newDiscreteResult)
	{
		super(newQueryID, newObjectID, newQueryType);
		// Kept by reference, so changes made to the passed state are visible through this result.
		this.value = newDiscreteResult;			
	}
	
	////////////////////////////////////////////////////////////////////////////
	// Get Methods
	////////////////////////////////////////////////////////////////////////////
	public MotionDiscreteState GetResultValue()
	{
		return this.value;
	}
	
	@Override
	public String toString() { 
	    // Unlike the continuous result, no query or object ID is printed: only the header, then
	    // the state's text followed by a newline.
	    StringBuilder builder =
	    	new StringBuilder("MotionDiscreteResult():\n");
	    builder.append( value.toString() ).append("\n");
	    return builder.toString(); 
	} 	
	
	//////////////////////////////////////////////////////////////////////////
	// Helper Methods
	//////////////////////////////////////////////////////////////////////////		
	 public Object makeObject()	 
	 { return new MotionDiscreteResult(0,0,1,new MotionDiscreteState()); }
	
	protected MotionDiscreteState value;
}
