package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.util.List;

/**
 * Unary NOT expression: negates the boolean value of its subexpression.
 */


public class UniNotExpressionStrImp extends ExpressionStrImp implements UniNotExpressionStr {
	ExpressionStr eValue;

    public UniNotExpressionStrImp() {
    }

    public UniNotExpressionStrImp( ExpressionStr exp ) {
        eValue = exp;
    }

	/**
	 * Only the stream form is supported; this one always returns null.
	 */
	public java.lang.Object eval( XATOperator xopOper, int[] iPositions ) {
		return null;
	}

	/**
	 * Only a Boolean operand is negated; a non-null result of another type yields null instead of
	 * an exception.
	 */
	public java.lang.Object eval( List tuples, XATStreamOperator op ) {
		try {
			Boolean result = (Boolean )eValue.eval(tuples, op);
		    return new Boolean(!result.booleanValue());
		}
		catch( ClassCastException cce ) {}

		// The value is not boolean
		return null;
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
		return "NOT " + eValue.toString();
	}

	/**
	 * Returns false and leaves the operand's positions untouched.
	 */
	public boolean resetColumnPosition( int[][] newPositionMap ){
		return false;
	}
    
    public ExpressionStr getRelatedSubExpression(int queuePos, int[] thisPosition){ return null;};
    
    /**
     * Does not look into the operand; always false.
     */
    public boolean containColumnPositions( int queuePos, int[] thisPosition){ return false;};
}
