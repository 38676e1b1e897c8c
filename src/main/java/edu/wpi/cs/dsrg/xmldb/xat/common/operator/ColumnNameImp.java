/*
 * Holds a column name with an optional table qualifier, where a null table name means unqualified:
 * toString then prints only the column, otherwise table and column joined by a dot, so table "t"
 * and column "a" give "t.a".
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator;

/**
 * ColumnNameImp.java Purpose: Implementation class for ColumnName
 */
public class ColumnNameImp implements ColumnName
{
	String sColumnName;

	String sTableName;

	/**
	 * Without a table the name stays unqualified, because the table name is set to null.
	 */
	public ColumnNameImp(String colName)
	{
		sColumnName = colName;
		sTableName = null;
	}

	public ColumnNameImp(String tabName, String colName)
	{
		sColumnName = colName;
		sTableName = tabName;
	}

	public String getColumnName()
	{
		return sColumnName;
	}

	public String getTableName()
	{
		return sTableName;
	}

	public void setColumnName(String newName)
	{
		sColumnName = newName;
	}

	public void setTableName(String newName)
	{
		sTableName = newName;
	}

	public String toString()
	{
		if (sTableName == null)
			return sColumnName;
		else
			return sTableName + "." + sColumnName;
	}
}
