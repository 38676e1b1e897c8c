/*
 * Negates the numeric result of one operand expression evaluated against a tuple list. The operand
 * is converted from a parsed expression through the shared factory or supplied directly. No
 * constructor sets an untrue expression, so it stays null.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.xmlstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.UniMinusExpressionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.util.List;
import java.util.Vector;

public class UniMinusExpressionStrImp extends ExpressionStrImp implements UniMinusExpressionStr {

	ExpressionStr eValue;

	public UniMinusExpressionStrImp(Expression expr) {
		ExpressionStrImp esi = new ExpressionStrImp();
		// The argument must be a UniMinusExpressionImp, or the cast to that concrete class throws
		// ClassCastException.
		eValue = esi.createExpressionStr(((UniMinusExpressionImp) expr).getExpression());
	}

	public UniMinusExpressionStrImp(ExpressionStr exp) {
		eValue = exp;
	}

	public ExpressionStr createExpressionStr(Expression expr) {
		return new UniMinusExpressionStrImp(expr);
	}

	public Object eval(XATOperator xopOper, int[] iPositions) {
		return null;
	}

	public Object eval(List tuples, XATStreamOperator op) {
		try {
			Object value = eValue.eval(tuples, op);
			if (value == null) {
				return null;
			}
			// A Long operand keeps its type, so 5 gives Long -5; any other type fails the cast and
			// goes to the Double path.
			return new Long(-((Long) value).longValue());
		} catch (ClassCastException e) {
			// On a non-Long result the operand is evaluated a second time. Any Number then gives a
			// Double, so 2.5 gives -2.5. A null operand result gives null.
			try {
				return new Double(-((Number) eValue.eval(tuples, op)).doubleValue());
			} catch (ClassCastException e2) {
				return null;
			}
		}
	}

	public ExpressionStr getEValue() {
		return eValue;
	}

	public ExpressionStr getExpression() {
		return eValue;
	}

	public Vector getTerminalColumnExprs() {
		Vector results = new Vector();
		results.addAll(eValue.getTerminalColumnExprs());

		return results;
	}

	public void setExpression(ExpressionStr exp) {
		eValue = exp;
	}

	public String toString() {
		return new StringBuilder().append("-").append(eValue.toString()).toString();
	}

}
