package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

/**
 * This interface represents an operator which can be evaluated on two operands.
 * 
 */
public interface BinArithExpression extends BinExpression {
    /**
     * Codes are the symbols' character values, e.g. PLUS is 43 ('+'); setType expects one of
     * these.
     */
    final static int PLUS = '+';

    final static int MINUS = '-';

    final static int MULTIPLE = '*';

    final static int DIVIDE = '/';

    final static int MOD = '%';

    /**
     * sets the arithemtic operation type 
     * @param type type of the operation
     */
    public void setType(int type);
}
