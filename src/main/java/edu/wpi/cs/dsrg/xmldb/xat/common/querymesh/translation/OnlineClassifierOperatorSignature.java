/*
 * Describes an online classifier operator: its id, its stream and operator counts held as strings,
 * and lists of its parent operators and input streams. The lists are stored and returned as the
 * caller's own objects, so the field defaults are replaced and nothing is copied.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation;

import java.util.ArrayList;

public class OnlineClassifierOperatorSignature
{
	String opId = "";
	String numStreams = "";
	String numOperators = "";
	ArrayList parentOps = new ArrayList();
	ArrayList inputStreams = new ArrayList();
	
	public OnlineClassifierOperatorSignature(String opIdVal, String numStreamsVal, String numOperatorsVal, 
			                		         ArrayList parentOpsVal, ArrayList inputStreamsVal)
	{
		this.opId = opIdVal;
		this.numStreams = numStreamsVal;
		this.numOperators = numOperatorsVal;
		this.parentOps = parentOpsVal;
		this.inputStreams = inputStreamsVal;
	}
	
	public String GetOpId()
	{
		return this.opId;
	}
	
	public String GetNumStreams()
	{
		return this.numStreams;
	}

	public String GetNumOperators()
	{
		return this.numOperators;
	}

	public ArrayList GetParentOperators()
	{
		return this.parentOps;
	}	

	public ArrayList GetInputStreams()
	{
		return this.inputStreams;
	}	
}
