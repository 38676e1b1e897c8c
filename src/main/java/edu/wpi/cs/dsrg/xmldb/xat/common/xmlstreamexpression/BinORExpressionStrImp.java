/*
 * Evaluates a logical OR of two child stream expressions against a list of tuples and records
 * whether the whole disjunction came out false. Children are either built from a parsed Expression
 * through the shared factory or passed in directly. Evaluation, the column collectors and toString
 * all recurse into both sides, left before right.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.xmlstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinORExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.util.List;
import java.util.Vector;

public class BinORExpressionStrImp extends ExpressionStrImp implements BinORExpressionStr {

	ExpressionStr eLeft;
	ExpressionStr eRight;

	public BinORExpressionStrImp(Expression expr) {
		ExpressionStrImp esi = new ExpressionStrImp();
		eLeft = esi.createExpressionStr(((BinORExpression) expr).getLeft());
		eRight = esi.createExpressionStr(((BinORExpression) expr).getRight());
		// Stores a shallow copy of this node as the starting untrue expression; it is taken after
		// both children are set, so the copy shares them.
		untrueExpression = (BinORExpressionStrImp) clone();
	}

	public BinORExpressionStrImp(ExpressionStr left, ExpressionStr right) {
		eLeft = left;
		eRight = right;
		untrueExpression = (BinORExpressionStrImp) clone();
	}

	public Object eval(XATOperator xopOper, int[] iPositions) {
		return null;
	}

	public Object eval(List tuples, XATStreamOperator op) {
		try {
			// Java's || skips the right side once the left is true, so the right child is
			// evaluated only when the left gives false.
			Boolean result = ((Boolean) eLeft.eval(tuples, op)).booleanValue()
					|| ((Boolean) eRight.eval(tuples, op)).booleanValue();
			// Only when both sides are false is this node recorded as the untrue expression; any
			// true result clears it to null.
			if (result.equals(Boolean.FALSE)) {
				setUntrueExpression(this);
			} else {
				setUntrueExpression(null);
			}

			return result;
		} catch (ClassCastException e) {
			// A child returning a non-Boolean fails the cast, and the OR then yields null without
			// touching the untrue expression.
			return null;
		}
	}

	public ExpressionStr getLeft() {
		return eLeft;
	}

	public ExpressionStr getRight() {
		return eRight;
	}

	public Vector getTerminalColumnExprs() {
		Vector results = new Vector();
		results.addAll(eLeft.getTerminalColumnExprs());
		results.addAll(eRight.getTerminalColumnExprs());

		return results;
	}

	public Vector getTerminalColumnNames() {
		// The name list is built once and then reused; setLeft and setRight do not clear it.
		if (terminalColumnNames == null) {
			terminalColumnNames = new Vector();
			
			terminalColumnNames.addAll(eLeft.getTerminalColumnNames());
			terminalColumnNames.addAll(eRight.getTerminalColumnNames());
		}

		return terminalColumnNames;
	}

	public void setLeft(ExpressionStr left) {
		eLeft = left;
	}

	public void setRight(ExpressionStr right) {
		eRight = right;
	}
	
	public void setUntrueExpression(BinExpressionStr newUntrueExpression) {
		untrueExpression = newUntrueExpression;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		sb.append(eLeft.toString());
		sb.append(" OR ");
		sb.append(eRight.toString());
		sb.append(")");
		return sb.toString();
	}

}
