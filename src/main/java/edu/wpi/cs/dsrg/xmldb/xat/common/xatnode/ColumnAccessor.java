package edu.wpi.cs.dsrg.xmldb.xat.common.xatnode;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableColumnNoExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableEmptyException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableOutOfRangeException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableTupleNoMatchException;

import java.util.Vector;

/**
 * <p>
 * Title: XAT module
 * </p>
 *
 * <p>
 * Description: Interface for a set of methods to accessor column of an XATTable
 * </p>
 */
public interface ColumnAccessor {
    /**
     * get a column according to its X index
     *
     * @param x
     *            the index of a column
     * @return Vector column
     * @throws XATTableOutOfRangeException
     */
    public Vector getColumn(int x) throws XATTableOutOfRangeException;

    /**
     * get all the columns
     *
     * @return Vector all the columns
     */
    public Vector getColList();

    /**
     * get the name of one column accoring to its index
     *
     * @param x
     *            Index
     * @return String the name of a column according to its index
     * @throws XATTableOutOfRangeException
     */
    public String getColumnName(int x) throws XATTableOutOfRangeException;

    /**
     * get the name of all the column
     *
     * @return Vector a vector contains all the column names
     */
    public Vector getColNames();

    /**
     * get the column position accorind to the column name
     *
     * @param namestips
     *            column name
     * @return int the position of the column with that name
     * @throws XATTableColumnNoExistException
     */
    public int getColumnPosition(String namestips)
            throws XATTableColumnNoExistException;

    /**
     * get the number of columns, return the first X after which X is empty
     *
     * @return int the number of columns in this table
     */
    public int getNumberOfColumns();

    /**
     * append a vector as a new named column to this table
     *
     * @param name
     *            String
     * @param col
     *            Vector
     * @return the x value of the column
     * @throws XATTableTupleNoMatchException
     */
    public int appendColumn(String name, Vector col) throws XATTableTupleNoMatchException;

    /**
     * append a new column to current XATTable
     *
     * @param name
     *            String
     * @return int the y value of this new column
     * @throws XATTableTupleNoMatchException
     */
    public int appendColumn(String name) throws XATTableTupleNoMatchException;

    /**
     * insert a new column to current XATTable
     *
     * @param x
     *            int
     * @param name
     *            String
     * @param col
     *            the new Column
     * @throws XATTableOutOfRangeException
     * @return int the x value of the column
     * @throws XATTableTupleNoMatchException
     */
    public int insertColumn(int x, String name, Vector col)
            throws XATTableOutOfRangeException, XATTableTupleNoMatchException;

    /**
     * delete a column
     *
     * @param x
     *            Index of a column
     * @throws XATTableOutOfRangeException
     * @throws XATTableEmptyException
     * @return vector
     */
    public Vector deleteColumn(int x) throws XATTableOutOfRangeException,
            XATTableEmptyException;

    /**
     * update a column
     *
     * @param x
     *            column to update
     * @param newcol
     *            update a column
     * @throws XATTableOutOfRangeException
     * @throws XATTableEmptyException
     * @return Vector
     * @throws XATTableTupleNoMatchException
     */
    public Vector updateColumn(int x, Vector newcol)
            throws XATTableOutOfRangeException, XATTableEmptyException,
            XATTableTupleNoMatchException;

    /**
     * move a column
     *
     * @param src
     *            column to move
     * @param dest
     *            new column to replace
     * @throws XATTableOutOfRangeException
     * @throws XATTableEmptyException
     */
    public void moveColumn(int src, int dest) throws XATTableOutOfRangeException,
            XATTableEmptyException;

    /**
     * produce a vector which contains merged column names from both current
     * XATTable and the input XATTable
     *
     * @param input
     *            a XATTable to be merged with this XATTable
     * @return Vector
     */
    public Vector mergeColumnNames(XATTable input);
}
