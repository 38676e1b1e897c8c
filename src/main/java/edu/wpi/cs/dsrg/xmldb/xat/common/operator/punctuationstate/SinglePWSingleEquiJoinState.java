/*
 * Contract for one input's state in a single-attribute equi-join. Tuples are indexed by join value
 * in an INodeIndex, a window is bounded by start and end TNodes, and punctuations are kept in
 * purged and unpurged lists.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;

import java.util.ArrayList;

public interface SinglePWSingleEquiJoinState extends OperatorState
{
    public ArrayList  getPurgedPunctList();
    public ArrayList  getUnpurgedPunctList();
    public void mergePunctListsAsPurged();
    public TNode getStartWindow();
    public TNode getEndWindow();
    public INodeIndex getIndex();
    public int getJoinAttrPos();

    public void setStartWindow(TNode startWindow);
    public void setEndWindow(TNode endWindoww);
    public void setIndex(INodeIndex index);
    public void setJoinAttrPos(int joinAttrPos);

    public void addTupleToIndex(Object value, XATTuple tuple);
    /**
     * The returned package carries the matching tuples together with a drop flag.
     */
    public ResultPackage probe(Object value);

    public int purgeByPunct(Object punct);
    
    public boolean processPunct(XATTuple punct);

    /**
     * Takes the earliest timestamp still inside the window.
     */
    public Object[] purgeByWindow(long earliestTimeStamp);
    public void clearState();
    public void markAsPropagated(Object value);
}
