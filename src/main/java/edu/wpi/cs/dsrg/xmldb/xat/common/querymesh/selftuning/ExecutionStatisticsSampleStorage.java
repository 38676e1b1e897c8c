/*
 * Holds one physical operator reference, typed as Object, which is set at construction and
 * returned unchanged by GetOp.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning;

/**
 * Stores samples of statistics during query execution
 *
 */
public class ExecutionStatisticsSampleStorage 
{
    Object physicalOp = null;
    
    public ExecutionStatisticsSampleStorage(Object physicalOpVal)
    {
        this.physicalOp = physicalOpVal;
    }
    
    public Object GetOp()
    {
        return this.physicalOp;        
    }

}
