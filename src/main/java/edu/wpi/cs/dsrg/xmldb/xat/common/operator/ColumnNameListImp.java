/*
 * Keeps an operator's ordered column names in a Vector that the add, insert, set, delete and
 * rename methods edit in place. getColumnNames copies them into a new String array, and toString
 * joins them with commas.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Vector;

public abstract class ColumnNameListImp extends XATOperatorImp implements ColumnNameList
{
	protected Vector vColNames;

	public ColumnNameListImp(XATNode init)
	{
		super(init);
		vColNames = new Vector();

	}

	public void addColumnName(String newCol)
	{
		vColNames.addElement(newCol);

	}

	/**
	 * Removes only the first match, and a null oldName throws NullPointerException.
	 */
	public void deleteColumnName(String oldName)
	{
		int iNumCols = vColNames.size();
		for (int i = 0; i < iNumCols; i++)
			if (oldName.equals(vColNames.elementAt(i)))
			{
				vColNames.remove(i);
				return;
			}
	}

	public String[] getColumnNames()
	{
		return (String[]) vColNames.toArray(new String[0]);
	}

	public void insertColumnName(String newName, int position)
	{
		vColNames.insertElementAt(newName, position);
	}

	public void setColumnName(String newName, int position)
	{
		// A position at or past the end is inserted instead of set, but insertElementAt only
		// accepts a position equal to the size, so a larger one throws
		// ArrayIndexOutOfBoundsException.
		if (vColNames.size() <= position)
			insertColumnName(newName, position);
		else
			vColNames.set(position, newName);

	}

	public void setColumnNames(String[] columns)
	{
		vColNames.removeAllElements();
		// A null array leaves the list empty.
		if (columns != null)
			for (int i = 0; i < columns.length; i++)
				vColNames.addElement(columns[i]);

	}

	public String toString()
	{
		if (vColNames.size() == 0)
			return "";
		String sOutput = vColNames.elementAt(0).toString();
		for (int i = 1; i < vColNames.size(); i++)
			sOutput += "," + vColNames.elementAt(i).toString();
		return sOutput;
	}

	public void updateColumnName(String oldname, String newname)
	{
		for (int i = 0; i < vColNames.size(); i++)
		{
			String item = (String) vColNames.elementAt(i);
			// Unlike deleteColumnName, this renames every match.
			if (item.equals(oldname))
				vColNames.setElementAt(newname, i);
		}

	}
}
