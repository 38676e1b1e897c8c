/*
 * Compares the values of two child expressions using the operator chosen by iType, one of the
 * BinCOMPExpression constants LT through NEQ. eval converts each child's value to a collection and
 * returns true as soon as any pair of elements passes the comparison. compAtomic compares one such
 * pair, trying whole numbers first, then floating-point numbers, then strings. toSQL and toString
 * render the same operator as text.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration.OperatorEvaluator;

import java.util.Vector;

public class BinCOMPExpressionImp extends BinExpressionImp implements
		BinCOMPExpression {
	/**
	 * Defaults to 0, which is LT, so an expression never given setType compares with less-than.
	 */
	int iType;

	Expression eLeft;

	Expression eRight;

	public BinCOMPExpressionImp() {
		eLeft = null;
		eRight = null;
	}

	public BinCOMPExpressionImp(Expression left, Expression right) {
		eLeft = left;
		eRight = right;
	}

	/**
	 * Parses both toString forms as longs and compares them. If either parse fails, it parses both
	 * as doubles, and if that fails too, it compares the strings. For example, "10" vs "9"
	 * compares as 10 > 9, "1.5" vs "2" compares as 1.5 < 2, and "10" vs "abc" falls to string
	 * order, where '1' sorts before 'a'. A null left or right triggers a NullPointerException
	 * during the first parse, which the outer catch turns into FALSE.
	 */
	public Boolean compAtomic(Object left, Object right) {
		try {
			boolean bReturn;
			long lLeft = new Long(left.toString()).longValue();
			long lRight = new Long(right.toString()).longValue();
			switch (iType) {
			case LT:
				bReturn = lLeft < lRight;
				break;
			case GT:
				bReturn = lLeft > lRight;
				break;
			case GEQ:
				bReturn = lLeft >= lRight;
				break;
			case LEQ:
				bReturn = lLeft <= lRight;
				break;
			case EQ:
				bReturn = lLeft == lRight;
				break;
			case NEQ:
				bReturn = lLeft != lRight;
				break;
			default:
				// An unknown operator code makes every pair compare false.
				return Boolean.FALSE;
			}
			return new Boolean(bReturn);
		} catch (NumberFormatException LongExp) {

			try {
				boolean bReturn;
				double dLeft = new Double(left.toString()).doubleValue();
				double dRight = new Double(right.toString()).doubleValue();
				switch (iType) {
				case LT:
					bReturn = dLeft < dRight;
					break;
				case GT:
					bReturn = dLeft > dRight;
					break;
				case GEQ:
					bReturn = dLeft >= dRight;
					break;
				case LEQ:
					bReturn = dLeft <= dRight;
					break;
				case EQ:
					bReturn = dLeft == dRight;
					break;
				case NEQ:
					bReturn = dLeft != dRight;
					break;
				default:
					return Boolean.FALSE;
				}
				return new Boolean(bReturn);
			}

			catch (NumberFormatException DoubleExp) {

				// String comparison is lexicographic by char value, so "9" vs "10" here would rank
				// "9" after "10".
				boolean bReturn;
				String sLeft = left.toString();
				String sRight = right.toString();
				switch (iType) {
				case LT:
					bReturn = (sLeft.compareTo(sRight) < 0);
					break;
				case GT:
					bReturn = (sLeft.compareTo(sRight) > 0);
					break;
				case GEQ:
					bReturn = (sLeft.compareTo(sRight) >= 0);
					break;
				case LEQ:
					bReturn = (sLeft.compareTo(sRight) <= 0);
					break;
				case EQ:
					// EQ and NEQ use exact, case-sensitive string equality.
					bReturn = sLeft.equals(sRight);
					break;
				case NEQ:
					bReturn = !sLeft.equals(sRight);
					break;
				default:
					return Boolean.FALSE;
				}
				return new Boolean(bReturn);
			}

		} catch (NullPointerException e) {
			return Boolean.FALSE;
		}
	}

	public Object eval(XATOperator xopOper, int[] iPositions) {

		Object lValue = eLeft.eval(xopOper, iPositions);
		Vector lCollection = new Vector();
		Object rValue = eRight.eval(xopOper, iPositions);
		Vector rCollection = new Vector();
		// A null child makes the comparison false for every operator, including NEQ.
		if (lValue == null || rValue == null)
			return new XATDataValueImp(Boolean.FALSE);

		lCollection = ((XATDataValue) lValue).convertToCollection();
		rCollection = ((XATDataValue) rValue).convertToCollection();
		// The comparison is existential. For example, left {3, 8} against right {5} with GT fails
		// on 3 > 5 but succeeds on 8 > 5, so the result is TRUE. An empty collection on either
		// side leaves the loops unentered and yields FALSE. With NEQ, {1, 2} against {1} is TRUE
		// because 2 differs from 1.
		for (int i = 0; i < lCollection.size(); i++) {
			for (int j = 0; j < rCollection.size(); j++) {
				if (compAtomic(lCollection.elementAt(i), rCollection
						.elementAt(j)))
					return new XATDataValueImp(Boolean.TRUE);
			}
		}

		return new XATDataValueImp(Boolean.FALSE);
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

		switch (iType) {
		case LT:
			return eLeft.toSQL(soe) + " < " + eRight.toSQL(soe);
		case GT:
			return eLeft.toSQL(soe) + " > " + eRight.toSQL(soe);
		case GEQ:
			return eLeft.toSQL(soe) + " >= " + eRight.toSQL(soe);
		case LEQ:
			return eLeft.toSQL(soe) + " <= " + eRight.toSQL(soe);
		case EQ:
			return eLeft.toSQL(soe) + " = " + eRight.toSQL(soe);
		case NEQ:
			return eLeft.toSQL(soe) + " != " + eRight.toSQL(soe);
		}

		// An unrecognized code is emitted as its integer, for example "COMP(9)".
		return eLeft.toSQL(soe) + " COMP(" + Integer.toString(iType) + ") "
				+ eRight.toSQL(soe);
	}

	public String toString() {

		switch (iType) {
		case LT:
			return "(" + eLeft.toString() + " < " + eRight.toString() + ")";
		case GT:
			return "(" + eLeft.toString() + " > " + eRight.toString() + ")";
		case GEQ:
			return "(" + eLeft.toString() + " >= " + eRight.toString() + ")";
		case LEQ:
			return "(" + eLeft.toString() + " <= " + eRight.toString() + ")";
		case EQ:
			// toString shows equality as "==", while toSQL emits "=".
			return "(" + eLeft.toString() + " == " + eRight.toString() + ")";
		case NEQ:
			return "(" + eLeft.toString() + " != " + eRight.toString() + ")";
		}

		return "(" + eLeft.toString() + " COMP(" + Integer.toString(iType)
				+ ") " + eRight.toString() + ")";
	}
}
