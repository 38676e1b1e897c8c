package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

/**
 * This interface represents a comparison operator which compares two operands 
 * and returns a boolean 
 */
public interface BinCOMPExpression extends BinBoolExpression {
	/**
	 * Operator LESS THAN (<)
	 */
	public static final int LT = 0;

	/**
	 * operator GREATER THAN (>)
	 */
	public static final int GT = 1;

	/**
	 * operator GREATER THAN EQUALS TO (>=)
	 */
	public static final int GEQ = 2;

	/**
	 * operator LESS THAN EQUALS TO (<=)
	 */
	public static final int LEQ = 3;

	/**
	 * operator EQUAL TO (=)
	 */
	public static final int EQ = 4;

	/**
	 * operator NOT EQUAL TO (!=)
	 */
	public static final int NEQ = 5;
	
	/**
	 * sets the operator type 
	 * @param type type of the operator
	 */
	public void setType(int type);
}
