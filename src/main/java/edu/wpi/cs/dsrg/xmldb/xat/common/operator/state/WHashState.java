/*
 * Records a column position for partitioning and holds a Hashtable field, but every state
 * operation in this class does nothing or returns null or false, and none of them writes to
 * partitiontable.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.state;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

import java.util.ArrayList;
import java.util.Hashtable;

public class WHashState extends WOperatorState {
    /**
     * Stays 0, Java's int default, until setHashColumn is called.
     */
    int hashcolumn;
    Hashtable partitiontable = new Hashtable();

    public void setHashColumn(int columnposition)   // the column to decide the partition boundary
    {
        hashcolumn = columnposition;
    }

    public int getHashColumn() {
        return hashcolumn;
    }

    public boolean checkAllOldTuplePurged() {
        return false;
    }

    public void clearState() {

    }

    public void copyStateContent(OperatorState newstate) {

    }

    public XATTuple[] getAllStateTuples() {
        return null;
    }

    public ArrayList getStateTuples() {
        return null;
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

    public void insertTuple(XATTuple newTuple) {

    }

    public void insertTuple(XATTuple[] newTuple) {

    }

    public void probe(XATTuple tuple) {

    }

    public void insertTuple(ArrayList newTuples) {

    }

    public void probe(XATTuple tuple, ExpressionStr expression, int statepos) {

    }

    public void probe(XATTuple[] tuples) {

    }

    /**
     * The probe that WOperatorState declares abstract; it returns null rather than an empty array,
     * so callers that iterate the result must handle null.
     */
    public XATTuple[] probe(XATTuple[] tuples, ExpressionStr expression, int statepos) {
        return null;
    }

    public void purgeByTuple(XATTuple newTuple) {

    }

    public void purgeByTuple(XATTuple newTuple, long overall_min) {

    }
}
