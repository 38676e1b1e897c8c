package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.List;

/**
 * XATCommandMsg is an extended list of XATDataValues. It is a special XATTuple
 * used to transfer special configuration and/or control commands through a
 * pipeline. Note: Do ** NOT ** use this XATTtuple to do regular inter-operator
 * communnication.
 * 
 */
public class XATCommandMsgImp extends XATTupleImp implements XATCommandMsg {

    /**
     * the command types of this message.
     */
    protected int[] cmdTypeArray = null;
    /**
     * the command arguments of this message.
     */
    protected XATDataValue[] cmdArgsArray = null;
    /**
     * the time when this msg becomes invalid
     */
    protected long invalidTime = Long.MAX_VALUE;
    /**
     * The type of the commands contained in this XATCommandMsgImp
     */
    protected int mesgType = 0;

    /**
     * Creates an empty XATCommandMsgImp.
     */
    public XATCommandMsgImp() {
        super();
        // Every constructor sets objTypeID after super, so the tuple identifies as a command
        // message whichever superclass constructor ran.
        objTypeID = OBJECT_TYPE_ID;
    }

    /**
     * Creates an XATCommandMsgImp from the given array.
     * 
     * @param values
     *            the array to create the object from.
     */
    public XATCommandMsgImp(XATDataValue[] values) {
        super(values);
        objTypeID = OBJECT_TYPE_ID;
    }

    /**
     * Creates an XATCommandMsgImp of the given size.
     * 
     * @param size
     *            the size of the tuple.
     */
    public XATCommandMsgImp(int size) {
        super(size);
        objTypeID = OBJECT_TYPE_ID;
    }

    /**
     * Creates an XATCommandMsgImp from the given list.
     * 
     * @param list
     *            the list of XATDataValues to make up the tuple.
     */
    public XATCommandMsgImp(List list) {
        super(list);
        objTypeID = OBJECT_TYPE_ID;
    }

    /**
     * Get the command of a certain index.
     * 
     * @param pos
     *            - the position of the command to get from this array.
     * @return the integer representing the command.
     */
    public int getCommandType(int pos) {
        // No constructor allocates the command arrays; both start null. setCommandTypeArray and
        // setCommandArgsArray must run before any indexed get or set, or this throws
        // NullPointerException.
        return cmdTypeArray[pos];
    }

    /**
     * Get the command argument of a certain index.
     * 
     * @param pos
     *            - the position of the command to get from this array.
     * @return the XATDataValue representing the argument of the command.
     */
    public XATDataValue getCommandArgs(int pos) {
        // pos must be within the args array, which is sized independently of the type array.
        return cmdArgsArray[pos];
    }

    /**
     * Set the command of a certain index.
     * 
     * @param pos -
     *            the position of the command to be added to this array.
     * @param type -
     *            the command to be added to this array.
     */
    public void setCommandType(int pos, int type) {
        cmdTypeArray[pos] = type;
    }

    /**
     * Set the command argument of a certain index.
     * 
     * @param pos -
     *            the position of the command to be added to this array.
     * @param args -
     *            the XATDataValue of the commad to be added to this array.
     */
    public void setCommandArgs(int pos, XATDataValue args) {
        cmdArgsArray[pos] = args;
    }

    /**
     * Set the command and its argument of a certain index.
     * 
     * @param pos -
     *            the position of the command to be added to the array.
     * @param type -
     *            the command to be added to the array.
     * @param args -
     *            the argument of the command to be added to the array.
     */
    public void setCommand(int pos, int type, XATDataValue args) {
        // Type and argument at the same pos form one command, so the two arrays are used in
        // parallel. If the args array is shorter, the type is written before the exception.
        cmdTypeArray[pos] = type;
        cmdArgsArray[pos] = args;
    }

    /**
     * Get the array of commands of this XATCommandMsg
     * 
     * @return the array of integers containing all the commands.
     */
    public int[] getCommandTypeArray() {
        // Returns the internal array, not a copy, so the caller's writes change this message.
        return cmdTypeArray;
    }

    /**
     * Get the array of command arguments of this XATCommandMsg
     * 
     * @return the array of XATDataValue objects containing all the command
     *         arguments.
     */
    public XATDataValue[] getCommandArgsArray() {
        return cmdArgsArray;
    }

    /**
     * Get the time when this XATCommandMsg becomes invalid.
     * 
     * @return this cmd msg's invalid time
     */
    public long getInvalidTime() {
        // Stays Long.MAX_VALUE until setInvalidTime is called.
        return invalidTime;
    }

    /**
     * Set the time when this XATCommandMsg becomes invalid
     * 
     * @param iTime
     *            the invalid time to set
     */
    public void setInvalidTime(long iTime) {
        invalidTime = iTime;
    }

    /**
     * Set the array of commands of this XATCommandMsg. Each command is
     * represented as an integer.
     * 
     * @param pTypeArray -
     *            the array of commands to be set to.
     */
    public void setCommandTypeArray(int[] pTypeArray) {
        // Keeps the caller's array itself; later changes by the caller show here.
        this.cmdTypeArray = pTypeArray;
    }

    /**
     * Set the array of command arguments of this XATCommandMsg. Each command
     * argument is represented as an XATDataValue.
     * 
     * @param pArgsArray -
     *            the array of command arguments to be set to.
     */
    public void setCommandArgsArray(XATDataValue[] pArgsArray) {
        this.cmdArgsArray = pArgsArray;
    }

}
