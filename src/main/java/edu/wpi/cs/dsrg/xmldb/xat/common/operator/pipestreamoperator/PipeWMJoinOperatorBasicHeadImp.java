/*
 * Runs one scheduling step of a multi-way window join: each stream tuple is stored, then sent
 * through the other states in a per-stream probe order, with partial results carried on an
 * intermediate queue. run takes the oldest head tuple across inputs, gives stream tuples to
 * processMaleTuple and processFemaleTuple, and gives tuples from the last input to
 * processIntermediateResult. That method either probes the next state or emits finished results.
 * The shared locked counter keeps run on the last input until the ending markers started by the
 * latest stream tuple have come back. Outputs below count-2 carry purged or forwarded tuples,
 * count-2 is the intermediate queue and count-1 the result queue.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestate.PipeWFIFOState;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Iterator;
import java.util.List;

public class PipeWMJoinOperatorBasicHeadImp extends PipeWMJoinOperatorBasicImp {

  // While positive, only the intermediate result queue is consumed
  int      locked = -1;

  public PipeWMJoinOperatorBasicHeadImp(PipeWMJoinOperatorBasicImp oldop, XATNode newnode) {
    super(oldop, newnode);

  }

  public PipeWMJoinOperatorBasicHeadImp(XATNode init) {
    super(init);
  }

  public PipeWMJoinOperatorBasicHeadImp(XATNode init, int n) {
    super(init, n);
  }

  @Override
  public boolean run() {
    // Holds the current head of each input queue by index, or null when that queue is empty.
    XATTuple[] tuples = new XATTuple[getInputQueueCount()];
    // The last input is the intermediate queue, so only the stream inputs need a schema before the
    // step can run.
    for (int i = 0; i < this.getInputQueueCount() - 1; i++) {
      if (this.getInputQueue(i).getSchema() == null) {
        return false;
      }
    }
    // The last two outputs are skipped: the intermediate queue is not initialised here and the
    // result queue gets initResult below.
    for (int i = 0; i < this.getOutputQueueCount() - 2; i++) {
      if (this.getOutputQueue(i).getSchema() == null) {
        this.init(i);
        this.getOutputQueue(i).removeAllTuples();
      }
    }
    if (this.getOutputQueue(this.getOutputQueueCount() - 1) != null
                    && this.getOutputQueue(this.getOutputQueueCount() - 1).getSchema() == null) {
      this.initResult(this.getOutputQueueCount() - 1);
    }
    Iterator it = this.getInputQueues();
    int size = 0;
    XATQueue inputQueue;
    while (it.hasNext()) {
      inputQueue = ((XATQueue) it.next());
      size += inputQueue.getQueueSize(this);
    }
    // The budget is the smaller of this property and the tuples queued for this operator, e.g. 50
    // and 12 gives 12; a non-numeric value throws NumberFormatException.
    int dequeueHowmany = Integer.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
    int total = (dequeueHowmany > size) ? size : dequeueHowmany;
    int totalOutput = 0;
    // The state size is recorded at most once per wall-clock second.
    long timeNow = System.currentTimeMillis() / (long) 1000;
    if (timeNow != secondCounter) {
      state_string.append(this.getStateSize() + "\n");
      secondCounter = timeNow;
    }
    XATTuple tempTuple = null;
    XATQueue tempQueue = null;
    for (int y = 0; y < getInputQueueCount(); y++) {
      tempTuple = null;
      tempQueue = null;
      tempQueue = getInputQueue(y);
      if (tempQueue.getQueueSize() > 0) {
        tempTuple = tempQueue.peek(this);
      }
      tuples[y] = tempTuple;
    }
    for (int x = 0; x < total; x++) {
      int z = -1;
      // While locked, the step returns early when the intermediate queue is empty, even if budget
      // remains and stream queues hold tuples.
      if (locked > 0) {
        z = this.getInputQueueCount() - 1;
        if (this.getInputQueue(z).getQueueSize() <= 0) {
          return true;
        }
      } else {
        z = findTupleWithMinTimestamp(tuples);
      }
      if (z == -1) {
        break;
      } else {
        XATTuple tuple = this.getInputQueue(z).dequeue(this);
        tuple.setTimeEnter(System.currentTimeMillis());
        if (z < getInputQueueCount() - 1) {
          // One ending marker comes back per remaining join stage, e.g. with 4 inputs the lock is
          // 2 and two markers release it.
          locked = numOfInputs - 2;
          // The probe flag goes on a clone, so the stored original and the probing copy are
          // separate objects.
          XATTupleImp probeTuple = (XATTupleImp) ((XATTupleImp) tuple).clone();
          probeTuple.setProbe(true);
          totalOutput += processMaleTuple(probeTuple, z);
          processFemaleTuple(tuple, z);
        } else {
          processIntermediateResult(tuple, z);
        }
      }

      // Only queue z was dequeued, so only its head needs refreshing.
      tempTuple = null;
      tempQueue = null;
      tempQueue = getInputQueue(z);
      if (tempQueue.getQueueSize() > 0) {
        tempTuple = tempQueue.peek(this);
      }
      tuples[z] = tempTuple;
    }

    return true;
  }

  @Override
  int processMaleTuple(XATTuple tuple, int from) {
    int outputCount = 0;

    XATTuple[] joinedtuples = (XATTuple[]) null;

    // Every state purges against the new tuple, and each state's expired tuples go to the output
    // with the same index.
    for (int i = 0; i < this.numOfInputs; i++) {

      List purgedTuples = ((PipeWFIFOState) states[i]).purgeByTuplePipeCross(tuple);
      getOutputQueue(i).enqueue(purgedTuples, this);
    }

    getOutputQueue(from).enqueue(tuple, this);

    int toBeProbe = joinOrderings[from][0];

    joinedtuples = ((PipeWFIFOState) states[toBeProbe]).probe(tuple, this.getExpression(0, 0));

    // With no matches a dummy self-join is emitted, so an ending marker still travels and can
    // release the lock.
    if (joinedtuples.length == 0) {
      XATTuple joinedtuple = PipeWFIFOState.join(tuple, tuple);
      joinedtuple.setDummy(true);
      joinedtuple.setOpID(operatorID);
      joinedtuple.setStreamID(from);
      joinedtuples = new XATTuple[1];
      joinedtuples[0] = joinedtuple;
    }

    for (int i = 0; i < joinedtuples.length; i++) {
      joinedtuples[i].setStreamID(from);
      joinedtuples[i].setOpID(this.getOperatorID());
      joinedtuples[i].setStateToJoin(joinOrderings[from][1]);
    }

    // Only the last tuple of the batch carries the ending flag, so locked drops once per batch.
    joinedtuples[joinedtuples.length - 1].setEnding(true);

    getOutputQueue(this.getOutputQueueCount() - 2).enqueue(joinedtuples, this);
    // A dummy is counted here, so a tuple with no matches returns 1.
    outputCount += joinedtuples.length;

    return outputCount;
  }

  @Override
  int processIntermediateResult(XATTuple tuple, int z) {

    int outputCount = 0;
    XATTuple[] joinedtuples = new XATTuple[0];
    boolean finalResult = false;

    if (tuple.getEnding()) {
      locked--;
    }

    // Tuples from other operators are passed on unchanged before being probed here.
    if (tuple.getOpID() != this.getOperatorID()) {
      this.getOutputQueue(this.getOutputQueueCount() - 2).enqueue(tuple, this);
    }
    if (!tuple.isDummy()) {

      int toBeProbe = tuple.getStateToJoin();

      joinedtuples = ((PipeWFIFOState) states[toBeProbe]).probe(tuple,
                      this.getExpression(0, 0));

      int j = 0;

      // j is the position of the probed state in this stream's ordering; reaching numOfInputs - 2
      // means no later state, so results are final.
      for (j = 0; j < numOfInputs - 2; j++) {
        if (joinOrderings[tuple.getStreamID()][j] == toBeProbe) {
          break;
        }
      }
      if (j == numOfInputs - 2) {
        finalResult = true;
      } else {
        toBeProbe = joinOrderings[tuple.getStreamID()][j + 1];
      }

      for (int i = 0; i < joinedtuples.length; i++) {
        joinedtuples[i].setStreamID(tuple.getStreamID());
        joinedtuples[i].setOpID(this.getOperatorID());
        if (!finalResult) {
          joinedtuples[i].setStateToJoin(toBeProbe);
        }
      }

      outputCount += joinedtuples.length;

      if (!finalResult) {
        // Only this operator's ending tuples regenerate a marker, adding a dummy when the probe
        // found nothing.
        if (tuple.getOpID() == this.getOperatorID()) {
          if (tuple.getEnding()) {
            if (joinedtuples.length == 0) {
              XATTuple joinedtuple = PipeWFIFOState.join(tuple, tuple);
              joinedtuple.setDummy(true);
              joinedtuple.setOpID(operatorID);
              joinedtuple.setStreamID(tuple.getStreamID());
              joinedtuples = new XATTuple[1];
              joinedtuples[0] = joinedtuple;
            }
            joinedtuples[joinedtuples.length - 1].setEnding(true);
            joinedtuples[joinedtuples.length - 1].setStateToJoin(toBeProbe);
          }

        }
        this.getOutputQueue(this.getOutputQueueCount() - 2).enqueue(
                        joinedtuples, this);

      } else {
        // Finished joins go to the result queue and into the output statistics.
        this
                        .getOutputQueue(this.getOutputQueueCount() - 1)
                        .enqueue(joinedtuples, this);
        outputStat(joinedtuples);
      }
    } else {
      // A dummy is not probed; it only carries the ending marker forward to the next state.
      int toBeProbe = tuple.getStateToJoin();
      int j = 0;

      for (j = 0; j < numOfInputs - 2; j++) {
        if (joinOrderings[tuple.getStreamID()][j] == toBeProbe) {
          break;
        }
      }
      if (j == numOfInputs - 2) {
        finalResult = true;
      } else {
        toBeProbe = joinOrderings[tuple.getStreamID()][j + 1];
      }

      // At the last state a dummy produces nothing, so the chain ends there.
      if (finalResult) {

      } else {
        if (tuple.getOpID() == this.getOperatorID()) {
          if (tuple.getEnding()) {
            if (joinedtuples.length == 0) {
              XATTuple joinedtuple = PipeWFIFOState.join(tuple, tuple);
              joinedtuple.setDummy(true);
              joinedtuple.setOpID(operatorID);
              joinedtuple.setStreamID(tuple.getStreamID());
              joinedtuples = new XATTuple[1];
              joinedtuples[0] = joinedtuple;
            }
            joinedtuples[joinedtuples.length - 1].setEnding(true);
            joinedtuples[joinedtuples.length - 1].setStateToJoin(toBeProbe);
          }

        }
        this.getOutputQueue(this.getOutputQueueCount() - 2).enqueue(
                        joinedtuples, this);
      }
    }
    // Counts only real probe matches: dummies are added after counting, or in the dummy branch
    // never counted.
    return outputCount;

  }

}
