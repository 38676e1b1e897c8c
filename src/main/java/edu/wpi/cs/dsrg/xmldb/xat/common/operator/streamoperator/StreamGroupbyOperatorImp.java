package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunctImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Vector;

public class StreamGroupbyOperatorImp extends StreamAggregateOperatorImp
		implements StreamGroupbyOperator {

	protected int[] groupAttrPosArray;
	protected int numGroupAttrs;
	
	//Constructor using XATNode
	public StreamGroupbyOperatorImp(XATNode init) {
		super(init);
	}
	
	/**
	 * Only ensures initialization; returns false while the input schema is still unknown.
	 */
	public boolean run() throws Exception {
		
		if (!hasInit()){
			init();
			if (!hasInit()) return false;
		}
		
		return true;
	}
	
	//Get the position of the pos-th grouping attribute
	public int getGroupAttrPos(int pos) {
		return groupAttrPosArray[pos];
	}

	public int[] getGroupAttrPosArray() {
		return groupAttrPosArray;
	}
	
	public void setGroupAttrPos(int pos, int gAttrPos) {
		groupAttrPosArray[pos] = gAttrPos;
	}
	
	public void setGroupAttrPosArray(int[] gAttrPosArray) {
		groupAttrPosArray = gAttrPosArray;
	}

	public int getNumGroupAttrs() {
		return numGroupAttrs;
	}
	
	public void setNumGroupAttrs(int nGroupAttrs){
		numGroupAttrs = nGroupAttrs;
	}
	
	public String toToolTipString() {
		return "Groupby";
	}
	
	public void init(){
		// Both counts come from array lengths, so aggFunctions and groupAttrPosArray must be set
		// before init, and setNumGroupAttrs is overwritten here.
		numAggFunctions = aggFunctions.length;
		numGroupAttrs = groupAttrPosArray.length;
		
		XATQueueSchema inSchema = getInputQueue().getSchema();
		// Leaving hasInit false makes the next run retry init.
		if (inSchema == null || inSchema.getLength()==0) return;
		
		XATQueueSchema outSchema = getOutputQueue().getSchema();
		// Output layout: grouping columns first, then one column per aggregate named FUNC_attr,
		// e.g. SUM_price.
		if (outSchema == null || outSchema.getLength()==0){
			outSchema = new XATQueueSchema();
			outSchema.setName(inSchema.getName());
			String[] colNames = inSchema.getColNames().toArray(new String[0]);
			for (int i = 0; i < numGroupAttrs ; i++){
				outSchema.addColumn(colNames[groupAttrPosArray[i]]);
			}
			StreamFunction func;
			for (int i = 0; i < numAggFunctions; i++){
				func = aggFunctions[i];
				// Attribute names of the functions are filled in only when this operator builds
				// the output schema.
				func.setAttrName(colNames[func.getAttrPos()]);
				outSchema.addColumn(func.getFuncName()+"_"+func.getAttrName());
			}
			getOutputQueue().setSchema(outSchema);
		}
		//Tell the parent to add columns to your outputPosition field
		Vector outColNames = getOutputQueue().getSchema().getColNames();
		Vector inColNames = getInputQueue(0).getSchema().getColNames();
		numOutputColumns = outColNames.size();
		// Only the leading grouping columns map to input positions; indexOf gives -1 for a name
		// the input lacks.
		int[] outputPos = new int[numOutputColumns - numAggFunctions];
		for (int i = 0; i < numOutputColumns - numAggFunctions; i++)
		{
			Object outputCol = outColNames.get(i);
			outputPos[i] = inColNames.indexOf(outputCol);
		}
		setOutputPositions(0, outputPos);
		
		//Initialization complete...
		setHasInit(true);
	}

	/* Reasonably light-weight implementation of generateResultPunct function
	 * Obtains punctuation for the aggregate operators by copying the appropriate
	 * elements from the input punctuations
	 */
	protected XATPunct generateResultPunct(XATPunct punct){
		
		XATDataValue[] resultPunctContent = new XATDataValue[numOutputColumns];
		int[] resultPunctTypeArray = new int[numOutputColumns];
		long[] resultPunctTime = new long[numOutputColumns];
		
		XATDataValue[] punctContent = punct.getArrayData();
		int[] punctTypeArray = punct.getPunctTypeArray();
		long[] punctTime = punct.getTimeStamp();
		long minTime = punct.getMinTimeStamp(); long maxTime = punct.getMaxTimeStamp();
		int i;
		//Copying existing punctuations first
		for (i = 0; i < numOutputColumns - numAggFunctions; i++){
			// Grouping columns copy content, punct type and timestamp from the input punctuation
			// at their mapped positions.
			int index = outputPositions[0][i];
			resultPunctContent[i] = punctContent[index];
			resultPunctTypeArray[i] = punctTypeArray[index];
			resultPunctTime[i] = punctTime[index];
		}
		//The position of Aggregation should not matter, so can dump at the end
		for (int j = 0; j < numAggFunctions; j++){
			// i now equals the number of grouping columns, so aggregate columns fill the tail with
			// "*", punct type 4 and the input's min timestamp.
			resultPunctContent[j + i] = new XATDataValueImp("*");
			resultPunctTypeArray[j + i] = 4;
			resultPunctTime[j + i] = minTime;
		}
		XATPunct resultPunct = new XATPunctImp(resultPunctContent);
		resultPunct.setPunctTypeArray(resultPunctTypeArray);
		resultPunct.setTimeStamp(resultPunctTime);
		resultPunct.setMinTimeStamp(minTime);
		resultPunct.setMaxTimeStamp(maxTime);
		return resultPunct;
	}
	
	/*
	 * Generates the result tuple of an aggregate group
	 * Inputs: An array of tuples contained in a group
	 * Output: A resultant tuple that should go into the output queue, containing the values...
	 * Calls each of the evaluate() function of the aggFunctions objects in the array
	 * and copies the appropriate elements from the tuples given in the input.
	 */
	protected XATTuple generateResultForSingleGroup(XATTuple[] group){
		XATDataValue[] resultValue = new XATDataValue[numOutputColumns];
		long[] resultTime = new long[numOutputColumns];
		
		// group must be non-empty; grouping values come from its first tuple, so every tuple in it
		// should share them.
		XATTuple firstTupleInGroup = group[0];
		XATDataValue[] firstTupleContent = firstTupleInGroup.getArrayData();
		long[] firstTupleTime = firstTupleInGroup.getTimeStamp();
		long minTime = firstTupleInGroup.getMinTimeStamp(); long maxTime = firstTupleInGroup.getMaxTimeStamp();
		
		int i;
		for (i = 0; i < numOutputColumns - numAggFunctions; i++){
			int index = outputPositions[0][i];
			resultValue[i] = firstTupleContent[index];
			resultTime[i] = firstTupleTime[index];
		}
			
		//The output of aggregation should always be over the group...
		for (int j = 0; j < numAggFunctions; j++){
			// Each aggregate sees the whole group and is stamped with the first tuple's min
			// timestamp.
			resultValue[j + i] = aggFunctions[j].evaluate(group);
			resultTime[j + i] = minTime;
		}
		XATTuple resultTuple = new XATTupleImp(resultValue);
		resultTuple.setTimeStamp(resultTime);
		resultTuple.setMinTimeStamp(minTime);
		resultTuple.setMaxTimeStamp(maxTime);
		
		return resultTuple;
	}

}
