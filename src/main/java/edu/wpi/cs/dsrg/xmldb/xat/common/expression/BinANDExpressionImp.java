/*
 * Evaluates the logical AND of two child expressions and renders it as SQL or as a display string.
 * eval evaluates both children with the same operator and positions, casts each result to
 * XATDataValue and converts it to a Boolean. The pair of booleans is combined and wrapped in a new
 * XATDataValueImp. The children are held in fields that either constructor or the setters fill in
 * before use.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration.OperatorEvaluator;

public class BinANDExpressionImp extends BinExpressionImp implements
		BinANDExpression {
	Expression eLeft;

	Expression eRight;

	public BinANDExpressionImp() {
		eLeft = null;
		eRight = null;
	}

	public BinANDExpressionImp(Expression left, Expression right) {
		eLeft = left;
		eRight = right;
	}

	public Object eval(XATOperator xopOper, int[] iPositions) {
		try {
			// Java's && short-circuits, so eRight is evaluated only when eLeft converts to true.
			return new XATDataValueImp(new Boolean(((XATDataValue) eLeft.eval(
					xopOper, iPositions)).convertToBoolean().booleanValue()
					&& ((XATDataValue) eRight.eval(xopOper, iPositions))
							.convertToBoolean().booleanValue()));
		} catch (ClassCastException e) {
			// A child result that is not an XATDataValue makes the whole conjunction false instead
			// of propagating the exception.
			return new XATDataValueImp(Boolean.FALSE);
		}
	}

	public Expression getLeft() {
		return eLeft;
	}

	public Expression getRight() {
		return eRight;
	}

	public void setLeft(Expression left) {
		eLeft = left;
	}

	public void setRight(Expression right) {
		eRight = right;
	}

	public String toSQL(OperatorEvaluator soe) {
		// Unlike toString, no parentheses are added, so nesting relies on the children's own SQL.
		return eLeft.toSQL(soe) + " AND " + eRight.toSQL(soe);
	}

	public String toString() {

		return "(" + eLeft.toString() + " AND " + eRight.toString() + ")";
	}
}
