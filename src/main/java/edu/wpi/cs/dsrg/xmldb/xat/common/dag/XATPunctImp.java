package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.List;

/**
 * This class represents a punctuation object which contains punctuation information for example
 * "[1,2] to the nth column".
 *
 */
public class XATPunctImp extends XATTupleImp implements XATPunct {

    /**
     * Stays null until setPunctTypeArray runs. Before then, getPunctType and setPunctType throw
     * NullPointerException.
     */
    protected int[] punctTypeArray = null;

    /**
     * Stays Long.MAX_VALUE unless setInvalidTime is called.
     */
    protected long invalidTime = Long.MAX_VALUE;

    protected int mesgType = NO;

    public XATPunctImp() {

        super();

        // Each constructor sets objTypeID to 1 after its super call. A new constructor needs the
        // same line.
        this.objTypeID = 1;
    }

    /**
     * This constructor constructs a XATTuple object with the particular XATDataValue array. It's the
     * best method for making a tuple because the value is pre-defined.
     *
     * @param array the array of XATDataValues which comprises this XATTuple.
     */
    public XATPunctImp(XATDataValue[] array) {

        super(array);

        this.objTypeID = 1;
    }

    /**
     * This constructor constructs a XATTuple object with a pre-defined length. This is used when
     * building a XATTuple dynamically.
     *
     * @param length the width of the tuple we'd like to construct.
     */
    public XATPunctImp(int length) {
        super(length);

        this.objTypeID = 1;
    }

    /**
     * This constructor constructs a XATTuple object with a list of XATDataValues.
     *
     * @param list the list of XATDataValues which comprises this XATTuple.
     */
    public XATPunctImp(List list) {
        super(list);

        this.objTypeID = 1;
    }

    public int getPunctType(int pos) {
        return punctTypeArray[pos];
    }

    public void setPunctType(int pos, int type) {
        punctTypeArray[pos] = type;
    }

    public int[] getPunctTypeArray() {

        // Returns the stored array itself, so changes by the caller alter this punctuation.
        return punctTypeArray;
    }

    public long getInvalidTime() {

        return invalidTime;
    }

    public void setInvalidTime(long iTime) {

        invalidTime = iTime;
    }

    public void setPunctTypeArray(int[] pTypeArray) {
        // Keeps the caller's array, not a copy.
        punctTypeArray = pTypeArray;
    }

    public int getMesgType() {
        return mesgType;
    }

    public void setMesgType(int mesgType) {
        this.mesgType = mesgType;
    }

}
