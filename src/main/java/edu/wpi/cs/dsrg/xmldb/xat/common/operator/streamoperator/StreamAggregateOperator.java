package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

/** Defines a generic window aggregate operator.
 * 
 * <p>The operator's parameters include a set of functions to 
 * aggregate over. Specifying the types of functions determines
 * whether we are computing incremental aggregates or
 * holistic ones. 
 *
 */
public interface StreamAggregateOperator
		extends XATSingleQueueStreamOperator
{

    /** Get a particular aggregate function for execution
     * 
     * <p><b>Warning:</b> No range checking is made, so beware.
     */
    public StreamFunction getAggFunction (int pos);
    
    /** Get an array of aggregate functions for execution
     */
    public StreamFunction [] getAggFunctions ();
    
    
    /** Set a particular aggregate function for execution
     * 
     * <p><b>Warning:</b> No range checking is made, so beware.
     */
    public void setAggFunction (int pos, StreamFunction func);

    
    /** Set an array of aggregate functions for execution
     * 
     * @param funcs
     */
    public void setAggFunctions (StreamFunction [] funcs);
	
	
	/**
	 * Obtains a number of records needed to accumulate 
	 * before we begin processing.
	 * 
	 * @return int of records needed to accumulate
	 */
	public int getBatchThreshold();

	/**
	 * Sets a number of records needed to accumulate 
	 * before we begin processing.
	 * 
	 * @param bThreshold
	 */
	public void setBatchThreshold(int bThreshold);

}
