/*
 * Declares the configuration a join-probe operator exposes on top of a multi-queue window stream
 * operator: probe and data stream ids, lookup column lists, an array position, and links to an
 * operator lookup and a query mesh id.
 */
package edu.wpi.cs.dsrg.STeM;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OperatorLookUp;

import java.util.ArrayList;

public interface STeMJoinProbeOperator extends XATMultiQueueWindowStreamOperator{
  
  public void SetIsEddyOp(boolean bIsEddyOp);
  
  public int getProbeSTREAMId();
  public void SetProbeSTREAMId(int intProbeSTREAMId);
  
  public ArrayList<Integer> getNumTupleIndex();  
  /**
   * Takes the column positions as a string, while the getter returns them as a list of integers.
   */
  public void SetNumTupleIndex(String strNumTupleIndex);
  
  public int getDataSTREAMId();
  public void SetDataSTREAMId(int intDataSTREAMId);
  
  public ArrayList<Integer> getNumSTeMIndex() ;  
  public void SetNumSTeMIndex(String strNumSTeMIndex);
  
  public void SetSTeMDataIndexArrayPos(int pos);
  
  public int getSTeMDataIndexArrayPos();
  
  public void setOperatorLookUp(OperatorLookUp lookup);
  
  public void setQMeshOperatorID(int ID);
  
  public int getQMeshOperatorID();
}
