package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/** Provides a base class for a window aggregate operator.
 *
 */
public class StreamAggregateOperatorImp extends XATSingleQueueStreamOperatorImp 
    implements StreamAggregateOperator
{
    protected StreamFunction [] aggFunctions;
    protected int numAggFunctions;
    protected int batchThreshold;

	public StreamAggregateOperatorImp(XATNode init) {
        super(init);        
	}
	
	@Override
    public boolean run() throws Exception {
        
		
		return false;
	}

    /** Get a particular aggregate function for execution
     * 
     * <p><b>Warning:</b> No range checking is made, so beware.
     */
    public StreamFunction getAggFunction(int pos)
    {
        // An out-of-range pos throws ArrayIndexOutOfBoundsException, and a null array throws
        // NullPointerException.
        return aggFunctions[pos];
    }


    /** Get an array of aggregate functions for execution
     */
    public StreamFunction[] getAggFunctions()
    {
        return aggFunctions;
    }


    /** Set a particular aggregate function for execution
     * 
     * <p><b>Warning:</b> No range checking is made, so beware.
     */
    public void setAggFunction(int pos, StreamFunction func)
    {
       aggFunctions[pos] = func;        
    }
    
    /** Set an array of aggregate functions for execution
     * 
     * @param funcs
     */
    public void setAggFunctions(StreamFunction [] funcs)
    {
        aggFunctions = funcs;
    }
    
    public String toToolTipString() {
		return "Aggregate";
	}

    public boolean cleanAccumulatedTuples(long maxtimestamp) {
        return true;
        
    }
    public boolean cleanAllAccumulatedTuples(){
        return true;
        
    }
    public boolean hasUnmatchedState() {
        return false;
    }
    public boolean matchStates(XATStreamOperator op) {
        return false;
    }
    public boolean recomputeUnmatchedState() {
        return true;
    }
    @Override
    public int setStateID(int nextid){
        return nextid;
    }
    public boolean finalizeOperation(){
        return true;
    }

	public int getBatchThreshold()
	{
		return batchThreshold;
	}

	public void setBatchThreshold(int bThreshold)
	{
		batchThreshold = bThreshold;		
	}

    @Override
    public void init() {
        // aggFunctions must be set before init, even when the input schema is not ready yet.
        numAggFunctions = aggFunctions.length;
		
		XATQueueSchema inSchema = getInputQueue().getSchema();
		
        // Give up for now -- we'll come back and initialize
        // when the queue gets data
        if (inSchema == null || inSchema.getLength() == 0)
            return;
        
		XATQueueSchema outSchema = getOutputQueue().getSchema();
		// An existing output schema is reused as is, and in that case the functions' attribute
		// names are not set here.
		if (outSchema == null || outSchema.getLength() == 0) {
			outSchema = new XATQueueSchema();
			outSchema.setName(inSchema.getName());
			// getAttrPos indexes these input columns and must be below their count.
			String [] colNames = inSchema.getColNames().toArray(new String[0]);
			
            // Create column names
			for (int i = 0; i < numAggFunctions; i++) {
                StreamFunction func = aggFunctions[i];
                // Assign the function the name of the attribute
                // in the schema
                func.setAttrName(colNames[func.getAttrPos()]);
                // Do not assign a function a name -- it's already
                // set
                outSchema.addColumn(func.getFuncName() + "_" + func.getAttrName());
            }
			getOutputQueue().setSchema(outSchema);
		}
		
        // No sort order
        
		numOutputColumns = numAggFunctions;
		setHasInit(true);
    }
}
