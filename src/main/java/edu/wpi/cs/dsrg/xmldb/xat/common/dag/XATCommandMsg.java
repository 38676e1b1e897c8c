package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

/**
 * XATCommandMsg is an extended list of XATDataValues. It is a special XATTuple
 * used to transfer special configuration and/or control commands through a
 * pipeline. Note: Do ** NOT ** use this XATTtuple to do regular inter-operator
 * communnication.
 * 
 */
public interface XATCommandMsg extends XATTuple {
    /** This is the real object type ID */
    public static final int OBJECT_TYPE_ID = 208;
    /** This is to indicate a pass token command. */
    public static final int PASS_TOKEN = 1;

    /**
     * This is to indicate whether the input streams are terminated or not.
     */
    public static final int TERMINATE_STREAM = 2;
    /**
     * This is to set the input schema of the downstream operator(s).
     */
    public static final int SET_INPUT_SCHEMA = 3;

    /**
     * This is to indicate which type of the merge algorithm should be used by
     * an operator
     */
    public static final int SET_MERGE_TYPE = 4;

    /**
     * Get the command of a certain index.
     * 
     * @param pos
     *            - the position of the command to get from this array.
     * @return the integer representing the command.
     */
    int getCommandType(int pos);

    /**
     * Get the command argument of a certain index.
     * 
     * @param pos
     *            - the position of the command to get from this array.
     * @return the XATDataValue representing the argument of the command.
     */
    XATDataValue getCommandArgs(int pos);

    /**
     * Set the command of a certain index.
     * 
     * @param pos -
     *            the position of the command to be added to this array.
     * @param type -
     *            the command to be added to this array.
     */
    void setCommandType(int pos, int type);

    /**
     * Set the command argument of a certain index.
     * 
     * @param pos -
     *            the position of the command to be added to this array.
     * @param args -
     *            the XATDataValue of the commad to be added to this array.
     */
    void setCommandArgs(int pos, XATDataValue args);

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
    void setCommand(int pos, int type, XATDataValue args);

    /**
     * Get the array of commands of this XATCommandMsg
     * 
     * @return the array of integers containing all the commands.
     */
    int[] getCommandTypeArray();

    /**
     * Get the array of command arguments of this XATCommandMsg
     * 
     * @return the array of XATDataValue objects containing all the command
     *         arguments.
     */
    XATDataValue[] getCommandArgsArray();

    /**
     * Set the array of commands of this XATCommandMsg. Each command is
     * represented as an integer.
     * 
     * @param pTypeArray -
     *            the array of commands to be set to.
     */
    void setCommandTypeArray(int[] pTypeArray);

    /**
     * Set the array of command arguments of this XATCommandMsg. Each command
     * argument is represented as an XATDataValue.
     * 
     * @param pArgsArray -
     *            the array of command arguments to be set to.
     */
    void setCommandArgsArray(XATDataValue[] pArgsArray);

    /**
     * Get the time when this XATCommandMsg becomes invalid.
     * 
     * @return this cmd msg's invalid time
     */
    long getInvalidTime();

    /**
     * Set the time when this XATCommandMsg becomes invalid
     * 
     * @param iTime
     *            the invalid time to set
     */
    void setInvalidTime(long iTime);
    
    /**
     * Get the object type ID of this tuple.
     */
    int getObjTypeID();
}
