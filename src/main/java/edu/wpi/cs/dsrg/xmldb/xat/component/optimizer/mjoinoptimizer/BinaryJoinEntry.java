/*
 * Records one binary join in a join tree: its id and operator, the two input indexes it joins, its
 * parent and child join ids, per-input rate and selectivity arrays, orderings and a connected
 * flag. The constructor starts the parent and child ids at -1 and the flag at false, setConnected
 * turns the flag on, and containIndex reports whether a given input index is either of the join's
 * two sides.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.mjoinoptimizer;

import edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator.WMJoinOperator;

public class BinaryJoinEntry {
    //whole join info
    public int joinID;
    public WMJoinOperator operator;

    public int lindex;  // the index number (may be not left/right child depends on query plan)
    public int rindex;
    public int parentID;
    public int lchildID;
    public int rchildID;

    //rate/selectivity information
    public double inputRates[];
    public double selectivities[][];

    //ordering information
    public int joinOrderings[][];

    public boolean connected = false;

    public BinaryJoinEntry(int joinid, int lindex, int rindex, WMJoinOperator operator) {
        joinID = joinid;
        this.parentID = -1;
        this.lchildID = -1;
        this.rchildID = -1;
        this.lindex = lindex;
        this.rindex = rindex;
        this.operator = operator;
        connected = false;
    }

    public void setConnected() {
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean containIndex(int i) {
        return (lindex == i || rindex == i);
    }

    public String toString() {
        String rs = new String();

        rs += "(JoinEntry: ";
        rs += "ID=" + joinID + " l=" + lchildID + " r=" + rchildID + " p=" + parentID + ")";
        return rs;
    }

}
