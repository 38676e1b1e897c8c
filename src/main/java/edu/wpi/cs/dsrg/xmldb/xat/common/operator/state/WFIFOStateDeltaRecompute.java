/*
 * Keeps a window of join-state tuples in an arrival-ordered list, appended to by insertTuple and
 * trimmed by several purge methods that each apply a different expiry or matching rule. probe
 * pairs an incoming tuple with every stored tuple, with statepos deciding which side is left, and
 * builds joined tuples with merged timestamps and flags. Purge and match results are written into
 * member lists that are cleared at the start of each call, so a returned list is valid only until
 * the next call of the same kind. Tuples reaching the XATTupleNegative casts must implement that
 * type, or a ClassCastException follows.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.state;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleNegative;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleNegativeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class WFIFOStateDeltaRecompute extends WOperatorState {
    /**
     * Shared buffer returned by the purge methods; purgeAllNegativeTupleSelf clears it without
     * filling it.
     */
    List purgedStates = new ArrayList();
    /**
     * Buffer returned by CorrespondingTuplesToNegativeTuple, cleared and refilled on each call.
     */
    List corrTuplesInState = new ArrayList();
    /**
     * Scratch list reused by probe, which copies it into a fresh array before returning.
     */
    ArrayList joinedtuples = new ArrayList();
    /**
     * Reused by probe for each stored tuple: index 0 holds the left tuple and index 1 the right,
     * which is the order the join expression and the output columns rely on.
     */
    List tuplepair = new Vector();
    List<XATDataValue> newvalues = new Vector();
    /**
     * Live state in arrival order; getStateTuples hands out this same list, so a caller that
     * modifies it changes the state.
     */
    protected ArrayList statetuples = new ArrayList();

    /**
     * Offset subtracted from tuple max timestamps by purgeByTimeStampSelf.
     */
    private long startWindow = 0;

    /**
     * Window length used by the timeStampExpired tests and by probe; it is separate from the
     * inherited timeWindow, so setTimeWindow does not change these checks.
     */
    private long windowSize = 5000;

    public void setStartWindow(long start) {
        startWindow = start;
    }

    public void setOperator(XATStreamOperator owner) {
        operator = owner;
    }

    public long getStartWindow() {
        return startWindow;
    }

    public void setWindowSize(long newWindow) {
        windowSize = newWindow;
    }

    /**
     * Current number of stored tuples, unlike totalNumTuples, which insertTuple raises and no
     * purge in this class lowers.
     */
    public int getStateSize() {
        return statetuples.size();
    }

    public ArrayList getStateTuples() {
        return statetuples;
    }

    public WFIFOStateDeltaRecompute() {
    }

    public WFIFOStateDeltaRecompute(XATStreamOperator op) {
        setOperator(op);
    }

    public void init(int stateID) {
        this.stateID = stateID;
    }

    public void clearState() {

    }

    public void copyStateContent(OperatorState newstate) {

    }

    public void insertTuple(XATTuple newTuple) {
        statetuples.add(newTuple);
        totalNumTuples++;
    }

    public void insertTuple(XATTuple[] newTuples) {
        for (int i = 0; i < newTuples.length; i++) {
            statetuples.add(newTuples[i]);
        }
        totalNumTuples += newTuples.length;
    }

    public void insertTuple(ArrayList newTuples) {
        for (int i = 0; i < newTuples.size(); i++) {
            statetuples.add(newTuples.get(i));
        }
        totalNumTuples += newTuples.size();
    }

    public boolean checkAllOldTuplePurged() {
        return false;
    }

    /**
     * Copies the current contents into a new array, so later inserts or purges do not alter the
     * result.
     */
    public XATTuple[] getAllStateTuples() {
        return (XATTuple[]) statetuples.toArray(new XATTuple[0]);
    }

    public long[] getEarlistTimeStamp() {
        return null;
    }

    public XATTuple getEarlistTuple() {
        return null;
    }

    public long[] getLatestTimeStamp() {
        return null;
    }

    public XATTuple getLatestTuple() {
        return null;
    }

    /**
     * Strict comparison: with windowSize 5000 and expireTimeStamp 10000, a tuple with max
     * timestamp 4999 is expired (gap 5001) but one at 5000 is not (gap exactly 5000).
     */
    public boolean timeStampExpiredSelf(long expireTimeStamp, XATTuple statetuple) {
        if (expireTimeStamp - statetuple.getMaxTimeStamp() > windowSize) {
            return true;
        }
        return false;
    }

    /**
     * Removes every tuple whose max timestamp, measured from startWindow, is below purgeIncrement;
     * with startWindow 1000 and purgeIncrement 500, a tuple at 1400 (offset 400) is purged and one
     * at 1600 (offset 600) stays.
     */
    public List purgeByTimeStampSelf(long purgeIncrement) {
        purgedStates.clear();
        int count = 0;
        // the index only advances when nothing was removed, since removal shifts the list
        for (int i = 0; i < statetuples.size(); ) {
            long win = purgeIncrement - startWindow;
            if (((XATTuple) statetuples.get(i)).getMaxTimeStamp() - startWindow < purgeIncrement) {
                count++;
                purgedStates.add((XATTuple) statetuples.get(i));
                statetuples.remove(i);
            } else
                i++;
        }

        return purgedStates;
    }

    public List purgeByNegativeTupleSelf(XATTupleNegative negTuple) {
        purgedStates.clear();
        if (negTuple == null)  // no negative tuple to be purged
            return purgedStates;
        int count = 0;
        for (int i = 0; i < statetuples.size(); ) {
            if (FoundPositiveCorrToNegativeTupleSelf(negTuple, (XATTuple) statetuples.get(i))) {
                purgedStates.add((XATTuple) statetuples.get(i));
                statetuples.remove(i);
                count++;
            } else
                i++;
        }

        return purgedStates;
    }

    /**
     * A stored tuple corresponds only if equals holds and both its min and max timestamps are
     * identical to the negative tuple's; the stored tuple is cast to XATTupleNegative to report
     * one that is itself negative, so every stored tuple checked must implement that type.
     */
    public boolean FoundPositiveCorrToNegativeTupleSelf(XATTuple negtuple, XATTuple statetuple) {
        if (((XATTupleNegative) statetuple).isNegativeFlag())
            System.out.println("statetuple is negative: " + statetuple);
        if (statetuple.equals(negtuple) && negtuple.getMaxTimeStamp() == statetuple.getMaxTimeStamp()
                && negtuple.getMinTimeStamp() == statetuple.getMinTimeStamp()) {
            System.out.println("found corr positive tuple!: " + statetuple + "to tuple: " + negtuple);
            return true;
        } else
            return false;
    }

    /**
     * Same match rule as purgeByNegativeTupleSelf, but the state is left untouched and the matches
     * are only collected.
     */
    public List CorrespondingTuplesToNegativeTuple(XATTupleNegative negTuple) {
        corrTuplesInState.clear();
        if (negTuple == null)  // no negative tuple to be purged
            return corrTuplesInState;
        int count = 0;
        for (int i = 0; i < statetuples.size(); i++) {
            if (FoundPositiveCorrToNegativeTupleSelf(negTuple, (XATTuple) statetuples.get(i))) {
                corrTuplesInState.add((XATTupleNegative) statetuples.get(i));
                count++;
            }
        }

        return corrTuplesInState;
    }

    /**
     * Drops every stored tuple flagged negative and returns how many were removed; the removed
     * tuples are not collected, so purgedStates is empty afterwards.
     */
    public int purgeAllNegativeTupleSelf() {
        purgedStates.clear();
        int count = 0;
        for (int i = 0; i < statetuples.size(); ) {
            if (((XATTupleNegative) statetuples.get(i)).isNegativeFlag()) {
                System.out.println("removing negative tuple");
                statetuples.remove(i);
                count++;
            } else
                i++;
        }

        return count;
    }

    /**
     * Compares the new tuple's max with the stored tuple's min, so a stored tuple expires once the
     * span from its earliest point to the new tuple's latest exceeds windowSize;
     * timeStampExpiredCross applies the same test.
     */
    public boolean timeStampExpiredSelf(XATTuple newtuple, XATTuple statetuple) {
        if (newtuple.getMaxTimeStamp() - statetuple.getMinTimeStamp() > windowSize)
            return true;
        return false;

    }

    /**
     * Removes and returns the stored tuples that the new tuple has pushed out of the window; a
     * null tuple purges nothing.
     */
    public List purgeByTuplePipeSelf(XATTuple newTuple) {
        purgedStates.clear();
        if (newTuple == null)
            return purgedStates;
        int count = 0;
        for (int i = 0; i < statetuples.size(); ) {
            if (timeStampExpiredSelf(newTuple, (XATTuple) statetuples.get(i))) {
                purgedStates.add((XATTuple) statetuples.get(i));
                statetuples.remove(i);
                count++;
            } else
                i++;
        }
        return purgedStates;
    }

    public boolean timeStampExpiredCross(XATTuple newtuple, XATTuple statetuple) {
        if (newtuple.getMaxTimeStamp() - statetuple.getMinTimeStamp() > windowSize)
            return true;
        return false;
    }

    public void purgeByTuple(XATTuple newTuple) {

    }

    public void purgeByTuple(XATTuple newTuple, long overall_min) {

    }

    /**
     * Same procedure as purgeByTuplePipeSelf, using timeStampExpiredCross, whose rule is
     * identical.
     */
    public List purgeByTuplePipeCross(XATTuple newTuple) {
        purgedStates.clear();
        if (newTuple == null)
            return purgedStates;

        int count = 0;
        for (int i = 0; i < statetuples.size(); ) {
            if (timeStampExpiredCross(newTuple, (XATTuple) statetuples.get(i))) {
                count++;
                purgedStates.add((XATTuple) statetuples.get(i));
                statetuples.remove(i);
            } else
                i++;
        }
        return purgedStates;
    }

    /**
     * Nested-loop join of one incoming tuple against every stored tuple: statepos 0 puts the
     * stored tuple on the left and the incoming one on the right, any other value reverses them,
     * and the expression is evaluated on that ordered pair.
     */
    public XATTuple[] probe(XATTuple tuple, ExpressionStr expression, int statepos) {
        int[][] outPositions = operator.getOutputPositions();
        // probe statetuple to newtuple and decide which is left and right side
        int outputsize = operator.getOutputPositions(0).length + operator.getOutputPositions(1).length;
        joinedtuples.clear();
        tuplepair.clear();
        for (int i = 0; i < statetuples.size(); i++) {
            XATTuple nextstatetuple = (XATTuple) statetuples.get(i);
            tuplepair.clear();
            if (statepos == 0) {
                tuplepair.add(nextstatetuple);
                tuplepair.add(tuple);
            } else {
                tuplepair.add(tuple);
                tuplepair.add(nextstatetuple);
            }
            // Both timestamp checks are signed differences, stored minus incoming, so a stored
            // tuple older than the incoming one always passes them; with windowSize 5000, incoming
            // max 8000 and stored max 2000 give -6000, which passes.
            if ((((Boolean) expression.eval(tuplepair, operator))).booleanValue() &&
                    (nextstatetuple.getMaxTimeStamp() - tuple.getMaxTimeStamp()) < windowSize &&
                    (nextstatetuple.getMinTimeStamp() - tuple.getMinTimeStamp()) < windowSize
                    )// if join success
            {
                ((XATTupleNegative) tuple).setAdded(true);
                ((XATTupleNegative) nextstatetuple).setAdded(true);

                // add the joined tuple in joinedtuples
                newvalues.clear();

                long[] newtimes = new long[outputsize];
                int timeindex = 0;
                // Output columns of the left tuple come first, then those of the right, each taken
                // at the positions the operator lists for that side.
                for (int j = 0; j < 2; j++) {
                    for (int k = 0; k < operator.getOutputPositions(j).length; k++) {
                        newvalues.add(((XATTuple) (tuplepair.get(j))).getCell(outPositions[j][k]));
                        timeindex++;
                    }
                }
                XATTupleNegative joinedtuple = new XATTupleNegativeImp(newvalues);

                // The joined tuple is negative if either input is negative.
                joinedtuple.setNegativeFlag(((XATTupleNegative) tuple).isNegativeFlag() || ((XATTupleNegative) nextstatetuple).isNegativeFlag());

                // The joined interval spans both inputs: incoming [300,700] and stored [100,500]
                // give min 100 and max 700.
                long m1 = tuple.getMinTimeStamp();
                long m2 = nextstatetuple.getMinTimeStamp();
                joinedtuple.setMinTimeStamp(m1 < m2 ? m1 : m2);
                m1 = tuple.getMaxTimeStamp();
                m2 = nextstatetuple.getMaxTimeStamp();
                joinedtuple.setMaxTimeStamp(m1 > m2 ? m1 : m2);

                if (joinedtuple.isNegativeFlag()) {
                }
                joinedtuples.add(joinedtuple);
                // Marked new only when both inputs are new; setting the flag after the add still
                // takes effect because the list holds the same object.
                if (tuple.isNew() && nextstatetuple.isNew())
                {
                    joinedtuple.setToNew(true);
                } else {
                    joinedtuple.setToNew(false);
                }
            }
        }

        return (XATTuple[]) joinedtuples.toArray(new XATTuple[0]);
    }

    public XATTuple[] probe(XATTuple[] tuples, ExpressionStr expression, int statepos) {
        return null;
    }
}
