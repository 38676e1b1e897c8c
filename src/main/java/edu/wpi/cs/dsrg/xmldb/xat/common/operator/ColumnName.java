package edu.wpi.cs.dsrg.xmldb.xat.common.operator;

import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitable;

/**
 * ColumnName.java Purpose: ColumnName represents a column name within a table
 */
public interface ColumnName extends Visitable
{
	/**
	 * May return null; ColumnNameImp leaves it null when a column has no table qualifier.
	 */
	public String getTableName();

	public String getColumnName();

	public void setTableName(String tabName);

	public void setColumnName(String colName);
}
