package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;

/**
 * Base of the binary expressions. The operands are kept by the subclasses and reached through
 * getLeft and getRight.
 */
public abstract class BinExpressionImp implements BinExpression
{
	/**
	 * The columns of the left operand, then those of the right one.
	 */
	public ColumnName[] getRelatedColumnNames()
	{
		ColumnName[] left = getLeft().getRelatedColumnNames();
		ColumnName[] right = getRight().getRelatedColumnNames();
		ColumnName[] all = new ColumnName[left.length + right.length];
		System.arraycopy( left, 0, all, 0, left.length );
		System.arraycopy( right, 0, all, left.length, right.length );
		return all;
	}
}
