package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import java.io.Serializable;

/**
 * TimeStamp is a usual concept in database system, but it is used a little bit
 * differently in XATapestry. It exists in some XATTuple objects. A TimeStamp
 * is a <i>time stamp, start column, end column</i> triple, wherein the
 * columns indicate the location of the corresponding data in the XATTuple
 * this TimeStamp object is contained in. It has an integer which contains
 * the end column of the data in this XATTuple this timestamp is contained in.
 * It also has an integer which contains the start column of the data in this
 * XATTuple this timestamp is contained in.
 */
public class TimeStamp implements Serializable, Cloneable {

    // The integer containing the start column of the data in the XATTuple this
    // timestamp is contained in
    private int startColumn;

    // The integer containing the end column of the data in the XATTuple this
    // timestamp is contained in
    private int endColumn;

    // The Long object containing the time this XATTuple has been stamped
    private Long timestamp;

    /**
     * Constructor.
     */
    public TimeStamp() {
        // No time is set yet, so setTimeStamp may still set it once.
        timestamp = null;
        startColumn = 0;
        endColumn = 0;
    }

    /**
     * Constructor.
     * 
     * @param startColumn
     *            The column in XATtuple this timestamp object is contained in indicating the
     *            start column
     * @param endColumn
     *            The column in XATtuple this timestamp object is contained in indicating the
     *            end column
     */
    public TimeStamp(int startColumn, int endColumn) {
        this.startColumn = startColumn;
        this.endColumn = endColumn;
        timestamp = null;
    }

    /**
     * Constructor.
     * 
     * @param timestamp
     *            The time this XATTuple has been stamped
     */
    public TimeStamp(long timestamp) {
        this.timestamp = new Long(timestamp);
        startColumn = 0;
        endColumn = 0;
    }

    /**
     * Constructor.
     * 
     * @param timestamp
     *            The time this XATTuple has been stamped
     * @param startColumn
     *            The column in XATtuple this timestamp object is contained in indicating the
     *            start column
     * @param endColumn
     *            The column in XATtuple this timestamp object is contained in indicating the
     *            end column
     */
    public TimeStamp(long timestamp, int startColumn, int endColumn) {
        this.timestamp = new Long(timestamp);
        this.startColumn = startColumn;
        this.endColumn = endColumn;
    }

    /**
     * Get the end column of the data in the XATTuple this timestamp is contained in.
     * 
     * @return The integer containing the end column of the data
     */
    public int getEndColumn() {
        return endColumn;
    }

    /**
     * Get the start column of the data in the XATTuple this timestamp is contained in.
     * 
     * @return The integer containing the start column of the data
     */
    public int getStartColumn() {
        return startColumn;
    }

    /**
     * Get the time when this XATTuple was stamped.
     * 
     * @return The time this XATTuple was stamped
     */
    public long getTimeStamp() {
        // Throws NullPointerException when no time was ever set, i.e. after the no-argument or
        // column-only constructor.
        return timestamp.longValue();
    }

    /**
     * Set the end column of the data in the array that this timestamp is
     * contained in.
     * 
     * @param newEndColumn The integer containing the end column of the data
     */
    public void setEndColumn(int newEndColumn) {
        endColumn = newEndColumn;
    }

    /**
     * Set the start column of the data in the array that this timestamp is
     * contained in.
     * 
     * @param newStartColumn The integer containing the start column of the data
     */
    public void setStartColumn(int newStartColumn) {
        startColumn = newStartColumn;
    }

    /**
     * Set the time when this XATTuple was stamped. It can only be set once.
     * 
     * @param timestamp The time this XATTuple was stamped
     */
    public void setTimeStamp(long timestamp) throws Exception {
        // The time can be written only while it is still null. A second call throws, even when it
        // passes the same value.
        if (this.timestamp == null) {
            this.timestamp = new Long(timestamp);
        } else {
            throw new Exception(
                    "The timestamp for this object has already been set.");
        }
    }

    /**
     * Get the range of this timestamp
     * 
     * @return The range of this timestamp which is indicated by the start and
     *         end columns.
     */
    public int getRange() {
        // Both ends are inclusive: columns 4 to 4 give 1, and 2 to 5 give 4. If endColumn is below
        // startColumn, the result is 0 or negative.
        return endColumn - startColumn + 1;
    }

    /**
     * Find out whether the specified column is covered by the indicating range
     * of this timestamp
     * 
     * @param column
     *            The specified column
     * @return Whether the specified column is covered by the indicating range
     *         or not
     */
    public boolean inRange(int column) {
        // Both bounds are inclusive, matching getRange.
        if (column >= startColumn && column <= endColumn) {
            return true;
        }
        return false;
    }

    /**
     * Return the String object containing this timestamp information. A
     * sample:<br>
     * <i>TimeStamp: 1007289069660 Start Col: 4 End Col: 4</i>
     * 
     * @return The string containing this timestamp information
     */
    public String toString() {
        // An unset time prints as "null".
        return ("TimeStamp: " + timestamp + " Start Col: " + startColumn + " End Col: " + endColumn);
    }

    /**
     * Clone this TimeStamp object.
     * 
     * @return The clone of this object
     */
    public Object clone() {
        // The clone starts from the no-argument constructor, so its time is null and the single
        // allowed setTimeStamp call succeeds.
        TimeStamp ts = new TimeStamp();

        ts.setEndColumn(this.endColumn);
        ts.setStartColumn(this.startColumn);
        try {
            // If this object has no time, getTimeStamp throws. That is caught and printed, so the
            // clone keeps the columns but has no time.
            ts.setTimeStamp(this.getTimeStamp());
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }

        return ts;
    }
}
