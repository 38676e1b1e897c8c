package edu.wpi.cs.dsrg.xmldb.xat.common.xmlstreamexpression;

/**
 * Expression with a left and a right operand. The setters replace an operand in place; cached
 * column names in the implementations are not rebuilt.
 */
public interface BinExpressionStr extends ExpressionStr{
    /**
     * Get Left Expression
     * @return ExpressionStr
     */
    public ExpressionStr getLeft();

    /**
     * Get Right Expression
     * @return ExpressionStr
     */
    public ExpressionStr getRight();

    /**
     * Set Left Expression
     * @param e ExpressionStr
     */
    public void setLeft(ExpressionStr e);

    /**
     * Set Right Expression
     * @param e ExpressionStr
     */
    public void setRight(ExpressionStr e);

}
