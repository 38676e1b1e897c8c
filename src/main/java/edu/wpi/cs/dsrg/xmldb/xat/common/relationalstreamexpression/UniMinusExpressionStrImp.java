package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.util.List;

/**
 * Unary minus expression: negates the numeric value of its subexpression.
 */
public class UniMinusExpressionStrImp extends ExpressionStrImp implements UniMinusExpressionStr {

    ExpressionStr eValue;

    public UniMinusExpressionStrImp() {
    }

    public UniMinusExpressionStrImp( ExpressionStr exp ) {
        eValue = exp;
    }

	/**
	 * Only the stream form is supported; this one always returns null.
	 */
	public java.lang.Object eval( XATOperator xopOper, int[] iPositions ) {
		return null;
	}

	/**
	 * Long is tried first so long operands stay exact: 5L gives Long -5. Any other Number, Integer
	 * included, becomes a Double: 5 gives -5.0.
	 */
	public java.lang.Object eval( List tuples, XATStreamOperator op ) {
		try {
			Long result = (Long )eValue.eval(tuples, op);
			if (result == null)
				return null;
		    return new Long(-result.longValue());
		}
		catch( ClassCastException cce ) {}
	
		// Runs after a failed Long cast, so the operand is evaluated a second time.
		try {
			Number nResult = (Number)eValue.eval(tuples, op);
		    return new Double(-nResult.doubleValue());
		}
		catch( ClassCastException cce ) {}

		// The value is not numeric
		return null;
	}

    public ExpressionStr getEValue() {
        return eValue;
    }

    /**
     * Get the expression stored in this Tree
     *
     */
	public ExpressionStr getExpression() {
		return eValue;
	}

	/**
	 * Set the expression stored in this tree to the expression provided
	 * Replace the current expression
	 *
	 */
	public void setExpression( ExpressionStr exp ) {
		eValue = exp;
	}

	public java.lang.String toString() {
		return "-" + eValue.toString();
	}

	public boolean resetColumnPosition( int[][] newPositionMap ){
		return false;
	}
            
    public ExpressionStr getRelatedSubExpression(int queuePos, int[] thisPosition){ return null;};
    
    public boolean containColumnPositions( int queuePos, int[] thisPosition){
        return false;
    };
}
