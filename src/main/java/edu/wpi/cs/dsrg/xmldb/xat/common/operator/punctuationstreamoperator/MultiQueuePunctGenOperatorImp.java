/*
 * Merges two input queues by timestamp and uses tuples from the base queue to generate
 * punctuations that are woven into the output of the gen queue. Each run first dequeues up to a
 * configured number of tuples, taking the queue whose head has the smaller minimum timestamp. It
 * then turns every collected base data tuple into a pending punctuation in genPuncts, stamped with
 * the base timestamp plus window. After that it projects the gen tuples onto the output schema and
 * emits them, releasing the oldest pending punctuation ahead of a data tuple that is later than
 * it. init must succeed before run does any work, because it resolves both queues and the column
 * mapping.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunctImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Vector;

public class MultiQueuePunctGenOperatorImp extends XATMultiQueueStreamOperatorImp implements MultiQueuePunctGenOperator {
	
	/**
	 * Index of the input queue that feeds punctuation generation; it is read only in init.
	 */
	int baseStreamPos;
	/**
	 * Index of the input queue whose tuples are projected and emitted; it is read only in init.
	 */
	int genStreamPos;
	/**
	 * Position in a base tuple's data array whose value is copied into each generated punctuation.
	 */
	int basePunctAttr;
	/**
	 * Gen-schema column index; any output column mapped to it carries the base value, and every
	 * other column gets "*".
	 */
	int genPunctAttr;
	/**
	 * Added to a base tuple's minimum timestamp to give the generated punctuation's timestamp.
	 */
	long window;
	int mesgType;
	XATQueue baseStream;
	XATQueue genStream;	
	/**
	 * Minimum timestamp of the head of genPuncts, or Long.MAX_VALUE when genPuncts is empty, so
	 * that no data tuple can trigger a release.
	 */
	long earliestPunctGenTime = Long.MAX_VALUE;
	/**
	 * Pending generated punctuations, held in insertion order; the head is the next one run can
	 * release.
	 */
	ArrayList genPuncts = new ArrayList();
	
	public MultiQueuePunctGenOperatorImp(XATNode init) {
		super(init);
	}

	@Override
	public boolean run() throws Exception {
		// If the schemas are not ready, init leaves hasInit false and run returns false, so the
		// next call tries again.
		if (!hasInit()) {
			init();
			if (!hasInit()) {
				return false;
			}
		}
			
		int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		int tupleCount = 0;
		ArrayList baseTuples = new ArrayList();
		ArrayList genTuples = new ArrayList();

		// Stops after howMany tuples or as soon as both queues are empty.
		while (tupleCount < howMany) {
			try {
				XATTuple tuple = null;
				// With only the base queue non-empty, base tuples are taken without any timestamp
				// comparison.
				if (baseStream.getQueueSize(this) != 0) {						
					if (genStream.getQueueSize(this) == 0) {
						baseTuples.add(baseStream.dequeue(this));
						tupleCount++;
						continue;
					}					
					else {
						long baseTimeStamp = 0;
						long genTimeStamp = 0;

						baseTimeStamp = baseStream.peek(this).getMinTimeStamp();
						genTimeStamp = genStream.peek(this).getMinTimeStamp();

						// Ties go to the base queue, so a punctuation derived from a base tuple at
						// time 10 is in place before a gen tuple at time 10 is handled.
						if (baseTimeStamp <= genTimeStamp) {
							baseTuples.add(baseStream.dequeue(this));
							tupleCount++;
							continue;
						}
						else {
							genTuples.add(genStream.dequeue(this));
							tupleCount++;
							continue;
						}
					}
				}
				else if (genStream.getQueueSize(this) != 0) {
					genTuples.add(genStream.dequeue(this));					
					tupleCount++;			
					continue;	
				}
				else
					break;
			}
			catch (XATQueueException e1) {
				return true;
			}
		}

		// All base tuples from the batch become punctuations before any gen tuple is emitted, so
		// gen tuples in the same batch can already trigger their release. Base tuples themselves
		// are never forwarded.
		if (baseTuples.size() > 0) {
			insertPunct((XATTuple[]) baseTuples.toArray(new XATTuple[0]));
			baseTuples.clear();

		}
		
		int numGenTuples = genTuples.size();
		for (int i = 0; i < numGenTuples; i++) {
			XATTuple nextTuple = (XATTuple) genTuples.get(i);
			if (!nextTuple.isPunct()) {
				// Strict comparison: with a pending punctuation at 150, a gen tuple at 160
				// releases it first, but a gen tuple at 150 does not. At most one punctuation is
				// released for each data tuple.
				if (nextTuple.getMinTimeStamp() > earliestPunctGenTime) {
					getOutputQueue().enqueue((XATPunct) genPuncts.get(0), this);
					genPuncts.remove(0);
					// Keeps earliestPunctGenTime in step with the new head, or resets it to the
					// empty sentinel.
					if (genPuncts.size() != 0)
						earliestPunctGenTime = ((XATPunct) genPuncts.get(0)).getMinTimeStamp();
					else
						earliestPunctGenTime = Long.MAX_VALUE;
				}
				getOutputQueue().enqueue(generateResultTuple(nextTuple), this);
			}
			else {
				// Punctuations from the gen queue are projected and forwarded, and they do not
				// release pending generated punctuations.
				getOutputQueue().enqueue(generateResultPunct((XATPunct)nextTuple), this);				
			}
		}		
		genTuples.clear();
		return true;
	}
	
	/**
	 * Builds a new tuple from the columns chosen by outputPositions[0], copying each value and its
	 * per-column timestamp from the gen tuple. The tuple-level minimum and maximum timestamps are
	 * carried over unchanged.
	 */
	private XATTuple generateResultTuple(XATTuple tuple) {
		XATDataValue[] tupleContent = tuple.getArrayData();
		long[] tupleTime = tuple.getTimeStamp();
		
		long tupleMaxTime = tuple.getMaxTimeStamp();
		long tupleMinTime = tuple.getMinTimeStamp();
		
		XATDataValue[] resultTupleContent = new XATDataValueImp[numOutputColumns];
		long[] resultTupleTime = new long[numOutputColumns];
		int i = 0, j = 0;

        for (i = 0; i < numOutputColumns; i++) {
        	int pos = outputPositions[0][i];
        	resultTupleContent[i] = tupleContent[pos];
        	resultTupleTime[i] = tupleTime[pos];
        }
        
        XATTuple resultTuple = (XATTuple) new XATTupleImp(resultTupleContent);
        
        resultTuple.setTimeStamp(resultTupleTime);
        resultTuple.setMaxTimeStamp(tupleMaxTime);
        resultTuple.setMinTimeStamp(tupleMinTime);
        return resultTuple;
	}
	
	/**
	 * Same projection as generateResultTuple, but it also carries over the per-column punct types
	 * and the message type of the incoming punctuation.
	 */
	private XATPunct generateResultPunct(XATPunct punct) {
		XATDataValue[] punctContent = punct.getArrayData();
		int[] punctTypeArray = punct.getPunctTypeArray();
		long[] punctTime = punct.getTimeStamp();
		
		long maxTime = punct.getMaxTimeStamp();
		long minTime = punct.getMinTimeStamp();
		
		XATDataValue[] resultPunctContent = new XATDataValueImp[numOutputColumns];
        int[] resultPunctTypeArray = new int[numOutputColumns];
        long[] resultPunctTime = new long[numOutputColumns];
		int i = 0, j = 0;

        for (i = 0; i < numOutputColumns; i++) {
        	int pos = outputPositions[0][i];
        	resultPunctContent[i] = punctContent[pos];
        	resultPunctTypeArray[i] = punctTypeArray[pos];
        	resultPunctTime[i] = punctTime[pos];
        }
        
        XATPunct resultPunct = (XATPunct) new XATPunctImp(resultPunctContent);
       
        resultPunct.setPunctTypeArray(resultPunctTypeArray);
        resultPunct.setTimeStamp(resultPunctTime);
        resultPunct.setMaxTimeStamp(maxTime);
        resultPunct.setMinTimeStamp(minTime);
        resultPunct.setMesgType(punct.getMesgType());       
        return resultPunct;
	}
	
	/**
	 * Only the minimum timestamp and the basePunctAttr value of each base tuple are used. Output
	 * column j becomes type 1 holding that value when it maps to genPunctAttr, and type 4 with "*"
	 * otherwise. Example: base time 100 and window 50 give a punctuation at 150.
	 */
	public void insertPunct(XATTuple[] baseTuples) {
		int numTuples = baseTuples.length;
		ArrayList tempPunctList = new ArrayList();
		
		for (int i = 0; i < numTuples; i++) {
			XATTuple tuple = baseTuples[i];
			// Tuples whose object type id is 1 produce no punctuation.
			if(tuple.getObjTypeID() == 1)
				continue;
			XATDataValue[] tContent = tuple.getArrayData();
			XATDataValue[] pContent = new XATDataValue[numOutputColumns];
		
			int[] punctTypes = new int[numOutputColumns];
			for (int j = 0; j < numOutputColumns; j++) {
				if (outputPositions[0][j] == genPunctAttr) {
					punctTypes[j] = 1;
					pContent[j] = tContent[basePunctAttr];			
				}
				else {
					punctTypes[j] = 4;
					pContent[j] = new XATDataValueImp("*");		
				}
			}
			XATPunct punct = new XATPunctImp(pContent);
			punct.setPunctTypeArray(punctTypes);
			punct.setUniTimeStamp(tuple.getMinTimeStamp() + window);
			punct.setMesgType(mesgType);
			tempPunctList.add(punct);
		}
		
		// earliestPunctGenTime is set only when the list was empty. Otherwise the existing head
		// stays the earliest candidate.
		if (genPuncts.size() == 0 && tempPunctList.size() != 0)
			earliestPunctGenTime = ((XATPunct) tempPunctList.get(0)).getMinTimeStamp();
		genPuncts.addAll(tempPunctList);				
	}
	
	public int getBaseStreamPos() {
		return baseStreamPos;
	}

	public int getGenStreamPos() {
		return genStreamPos;
	}
	
	public int getBasePunctAttr() {
		return basePunctAttr;
	}

	public int getGenPunctAttr() {
		return genPunctAttr;
	}
	
	public long getWindow() {
		return window;
	}
	
	public int getMesgType() {
		return mesgType;
	}	
	
	public void setBaseStreamPos(int bStreamPos) {
		baseStreamPos = bStreamPos;
	}

	public void setGenStreamPos(int gStreamPos) {
		genStreamPos = gStreamPos;
	}
	
	public void setBasePunctAttr(int bPunctAttr) {
		basePunctAttr = bPunctAttr;
	}

	public void setGenPunctAttr(int gPunctAttr) {
		genPunctAttr = gPunctAttr;
	}
	
	public void setWindow(long win) {
		window = win;
	}
	
	public void setMesgType(int mesgType) {
		this.mesgType = mesgType;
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
	
	/**
	 * Both input schemas must be non-empty, or init returns without marking the operator
	 * initialised.
	 */
	public void init() {
		baseStream = getInputQueue(baseStreamPos);
		genStream = getInputQueue(genStreamPos);
	
		XATQueueSchema baseSchema = baseStream.getSchema();
		XATQueueSchema genSchema = genStream.getSchema();
		if ((baseSchema == null) || baseSchema.getLength() == 0) {
			return;
		}
		
		if ((genSchema == null) || genSchema.getLength() == 0)
			return;
	
		XATQueueSchema outSchema = getOutputQueue().getSchema();
		if ((outSchema == null) || (outSchema.getLength() == 0)) {
			// An empty output schema defaults to the gen queue's schema, which maps each output
			// column to the matching gen column.
			getOutputQueue().setSchema(genSchema);
		}
	
		Vector outputCols = new Vector();
		Vector outColNames = getOutputQueue().getSchema().getColNames();
		int[] outputPos = new int[outColNames.size()];			
		
		Vector inColNames = genStream.getSchema().getColNames();
		// Positions index the arrays of gen tuples, so every output column name is expected in the
		// gen schema. indexOf gives -1 for a name that is not there.
		for (int i = 0; i < outColNames.size(); i++) {
			Object outputCol = outColNames.get(i);			
			outputPos[i] = inColNames.indexOf(outputCol);
		}
	
		setOutputPositions(0, outputPos);
		numOutputColumns = outputPositions[0].length;

		setHasInit(true);
		return;
	}
}
