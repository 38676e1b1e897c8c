package edu.wpi.cs.dsrg.xmldb.xat.common.treestructure;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;

import java.util.Vector;

/**
 * The ListPatternImp class is used to represent an xml pattern
 * as a flat list of strings and column names.
 *
 */
public class ListPatternImp
	implements ListPattern {

	protected Vector listp;

	/**
	 * Public Contructor
	 * 
	 */
	public ListPatternImp() {
		listp = new Vector();
	}

	/**
	 * Creates a pattern backed by the given vector.
	 */
	public ListPatternImp(Vector listp) {
		// The given vector is kept, not copied, so changes made through either reference show in
		// this pattern.
		this.listp = listp;
	}

	/**
	 * Add a ColumnName to the ListPattern list
	 * @param col the column to add
	 */
	public void add(ColumnName col) {
		listp.add(col);
	}

	/**
	 * Appends the specified list to the end of this list.
	 * @param list the list to append to the end of this list
	 */
	public void add(ListPattern list) {
		// The other list's elements are copied in; the two lists stay separate afterwards. An
		// empty list adds nothing.
		listp.addAll(list.getList());
	}

	/**
	 * Appends the specified element the end of this list.
	 *
	 * @param s the element to append to the end of this list.
	 */
	public void add(String s) {
		listp.add(s);
	}

	/**
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.Pattern#containsColumn(java.lang.String)
	 */
	public boolean containsColumn(String name) {
		Vector list = this.getList();
		for (int i = 0; i < list.size(); i++) {
			Object item = list.elementAt(i);
			if (item instanceof ColumnName) {
				// Comparison is exact and case-sensitive; the first matching column returns true.
				if (((ColumnName) item).getColumnName().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return the names of all the columns in the ListPattern
	 */
	public String[] getColumnNames() {
		Vector names = new Vector();
		for (int i = 0; i < listp.size(); i++) {
			Object item = listp.elementAt(i);
			if (item instanceof ColumnName) {
				names.add(((ColumnName) item).getColumnName());
			}
		}
		return (String[]) names.toArray(new String[0]);
	}

	/**
	 * @return the list in this list pattern.
	 */
	public Vector getList() {
		return this.listp;
	}

	/**
	 * assign the lpattern vector to this list pattern.
	 * @param lpattern the pattern to use.
	 */
	public void setList(Vector lpattern) {
		this.listp = lpattern;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < listp.size(); i++) {
			if (listp.elementAt(i) instanceof ColumnName) {
				// Column names are wrapped in braces to tell them apart from literal tag text.
				result.append("{" + listp.elementAt(i).toString() + "}");
			}
			else {
				result.append(listp.elementAt(i).toString());
			}
		}
		return result.toString();
	}

}
