/*
 * Maps a logical operator id on a given stream to a physical operator id, all three held as
 * strings fixed at construction.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation;

public class LogicalOpToPhysicalOpSignature
{
	String logicalOpId = "";
	String streamId = "";
	String physicalOpId = "";
	
	public LogicalOpToPhysicalOpSignature(String logicalOpIdVal, String streamIdVal, String physicalOpIdVal)
	{
	    this.logicalOpId = logicalOpIdVal;
	    this.streamId = streamIdVal;
	    this.physicalOpId = physicalOpIdVal;
	}
	
	public String GetLogicalOpId()
	{
		return this.logicalOpId;
	}
	
	public String GetStreamId()
	{
		return this.streamId;
	}
	
	public String GetPhysicalOpId()
	{
		return this.physicalOpId;
	}	
}
