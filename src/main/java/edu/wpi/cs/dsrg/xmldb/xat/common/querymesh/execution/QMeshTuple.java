/*
 * Declares a tuple that holds one embedded XATTuple per stream slot, read and written by slot
 * position, with whole-array access to the answer.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

/**
 * Interface of tuples with XATTuple as payload.
 * 
 *
 */
public interface QMeshTuple extends XATTuple {
    public XATTuple getTuple(int StreamID) ;
    public void addTuple(int StreamID, XATTuple tuple);
    public int getNumTuplesInAnswer();
    public void setAnswer(XATTuple[] newanswer);
    public XATTuple[] getAnswer();
    
}
