/*
 * Pairs a drop flag with an array of result tuples; join-state probes return one of these.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

public interface ResultPackage 
{
    public int getDropFlag();
    public void setDropFlag(int dFlag);
    public XATTuple[] getResultTuples();
    public void setResultTuples(XATTuple[] rTuples);
}
