package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

/**
 * This interface represents a binary expression which can be evaluated on two 
 * operands.
 *  
 */
public interface BinExpression extends Expression {

	/**
	 * returns the first operand  
	 * @return the first operand
	 */
	public Expression getLeft();

	/**
	 * returns the second operand  
	 * @return the second operand
	 */
	public Expression getRight();

	/**
	 * sets the left operand 
	 * @param left the new first operand to be set
	 */
	public void setLeft(Expression left);

	/**
	 * sets the right operand 
	 * @param right the new right operand to be set
	 */
	public void setRight(Expression right);
}
