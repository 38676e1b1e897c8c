package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * An abstract class for single queue operators.
 */
public abstract class XATSingleQueueStreamOperatorImp 
extends XATStreamOperatorImp implements XATSingleQueueStreamOperator {
  
	/**
	 * Set by init() to the length of output mapping 0. It stays 0 until init() sees a non-empty
	 * input schema, so generateResultTuple builds an empty tuple before then.
	 */
	protected int numOutputColumns;

	/**
	 * @see XATStreamOperatorImp#XATStreamOperatorImp(XATNode)
	 * @param init The Node parent.
	 */
	public XATSingleQueueStreamOperatorImp(XATNode init) {
		super(init);
	}
	
	/**
	 * Copy constructor for oldop operator to a new parent node.
	 * @param oldop The old operator to copy.
	 * @param newnode The new node parent for the new operator.
	 */
	public XATSingleQueueStreamOperatorImp(
			XATSingleQueueStreamOperatorImp oldop, XATNode newnode) {
		super(oldop, newnode);
	}

	/**
	 * Copy constructor for oldop operator to a new parent node.
	 * @param oldop The old operator to copy.
	 * @param newnode The new node parent for the new operator.
	 */
	public XATSingleQueueStreamOperatorImp(XATSingleQueueStreamOperator oldop, XATNode newnode) {
		// The cast requires oldop to be an XATSingleQueueStreamOperatorImp. Any other
		// implementation of the interface throws ClassCastException here.
		super((XATSingleQueueStreamOperatorImp)oldop, newnode);
	}

	/**
	 * Projects a tuple onto the columns of the first output position mapping.
	 * @param t The XATTuple to be processed.
	 * @return The equivalent XATTuple projected to the desired output.
	 */
	public XATTuple projectToDesiredOutput(XATTuple t) {
		// Only mapping 0 is used. Each entry is the input column for that output column; for
		// example {2, 0} yields a two-column tuple holding input column 2 and then column 0.
		int[] colPos = getOutputPositions(0);
		XATDataValue[] resultData = new XATDataValue[colPos.length];
		((XATTupleImp) t).fillDataInListTo(resultData, colPos, 0);
		// This clears only the local parameter; the caller's tuple is not affected.
		t = null;
		XATTuple newTuple = new XATTupleImp(resultData);
		return newTuple;
	}


	/**
   * @see XATStreamOperator#run()
	 * @return true if successful.
   * @throws Exception generic exception
	 */
	public abstract boolean run()
    throws Exception;

	/**
	 * Builds the output tuple from the given tuple, taking the columns
	 * and their timestamps named by the first output position mapping.
	 */
	protected XATTuple generateResultTuple(XATTuple td) {
		XATDataValue[] resultContent = new XATDataValue[numOutputColumns];
		long[] resultTime = new long[numOutputColumns];
		XATDataValue[] tupleContent = td.getArrayData();
		long[] tupleTime = td.getTimeStamp();
		// The loop runs over numOutputColumns, which init() sets from outputPositions[0].length.
		// Every index in mapping 0 must lie within the input tuple's data and timestamp arrays.
		for (int i = 0; i < numOutputColumns; i++) {
			resultContent[i] = tupleContent[outputPositions[0][i]];
			resultTime[i] = tupleTime[outputPositions[0][i]];
		}
		XATTuple resultTuple = new XATTupleImp(resultContent);
		resultTuple.setTimeStamp(resultTime);
		// The min and max timestamps are copied from the input tuple unchanged, not recomputed
		// from the projected column times.
		resultTuple.setMinTimeStamp(td.getMinTimeStamp());
		resultTuple.setMaxTimeStamp(td.getMaxTimeStamp());
		return resultTuple;
	}

  /**
   * Initialize this operator with the schemas of the input and output queues,
   * if needed.
   */
  public void init() {
    //Initialize schemas of the input and output queues 
    //that contain no information.
    //These schemas will be passed to the output queue 
    //of this operator if the operator
    //does not modify the schema.
    XATQueueSchema inSchema = this.getInputQueue().getSchema();
    // With no usable input schema, init() returns without computing positions or setting hasInit,
    // so it can be run again later.
    if (inSchema == null || inSchema.getLength() == 0) {
      return;
    }
    else {
      XATQueueSchema outSchema = this.getOutputQueue().getSchema();
      // The input schema is passed on only when the output queue has none, so an existing output
      // schema is kept.
      if (outSchema == null || outSchema.getLength() == 0) {
        getOutputQueue().setSchema(inSchema);
		}
      computeOutputPositions();
			// Mapping 0 is read only after computeOutputPositions has filled it.
			numOutputColumns = outputPositions[0].length;
			setHasInit(true);
		}
	}
	
}
