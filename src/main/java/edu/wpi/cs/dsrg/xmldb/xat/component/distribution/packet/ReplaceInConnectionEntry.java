package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet;

import java.io.Serializable;

/**
 * This is intended for performing connection replacement, where all the operator 
 * information will still be kept, however,only the connection information
 * will be deleted, and are replaced by new connection information
 * 
 * because the place where this object is used, is passing from machine A to machine B,
 * only operator's object ID (String) is used to replace old connection entries.
 * 
 *
 */
public class ReplaceInConnectionEntry implements Serializable
{
	String oldOperatorID;
	String newOperatorID;
	
	public ReplaceInConnectionEntry(String oldid, String newid)
	{
		this.oldOperatorID = oldid;
		this.newOperatorID = newid;
	}
	
	public String getOldOperatorID()
	{
		return oldOperatorID;
	}
	
	public String getNewOperatorID()
	{
		return newOperatorID;
	}
}
