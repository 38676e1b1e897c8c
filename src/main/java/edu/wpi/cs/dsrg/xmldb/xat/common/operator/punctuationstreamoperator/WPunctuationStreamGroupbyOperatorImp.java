/*
 * Computes grouped aggregates over sliding windows of a punctuated tuple stream. Each call to run
 * dequeues from the input queue. A data tuple first closes every window its timestamp has passed,
 * emitting buffered and freshly computed group results, and is then probed into the group state
 * cached by setState. A punctuation can finish a single group early, either emitting and purging
 * it, or emitting it and precomputing its results for later windows into resultBuffer. Window
 * bounds, the buffer and the state persist between calls.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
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

public class WPunctuationStreamGroupbyOperatorImp extends WStreamGroupbyOperatorImp implements PunctuationStreamOperator {
  protected boolean propagateFlag;
  protected int memoryLimit;
  protected PunctHashSingleAttributeGroupbyStateImp state;

  /**
   * End of the open window and start of the one after it; both slide by increment together.
   */
  long currentWindowEnd;
  long nextWindowStart;
  /**
   * Results precomputed from punctuations, keyed by window start as a Long, each value an
   * ArrayList of result tuples, held until that window closes.
   */
  Hashtable resultBuffer = new Hashtable();

  public WPunctuationStreamGroupbyOperatorImp(XATNode init) {
    super(init);
  }

  public boolean run() throws Exception {

    if (!hasInit()) {
      init();
      if (!hasInit()) {
        return false;
      }
      // With windowSize 10 and increment 5 the first window is [0,10] and the next starts at 5.
      currentWindowEnd = windowSize;
      nextWindowStart = increment;
    }

    XATQueue inputQueue = getInputQueue();
    // Only data tuples count toward this limit. A value of 0 reads nothing, and a negative one
    // never matches, so reading goes on until the queue throws.
    int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
    int tupleCount = 0;

    while (tupleCount != howMany) {
      try {
        XATTuple tuple = inputQueue.dequeue(this);
        if (tuple.isPunct()) {
          XATPunct punct = (XATPunct) tuple;
          long pStartTime = punct.getMinTimeStamp();
          long pEndTime = punct.getInvalidTime();
          // The punctuation's value in the first grouping column picks the group it closes.
          Object punctValue = punct.getCell(groupAttrPosArray[0]).getValue();

          //Purge types 1 and 2
          if ((pStartTime < nextWindowStart) && (pEndTime >= currentWindowEnd)) {
            GroupbyHashEntry hashentry = state.getSingleGroupEntry(punctValue);
            if (hashentry != null) {
              XATTuple[] result = (XATTuple[]) hashentry.getTupleList().toArray(new XATTuple[0]);
              XATTuple resultTuple = generateResultForSingleGroup(result);
              getOutputQueue().enqueue(resultTuple, this);
              state.purge(punctValue);
            }
          } else if ((pStartTime > nextWindowStart) && (pEndTime >= currentWindowEnd)) {
            //Type 3: precompute later windows and invalidate the group
            GroupbyHashEntry hashentry = state.getSingleGroupEntry(punctValue);
            if (hashentry != null) {
              XATTuple[] result = (XATTuple[]) hashentry.getTupleList().toArray(new XATTuple[0]);
              XATTuple resultTuple = generateResultForSingleGroup(result);
              getOutputQueue().enqueue(resultTuple, this);

              long nextStart = nextWindowStart;
              long nextEnd = nextStart + windowSize;
              int startIndex = 0;
              int endIndex = result.length - 1;
              // Walks later windows, one increment apart, that end before the punctuation expires.
              while ((nextStart < pStartTime) && (nextEnd < pEndTime)) {
                // startIndex only moves forward, so tuples at or before a window's start are
                // dropped from it and from all later windows.
                while ((startIndex <= endIndex) && (result[startIndex].getNthTimeStamp(groupAttrPosArray[0]) <= nextStart)) {
                  startIndex++;
                }
                if (startIndex > endIndex) {
                  break;
                }
                XATTuple newResultTuple = generateResultForSingleGroup(result, startIndex, endIndex);
                Long key = new Long(nextStart);
                Object entry = resultBuffer.get(key);
                if (entry == null) {
                  ArrayList tupleList = new ArrayList();
                  tupleList.add(newResultTuple);
                  resultBuffer.put(key, tupleList);
                } else {
                  ((ArrayList) entry).add(newResultTuple);
                }
                nextStart += increment;
                nextEnd += increment;
              }
              // Drops the group's state up to the first window not precomputed.
              state.invalidateSingleGroup(punctValue, nextStart);
            }
          }
        } else {
          tupleCount++;
          // Closes windows until this tuple fits. With windowSize 10, increment 5, end 10 and next
          // start 5, a tuple at 23 closes windows starting 0, 5 and 10, leaving end 25 and next
          // start 20.
          while (tuple.getNthTimeStamp(groupAttrPosArray[0]) > currentWindowEnd) {
            // The key is the closing window's start, matching the keys used when precomputing.
            Long key = new Long(currentWindowEnd - windowSize);
            Object preComputeResult = resultBuffer.remove(key);
            if (preComputeResult != null) {
              getOutputQueue().enqueue((ArrayList) preComputeResult, this);
            }
            generateResultForCurrentWindow();
            // Drops state older than the closing window's start before the window slides.
            state.invalidate(currentWindowEnd - windowSize);
            currentWindowEnd += increment;
            nextWindowStart += increment;
          }
          state.probe(tuple);
        }
      } catch (XATQueueException e) {
        // An input queue with nothing left ends this batch; any other exception is passed on.
        return true;
      }
    }
    return true;
  }

  /**
   * Emits one tuple per group in the state. Group columns come first, copied from the group's
   * first tuple through outputPositions[0], then one column per aggregate evaluated over all the
   * group's tuples. Every group needs at least one tuple, since the first is read.
   */
  private void generateResultForCurrentWindow() {
    int numFunctions = aggFunctions.length;
    Hashtable hashtable = (Hashtable) state.getAllStateTuples();
    Enumeration en = hashtable.keys();

    while (en.hasMoreElements()) {
      ArrayList tupleList = ((GroupbyHashEntry) hashtable.get(en.nextElement())).getTupleList();
      XATDataValue[] resultValue = new XATDataValue[numOutputColumns];
      long[] resultTime = new long[numOutputColumns];
      XATTuple firstTupleInGroup = (XATTuple) tupleList.get(0);
      XATDataValue[] firstTupleContent = firstTupleInGroup.getArrayData();
      long[] firstTupleTime = firstTupleInGroup.getTimeStamp();
      long minTime = firstTupleInGroup.getMinTimeStamp();
      long maxTime = firstTupleInGroup.getMaxTimeStamp();

      int i;
      for (i = 0; i < numOutputColumns - numFunctions; i++) {
        int index = outputPositions[0][i];
        resultValue[i] = firstTupleContent[index];
        resultTime[i] = firstTupleTime[index];
      }
      for (int j = 0; j < numFunctions; j++) {
        resultValue[j + i] = aggFunctions[j].evaluate((XATTuple[]) tupleList.toArray(new XATTuple[0]));
        // Aggregate columns take the first tuple's minimum timestamp.
        resultTime[j + i] = minTime;
      }
      XATTuple resultTuple = new XATTupleImp(resultValue);
      resultTuple.setTimeStamp(resultTime);
      resultTuple.setMinTimeStamp(minTime);
      resultTuple.setMaxTimeStamp(maxTime);
      getOutputQueue().enqueue(resultTuple, this);
    }
  }

  public boolean getPropagateFlag() {
    return propagateFlag;
  }

  public void setPropagateFlag(boolean pFlag) {
    propagateFlag = pFlag;
  }

  public int getMemoryLimit() {
    return memoryLimit;
  }

  public void setMemoryLimit(int memLimit) {
    memoryLimit = memLimit;
  }

  /**
   * The first state must be a PunctHashSingleAttributeGroupbyStateImp, or the cast throws
   * ClassCastException.
   */
  public void setState(OperatorState[] state) {
    this.states = new OperatorState[state.length];
    for (int i = 0; i < states.length; i++) {
      this.states[i] = state[i];
    }
    this.state = (PunctHashSingleAttributeGroupbyStateImp) state[0];
  }

}
