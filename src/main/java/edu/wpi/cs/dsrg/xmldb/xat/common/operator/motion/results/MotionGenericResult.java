/*
 * Holds the three integers every motion result carries: a query ID, an object ID and a query type.
 * They are set by the constructor and read through getters, and subclasses add the actual result
 * value. Because the class is Serializable, these fields are written out with any serialized
 * result.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.interfaces.IMotionResultInterface;

import java.io.Serializable;

public class MotionGenericResult
implements IMotionResultInterface, Serializable {

	////////////////////////////////////////////////////////////////////////////
	// Get Methods
	////////////////////////////////////////////////////////////////////////////
	public int GetQueryID() { return this.queryID; }
	public int GetObjectID() { return this.objectID; }
	public int GetQueryType() { return this.queryType; }
	
	////////////////////////////////////////////////////////////////////////////
	// Constructor Methods
	////////////////////////////////////////////////////////////////////////////
	public MotionGenericResult(int newQueryID,int newObjectID,int newQueryType)
	{
		this.queryID = newQueryID;
		this.objectID = newObjectID;
		this.queryType = newQueryType;
	}
	
	protected int queryID;
	protected int objectID;
	protected int queryType;		
}
