/*
 * Contract for the per-column-range time stamps of a tuple: readers for one column, for all stamps
 * and for the extremes, and setters that stamp a column range, stamp from a tuple, or merge two
 * stamps with combine. Most methods declare XATTimeStampException, which is unchecked, so callers
 * need no throws clause or catch.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import java.util.ArrayList;

/**
 * The time stamps of a tuple, one per range of columns.
 *
 * @see XATTimeStampImp
 */
public interface XATTimeStamp {
    boolean allTimeStampsEqual();

    long getMaxTimeStamp() throws XATTimeStampException;

    long getMinTimeStamp() throws XATTimeStampException;

    int getNumTimeStamps();

    /**
     * Looks up the stamp whose column range covers the given column.
     */
    long getTimeStamp(int column) throws XATTimeStampException;

    long[] getTimeStamps() throws XATTimeStampException;

    void setTimeStamp(int startColumn, int endColumn) throws XATTimeStampException;

    void setTimeStamp(long time, int startColumn, int endColumn) throws XATTimeStampException;

    void combine(XATTimeStamp a, XATTimeStamp b) throws XATTimeStampException;

    TimeStamp[] getTimeStampObjects() throws XATTimeStampException;

    void setTimeStamp(long timestamp, XATTuple tuple) throws XATTimeStampException;

    void setTimeStamp(XATTuple tuple) throws XATTimeStampException;

    void replaceTimeStamp(long time, int startColumn, int endColumn) throws XATTimeStampException;

    void setTimeStamps(ArrayList timestamps);

    void setMaxTimeStamp(long maxTime);

    void setMinTimeStamp(long minTime);
}
