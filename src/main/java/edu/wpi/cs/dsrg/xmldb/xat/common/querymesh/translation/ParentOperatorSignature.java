/*
 * Wraps a parent operator's id; ParentOperatorSignatureComparer orders these by that id.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation;

public class ParentOperatorSignature
{
	String opId = "";
	
	public ParentOperatorSignature(String opIdVal)
	{
	    this.opId = opIdVal;
	}
	
	public String GetOpId()
	{
		return this.opId;
	}
		
	public String toString()
	{
		return "id = " + opId;
	}
}
