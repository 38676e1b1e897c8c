/*
 * Evaluates the logical AND of two child expressions over a list of tuples and renders it as text.
 * Both children must yield Boolean; any other result type makes eval print a stack trace and
 * return null.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.util.List;

public class BinANDExpressionStrImp extends ExpressionStrImp implements
		BinANDExpressionStr {
	ExpressionStr eLeft;

	ExpressionStr eRight;

	public BinANDExpressionStrImp() {
	}

	public BinANDExpressionStrImp(ExpressionStr left, ExpressionStr right) {
		eLeft = left;
		eRight = right;
	}

	/**
	 * Java's && skips the right child when the left yields false, so eRight is evaluated only when
	 * the left is true.
	 */
	public Object eval(List tuples, XATStreamOperator op) {
		try {
			return new Boolean(((Boolean) eLeft.eval(tuples, op))
					.booleanValue()
					&& ((Boolean) eRight.eval(tuples, op)).booleanValue());
		} catch (ClassCastException e) {
			e.printStackTrace();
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

	/* set new eLeft */
	public void setLeft(ExpressionStr left) {
		eLeft = left;
	}

	/* set new eRight */
	public void setRight(ExpressionStr right) {
		eRight = right;
	}

	public String toString() {
		return "(" + eLeft.toString()
				+ " AND " + eRight.toString() + ")";
	}

	public boolean resetColumnPosition(int[][] positionmap) {
		return false;
	}

	public ExpressionStr getRelatedSubExpression(int queuepos, int[] columnpos) {
		return null;
	}

	/**
	 * True when either side references the given queue and column positions; the right side is
	 * asked only if the left says no.
	 */
	public boolean containColumnPositions(int queuePos, int[] columnPos) {
		if (eLeft.containColumnPositions(queuePos, columnPos)
				|| eRight.containColumnPositions(queuePos, columnPos))
			return true;
		return false;
	}
}
