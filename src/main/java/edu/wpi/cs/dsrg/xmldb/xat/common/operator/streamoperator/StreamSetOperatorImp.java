/*
 * Provides a multi-input base for set operators whose output mirrors the first input's columns.
 * init waits until every input queue has a non-empty schema and copies the first input's schema to
 * the output if the output has none. It then maps each output column name to its index in that
 * first input. generateResultTuple uses this mapping to build one output tuple from one input
 * tuple. run and the state hooks here return fixed values.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Iterator;
import java.util.Vector;

public class StreamSetOperatorImp extends XATMultiQueueStreamOperatorImp {

	public StreamSetOperatorImp(XATNode init) {
		super(init);
	}

	@Override
	public boolean run() throws Exception {
		return false;
	}

	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		return false;
	}

	public boolean cleanAllAccumulatedTuples() {
		return false;
	}

	public boolean matchStates(XATStreamOperator op) {
		return false;
	}

	public boolean hasUnmatchedState() {
		return false;
	}

	public boolean recomputeUnmatchedState() {
		return false;
	}

	@Override
	public int setStateID(int startID) {
		return 0;
	}

	public String toToolTipString() {
		return null;
	}

	public boolean finalizeOperation() {
		return false;
	}

	@Override
	public void init() {
		XATQueueSchema outSchema;

		Iterator i = this.getInputQueues();
		XATQueue inQueue;
		XATQueueSchema inSchema;

		// every input queue must have a schema before initializing
		while (i.hasNext()) {

			inQueue = (XATQueue) i.next();
			inSchema = inQueue.getSchema();
			// Any input without columns ends init early with hasInit left unset, so init can be
			// called again once schemas exist.
			if ((inSchema == null) || (inSchema.getLength() == 0))
				return;
		}

		outSchema = getOutputQueue().getSchema();
		if ((outSchema == null) || (outSchema.getLength() == 0)){
			getOutputQueue().setSchema(this.getInputQueue(0).getSchema());
		}
		
		Vector outColNames = getOutputQueue().getSchema().getColNames();
		numOutputColumns = outColNames.size();

		int[] outputPos = new int[numOutputColumns];
		Vector inColNames = getInputQueue(0).getSchema().getColNames();
		// indexOf yields -1 for an output name absent from input 0. Example: output [b, a] over
		// input [a, b, c] gives positions [1, 0].
		for (int j = 0; j < outColNames.size(); j++)
			outputPos[j] = inColNames.indexOf(outColNames.get(j));

		setOutputPositions(0, outputPos);

		setHasInit(true);
		return;
	}

	protected XATTuple generateResultTuple(XATTuple tuple) {

		XATDataValue[] resultContent = new XATDataValue[numOutputColumns];
		long[] resultTime = new long[numOutputColumns];
		XATDataValue[] tupleContent = tuple.getArrayData();
		long[] tupleTime = tuple.getTimeStamp();

		for (int i = 0; i < numOutputColumns; i++) {
			resultContent[i] = tupleContent[outputPositions[0][i]];
			resultTime[i] = tupleTime[outputPositions[0][i]];
		}
		XATTuple resultTuple = new XATTupleImp(resultContent);
		resultTuple.setTimeStamp(resultTime);
		// The source tuple's min and max timestamps carry over as they are; they are not
		// recomputed from the kept columns.
		resultTuple.setMinTimeStamp(tuple.getMinTimeStamp());
		resultTuple.setMaxTimeStamp(tuple.getMaxTimeStamp());
		return resultTuple;

	}

}
