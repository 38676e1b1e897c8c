package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameList;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

/**
 * The For operator, holding the binding column names and the XAT
 * expressions for its functions.
 * 
 */
public interface FOR extends SpecialOperator , ColumnNameList {
	
	/**  * Returns the inner source.  */
	public XATTable   getInnerSource () ;

	/**  * Returns the outer source.  */
	public XATTable getOuterSource();

	/**  * Returns the XAT expressions for the functions.  */
	public XATTree getXtreFunctions() ;

	/**  * Sets the XAT expression for the functions.
	*/
	public void setXtreFunctions(XATTree xtreFunctions) ;

	/**
	 * Gets the column names vector.
	 * @return  String[]
	 */
	public String[] getColumnNames();

}
