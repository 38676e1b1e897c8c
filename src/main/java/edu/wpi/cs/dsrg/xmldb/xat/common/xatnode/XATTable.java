package edu.wpi.cs.dsrg.xmldb.xat.common.xatnode;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableEmptyException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableOutOfRangeException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableSchemaNoMatchException;

import java.util.Vector;

/**
 * The table which shows the result of the XAT.
 */
public interface XATTable extends XATDataSource,ColumnAccessor,RowAccessor {
	/**
	 * Provide a set to access the object
	 * @return The set of the row objects
	 *
	 **/
	public Vector getRowList();

	/**
	 * Used to get a specified tuple from a table.
	 *
	 * @param row Index of the row.
	 * @return the tuple at the given row
	 * @throws XATTableOutOfRangeException
	 */
	public Vector getTuple(int row) throws XATTableEmptyException, XATTableOutOfRangeException;

	/** <b>Append</b> a tuple to the XAT Table
	 * @param tuple the tuple to be added
	 * @return the result code
	 * @throws XATTableSchemaNoMatchException
	 */
	public int appendTuple(Vector tuple) throws XATTableSchemaNoMatchException;

	/**
	 * append the given table with all its tuples
	 * @param table the table to be appended
	 */
	public void appendTable(XATTable table);

	/** <b>Insert</b> a tuple into the XATTable
	 * @param n the position to be inserted
	 * @param tuple the tuple to be inserted
	 * @return the result code
	 * @throws XATTableOutOfRangeException
	 * @throws XATTableSchemaNoMatchException
	 */
	public int insertTuple(int n, Vector tuple) throws XATTableOutOfRangeException, XATTableSchemaNoMatchException;

	/**
	 * <b>Delete</b> a tuple with the index as the parameter from the XATTable
	 * @param row the index at the tuple
	 * @throws XATTableOutOfRangeException
	 * @throws XATTableEmptyException
	 */
	public Vector deleteTuple(int row) throws XATTableOutOfRangeException, XATTableEmptyException;

	/**Move a tuple from the old index to a new index
	 * @param oldIndex the old position to be moved from
	 * @param newIndex the new position to be moved to
	 * @throws XATTableOutOfRangeException
	 * @throws XATTableEmptyException
	 */
	public void moveTuple(int oldIndex, int newIndex) throws XATTableOutOfRangeException, XATTableEmptyException;

	/** <b>Update</b> a tuple with a new input index
	 * @param n the index of the tuple to be updated
	 * @param t the tuple which are used to update
	 * @throws XATTableOutOfRangeException
	 * @throws XATTableEmptyException
	 * @throws XATTableSchemaNoMatchException
	 */
	public Vector updateTuple(int n, Vector t) throws XATTableOutOfRangeException, XATTableEmptyException, XATTableSchemaNoMatchException;

	/** Free the tuple in the table
	 * delete all the tuples in the table (at run-time)
	 */
	public void deleteAllTuples();

	/** get the name assigned in the table
	 * @return the name of the table
	 */
	public String getName();

	/** set a new name for the table
	 * @param name the name of the table
	 * @return  the name of the table before it changed
	 */
	public String setName(String name);

	/** get the number of tuple in the table
	 * @return the number of tuples in the table
	 */
	public int getNumberOfTuples();

	/** Clone and return a table with schema but no data
	 * @return the new table without data
	 */
	public XATTable cloneSchema();

	/** Get the names of columns that are common in the two tables
	 * @param table the table which the current table compares to
	 * @return the vector containing common column names
	 */
	public Vector getCommonColumnNames(XATTable table);

	/** Get the names of columns that are unCommon in the two tables
	 * @param table the table which the current table compares to
	 * @return the vector containing uncommon column names
	 */
	public Vector getUnCommonColumnNames(XATTable table);

	/**get the string presentation of the current table
	 * @return the string presentation of the current object
	 */
	public String toString();

	/**print the current XATTable
  	 */
	public void print();

	/**
	 * Set at position <i>iPos</i>th column's name as <i>sName</i>
	 * @param sName new column name
	 * @param iPos position of the column name to be fixed at
	 * @throws XATTableOutOfRangeException
	 */
	public void setColumnName(String sName, int iPos) throws XATTableOutOfRangeException;

}
