package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

/**
 * XML Composer Operator
 * Provides basic functionality for composing collection elements
 */
public interface Composer extends XMLOperator
{
	/**
	 * Returns the number of levels of records the composer is ascending
	 * @return number of levels of records
	 */
	int getLevel();
	
	/**
	 * Sets the number of levels the composer is ascending
	 * @param levels
	 */
	void setLevel(int levels);
}
