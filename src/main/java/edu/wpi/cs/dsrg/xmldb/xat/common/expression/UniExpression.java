package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

/**
 * UniExpression keeps One expression
 * 
 * 
 */
public interface UniExpression extends Expression
{
	/**
	 * Get child expression of the uni- expression
	 * 
	 * @return Expression
	 */
	public Expression getExpression();

	/**
	 * Set child expression of the uni- expression
	 * 
	 * @param exp
	 */
	public void setExpression( Expression exp );
}
