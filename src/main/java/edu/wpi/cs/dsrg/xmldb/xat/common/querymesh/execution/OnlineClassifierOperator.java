/*
 * Declares a multi-queue stream operator configured through setters. These supply stream and
 * operator counts, an operator lookup, per-stream STeM data keyed by integer, a decision tree of
 * node objects and per-stream maps of RusterNode. getStreamDT exposes per-stream lists of
 * DecisionTreeNode, and an expression getter and setter pair completes the contract.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution;

import edu.wpi.cs.dsrg.STeM.STeMData;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

import java.util.ArrayList;
import java.util.HashMap;

public interface OnlineClassifierOperator extends XATMultiQueueStreamOperator {
    
    public void setNumStreams(int numStreams);
    public int getNumStreams();
    public void setNumOps(int numOps);
    public void setOperatorLookUp(OperatorLookUp operatorLookUp);
    public void setSTeMStreamData(HashMap<Integer,STeMData> stemStreamData);
    public void setExecutionDecisionTree(ArrayList<node> dTree);
    public ArrayList<ArrayList<DecisionTreeNode>> getStreamDT();
    public void setRusterPerStream(ArrayList<HashMap<Integer, RusterNode>> rusterStream);
    public ArrayList<HashMap<Integer, RusterNode>> getRusterPerStream();
    public void setSendOff(int sendOff);
    public int getSendOff();
    
    public void InitializeVariables();
    
    public ExpressionStr getExpression();
    
    public void setExpression(ExpressionStr inExpression);
}
