/*
 * Joins two punctuated input streams on one equality column, keeping a hash state per side. run()
 * initializes lazily and reads a batch size; execOperator then takes items from whichever input is
 * non-empty, or whose head has the smaller minimum timestamp. A data tuple probes the opposite
 * state, emits joined tuples, and is stored in its own state unless the opposite state's drop
 * condition holds. A punctuation is stored in its own state, purges the opposite state after
 * purgeThreshold punctuations, and may emit a new output punctuation after propagateThreshold
 * punctuations. leftState and rightState alias states[0] and states[1], which matchStates,
 * setStateID and recomputeUnmatchedState also use to move state between operators.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunctImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.PunctHashSingleEquiJoinState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BinaryPunctuationStreamSingleEquiJoinOperatorImp extends XATMultiQueueStreamOperatorImp
        implements BinaryPunctuationStreamSingleEquiJoinOperator {

    /**
     * Compared against the indication variable in execOperator to decide which state is probed and
     * which stores the item; the values 0 and 1 line up with the indexes into states and
     * numOutputColsPerStream.
     */
    int LEFT = 0, RIGHT = 1; //indication for left tuple input, and indication for right tuple input
    /**
     * When false, the states are still asked to propagate and the counters still reset, but no
     * punctuation is written to the output queue.
     */
    protected boolean propagateFlag;
    protected int memoryLimit;
    /**
     * References to states[0] and states[1]; the copy constructor and setState set them, and the
     * one-argument constructor leaves them null.
     */
    PunctHashSingleEquiJoinState leftState, rightState;
    /**
     * Column index of the join value within a left input item; also its column inside the left
     * part of a propagated punctuation.
     */
    int leftJoinAttrPos;
    /**
     * Column index of the join value within a right input item; it is offset by the left column
     * count when a punctuation is built.
     */
    int rightJoinAttrPos;
    /**
     * The counters are compared with ==, so a value of 2 purges on every second punctuation from
     * the same side, while 0 or a negative value never matches a counter that is incremented
     * before the check.
     */
    int purgeThreshold = 1; //one punct from left or right purges the other one
    int propagateThreshold = 1; //one punct from left or right triggers propagation
    /**
     * Per-side counts that reset to zero whenever they reach their threshold, so each side
     * triggers purging and propagation independently.
     */
    int numLeftPunctsSinceLastPurge = 0;
    int numRightPunctsSinceLastPurge = 0;
    int numLeftPunctsSinceLastPropagate = 0;
    int numRightPunctsSinceLastPropagate = 0;

    /**
     * Join positions, thresholds and the propagate flag come from the old operator; the
     * punctuation counters start again at zero, and the two state casts require the superclass
     * constructor to have filled states with two PunctHashSingleEquiJoinState entries.
     */
    public BinaryPunctuationStreamSingleEquiJoinOperatorImp(BinaryPunctuationStreamSingleEquiJoinOperatorImp oldop, XATNode newnode) {
        super(oldop, newnode);
        this.leftJoinAttrPos = oldop.getLeftJoinAttrPos();
        this.rightJoinAttrPos = oldop.getRightJoinAttrPos();
        this.purgeThreshold = oldop.getPurgeThreshold();
        this.propagateThreshold = oldop.getPropagateThreshold();
        this.propagateFlag = oldop.getPropagateFlag();
        this.leftState = (PunctHashSingleEquiJoinState) super.states[0];
        this.rightState = (PunctHashSingleEquiJoinState) super.states[1];
    }

    /**
     * Join positions stay 0 and both thresholds stay 1 until the setters are called.
     */
    public BinaryPunctuationStreamSingleEquiJoinOperatorImp(XATNode init) {
        super(init);
    }

    public PunctHashSingleEquiJoinState getLeftState() {
        return leftState;
    }

    public PunctHashSingleEquiJoinState getRightState() {
        return rightState;
    }

    private void setLeftState(PunctHashSingleEquiJoinState lState) {
        leftState = lState;
    }

    private void setRightState(PunctHashSingleEquiJoinState rState) {
        rightState = rState;
    }

    public int getLeftJoinAttrPos() {
        return leftJoinAttrPos;
    }

    public int getRightJoinAttrPos() {
        return rightJoinAttrPos;
    }

    public void setLeftJoinAttrPos(int lJoinAttrPos) {
        leftJoinAttrPos = lJoinAttrPos;
    }

    public void setRightJoinAttrPos(int rJoinAttrPos) {
        rightJoinAttrPos = rJoinAttrPos;
    }

    /**
     * Builds one output punctuation laid out like a joined tuple: left columns first, then right
     * columns. Each side's join column holds value with type 1, and every other column is empty
     * with type 4. Example: 3 left columns with leftJoinAttrPos 1 and 2 right columns with
     * rightJoinAttrPos 0 give types [4,1,4,1,4].
     */
    private void propagateJoinValue(Object value) {
        XATDataValue[] newPunctContent = new XATDataValueImp[this.numOutputColumns];
        int[] punctTypeArray = new int[this.numOutputColumns];
        // After the first loop, j equals the left column count and serves as the offset for right
        // columns in the second loop.
        int j = 0, k = 0;
        // Take all the columns from the left
        for (; j < this.numOutputColsPerStream[0]; j++) {
            // Join attribute in the left will contain 
            // the real punctuation value
            if (j == this.leftJoinAttrPos) {
                newPunctContent[j] = new XATDataValueImp(value);
                punctTypeArray[j] = 1;
            } else {
                // Create a empty value for every non join attribute
                newPunctContent[j] = new XATDataValueImp();
                punctTypeArray[j] = 4;
            }
        }
        // Take all the columns from the right
        for (; k < this.numOutputColsPerStream[1]; k++) {
            // Join attribute in the right will contain 
            // the real punctuation value
            if (k == this.rightJoinAttrPos) {
                newPunctContent[k + j] = new XATDataValueImp(value);
                punctTypeArray[k + j] = 1;
            } else {
                // Create a empty value for every non join attribute
                newPunctContent[k + j] = new XATDataValueImp();
                punctTypeArray[k + j] = 4;
            }
        }
        // The type array is set on the punctuation before it is enqueued, so downstream readers
        // see it together with the values.
        XATPunct propPunct = new XATPunctImp(newPunctContent);
        propPunct.setPunctTypeArray(punctTypeArray);
        // put the punctuation in the output queue
        this.getOutputQueue().enqueue(propPunct, this);
    }

    /**
     * Returns false only when initialization fails; otherwise the result is that of execOperator.
     */
    @Override
    public boolean run() {
        // check whether this operator is initiated
        if (!this.hasInit()) {
            this.init();
            if (!this.hasInit()) {
                return false;
            }
        }

        // Parsed on every call; a missing or non-numeric property makes parseInt throw
        // NumberFormatException.
        int howMany = Integer.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
        return execOperator(howMany);
    }

    /**
     * Processes items until howMany data tuples have been handled; punctuations do not count
     * toward that budget. With howMany 0 nothing is read, and with a negative value tupleCount
     * never equals it, so the loop runs until a queue call throws.
     */
    private boolean execOperator(int howMany) {
        XATTuple newObj = null;
        int indication = LEFT;
        XATTuple[] result;
        int tupleCount = 0;
        while (tupleCount != howMany) {
            try {
                // When the left queue is empty the right queue is read even if it is empty too; a
                // XATQueueException raised there ends the batch.
                if (this.getLeftInputQueue().getQueueSize(this) == 0) {
                    newObj = this.getRightInputQueue().dequeue(this);
                    indication = RIGHT;
                } else if (this.getRightInputQueue().getQueueSize(this) == 0) {
                    newObj = this.getLeftInputQueue().dequeue(this);
                    indication = LEFT;
                } else {
                    // dequeue from the input whose head has the smaller timestamp
                    long leftTimeStamp = 0, rightTimeStamp = 0;
                    // Picking the older head keeps the two inputs interleaved roughly in timestamp
                    // order; on a tie, such as 5 and 5, the left item is taken first.
                    leftTimeStamp = this.getLeftInputQueue().peek(this).getMinTimeStamp();
                    rightTimeStamp = this.getRightInputQueue().peek(this).getMinTimeStamp();
                    if (leftTimeStamp <= rightTimeStamp) {
                        newObj = this.getLeftInputQueue().dequeue(this);
                        indication = LEFT;
                    } else {
                        newObj = this.getRightInputQueue().dequeue(this);
                        indication = RIGHT;
                    }
                }
            } catch (XATQueueException e1) {
                // Any queue exception ends the batch early but still reports success, leaving
                // unread items for the next call.
                return true;
            }
            if (indication == LEFT) {
                if (newObj.isPunct()) {
                    // A punctuation with a null value in the join column says nothing about join
                    // values, so it is skipped without touching state or counters.
                    Object punctVal = newObj.getCell(this.leftJoinAttrPos).getValue();
                    if (punctVal == null) // Ignore this punctuation
                    {
                        // continue skips the tupleCount increment, so skipped punctuations do not
                        // use up the batch.
                        continue;
                    }
                    // keep the punctuation in the left state
                    leftState.insertPunct(punctVal, (XATPunct) newObj);
                    // increase the counter
                    numLeftPunctsSinceLastPurge++;
                    numLeftPunctsSinceLastPropagate++;
                    // With the default threshold of 1, every left punctuation immediately purges
                    // right tuples covered by the left unpurged punctuations; the list is then
                    // cleared so the same punctuations are not applied again on the next purge.
                    if (numLeftPunctsSinceLastPurge == purgeThreshold) {
                        //need to clean up right state
                        rightState.purgeByUnpurgedPuncts(leftState.getUnpurgedPunctList());
                        //need to clean up unpurged punctuation list
                        leftState.clearUnpurgedPunctList();

                        // reset the counter
                        numLeftPunctsSinceLastPurge = 0;
                    }
                    // propagate() runs whether or not propagateFlag is set, so any effect it has
                    // on the left state happens in both cases; only emitting output is skipped.
                    if (numLeftPunctsSinceLastPropagate == propagateThreshold) {
                        // propagation a new punctuation is needed
                        XATTuple[] outputPuncts = leftState.propagate();
                        if (outputPuncts != null && this.propagateFlag) {

                            for (int i = 0; i < outputPuncts.length; i++) {
                                // The value is read at leftJoinAttrPos because the returned items
                                // come from the left state and use its column layout.
                                Object propVal = outputPuncts[i].getCell(this.leftJoinAttrPos).getValue();
                                //propagate new join value punctuation
                                propagateJoinValue(propVal);
                            }
                        }
                        // reset the counter
                        numLeftPunctsSinceLastPropagate = 0;
                    }
                } else {
                    // Only data tuples advance the batch count.
                    tupleCount++;
                    //A tuple is coming from the left join attribute
                    Object value = newObj.getCell(this.leftJoinAttrPos).getValue();
                    boolean hasJoined = false;
                    // probe returns the stored right tuples with an equal join value, or null when
                    // there are none.
                    result = rightState.probe(value);
                    if (result != null) {
                        hasJoined = true;
                        ArrayList resultTupleArray = new ArrayList();
                        for (int i = 0; i < result.length; i++) {
                            // Output column order is always left then right, matching the layout
                            // propagateJoinValue uses for punctuations.
                            resultTupleArray.add(generateResultTuple(new XATTuple[]{newObj, result[i]}));
                        }
                        // All matches for one incoming tuple are enqueued together as a single
                        // array.
                        this.getOutputQueue().enqueue((XATTuple[]) resultTupleArray.toArray(new XATTuple[0]), this);
                    }
                    // The right state decides whether this left tuple can be discarded, given its
                    // value and whether it joined; when it returns true, the tuple is not stored
                    // and later right tuples will never match it.
                    if (!rightState.checkDropCondition(value, hasJoined)) {
                        leftState.insertTuple(value, newObj);
                    }
                }
            } else {
                // Mirrors the left branch with the roles of the two states swapped.
                if (newObj.isPunct()) {
                    Object punctVal = newObj.getCell(this.rightJoinAttrPos).getValue();
                    if (punctVal == null) // Ignore this punctuation
                    {
                        continue;
                    }
                    // keep the punctuation in the right state
                    rightState.insertPunct(punctVal, (XATPunct) newObj);
                    // increase the counter
                    numRightPunctsSinceLastPurge++;
                    numRightPunctsSinceLastPropagate++;
                    // Right punctuations purge the left state, using the right state's unpurged
                    // list.
                    if (numRightPunctsSinceLastPurge == purgeThreshold) {
                        //need to clean up left state
                        leftState.purgeByUnpurgedPuncts(rightState.getUnpurgedPunctList());
                        //need to clean up unpurged punctuation list
                        rightState.clearUnpurgedPunctList();

                        // reset the counter
                        numRightPunctsSinceLastPurge = 0;
                    }
                    if (numRightPunctsSinceLastPropagate == propagateThreshold) {
                        // propagation a new punctuation is needed
                        XATTuple[] outputPuncts = rightState.propagate();
                        if (outputPuncts != null && this.propagateFlag) {
                            for (int i = 0; i < outputPuncts.length; i++) {
                                // Read at rightJoinAttrPos because these items come from the right
                                // state.
                                Object propVal = outputPuncts[i].getCell(this.rightJoinAttrPos).getValue();
                                //propagate new join value punctuation
                                propagateJoinValue(propVal);
                            }
                        }
                        // reset the counter
                        numRightPunctsSinceLastPropagate = 0;
                    }
                } else {
                    tupleCount++;
                    //A tuple is coming from right join attribute
                    Object value = newObj.getCell(this.rightJoinAttrPos).getValue();
                    boolean hasJoined = false;
                    result = leftState.probe(value);
                    if (result != null) {
                        hasJoined = true;
                        ArrayList resultTupleArray = new ArrayList();
                        for (int i = 0; i < result.length; i++) {
                            // The stored left match comes first and the new right tuple second, so
                            // output columns stay left then right.
                            resultTupleArray.add(generateResultTuple(new XATTuple[]{result[i], newObj}));
                        }
                        this.getOutputQueue().enqueue((XATTuple[]) resultTupleArray.toArray(new XATTuple[0]), this);
                    }
                    // Check if the tuple can be dropped
                    if (!leftState.checkDropCondition(value, hasJoined)) {
                        // Stored under its join value so that later left tuples with an equal
                        // value find it through rightState.probe.
                        rightState.insertTuple(value, newObj);
                    }
                }
            }

        }
        return true;
    }

    public int getPurgeThreshold() {
        return this.purgeThreshold;
    }

    public void setPurgeThreshold(int pThreshold) {
        this.purgeThreshold = pThreshold;
    }

    public int getPropagateThreshold() {
        return this.propagateThreshold;
    }

    public void setPropagateThreshold(int propThreshold) {
        this.propagateThreshold = propThreshold;
    }

    public String toToolTipString() {
        return "PJoin";
    }

    /**
     * The array is copied into a new one, but the state objects themselves are shared with the
     * caller. At least two entries of type PunctHashSingleEquiJoinState are needed, or the index
     * or cast fails.
     */
    @Override
    public void setState(OperatorState[] state) {
        states = new OperatorState[state.length];
        for (int i = 0; i < states.length; i++) {
            states[i] = state[i];
        }
        leftState = (PunctHashSingleEquiJoinState) state[0];
        rightState = (PunctHashSingleEquiJoinState) state[1];
    }

    /**
     * Returns true as soon as any state is unmatched; with no states there is nothing to
     * recompute.
     */
    public boolean hasUnmatchedState() {
        if (this.states == null) {
            return false;
        }
        for (int i = 0; i < states.length; i++) {
            if (!states[i].isMatched()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each old-box input is counted only up to its first item whose max timestamp reaches
     * maxtimestamp. Example: heads with max timestamps 3, 7 and 12 and a maxtimestamp of 10 give a
     * count of 2. Other inputs are counted whole.
     */
    public boolean cleanAccumulatedTuples(long maxtimestamp) {
        if (this.getLeftInputQueue().getSchema() == null || this.getRightInputQueue().getSchema() == null) {
            return false;
        }
        // Initializes the operator when the output schema is not yet set, before any join output
        // is produced.
        if (this.getOutputQueue().getSchema() == null) {
            this.init();
        }
        XATQueue lQueue = this.getLeftInputQueue();
        XATQueue rQueue = this.getRightInputQueue();
        int size1 = lQueue.getQueueSize(this);
        int size2 = rQueue.getQueueSize(this);
        int lHowmany = size1;
        int rHowmany = size2;

        if (lQueue.isOldBoxInput()) {
            XATTuple tuples[] = lQueue.peek(size1, this);
            for (int i = 0; i < size1; i++) {
                if (tuples[i].getMaxTimeStamp() >= maxtimestamp) {
                    lHowmany = i;
                    break;
                }
            }
        }
        if (rQueue.isOldBoxInput()) {
            XATTuple tuples[] = rQueue.peek(size2, this);
            for (int i = 0; i < size2; i++) {
                if (tuples[i].getMaxTimeStamp() >= maxtimestamp) {
                    rHowmany = i;
                    break;
                }
            }
        }

        // Returns false to report that nothing qualified, without calling execOperator.
        if (lHowmany + rHowmany == 0) {
            return false;
        }
        // The two counts are passed as one combined budget; execOperator still picks between
        // queues by timestamp and counts only data tuples.
        this.execOperator(lHowmany + rHowmany);
        return true;
    }

    /**
     * Like cleanAccumulatedTuples, but uses the full size of both queues with no timestamp cutoff.
     */
    public boolean cleanAllAccumulatedTuples() {
        if (this.getLeftInputQueue().getSchema() == null || this.getRightInputQueue().getSchema() == null) {
            return false;
        }
        if (this.getOutputQueue().getSchema() == null) {
            this.init();
        }
        XATQueue lQueue = this.getLeftInputQueue();
        XATQueue rQueue = this.getRightInputQueue();
        int lHowmany = lQueue.getQueueSize(this);
        int rHowmany = rQueue.getQueueSize(this);

        // Returns false only when both queues are empty.
        if (lHowmany == 0 && rHowmany == 0) {
            return false;
        }
        this.execOperator(lHowmany + rHowmany);
        return true;
    }

    /**
     * Gives the states consecutive IDs and returns the next free one: with startID 5 and two
     * states, they get 5 and 6 and the method returns 7. The IDs are what matchStates compares.
     */
    @Override
    public int setStateID(int startID) {
        if (states == null) {
            return startID;
        }
        for (int i = 0; i < states.length; i++) {
            states[i].setStateID(startID);
            startID++;
        }
        return startID;
    }

    /**
     * Rebuilds each unmatched state of this operator from a child join that feeds the matching
     * input. The child's stored left tuples are joined with its right state, and punctuation keys
     * present on both sides are combined. Returns false if a needed child state is itself
     * unmatched, or after printing the stack trace of any exception.
     */
    public boolean recomputeUnmatchedState() {
        boolean returnvalue = true;
        try {
            if (!states[0].isMatched()) {//left state is unmatched
                if (this.getNode().getOpChildrenSize() < 1) {
                    throw new Exception("operator with unmatched state must have at least one child!");
                }
                XATStreamOperator childop = this.getNode().getOpChild(0).getStreamOperator();
                // The child must be a join operator whose output queue equals this operator's
                // first input queue.
                if (!childop.getOutputQueue().equals(this.getNthInputQueue(0)) || !(childop instanceof BinaryPunctuationStreamSingleEquiJoinOperator)) {
                    throw new Exception("Error recomputing unmatched state!");
                }

                //recompute the left state -- based on the all the tuples from childop's output
                PunctHashSingleEquiJoinState lstate = (PunctHashSingleEquiJoinState) childop.getState()[0];
                // The child's punctuation stores are read before the matched check, but they are
                // only used when both child states are matched.
                Hashtable lpunctstore = lstate.getPunctuationstore();//store punctuations

                PunctHashSingleEquiJoinState rstate = (PunctHashSingleEquiJoinState) childop.getState()[1];
                Hashtable rpunctstore = rstate.getPunctuationstore();
                if (lstate.isMatched() && rstate.isMatched()) {
                    Hashtable lstatetuples = (Hashtable) lstate.getAllStateTuples();//stores other tuples

                    Enumeration en = lstatetuples.keys();
                    while (en.hasMoreElements()) {
                        Object key = en.nextElement();
                        // Each key of the child's left tuples is probed against the child's right
                        // state; a key with no right match produces no recomputed tuples.
                        XATTuple[] result = rstate.probe(key);

                        if (result == null) {
                            continue; //no need to recompute
                        }

                        ArrayList resultTupleArray = new ArrayList();
                        ArrayList tupleList = (ArrayList) lstatetuples.get(key);
                        for (int m = 0; m < tupleList.size(); m++) {
                            XATTuple newObj = (XATTuple) tupleList.get(m);
                            for (int i = 0; i < result.length; i++) {
                                // Every stored left tuple under the key is combined with every
                                // right match, so 2 left tuples and 3 matches give 6 joined
                                // tuples.
                                resultTupleArray.add(XATTupleImp.combineTuples(newObj, result[i]));
                            }
                        }
                        //insert the recomputed tuples
                        ((PunctHashSingleEquiJoinState) this.states[0]).insertTuples(key, resultTupleArray);
                    }
                    //create the punctuations for output
                    Hashtable newPunctStore = new Hashtable();
                    ArrayList newUnpurgedPunctList = new ArrayList();

                    en = lpunctstore.keys();
                    while (en.hasMoreElements()) {
                        Object key = en.nextElement();
                        Object rPunctObj = rpunctstore.get(key);
                        // Only keys punctuated on both sides of the child get a combined
                        // punctuation. Each one also goes into the unpurged list, so it takes part
                        // in the next purge.
                        if (rPunctObj != null) {
                            XATTuple lPunct = (XATTuple) lpunctstore.get(key);
                            XATTuple rPunct = (XATTuple) rPunctObj;
                            XATTuple newPunct = XATTupleImp.combineTuples(lPunct, rPunct);
                            newPunctStore.put(key, newPunct);
                            newUnpurgedPunctList.add(newPunct);
                        }
                    }

                    //now populate the new left state
                    this.states[0].setMatched(true);
                    ((PunctHashSingleEquiJoinState) this.states[0]).setPunctuationStore(newPunctStore);
                    ((PunctHashSingleEquiJoinState) this.states[0]).setUnpurgedPunctList(newUnpurgedPunctList);

                } else {
                    returnvalue = false;
                }
            }
            if (!states[1].isMatched()) {//right state is unmatched
                if (this.getNode().getOpChildrenSize() < 1) {
                    throw new Exception("operator with unmatched state must have at least one child!");
                }
                XATStreamOperator childop = this.getNode().getOpChild(0).getStreamOperator();
                // The right input may be fed by either child, so child 0 is tried first and then
                // child 1. These checks compare queue references with != rather than equals.
                if (childop.getOutputQueue() != this.getNthInputQueue(1)) {
                    childop = this.getNode().getOpChild(1).getStreamOperator();
                    if (childop.getOutputQueue() != this.getRightInputQueue()) {
                        throw new Exception("Error recomputing unmatched state!");
                    }
                }

                // Only a join child offers the two punctuation-hash states that the casts below
                // expect.
                if (!(childop instanceof BinaryPunctuationStreamSingleEquiJoinOperator)) {
                    throw new Exception("Error recomputing unmatched state!");
                }
                //recompute the right state -- based on the all the tuples from childop's output
                PunctHashSingleEquiJoinState lstate = (PunctHashSingleEquiJoinState) childop.getState()[0];
                Hashtable lpunctstore = lstate.getPunctuationstore();//store punctuations

                PunctHashSingleEquiJoinState rstate = (PunctHashSingleEquiJoinState) childop.getState()[1];
                Hashtable rpunctstore = rstate.getPunctuationstore();
                if (lstate.isMatched() && rstate.isMatched()) {
                    //recompute tuples
                    Hashtable lstatetuples = (Hashtable) lstate.getAllStateTuples();//stores other tuples

                    Enumeration en = lstatetuples.keys();
                    while (en.hasMoreElements()) {
                        Object key = en.nextElement();
                        XATTuple[] result = rstate.probe(key);

                        if (result == null) {
                            continue; //no need to recompute
                        }

                        ArrayList resultTupleArray = new ArrayList();
                        ArrayList tupleList = (ArrayList) lstatetuples.get(key);
                        for (int m = 0; m < tupleList.size(); m++) {
                            XATTuple newObj = (XATTuple) tupleList.get(m);
                            for (int i = 0; i < result.length; i++) {
                                resultTupleArray.add(XATTupleImp.combineTuples(newObj, result[i]));
                            }
                        }
                        //insert the recomputed tuples
                        ((PunctHashSingleEquiJoinState) this.states[1]).insertTuples(key, resultTupleArray);
                    }
                    //create the punctuations
                    Hashtable newPunctStore = new Hashtable();
                    ArrayList newUnpurgedPunctList = new ArrayList();
                    en = lpunctstore.keys();
                    while (en.hasMoreElements()) {
                        Object key = en.nextElement();
                        Object rPunctObj = rpunctstore.get(key);
                        // Here the join runs from the child's left stored tuples into its right
                        // state, and the result goes into this operator's right state.
                        if (rPunctObj != null) {//means that both left and right have the punctuations
                            XATTuple lPunct = (XATTuple) lpunctstore.get(key);
                            XATTuple rPunct = (XATTuple) rPunctObj;
                            XATTuple newPunct = XATTupleImp.combineTuples(lPunct, rPunct);
                            newPunctStore.put(key, newPunct);
                            newUnpurgedPunctList.add(newPunct);
                        }
                    }

                    //now populate the new joinstate
                    this.states[1].setMatched(true);
                    ((PunctHashSingleEquiJoinState) this.states[1]).setPunctuationStore(newPunctStore);
                    ((PunctHashSingleEquiJoinState) this.states[1]).setUnpurgedPunctList(newUnpurgedPunctList);
                } else {
                    returnvalue = false;
                }
            }

        } catch (Exception e) {
            System.out.println("Something wrong when recomputing unmatched states. ");
            e.printStackTrace();
            return false;
        }
        return returnvalue;
    }

    /**
     * Each pair of states with equal IDs marks the new operator's state as matched and copies this
     * operator's content into it. All pairs are checked, so a repeated ID copies more than once.
     * Returns true if at least one pair matched.
     */
    public boolean matchStates(XATStreamOperator newboxoperator) {
        //need to check operator type.
        if (!(newboxoperator instanceof BinaryPunctuationStreamSingleEquiJoinOperatorImp)) {
            return false;
        }

        int thisSize = this.states.length;
        // The other operator's state array is read once for its length and again for its entries
        // below.
        int thatSize = newboxoperator.getState().length;

        OperatorState[] thatstates = newboxoperator.getState();
        boolean hasmatchedstate = false;

        for (int i = 0; i < thisSize; i++) {
            for (int j = 0; j < thatSize; j++) {
                if (states[i].getStateID() == thatstates[j].getStateID()) {
                    thatstates[j].setMatched(true);
                    thatstates[j].copyStateContent(this.states[i]);
                    hasmatchedstate = true;
                }
            }
        }
        return hasmatchedstate;
    }

    /**
     * No cleanup is performed; this always reports success.
     */
    public boolean finalizeOperation() {
        return true;
    }

    public boolean getPropagateFlag() {
        return propagateFlag;
    }

    /**
     * Read when a left or right punctuation reaches propagateThreshold, to decide whether
     * propagated punctuations are written.
     */
    public void setPropagateFlag(boolean pFlag) {
        propagateFlag = pFlag;
    }

    public int getMemoryLimit() {
        return memoryLimit;
    }

    /**
     * Stored and returned only by these accessors; execOperator does not read it.
     */
    public void setMemoryLimit(int memLimit) {
        memoryLimit = memLimit;
    }

}
