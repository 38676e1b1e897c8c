package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning;

/**
 * Used to store any data samples extracted from the stream
 *
 */
public class DataSampleStorage 
{
    TrainingTupleCollectorOperatorImp physicalOp = null;
    
    /**
     * The operator is kept as passed in, with no check, so a null operator is stored and GetOp
     * returns it.
     */
    public DataSampleStorage(TrainingTupleCollectorOperatorImp physicalOpVal)
    {
        this.physicalOp = physicalOpVal;
    }
    
    public TrainingTupleCollectorOperatorImp GetOp()
    {
        return this.physicalOp;        
    }

}
