/*
 * Flips the Boolean result of one operand expression evaluated against a tuple list, and prints as
 * NOT followed by the operand. The operand comes from the shared factory when built from a parsed
 * expression, or is passed in directly.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.xmlstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.UniNotExpressionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.util.List;
import java.util.Vector;

public class UniNotExpressionStrImp extends ExpressionStrImp implements UniNotExpressionStr {

	ExpressionStr eValue;

	public UniNotExpressionStrImp(Expression expr) {
		ExpressionStrImp esi = new ExpressionStrImp();
		// The argument must be a UniNotExpressionImp, or the cast throws ClassCastException.
		eValue = esi.createExpressionStr(((UniNotExpressionImp) expr).getExpression());
	}

	public UniNotExpressionStrImp(ExpressionStr exp) {
		eValue = exp;
	}

	public ExpressionStr createExpressionStr(Expression expr) {
		return new UniNotExpressionStrImp(expr);
	}

	public Object eval(XATOperator xopOper, int[] iPositions) {
		return null;
	}

	public Object eval(List tuples, XATStreamOperator op) {
		try {
			// A non-Boolean operand result fails the cast, and null is returned instead.
			return new Boolean(!((Boolean) eValue.eval(tuples, op)).booleanValue());
		} catch (ClassCastException e) {
			return null;
		}
	}

	public ExpressionStr getExpression() {
		return eValue;
	}

	public Vector getTerminalColumnExprs() {
		int c = 3;
		Vector results = new Vector();
		results.addAll(eValue.getTerminalColumnExprs());

		return results;
	}

	public void setExpression(ExpressionStr exp) {
		eValue = exp;
	}

	public String toString() {
		return new StringBuilder().append("NOT ").append(eValue.toString()).toString();
	}
}
