/*
 * Declares a leaf expression holding one literal or column reference, with integer codes that tag
 * which kind of value it carries and a setter for each kind.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.xmlstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;

public interface TerminalExpressionStr extends ExpressionStr {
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
