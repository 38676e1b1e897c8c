/*
 * Abstract base for windowed operator states: it holds the window length, the tuple schema and an
 * all-old-purged flag. It declares the insert, purge, probe and earliest/latest accessors that
 * concrete states supply, and offers three timestamp tests for deciding expiry. The copy
 * constructor carries the debug flag, schema and window over from an earlier state and resets
 * isMatched.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.state;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.ArrayList;

public abstract class WOperatorState extends OperatorStateImp {
    protected long timeWindow;
    protected XATQueueSchema stateSchema;
    protected boolean allOldPurged = false;

    public WOperatorState() {
    }

    public WOperatorState(WOperatorState oldstate, XATStreamOperator newop) {
        super(oldstate, newop);
        debugFlag = oldstate.debugFlag;
        isMatched = false;
        stateSchema = oldstate.stateSchema;
        timeWindow = oldstate.timeWindow;
    }

    public abstract boolean checkAllOldTuplePurged();

    /**
     * Reads the flag under this object's lock; nothing in this class sets it to true.
     */
    public synchronized boolean getAllOldPurgedFlag() {
        return allOldPurged;
    }

    public abstract XATTuple[] getAllStateTuples();

    public abstract ArrayList getStateTuples();

    public abstract long[] getEarlistTimeStamp();

    public abstract XATTuple getEarlistTuple();

    public abstract long[] getLatestTimeStamp();

    public abstract XATTuple getLatestTuple();

    public XATStreamOperator getOperator() {
        return operator;
    }

    public XATQueueSchema getSchema() {
        return stateSchema;
    }

    public long getTimeWindow() {
        return timeWindow;
    }

    public abstract void insertTuple(XATTuple newTuple);

    public abstract void insertTuple(XATTuple[] newTuples);

    public abstract void insertTuple(ArrayList newTuples);

    public void setOperator(XATStreamOperator owner) {
        operator = owner;
    }

    public void setSchema(XATQueueSchema schema) {
        stateSchema = schema;
    }

    public void setTimeWindow(long newWindow) {
        timeWindow = newWindow;
    }

    /**
     * Expired when the new tuple's earliest timestamp lies more than timeWindow past the stored
     * tuple's latest: with timeWindow 100, new min 1200 and state max 1000, the gap is 200, so the
     * tuple is expired.
     */
    public boolean timeStampExpired(XATTuple newtuple, XATTuple statetuple) {
        if (newtuple.getMinTimeStamp() - statetuple.getMaxTimeStamp() > timeWindow)
            return true;
        return false;

    }

    /**
     * Only tests and removes nothing: it reads cell 0 of both tuples through convertToLong as
     * their timestamps and compares the gap with timeWindow.
     */
    public boolean purgeByTimeStamp(XATTuple newtuple, XATTuple statetuple) {
        XATDataValue newTupleTsVal = newtuple.getCell(0);
        long newTupleTs = newTupleTsVal.convertToLong();
        XATDataValue stateTupleTsVal = statetuple.getCell(0);
        long stateTupleTs = stateTupleTsVal.convertToLong();
        if ((newTupleTs - stateTupleTs) > timeWindow)
            return true;
        else
            return false;
    }

    public String toString() {
        return "State " + stateSchema;
    }

    public abstract void purgeByTuple(XATTuple newTuple);

    public abstract void purgeByTuple(XATTuple newTuple, long overall_min);

    public abstract XATTuple[] probe(XATTuple[] tuples, ExpressionStr expression, int statepos);

    /**
     * Requires both the overall minimum and the new tuple's min to lie beyond the window from the
     * stored max: with timeWindow 100, state max 1000, new min 1200 and overall_min 1050, the gaps
     * are 200 and 50, so the tuple is not expired.
     */
    public boolean timeStampExpired(XATTuple newtuple, XATTuple statetuple, long overall_min) {
        long statetime = statetuple.getMaxTimeStamp();
        if ((overall_min - statetime) > timeWindow &&
                (newtuple.getMinTimeStamp() - statetime) > timeWindow)
            return true;
        return false;

    }
}
