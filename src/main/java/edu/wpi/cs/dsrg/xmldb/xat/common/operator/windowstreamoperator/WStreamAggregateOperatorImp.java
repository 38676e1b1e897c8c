/*
 * Base for a windowed stream aggregate over one input queue that folds a group of tuples into one
 * output tuple with one value per StreamFunction in aggFunctions. init derives the output schema
 * and numOutputColumns from that array, so setAggFunctions and init must both run before either
 * generateResultForSingleGroup overload is called. run here does no work and returns false; the
 * state hooks return fixed values.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamFunction;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class WStreamAggregateOperatorImp extends XATSingleQueueWindowStreamOperatorImp implements
		WStreamAggregateOperator {

	/**
	 * Stays null until setAggFunctions stores the caller's array reference; the getters,
	 * setAggFunction, init and both result builders index it directly, so changes made through any
	 * of them are visible to all.
	 */
	protected StreamFunction[] aggFunctions;
	
	public WStreamAggregateOperatorImp(XATNode init) {
		super(init);
	}

	@Override
	public boolean run() throws Exception {
		// This operator will be overridden
		return false;
	}

	public StreamFunction getAggFunction(int pos) {
		return aggFunctions[pos];
	}

	public StreamFunction[] getAggFunctions() {
		return aggFunctions;
	}

	public void setAggFunction(int pos, StreamFunction func) {
		this.aggFunctions[pos] = func;
	}

	public void setAggFunctions(StreamFunction[] funcs) {
		this.aggFunctions = funcs;
	}

	public String toToolTipString() {
		return "WAggregate";
	}
	
	/***************************** Not used functions **********************************/
	
	public boolean cleanAccumulatedTuples(long maxtimestamp){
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
	
	public boolean recomputeUnmatchedState(){
		return true;
	}

	/* Not implemented */
	@Override
	public int setStateID(int nextid) {
		return nextid;
	}

	/* Not implemented */
	public boolean finalizeOperation(){
		return true;
	}
	
	/**
	 * Evaluate and produce an aggregated result for a single group.
	 * One tuple per group.
	 */
	protected XATTuple generateResultForSingleGroup(XATTuple[] group){
		
		int numFunctions = aggFunctions.length;
		// numOutputColumns is set to aggFunctions.length in init, so these arrays hold exactly one
		// slot per function once init has run.
		XATDataValue[] resultValue = new XATDataValue[numOutputColumns];
		long[] resultTime = new long[numOutputColumns];
		
		// The group must hold at least one tuple, and only the first tuple's timestamps are used.
		// For example, a first tuple with min 10 and max 15 gives every column timestamp 10, and
		// the result tuple gets min 10 and max 15.
		XATTuple firstTupleInGroup = group[0];
		long minTime = firstTupleInGroup.getMinTimeStamp();
		long maxTime = firstTupleInGroup.getMaxTimeStamp();
		
		//Format for the output tuple: [function_valuessssssss]
		for(int i = 0; i < numFunctions; i++){
			resultValue[i] = aggFunctions[i].evaluate(group);
			resultTime[i] = minTime;
		}
		
		XATTuple resultTuple = new XATTupleImp(resultValue);
		resultTuple.setTimeStamp(resultTime);
		resultTuple.setMinTimeStamp(minTime);
		resultTuple.setMaxTimeStamp(maxTime);
		
		return resultTuple;
	}
	
	/**
	 * Evaluate and produce an aggregated result for a single group.
	 * One tuple per group.
	 */
	protected XATTuple generateResultForSingleGroup(XATTuple[] group, int startIndex, int endIndex){
		
		int numFunctions = aggFunctions.length;
		XATDataValue[] resultValue = new XATDataValue[numOutputColumns];
		long[] resultTime = new long[numOutputColumns];
		
		// Timestamps are read from group[startIndex], the first tuple of the aggregated range.
		XATTuple firstTupleInGroup = group[startIndex];
		long minTime = firstTupleInGroup.getMinTimeStamp();
		long maxTime = firstTupleInGroup.getMaxTimeStamp();
		
		for(int i = 0; i < numFunctions; i++){
			// Each function gets the same array and bounds, so all columns are computed over one
			// shared range.
			resultValue[i] = aggFunctions[i].evaluate(group, startIndex, endIndex);
			resultTime[i] = minTime;
		}
		
		XATTuple resultTuple = new XATTupleImp(resultValue);
		resultTuple.setTimeStamp(resultTime);
		resultTuple.setMinTimeStamp(minTime);
		resultTuple.setMaxTimeStamp(maxTime);

		return resultTuple;
	}
	
	/**
	 * Init the schema for this operator. Notice 'out = agg(in)'
	 */
	@Override
	public void init() {

		XATQueueSchema inSchema = getInputQueue().getSchema();
		// Returning here leaves hasInit unset, so init can be called again once the input schema
		// has columns.
		if(inSchema == null || inSchema.getLength() == 0){
			return;
		}
		
		XATQueueSchema outSchema = getOutputQueue().getSchema();
		// An output schema that already has columns is kept as is, and in that case setAttrName is
		// not called on the functions.
		if(outSchema == null || outSchema.getLength() == 0){
			
			outSchema = new XATQueueSchema();
			outSchema.setName(inSchema.getName());
			
			String[] colNames = inSchema.getColNames().toArray(new String[0]);
			for(int i = 0; i < aggFunctions.length; i++){
				StreamFunction func = aggFunctions[i];
				// Each column is named from the function's attribute position in the input schema.
				// With input columns [a, b] and a function named sum with attrPos 1, the column is
				// sum_b.
				func.setAttrName(colNames[func.getAttrPos()]);
				outSchema.addColumn(func.getFuncName() + "_" + func.getAttrName());
			}
			
			getOutputQueue().setSchema(outSchema);
			
		}
		
		// Set whether the schema was built here or already existed, so result tuples always have
		// one column per function.
		numOutputColumns = aggFunctions.length;
		setHasInit(true);
		
		return;
	}
	
}
