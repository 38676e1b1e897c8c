package edu.wpi.cs.dsrg.xmldb.xat.common.operator;

import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitable;

/**
 * Ordered list of column names held by an operator, with zero-based positions. In
 * ColumnNameListImp duplicates are allowed and each call treats them differently: deleting removes
 * only the first match, updating renames every match, and setting a position at or past the end
 * inserts there instead of replacing.
 */
public interface ColumnNameList extends Visitable
{
	/**
	 * Adds a column name add the end of the list of columns
	 * 
	 * @param newCol
	 *            Name of the new column.
	 */
	public void addColumnName(String newCol);

	/**
	 * Delete the given column name off the list.
	 * 
	 * @param oldName
	 *            Name of the column to be deleted.
	 */
	public void deleteColumnName(String oldName);

	/**
	 * Get the list of columns involved with the operator
	 * 
	 * @return Array of strings containing the names of all columns involved
	 */
	public String[] getColumnNames();

	/**
	 * Inserts a column name at the given index position in the list of columns
	 * 
	 * @param newName
	 *            Name of the new column.
	 * @param position
	 *            Index position at which the new column should be inserted.
	 */
	public void insertColumnName(String newName, int position);

	/**
	 * Sets the column name in the indicated position
	 * 
	 * @param colName
	 *            New name of the column
	 * @param position
	 *            Position of the column to be set.
	 */
	public void setColumnName(String colName, int position);

	/**
	 * Sets all column names
	 * 
	 * @param columnNames
	 *            Array of strings with the new column names.
	 */
	public void setColumnNames(String[] columnNames);

	/**
	 * Changes a column name
	 * 
	 * @param oldname
	 *            Name of the column to be updated
	 * @param newname
	 *            New name of the column
	 */
	public void updateColumnName(String oldname, String newname);
}
