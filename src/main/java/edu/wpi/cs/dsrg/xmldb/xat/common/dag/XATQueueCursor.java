package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import java.io.Serializable;

/**
 * This class provides a wrapper for an int value so that all values in the XATQueue's hash map are
 * mutable.
 *
 */

public class XATQueueCursor implements Comparable, Serializable {
    /**
     * The cursor is mutable so that map entries can be moved in place. The persistent queue's
     * cleanTuples calls setCursor on values taken straight from customerMap.
     */
    protected int cursor;

    /**
     * The default constructor for the XATQueueCursor object. Defaults the cursor position to 0.
     */
    public XATQueueCursor() {
        this.cursor = 0;
    }

    /**
     * The constructor that allows you to set the cursor position when building this object.
     *
     * @param cursor is the position this object should initialize to.
     */
    public XATQueueCursor(int cursor) {
        this.cursor = cursor;
    }

    /**
     * Orders cursors by position. An argument of another type throws ClassCastException, which is
     * rethrown unchanged.
     */
    public int compareTo(Object o) {
        try {
            XATQueueCursor x1 = (XATQueueCursor) o;
            int otherCursor = x1.getCursor();

            if (this.cursor == otherCursor) {
                return 0;
            } else if (this.cursor < otherCursor) {
                return -1;
            } else if (this.cursor <= otherCursor) {
                return 0;
            } else {
                return 1;
            }
        } catch (ClassCastException e1) {
            throw e1;
        }
    }

    /**
     * Decrements the cursor by "howMuch"
     *
     * @param howMuch is the number to decrement by
     *
     * @throws NumberFormatException is the exception thrown if howMuch is negative
     */
    public void decrementCursor(int howMuch) throws NumberFormatException {
        // Negative amounts are rejected and zero is allowed. Nothing stops the cursor from going
        // below zero.
        if (howMuch >= 0) {
            this.cursor -= howMuch;
        } else {
            throw new NumberFormatException("Error trying to increment cursor by a negative number");
        }
    }

    public int getCursor() {
        return this.cursor;
    }

    /**
     * Increments the cursor by "howMuch"
     *
     * @param howMuch is the number to increment by
     *
     * @throws NumberFormatException if howMuch is negative
     */
    public void incrementCursor(int howMuch) throws NumberFormatException {
        if (howMuch >= 0) {
            this.cursor += howMuch;
        } else {
            throw new NumberFormatException("Error trying to increment cursor by a negative number");
        }
    }

    /**
     * No range check here, unlike incrementCursor and decrementCursor.
     */
    public void setCursor(int newCursor) {
        this.cursor = newCursor;
    }
}
