package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

public interface BinExpressionStr extends ExpressionStr {

	/* Returns the left-hand side. */
	public ExpressionStr getLeft();

	/* Returns the right-hand side. */
	public ExpressionStr getRight();

	/* set new eLeft */
	public void setLeft(ExpressionStr left);

	/* set new eRight */
	public void setRight(ExpressionStr right);
	
	/**
	 * The AND, OR, arithmetic and comparison classes return false here, and null from
	 * getRelatedSubExpression.
	 */
	public boolean resetColumnPosition(int[][] positionmap);
	public ExpressionStr getRelatedSubExpression(int queuepos, int[] columnpos);
}
