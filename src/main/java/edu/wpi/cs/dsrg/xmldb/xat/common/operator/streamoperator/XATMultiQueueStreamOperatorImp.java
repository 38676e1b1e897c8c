/*
 * Implements the queue bookkeeping and tuple assembly shared by stream operators with several
 * input queues. Input queues are kept in order, registered with this operator and numbered by
 * their index. Position i in the input list, in outputPositions and in numOutputColsPerStream
 * therefore refers to the same stream. init builds an output schema that joins every input's
 * columns and then derives per-stream column counts. generateResultTuple and
 * projectToDesiredOutput rely on those counts and positions, so init must succeed before either is
 * called.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataSource;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

import java.util.Iterator;

public abstract class XATMultiQueueStreamOperatorImp extends
		XATStreamOperatorImp implements XATMultiQueueStreamOperator {

	protected int numOutputColumns; // the total number of columns we are
									// expecting in the output
	protected int[] numOutputColsPerStream; // the number of output columns
											// taken from each input stream

	public XATMultiQueueStreamOperatorImp(XATNode init) {
		super(init);
	}

	public XATMultiQueueStreamOperatorImp(XATMultiQueueStreamOperatorImp oldop,
			XATNode newnode) {
		super(oldop, newnode);
	}

	public XATMultiQueueStreamOperatorImp(XATMultiQueueStreamOperator oldop,
			XATNode newnode) {
		super((XATMultiQueueStreamOperatorImp) oldop, newnode);

	}

	/**
	 * The queue number comes from indexOf, so a queue added twice keeps the index of its first
	 * occurrence.
	 */
	public synchronized void addInputQueue(XATQueue queue) {
		inputQueue.add(queue);
		queue.register(this);
		queue.setQueueNumber(inputQueue.indexOf(queue));
	}

	/**
	 * Output queues are appended without registration or numbering.
	 */
	public synchronized void addOutputQueue(XATQueue queue) {
		outputQueue.add(queue);
	}

	public synchronized XATDataSource getDataSourceAt(int position) {
		return (XATDataSource) (getNthInputQueue(position));
	}

	public synchronized XATDataSource[] getDataSources() {
		// Every input queue must also be an XATDataSource, or toArray throws ArrayStoreException.
		return (XATDataSource[]) inputQueue.toArray(new XATDataSource[inputQueue.size()]);
	}

	public synchronized XATQueue getLeftInputQueue() {
		// Left is index 0 and right is the last index; on an empty list, get throws.
		return (XATQueue) inputQueue.get(0);
	}

	public synchronized XATQueue getLeftOutputQueue() {
		return (XATQueue) outputQueue.get(0);

	}

	public synchronized XATQueue getNthInputQueue(int n)
			throws ArrayIndexOutOfBoundsException {
		return (XATQueue) inputQueue.get(n);
	}

	public synchronized XATQueue getNthOutputQueue(int n)
			throws ArrayIndexOutOfBoundsException {
		return (XATQueue) outputQueue.get(n);
	}

	public synchronized XATQueue getRightInputQueue() {
		return (XATQueue) inputQueue.get(inputQueue.size() - 1);
	}

	public synchronized XATQueue getRightOutputQueue() {
		return (XATQueue) outputQueue.get(outputQueue.size() - 1);
	}

	public synchronized XATTable getSourceAt(int position) {
		return null;
	}

	public synchronized XATTable[] getSources() {
		return null;
	}

	/**
	 * Packs columns from one tuple per input into a single row. Tuple i supplies the columns
	 * listed in outputPositions[i], written right after those of tuple i-1. Example: positions
	 * {{0,2},{1}} fill slots 0 and 1 from columns 0 and 2 of tuple 0, then slot 2 from column 1 of
	 * tuple 1. The caller's array entries are set to null, and the result carries no timestamps.
	 */
	public synchronized XATTuple projectToDesiredOutput(XATTuple[] resultTuples) {

		// first create an empty XATDataValue[]
		XATDataValue[] resultData = new XATDataValue[getNode().getSchema()
				.size()];

		// create a 2d array
		int[][] outputPositions = this.getOutputPositions();

		int fillPos = 0;
		for (int i = 0; i < outputPositions.length; i++) {
			((XATTupleImp) resultTuples[i]).fillDataInListTo(resultData,
					outputPositions[i], fillPos);
			resultTuples[i] = null;
			fillPos += outputPositions[i].length;
		}
		XATTuple newStreamTuple = new XATTupleImp(resultData);
		return newStreamTuple;

	}

	public abstract boolean run() throws Exception;

	public synchronized void setLeftInputQueue(XATQueue newQueue) {
		// An empty list gets the queue appended and numbered 0; otherwise slot 0 is replaced
		// through setNthInputQueue.
		if (inputQueue.size() == 0) {
			inputQueue.add(newQueue);
			newQueue.setQueueNumber(inputQueue.indexOf(newQueue));
			newQueue.register(this);
		} else
			setNthInputQueue(newQueue, 0);
	}

	public synchronized void setLeftOutputQueue(XATQueue newQueue) {
		setNthOuputQueue(newQueue, 0);
	}

	public synchronized void setNthInputQueue(XATQueue newQueue, int n) {
		try {
			newQueue.register(this);

			int initialSize = inputQueue.size();

			// pad with nulls when the position lies beyond the current end
			if (initialSize <= n) {
				// Example: with size 1 and n = 3, nulls go at indexes 1 and 2, then the queue at
				// 3.
				for (int i = 0; i < (n - initialSize); i++) {
					inputQueue.add(null);
				}
				inputQueue.add(newQueue);
				newQueue.setQueueNumber(inputQueue.indexOf(newQueue));
			} else {
				inputQueue.set(n, newQueue);
				newQueue.setQueueNumber(inputQueue.indexOf(newQueue));
			}

		} catch (XATQueueException e) {
			throw e;
		}
	}

	public synchronized void setNthOuputQueue(XATQueue newQueue, int n) {
		// Outputs are never padded: any n at or past the end appends, so n = 5 on a one-queue list
		// lands at index 1.
		if (outputQueue.size() > n)
			outputQueue.set(n, newQueue);
		else
			outputQueue.add(newQueue);
	}

	/**
	 * On a non-empty list, passing the current size to setNthInputQueue appends the queue at the
	 * end.
	 */
	public synchronized void setRightInputQueue(XATQueue newQueue) {
		if (inputQueue.size() == 0) {
			inputQueue.add(newQueue);

			newQueue.setQueueNumber(inputQueue.indexOf(newQueue));
			newQueue.register(this);

		} else
			setNthInputQueue(newQueue, inputQueue.size());
	}

	public synchronized void setRightOutputQueue(XATQueue newQueue) {
		setNthOuputQueue(newQueue, outputQueue.size());
	}

	public boolean hasState() {
		return true;
	}
	
	/*
	 * This implements the default behavior for init. Subclasses should
	 * over-ride it.
	 */
	public void init() {
		// Every input needs a non-empty schema; otherwise init returns early with hasInit left
		// unset.
		Iterator it = this.getInputQueues();
		XATQueue inQueue;
		XATQueueSchema inSchema;

		while (it.hasNext()) {
			inQueue = (XATQueue) it.next();
			inSchema = inQueue.getSchema();
			if ((inSchema == null) || (inSchema.getLength() == 0)) {
				System.out.println("NO input Schema!");
				return;
			} else {
				System.out.println("ALL Input Schema is GOOD!");
			}
		}

		XATQueueSchema outSchema = getOutputQueue().getSchema();
		// An existing output schema is kept. A missing one becomes all input columns in queue
		// order, named by joining "#" and each input's schema name, e.g. "#A#B".
		if ((outSchema == null) || (outSchema.getLength() == 0)) {
			String schemaName = new String();
			outSchema = new XATQueueSchema();
			it = this.getInputQueues();
			while (it.hasNext()) {
				inQueue = (XATQueue) it.next();
				inSchema = inQueue.getSchema();
				schemaName += "#" + inSchema.getName();
				Iterator j = inSchema.getColNames().iterator();
				while (j.hasNext()) {
					outSchema.addColumn((String) j.next());
				}
			}
			outSchema.setName(schemaName);
			getOutputQueue().setSchema(outSchema);
		}
		computeOutputPositions();
		// Example: outputPositions rows of lengths 2 and 3 give numOutputColsPerStream {2, 3} and
		// numOutputColumns 5.
		numOutputColsPerStream = new int[outputPositions.length];
		numOutputColumns = 0;
		for (int i = 0; i < outputPositions.length; i++) {
			int numCols = outputPositions[i].length;
			numOutputColsPerStream[i] = numCols;
			numOutputColumns += numCols;
		}
		setHasInit(true);
	}

	/**
	 * Same steps as init(), but fills in the schema of the output queue at outputQueueId.
	 */
	public void init(int outputQueueId) {
		Iterator it = this.getInputQueues();
		XATQueue inQueue;
		XATQueueSchema inSchema;

		while (it.hasNext()) {
			inQueue = (XATQueue) it.next();
			inSchema = inQueue.getSchema();
			if ((inSchema == null) || (inSchema.getLength() == 0)) {
				return;
			}
		}

		XATQueueSchema outSchema = getOutputQueue(outputQueueId).getSchema();
		if ((outSchema == null) || (outSchema.getLength() == 0)) {
			String schemaName = new String();
			outSchema = new XATQueueSchema();
			it = this.getInputQueues();
			while (it.hasNext()) {
				inQueue = (XATQueue) it.next();
				inSchema = inQueue.getSchema();
				schemaName += "#" + inSchema.getName();
				Iterator j = inSchema.getColNames().iterator();
				while (j.hasNext()) {
					outSchema.addColumn((String) j.next());
				}
			}
			outSchema.setName(schemaName);
			this.getOutputQueue(outputQueueId).setSchema(outSchema);
		}
		computeOutputPositions();
		numOutputColsPerStream = new int[outputPositions.length];
		numOutputColumns = 0;
		for (int i = 0; i < outputPositions.length; i++) {
			int numCols = outputPositions[i].length;
			numOutputColsPerStream[i] = numCols;
			numOutputColumns += numCols;
		}
		setHasInit(true);
	}

	/**
	 * This method is used to generate the result tuple from the tuples that
	 * consist of the result tuple.
	 * 
	 * @param tuples
	 *            The parts of the result tuple, one per input stream, in
	 *            stream order.
	 * @return XATTuple The combined result tuple.
	 */

	protected XATTuple generateResultTuple(XATTuple[] tuples) {

		// tuples must be ordered like outputPositions and hold no more entries than
		// numOutputColsPerStream, both set by init.
		XATDataValue[] resultTupleContent = new XATDataValueImp[numOutputColumns];
		long[] resultTupleTime = new long[numOutputColumns];
		// Starting at the extremes lets the first tuple's times replace them; an empty array
		// leaves them at Long.MIN_VALUE and Long.MAX_VALUE.
		long maxTimestamp = Long.MIN_VALUE;
		long minTimestamp = Long.MAX_VALUE;

		int numTuples = tuples.length;
		int startIndex = 0;

		for (int i = 0; i < numTuples; i++) {
			XATTuple tuple = tuples[i];
			XATDataValue[] tupleContent = tuple.getArrayData();
			long[] timestamp = tuple.getTimeStamp();
			long maxTime = tuple.getMaxTimeStamp();
			long minTime = tuple.getMinTimeStamp();

			int k = 0;
			for (; k < numOutputColsPerStream[i]; k++) {
				int pos = outputPositions[i][k];
				// Example: counts {2, 1} put stream 0's columns in slots 0 and 1 and stream 1's in
				// slot 2, each keeping its own column timestamp.
				resultTupleContent[startIndex + k] = tupleContent[pos];
				resultTupleTime[startIndex + k] = timestamp[pos];
			}

			// The result spans the widest range: the largest max and the smallest min over all
			// parts.
			maxTimestamp = (maxTimestamp > maxTime) ? maxTimestamp : maxTime;
			minTimestamp = (minTimestamp < minTime) ? minTimestamp : minTime;

			startIndex += k;
		}

		XATTuple resultTuple = new XATTupleImp(resultTupleContent);
		resultTuple.setTimeStamp(resultTupleTime);
		resultTuple.setMaxTimeStamp(maxTimestamp);
		resultTuple.setMinTimeStamp(minTimestamp);

		return resultTuple;
	}
}
