/*
 * Pairs a child operator's id with the id of the queue linking it, as strings fixed in the
 * constructor; ChildOperatorSignatureComparer orders these by operator id.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation;

public class ChildOperatorSignature
{
	String opId = "";
	String queueId = "";
	
	public ChildOperatorSignature(String opIdVal, String queueIdVal)
	{
	    this.opId = opIdVal;
	    this.queueId = queueIdVal;
	}
	
	public String GetOpId()
	{
		return this.opId;
	}
	
	public String GetQueueId()
	{
		return this.queueId;
	}
	
	public String toString()
	{
		return "id = " + opId +", queue id = " + queueId;
	}
}
