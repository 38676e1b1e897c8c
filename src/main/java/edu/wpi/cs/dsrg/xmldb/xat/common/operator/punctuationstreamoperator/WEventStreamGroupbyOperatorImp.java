/*
 * Computes per-group aggregates over sliding time windows of a tuple stream and uses punctuations
 * to close out single groups early. run() takes data tuples and punctuations from the input queue
 * and stores each data tuple in the single-attribute groupby state. At each window boundary it
 * emits one result per group, then any results buffered for that window. A punctuation either
 * emits and purges its group, or emits it and buffers partial results for later windows. The
 * windowSize, increment, aggFunctions and output layout come from the inherited window groupby
 * operator.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.GroupbyHashEntry;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.PunctHashSingleAttributeGroupbyStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.WStreamGroupbyOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class WEventStreamGroupbyOperatorImp extends WStreamGroupbyOperatorImp
		implements PunctuationStreamOperator {
	protected boolean propagateFlag;
	protected int memoryLimit;
	protected PunctHashSingleAttributeGroupbyStateImp state;
	/**
	 * End of the window being filled; it moves forward by increment together with nextWindowStart
	 * at each boundary.
	 */
	long currentWindowEnd;
	long nextWindowStart;
	/**
	 * Maps a window start (Long) to the ArrayList of group results computed early for that window,
	 * until that window closes.
	 */
	Hashtable resultBuffer = new Hashtable();
	int tsPos;


	/**
	 * Constructor of the operator
	 * 
	 * @param init
	 */
	public WEventStreamGroupbyOperatorImp(XATNode init) {
		super(init);
		
	}


	/** dequeue tuples and punctuations and emit the group results per window */
	@Override
	public boolean run() throws Exception {
		if (!hasInit()) {
			init();
			if (!hasInit())
				return false;
			// The first window covers times up to windowSize, and the next one starts at
			// increment.
			currentWindowEnd = windowSize;
			nextWindowStart = increment;
			System.out.println("curretnWindowEnd" + currentWindowEnd);
			System.out.println("increment" + increment);
		}
				
		tsPos = getTimeStampPos();
		System.out.println("timeStamp Position: " + tsPos);
		XATQueue inputQueue = getInputQueue();
		System.out.println(inputQueue.getQueueCustomer().toString());
		int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		int tupleCount = 0;
		// Only data tuples raise tupleCount, so punctuations never use up the quota of
		// NUMBER_OF_TUPLES_TO_DEQUEUE.
		while (tupleCount != howMany) {
			try {
				XATTuple tuple = inputQueue.dequeue(this);
				if(tuple.isPunct()){
					XATPunct punct = (XATPunct)tuple;
					long pStartTime = punct.getMinTimeStamp();
					long pEndTime = punct.getInvalidTime();
					Object punctValue = punct.getCell(groupAttrPosArray[0]).getValue();
					
					// The punctuation covers the whole current window, so the group's result is
					// final and its tuples can be dropped.
					if(pStartTime < nextWindowStart && pEndTime >= currentWindowEnd){//Type I Window
						//generate result tuple for the group
						GroupbyHashEntry hashentry = state.getSingleGroupEntry(punctValue);
						if(hashentry != null){
							XATTuple[] result = (XATTuple[])hashentry.getTupleList().toArray(new XATTuple[0]);
							XATTuple resultTuple = generateResultForSingleGroup(result);
							getOutputQueue().enqueue(resultTuple, this);
							
							state.purge(punctValue); //remove the group from the state 
						}
					}
					else if(pStartTime > nextWindowStart && pEndTime >= currentWindowEnd){//Type II Window
						//generate result tuple for the group
						GroupbyHashEntry hashentry = state.getSingleGroupEntry(punctValue);
						if(hashentry != null){
							XATTuple[] result = (XATTuple[])hashentry.getTupleList().toArray(new XATTuple[0]);
							XATTuple resultTuple = generateResultForSingleGroup(result);
							getOutputQueue().enqueue(resultTuple, this);
							
							// Walks later window starts one increment at a time while both bounds
							// stay under the punctuation's range, computing each window's result
							// for this group from the stored tuples.
							long nextStart = nextWindowStart;
							long nextEnd = nextStart + windowSize;
							int startIndex = 0;
							int endIndex = result.length-1;
							while(nextStart < pStartTime && nextEnd < pEndTime){
								while(startIndex <= endIndex
										&& result[startIndex].getNthTimeStamp(groupAttrPosArray[0]) <= nextStart){
									startIndex++;
								}
								
								if(startIndex > endIndex)
									break;
								
								XATTuple newResultTuple = generateResultForSingleGroup(result, startIndex, endIndex);
								System.out.println("\nCount OP Output: " + newResultTuple.toString());
								// Keyed by window start, so the boundary code finds it with
								// currentWindowEnd - windowSize.
								Long key = new Long(nextStart);
								Object entry = resultBuffer.get(key);
								if(entry == null){
									ArrayList tupleList = new ArrayList();
									tupleList.add(newResultTuple);
									resultBuffer.put(key, tupleList);
								}
								else 
									((ArrayList)entry).add(newResultTuple);
								
								nextStart += increment;
								nextEnd += increment;
							}
							// Drops the group's tuples before the first window start that was not
							// precomputed.
							state.invalidateSingleGroup(punctValue,nextStart);
						}						
					}
				}								
				else {
					tupleCount++;
					XATDataValue[] TupleContent = tuple.getArrayData();
					long curTime = TupleContent[tsPos].convertToLong();
					state.probe(tuple);
					long x = (curTime-windowSize)%increment;
					// A boundary falls at windowSize plus a whole number of increments; with
					// windowSize 10 and increment 5, tuples at times 10, 15 and 20 each close a
					// window.
					if(((curTime-windowSize)%increment == 0) && curTime >= windowSize)
					{ 
						// Removes the buffered results for the closing window's start; at curTime
						// 15 with windowSize 10 that is key 5.
						ArrayList buffered = (ArrayList)resultBuffer.remove(new Long(currentWindowEnd - windowSize));
						System.out.println("\n Count OP ID " + this.getObjectID());
						// Evicts tuples older than the new window start before computing the
						// results, so they are not counted.
						state.invalidateEvent(tsPos, curTime - windowSize);
						generateResultForCurrentWindow();
						if(buffered != null){
							for(int b = 0; b < buffered.size(); b++)
								getOutputQueue().enqueue((XATTuple)buffered.get(b), this);
						}
						currentWindowEnd += increment;
						nextWindowStart += increment;
					}
				}
			} catch (Exception e) {
				// Any failure ends this call early and still returns true, leaving the rest of the
				// dequeue quota unused.
				e.printStackTrace();
				return true;
			}
		}
		return true;
	}
	

	/*Generate the result for current window based on the tuples in the state*/
	private void generateResultForCurrentWindow() {
		int numFunctions = aggFunctions.length;
		Hashtable hashtable = (Hashtable)state.getAllStateTuples();
		Enumeration en = hashtable.keys();
		while (en.hasMoreElements()) {
			ArrayList tupleList = ((GroupbyHashEntry)hashtable.get(en.nextElement())).getTupleList();
			XATDataValue[] resultValue = new XATDataValue[numOutputColumns];
			long[] resultTime = new long[numOutputColumns];
			// Each group entry must hold at least one tuple; the first one supplies the grouping
			// columns and the time bounds.
			XATTuple firstTupleInGroup = (XATTuple)tupleList.get(0);
			XATDataValue[] firstTupleContent = firstTupleInGroup.getArrayData();
			long[] firstTupleTime = firstTupleInGroup.getTimeStamp();
			long minTime = firstTupleInGroup.getMinTimeStamp();
			long maxTime = firstTupleInGroup.getMaxTimeStamp();
			int i=0;
			for (i=0;i<numOutputColumns-numFunctions;i++){
				int index = outputPositions[0][i];
				resultValue[i] = firstTupleContent[index];
				resultTime[i] = firstTupleTime[index];				
			}
			// The aggregate columns follow the copied columns; each takes the group's minimum
			// timestamp.
			for (int j=0;j<numFunctions;j++){
				resultValue[j+i] = aggFunctions[j].evaluate((XATTuple[]) tupleList
						.toArray(new XATTuple[0]));
				resultTime[j+i] = minTime;
			}
			XATTuple resultTuple = new XATTupleImp(resultValue);
			resultTuple.setTimeStamp(resultTime);
			resultTuple.setMinTimeStamp(minTime);
			resultTuple.setMaxTimeStamp(maxTime);
			System.out.println("result tuple" + resultTuple.toString());
			getOutputQueue().enqueue(resultTuple, this);
		}			
		
	}


	/**
	 * @return Returns the propagateFlag.
	 */
	public boolean getPropagateFlag() {
		return propagateFlag;
	}


	/**
	 * @param pFlag
	 *            The propagateFlag to set.
	 */
	public void setPropagateFlag(boolean pFlag) {
		propagateFlag = pFlag;
	}


	/**
	 * @return Returns the memoryLimit.
	 */
	public int getMemoryLimit() {
		return memoryLimit;
	}


	/**
	 * @param memLimit
	 *            The memoryLimit to set.
	 */
	public void setMemoryLimit(int memLimit) {
		memoryLimit = memLimit;
	}


	@Override
	public void setState(OperatorState[] state) {
		states = new OperatorState[state.length];
		for (int i = 0; i < states.length; i++)
			states[i] = state[i];
		// Only the first state is used by run; it must be the punctuation-aware single-attribute
		// hash state, or the cast fails.
		this.state = (PunctHashSingleAttributeGroupbyStateImp) state[0];
	}
	
	public int getTimeStampPos() {
		XATQueueSchema inSchema = getInputQueue().getSchema();
		int tsPos = -1;
		// Returns -1 when the input schema is missing or empty; otherwise returns the position of
		// the column named timestamp.
		if (inSchema == null || inSchema.getLength() == 0)
			return tsPos;
		tsPos = inSchema.getPos("timestamp");
		return tsPos;
	}
}
