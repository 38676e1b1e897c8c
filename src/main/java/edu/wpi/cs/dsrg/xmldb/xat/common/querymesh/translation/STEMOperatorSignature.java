package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation;

import java.util.ArrayList;

// For each STEM Operator (join), various states will be stored in here
public class STEMOperatorSignature
{
  String opId = "";  	//ID of STEM Operator
  String streamId = "";		//Stream ID of STEM Operator
  String probeStreamId = "";//Probe Stream ID of STEM Operator
  String numTupleIndex = "";//Number of Tuple Index in STEM Operator
  String numSTeMIndex = "";//Number of STeM Index in STEM Operator
  String stemStreamId = "";		//Stream ID of State Stored in STEM Operator
  ArrayList childrenOps = new ArrayList();

  /**
   * Parameter order differs from field order: numTupleIndex comes before stemStreamId, and
   * numSTeMIndex is last. All are strings, so a swapped argument compiles without complaint.
   */
  public STEMOperatorSignature(String opIdVal, String streamIdVal, String probeStreamIdVal, String numTupleIndexVal,
  		String stemStreamIdVal, String numSTeMIndexVal,
		  ArrayList childrenOpsVal) {
	  opId = opIdVal;
	  streamId = streamIdVal;
	  probeStreamId = probeStreamIdVal;
	  numTupleIndex = numTupleIndexVal;
	  stemStreamId = stemStreamIdVal;
	  numSTeMIndex = numSTeMIndexVal;
	  // The caller's list is kept, not copied, and GetChildren returns that same instance.
	  childrenOps = childrenOpsVal;
  }
  
  public String GetOpId() {
	return opId;  
  }
  
  public String GetStreamId() {
	return streamId;  
  }
  
  public String GetProbeStreamId() {
	return probeStreamId;  
  }
  
  public String GetNumTupleIndex() {
	return numTupleIndex;  
  }
  
  public String GetStemStreamId() {
	return stemStreamId;  
  }
  
  public String GetNumSTEMIndex() {
	return numSTeMIndex;  
  }
  
  public ArrayList GetChildren() {
	return childrenOps;  
  }
}
