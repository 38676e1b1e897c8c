package edu.wpi.cs.dsrg.xmldb.xat.common.treestructure;

import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitable;

/**
 * The Pattern interface is used to represent an xml pattern
 * as A) a list, B) a node oriented tree, or C) a column oriented tree.
 * Created by an XmlConstr operator.  Is flexible enough to represent any XML 
 * structure.
 */
public interface Pattern extends Visitable {

	/**
	 * Does this pattern contain a reference to this column?
	 * 
	 * @param colName the name of the column
	 * @return true if the pattern contains this column.
	 */
	boolean containsColumn(String colName);

	/**
	 * @return all the column names in the pattern
	 */
	String[] getColumnNames();

}
