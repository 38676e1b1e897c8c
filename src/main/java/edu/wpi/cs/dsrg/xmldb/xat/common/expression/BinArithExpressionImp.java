/*
 * Applies one of five arithmetic operators to the values of two child expressions, choosing the
 * operator by iType. iType holds a character code from BinArithExpression such as '+' or '%', set
 * through setType. eval evaluates both children against the same operator and positions. It gives
 * up with null on a missing or empty operand, otherwise converts both to double and wraps the
 * computed double in a new XATDataValueImp. toString prints the operator symbol.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration.OperatorEvaluator;

public class BinArithExpressionImp extends BinExpressionImp implements
		BinArithExpression {

	/**
	 * Defaults to 0, which matches no operator code, so eval returns null until setType is called.
	 */
	int iType;

	Expression eLeft;

	Expression eRight;

	public BinArithExpressionImp() {

		eLeft = null;
		eRight = null;
	}

	public BinArithExpressionImp(Expression left, Expression right) {

		eLeft = left;
		eRight = right;
	}

	public Object eval(XATOperator xopOper, int[] iPositions) {

		try {
			Object lResult = eLeft.eval(xopOper, iPositions);
			Object rResult = eRight.eval(xopOper, iPositions);
			if (lResult == null || rResult == null)
				return null;
			// An operand whose collection form is empty has no value to compute with, so the
			// result is null, as for a null child.
			if (((XATDataValue) lResult).convertToCollection().size() == 0
					|| ((XATDataValue) rResult).convertToCollection().size() == 0)
				return null;

			double dLeft = 0;
			double dRight = 0;

			// Both operands become doubles even when they hold integers, so 7 DIVIDE 2 gives 3.5
			// and 7 MOD 2 gives 1.0.
			dLeft = ((XATDataValue) lResult).convertToDouble();
			dRight = ((XATDataValue) rResult).convertToDouble();

			double dReturn;
			switch (iType) {
			case PLUS:
				dReturn = dLeft + dRight;
				break;
			case MINUS:
				dReturn = dLeft - dRight;
				break;
			case MULTIPLE:
				dReturn = dLeft * dRight;
				break;
			case DIVIDE:
				// Double division by zero yields Infinity or NaN instead of throwing.
				dReturn = dLeft / dRight;
				break;
			case MOD:
				dReturn = dLeft % dRight;
				break;
			default:
				return null;
			}
			return new XATDataValueImp(new Double(dReturn));
		} catch (ClassCastException e2) {
			// A child result that is not an XATDataValue yields 0.0 here, whereas a null or empty
			// operand yields null.
			return new XATDataValueImp(new Double(0));
		}
	}

	public Expression getLeft() {
		return eLeft;
	}

	public Expression getRight() {
		return eRight;
	}

	public int getType() {
		return iType;
	}

	public void setLeft(Expression left) {
		eLeft = left;
	}

	public void setRight(Expression right) {
		eRight = right;
	}

	public void setType(int type) {
		iType = type;
	}

	public String toSQL(OperatorEvaluator soe) {
		return null;
	}

	public String toString() {

		switch (iType) {
		case PLUS:
			return "(" + eLeft.toString() + " + " + eRight.toString() + ")";
		case MINUS:
			return "(" + eLeft.toString() + " - " + eRight.toString() + ")";
		case MULTIPLE:
			return "(" + eLeft.toString() + " * " + eRight.toString() + ")";
		case DIVIDE:
			return "(" + eLeft.toString() + " / " + eRight.toString() + ")";
		case MOD:
			return "(" + eLeft.toString() + " % " + eRight.toString() + ")";
		}
		// An unrecognized code is printed as its integer value, for example 0 as "Arith(0)".
		return "(" + eLeft.toString() + " Arith(" + Integer.toString(iType)
				+ ") " + eRight.toString() + ")";
	}
}
