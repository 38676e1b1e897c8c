/*
 * Plain holder for the drop flag and result tuples that a join probe produces.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

public class ResultPackageImp implements ResultPackage
{
    int dropFlag;
    XATTuple[] resultTuples;
    
    /**
     * Flag 0 is the value SingleINodeImp names JOINANDINSERTTUPLE, and no result tuples are
     * attached.
     */
    public ResultPackageImp()
    {
        dropFlag=0;
        resultTuples=null;
    }
    
    public ResultPackageImp(int dFlag, XATTuple[] rTuples)
    {
        dropFlag=dFlag;
        resultTuples=rTuples;
    }

    public int getDropFlag()
    {
        return dropFlag;
    }

    public void setDropFlag(int dFlag)
    {
        dropFlag=dFlag;
    }

    public XATTuple[] getResultTuples()
    {
        return resultTuples;
    }

    public void setResultTuples(XATTuple[] rTuples)
    {
        resultTuples=rTuples;
    }
}
