package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamFunction;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Vector;

/**
 * Group-by over windowed streams. Each output tuple holds the group-by columns first, then one
 * column per aggregate function, in the order of aggFunctions.
 */
public class WStreamGroupbyOperatorImp extends WStreamAggregateOperatorImp
		implements WStreamGroupbyOperator {

	protected int[] groupAttrPosArray;

	public WStreamGroupbyOperatorImp(XATNode init) {
		super(init);
	}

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
		this.groupAttrPosArray = gAttrPosArray;
	}

	/**
	 * The group must hold at least one tuple, since the group-by values and the min/max time
	 * stamps are read from group[0] only.
	 */
	protected XATTuple generateResultForSingleGroup(XATTuple[] group) {
		int numFunctions = aggFunctions.length;
		XATDataValue[] resultValue = new XATDataValue[numOutputColumns];
		long[] resultTime = new long[numOutputColumns];

		// retrieve the first tuples from the group
		// since it contains the values for all the group-by columns
		XATTuple firstTupleInGroup = group[0];
		XATDataValue[] firstTupleContent = firstTupleInGroup.getArrayData();
		long[] firstTupleTime = firstTupleInGroup.getTimeStamp();
		long minTime = firstTupleInGroup.getMinTimeStamp();
		long maxTime = firstTupleInGroup.getMaxTimeStamp();

		// output (project) the group-by columns
		int i = 0;
		// The group-by columns fill the leading numOutputColumns - numFunctions slots. For
		// example, 2 group columns and 3 functions give 5 output columns: i ends at 2, and the
		// aggregates go to slots 2..4.
		for (; i < numOutputColumns - numFunctions; i++) {
			int index = outputPositions[0][i];
			resultValue[i] = firstTupleContent[index];
			resultTime[i] = firstTupleTime[index];
		}

		for (int j = 0; j < numFunctions; j++) {
			// apply the aggregate function
			resultValue[j + i] = aggFunctions[j].evaluate(group);

			// and store the resulting time stamp
			// note: in case of stream aggregation, we return the minimum time as the result
			// of the aggregate function
			resultTime[j + i] = minTime;
		}

		XATTuple resultTuple = new XATTupleImp(resultValue);
		resultTuple.setTimeStamp(resultTime);
		resultTuple.setMinTimeStamp(minTime);
		resultTuple.setMaxTimeStamp(maxTime);
		return resultTuple;
	}

	/**
	 * Same as above, but only the tuples between startIndex and endIndex are passed to the
	 * aggregates. group[startIndex] must exist and supplies the group-by values and time stamps.
	 */
	protected XATTuple generateResultForSingleGroup(XATTuple[] group,
			int startIndex, int endIndex) {
		int numFunctions = aggFunctions.length;
		XATDataValue[] resultValue = new XATDataValue[numOutputColumns];
		long[] resultTime = new long[numOutputColumns];

		// retrieve the first tuples from the group
		// since it contains the values for all the group-by columns
		XATTuple firstTupleInGroup = group[startIndex];
		XATDataValue[] firstTupleContent = firstTupleInGroup.getArrayData();
		long[] firstTupleTime = firstTupleInGroup.getTimeStamp();
		long minTime = firstTupleInGroup.getMinTimeStamp();
		long maxTime = firstTupleInGroup.getMaxTimeStamp();

		// output (project) the group-by columns
		int i = 0;
		for (; i < numOutputColumns - numFunctions; i++) {
			int index = outputPositions[0][i];
			resultValue[i] = firstTupleContent[index];
			resultTime[i] = firstTupleTime[index];
		}

		for (int j = 0; j < numFunctions; j++) {
			// apply the aggregate function
			resultValue[j + i] = aggFunctions[j].evaluate(group, startIndex, endIndex);

			// and store the resulting time stamp
			// note: in case of stream aggregation, we return the minimum time as the result
			// of the aggregate function
			resultTime[j + i] = minTime;
		}

		XATTuple resultTuple = new XATTupleImp(resultValue);
		resultTuple.setTimeStamp(resultTime);
		resultTuple.setMinTimeStamp(minTime);
		resultTuple.setMaxTimeStamp(maxTime);
		return resultTuple;
	}

	/**
	 * If any schema is still missing, this returns without setHasInit, so it can be called again
	 * later. An output schema that is already set is kept, and only the output positions are
	 * derived from it.
	 */
	public void init() {
		// first check the input, if available
		XATQueueSchema inSchema = getInputQueue().getSchema();  // schema may be lazily set
		if (inSchema == null || inSchema.getLength() == 0) {
			// we can't init yet
			return;
		}

		// create new schema for output queue
		XATQueueSchema outSchema = getOutputQueue().getSchema();
		if (outSchema == null || outSchema.getLength() == 0) {
			// schema is lazily set - so generate it from input schema
			outSchema = new XATQueueSchema();
			outSchema.setName(inSchema.getName());

			String[] colNames = inSchema.getColNames().toArray(new String[0]);

			// first - take group by columns
			for (int i = 0; i < groupAttrPosArray.length; i++) {
				// The order of groupAttrPosArray fixes the order of the group-by output columns.
				// Each entry indexes the input columns.
				outSchema.addColumn(colNames[groupAttrPosArray[i]]);
			}

			// next - take attributes from each function
			for (int i = 0; i < aggFunctions.length; i++) {
				StreamFunction func = aggFunctions[i];
				// set the attribute name
				func.setAttrName(colNames[func.getAttrPos()]);

				// the name for this column would be "<functionName>_<attrName>"
				outSchema.addColumn(func.getFuncName() + "_" + func.getAttrName());
			}
			getOutputQueue().setSchema(outSchema);
		}

		// calculate the numOutputColumns and outputPositions
		Vector outColNames = getOutputQueue().getSchema().getColNames();
		Vector inColNames = getInputQueue(0).getSchema().getColNames();
		// note: outColNames includes aggregate functions
		int numFunctions = aggFunctions.length;
		// This count includes the aggregate columns, so it is always at least numFunctions.
		numOutputColumns = outColNames.size();
		// calculate the outputPositions
		int[] outputPos = new int[numOutputColumns - numFunctions];
		// scan the outColNames, except the last numFunctions elements
		for (int i = 0; i < numOutputColumns - numFunctions; i++) {
			Object outputCol = outColNames.get(i);
			// Columns are matched by name, so each group-by output name must appear in the input
			// schema. Otherwise indexOf gives -1.
			outputPos[i] = inColNames.indexOf(outputCol);
		}

		setOutputPositions(0, outputPos);

		setHasInit(true);
	}

}
