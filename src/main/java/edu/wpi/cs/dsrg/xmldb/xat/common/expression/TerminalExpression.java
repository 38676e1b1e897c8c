/*
 * Describes a leaf expression that holds one literal or column name, with a type code saying
 * which.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;

/**
 * Terminal expression keeps Substrings Doubles Names (to be defined) ...
 * 
 */
public interface TerminalExpression extends Expression
{
	/**
	 * Type codes returned by getType; each setValue overload implies one of them.
	 */
	public static final int STRING = 0;
	public static final int DOUBLE = 1;
	public static final int NAME = 2;
	public static final int BOOL = 3;

	public int getType();

	public Object getValue();

	public void setType(int type);

	public void setValue(double dValue);

	public void setValue(ColumnName cnValue);

	public void setValue(String sValue);

	public void setValue(boolean bValue);
}
