/*
 * Evaluates a binary arithmetic expression over tuple lists, choosing the operator by the
 * character code in iType. eval first tries exact long arithmetic on Long operands, unwrapping
 * XATDataValue holders, and on a cast failure evaluates both children again as doubles through
 * Number. toString prints the operator between parenthesised operands.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.List;

public class BinArithExpressionStrImp extends ExpressionStrImp implements
		BinArithExpressionStr {
	ExpressionStr eLeft;

	ExpressionStr eRight;

	/**
	 * Holds one of the BinArithExpressionStr codes such as PLUS; any other value makes eval return
	 * null.
	 */
	int iType;

	public BinArithExpressionStrImp() {
	}

	public BinArithExpressionStrImp(ExpressionStr left, ExpressionStr right,
			int type) {
		eLeft = left;
		eRight = right;
		iType = type;
	}

	public Object eval(List tuples, XATStreamOperator op) {
		long lLeft;
		long lRight;
		try {
			Object leftObj = eLeft.eval(tuples, op);
			// A null operand ends the long pass with null and never reaches the double pass.
			if (leftObj == null)
				return null;
			if (leftObj instanceof XATDataValue)
				lLeft = ((Long) ((XATDataValue) leftObj).getValue())
						.longValue();
			else
				lLeft = ((Long) leftObj).longValue();
			// The right child runs only after the left converted to long; a non-Long left jumps
			// straight to the double pass.
			Object rightObj = eRight.eval(tuples, op);
			if (rightObj == null)
				return null;
			if (rightObj instanceof XATDataValue)
				lRight = ((Long) ((XATDataValue) rightObj).getValue())
						.longValue();
			else
				lRight = ((Long) rightObj).longValue();
			Object oReturn;
			switch (iType) {
			case PLUS:
				oReturn = new Long(lLeft + lRight);
				break;
			case MINUS:
				oReturn = new Long(lLeft - lRight);
				break;
			case MULTIPLE:
				// Long results wrap on overflow, as Java long arithmetic does.
				oReturn = new Long(lLeft * lRight);
				break;
			// Division always yields a Double, even for two longs: 7 / 2 gives 3.5, not 3.
			case DIVIDE:
				oReturn = new Double((double) lLeft / lRight);
				break;
			case MOD:
				// A zero right operand yields NaN, as the double pass does.
				if (lRight == 0)
					oReturn = new Double(Double.NaN);
				else
					oReturn = new Long(lLeft % lRight);
				break;
			default:
				return null;
			}
			return oReturn;
		} catch (ClassCastException e) {
		}
		// not both long values: retry as double arithmetic
		double dLeft;
		double dRight;
		try {
			Object leftObj = eLeft.eval(tuples, op);
			if (leftObj instanceof XATDataValue)
				dLeft = ((Number) ((XATDataValue) leftObj).getValue())
						.doubleValue();
			else
				dLeft = ((Number) leftObj).doubleValue();
			Object rightObj = eRight.eval(tuples, op);
			if (rightObj instanceof XATDataValue)
				dRight = ((Number) ((XATDataValue) rightObj).getValue())
						.doubleValue();
			else
				dRight = ((Number) rightObj).doubleValue();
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
				dReturn = dLeft / dRight;
				break;
			case MOD:
				dReturn = dLeft % dRight;
				break;
			default:
				return null;
			}
			// Results of this pass are always Double, so PLUS on 1 and 2.0 returns 3.0.
			return new Double(dReturn);
		} catch (ClassCastException e) {
			return null;
		}
	}

	/* Returns the left-hand side. */
	public ExpressionStr getLeft() {
		return eLeft;
	}

	/* Returns the right-hand side. */
	public ExpressionStr getRight() {
		return eRight;
	}

	/* Returns the type. */
	public int getType() {
		return iType;
	}

	/* set new eLeft */
	public void setLeft(ExpressionStr left) {
		eLeft = left;
	}

	/* set new eRight */
	public void setRight(ExpressionStr right) {
		eRight = right;
	}

	/* set type */
	public void setType(int type) {
		iType = type;
	}

	public String toString() {
		switch (iType) {
		case PLUS:
			return "(" + eLeft.toString()
					+ " + " + eRight.toString() + ")";
		case MINUS:
			return "(" + eLeft.toString()
					+ " - " + eRight.toString() + ")";
		case MULTIPLE:
			return "(" + eLeft.toString()
					+ " * " + eRight.toString() + ")";
		case DIVIDE:
			return "(" + eLeft.toString()
					+ " / " + eRight.toString() + ")";
		case MOD:
			return "(" + eLeft.toString()
					+ " % " + eRight.toString() + ")";
		// Unknown codes print their number, so code 94 renders as "(a Arith(94) b)".
		default:
			return "(" + eLeft.toString()
					+ " Arith(" + Integer.toString(iType) + ") "
					+ eRight.toString() + ")";
		}
	}

	@Override
	public boolean resetColumnPosition(int[][] positionmap) {
		return false;
	}

	@Override
	public ExpressionStr getRelatedSubExpression(int queuepos, int[] columnpos) {
		return null;
	}

	@Override
	public boolean containColumnPositions(int queuePos, int[] columnPos) {
		if (eLeft.containColumnPositions(queuePos, columnPos)
				|| eRight.containColumnPositions(queuePos, columnPos))
			return true;
		return false;
	}
}
