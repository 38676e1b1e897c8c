package edu.wpi.cs.dsrg.xmldb.xat.common.treestructure;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;

import java.util.Vector;

/**
 * The ListPattern interface is used to represent an xml pattern
 * as a flat list of strings and column names.
 *
 */
public interface ListPattern extends Pattern {
	/**
	 * @param col a column name to add
	 */
	public void add(ColumnName col);

	/**
	 * @param list a pattern
	 */
	public void add(ListPattern list);

	/**
	 * @param s a string name
	 */
	public void add(String s);

	/**
	 * @return the vector of pattern items
	 */
	public Vector getList();

	/**
	 * @param lpattern a vector of pattern items
	 */
	public void setList(Vector lpattern);

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString();

}
