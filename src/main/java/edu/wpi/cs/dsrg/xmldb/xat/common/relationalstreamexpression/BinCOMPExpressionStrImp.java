/*
 * Evaluates a binary comparison over tuple lists and returns a Boolean. iType codes 0 to 5 select
 * <, >, <=, >=, == and != in every compare overload and in toString. eval first handles two
 * XATDataValue operands, choosing long, double or string comparison from their kinds and falling
 * back to string and then boolean comparison when a conversion throws. It then handles one
 * XATDataValue against a TerminalConstant child, picking the conversion from the constant's type
 * code. Pairings not covered end in false.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.List;

public class BinCOMPExpressionStrImp extends ExpressionStrImp implements
		BinCOMPExpressionStr {
	ExpressionStr eLeft;

	ExpressionStr eRight;

	/**
	 * Comparison code 0 to 5; any other code makes every compare return false and toString print
	 * the raw number.
	 */
	int iType;

	/* Constructors */
	public BinCOMPExpressionStrImp() {
	}

	public BinCOMPExpressionStrImp(ExpressionStr left, ExpressionStr right,
			int type) {
		eLeft = left;
		eRight = right;
		iType = type;
	}

	/* compare functions */
	private boolean compare(String lLeft, String lRight) {
		// Strings are ordered lexicographically, by compareTo, which is case-sensitive.
		switch (iType) {
		// Example: "Z" < "a" is true because uppercase letters sort before lowercase ones.
		case 0:
			/* < */
			return lLeft.compareTo(lRight) < 0;
		case 1:
			/* > */
			return lLeft.compareTo(lRight) > 0;
		case 2:
			/* <= */
			return lLeft.compareTo(lRight) <= 0;
		case 3:
			/* >= */
			return lLeft.compareTo(lRight) >= 0;
		case 4:
			/* == */
			return lLeft.equals(lRight);
		case 5:
			/* != */
			return !lLeft.equals(lRight);
		default:
			return false;
		}
	}

	/**
	 * Exact integer comparison, used when both data values report isLong, so large longs keep full
	 * precision.
	 */
	private boolean compare(long lLeft, long lRight) {
		switch (iType) {
		case 0:
			/* < */
			if (lLeft < lRight)
				return true;
			else
				return false;
		case 1:
			/* > */
			if (lLeft > lRight)
				return true;
			else
				return false;
		case 2:
			/* <= */
			if (lLeft <= lRight)
				return true;
			else
				return false;
		case 3:
			/* >= */
			if (lLeft >= lRight)
				return true;
			else
				return false;
		case 4:
			/* == */
			if (lLeft == lRight)
				return true;
			else
				return false;
		case 5:
			/* != */
			if (lLeft != lRight)
				return true;
			else
				return false;
		default:
			return false;
		}
	}

	/**
	 * Used for every mix of long and double and for all numeric constants, so 5 and 5.0 compare
	 * equal under ==. A NaN operand makes every code false except !=.
	 */
	private boolean compare(double lLeft, double lRight) {
		switch (iType) {
		case 0:
			/* < */
			if (lLeft < lRight)
				return true;
			else
				return false;
		case 1:
			/* > */
			if (lLeft > lRight)
				return true;
			else
				return false;
		case 2:
			/* <= */
			if (lLeft <= lRight)
				return true;
			else
				return false;
		case 3:
			/* >= */
			if (lLeft >= lRight)
				return true;
			else
				return false;
		case 4:
			/* == */
			if (lLeft == lRight)
				return true;
			else
				return false;
		case 5:
			/* != */
			if (lLeft != lRight)
				return true;
			else
				return false;
		default:
			return false;
		}
	}

	private boolean compare(int lLeft, int lRight) {
		switch (iType) {
		case 0:
			/* < */
			if (lLeft < lRight)
				return true;
			else
				return false;
		case 1:
			/* > */
			if (lLeft > lRight)
				return true;
			else
				return false;
		case 2:
			/* <= */
			if (lLeft <= lRight)
				return true;
			else
				return false;
		case 3:
			/* >= */
			if (lLeft >= lRight)
				return true;
			else
				return false;
		case 4:
			/* == */
			if (lLeft == lRight)
				return true;
			else
				return false;
		case 5:
			/* != */
			if (lLeft != lRight)
				return true;
			else
				return false;
		default:
			return false;
		}
	}

	/**
	 * Booleans support only == and !=. Any other code returns false.
	 */
	private boolean compare(boolean bLeft, boolean bRight) {
		switch (iType) {
		case 4:
			/* == */
			if (bLeft == bRight)
				return true;
			else
				return false;
		case 5:
			/* != */
			if (bLeft != bRight)
				return true;
			else
				return false;
		default:
			return false;
		}
	}

	/**
	 * Both children are evaluated exactly once, before any type test, so every branch below works
	 * on the same two values.
	 */
	public Object eval(List tuples, XATStreamOperator op) {
		Object lValue = eLeft.eval(tuples, op);
		Object rValue = eRight.eval(tuples, op);
		// Two data values: long against long compares exactly; long against double, or double
		// against long or double, compares as doubles; a non-numeric left, or a double against a
		// non-numeric right, compares as strings. A left long against a non-numeric right matches
		// no branch and drops out of this block to the checks below.
		if (lValue instanceof XATDataValue && rValue instanceof XATDataValue) {
			try {
				// isLong and isDouble decide the path, while the convertTo calls do the conversion
				// and may throw the exceptions caught below.
				if (((XATDataValue) lValue).isLong()) {
					if (((XATDataValue) rValue).isLong())
						return compare(((XATDataValue) lValue).convertToLong()
								.longValue(), ((XATDataValue) rValue)
								.convertToLong().longValue());
					else if (((XATDataValue) rValue).isDouble())
						return compare(((XATDataValue) lValue)
								.convertToDouble().doubleValue(),
								((XATDataValue) rValue).convertToDouble()
										.doubleValue());
				} else if (((XATDataValue) lValue).isDouble()
						&& (((XATDataValue) rValue).isLong() || ((XATDataValue) rValue)
								.isDouble())) {
					return compare(((XATDataValue) lValue).convertToDouble()
							.doubleValue(), ((XATDataValue) rValue)
							.convertToDouble().doubleValue());
				} else {
					// Other kinds are compared as strings.
					return compare(((XATDataValue) lValue).convertToString(),
							((XATDataValue) rValue).convertToString());
				}
			} catch (ClassCastException e1) {
				// Reached when a conversion in the typed branches throws ClassCastException;
				// retries as strings, then as booleans, and prints the trace and returns false
				// when both fail.
				try {
					String lstring = ((XATDataValue) lValue).convertToString();
					String rstring = ((XATDataValue) rValue).convertToString();
					return new Boolean(compare(lstring, rstring));
				} catch (ClassCastException e2) {
					try {
						boolean lbool = ((XATDataValue) lValue)
								.convertToBoolean();
						boolean rbool = ((XATDataValue) rValue)
								.convertToBoolean();
						return new Boolean(compare(lbool, rbool));
					} catch (ClassCastException e3) {
						e3.printStackTrace();
						return new Boolean(false);
					}
				}
			} catch (NumberFormatException en) {
				// A NumberFormatException from a numeric conversion takes the same
				// string-then-boolean fallback.
				try {
					String lstring = ((XATDataValue) lValue).convertToString();
					String rstring = ((XATDataValue) rValue).convertToString();
					return new Boolean(compare(lstring, rstring));
				} catch (ClassCastException e2) {
					try {
						boolean lbool = ((XATDataValue) lValue)
								.convertToBoolean();
						boolean rbool = ((XATDataValue) rValue)
								.convertToBoolean();
						return new Boolean(compare(lbool, rbool));
					} catch (ClassCastException e3) {
						e3.printStackTrace();
						return new Boolean(false);
					}
				}
			}
		}
		// Right child is a constant: its getType code picks the conversion, 6 string, 7 double, 8
		// long, 9 int, 10 boolean, matching the cast applied to rValue. Numeric constants are
		// compared as doubles, so a long data value 3 against constant Long 3 gives 3.0 == 3.0,
		// true. Other codes leave the switch without returning.
		if (lValue instanceof XATDataValue
				&& eRight instanceof TerminalConstant) {
			int type = ((TerminalConstant) eRight).getType();
			switch (type) {
			case 6: /* string constant */
				return new Boolean(compare(((XATDataValue) lValue)
						.convertToString(), (String) rValue));
			case 7: { /* double constant */
				double ldouble = ((XATDataValue) lValue).convertToDouble();
				double rdouble = ((Double) rValue).doubleValue();
				return new Boolean(compare(ldouble, rdouble));
			}
			case 8: { /* long constant */
				double ldouble = ((XATDataValue) lValue).convertToDouble();
				double rdouble = ((Long) rValue).doubleValue();
				return new Boolean(compare(ldouble, rdouble));
			}
			case 9: { /* int constant */
				double ldouble = ((XATDataValue) lValue).convertToDouble();
				double rdouble = ((Integer) rValue).doubleValue();
				return new Boolean(compare(ldouble, rdouble));
			}
			case 10: { /* boolean constant */
				boolean lbool = ((XATDataValue) lValue).convertToBoolean();
				boolean rbool = ((Boolean) rValue).booleanValue();
				return new Boolean(compare(lbool, rbool));
			}
			}
		}
		// Mirror case with the constant on the left; codes 7 to 9 share one branch by reading
		// lValue through Number.
		if (rValue instanceof XATDataValue
				&& eLeft instanceof TerminalConstant) {
			int type = ((TerminalConstant) eLeft).getType();
			switch (type) {
			case 6: /* string constant */
				return new Boolean(compare((String) lValue, ((XATDataValue) rValue).convertToString()));
			case 7: /* double constant */
			case 8: /* long constant */
			case 9: /* int constant */
				double rdouble = ((XATDataValue) rValue).convertToDouble();
				double ldouble = ((Number) lValue).doubleValue();
				return new Boolean(compare(ldouble, rdouble));
			case 10: /* boolean constant */
				boolean rbool = ((XATDataValue) rValue).convertToBoolean();
				boolean lbool = ((Boolean) lValue).booleanValue();
				return new Boolean(compare(lbool, rbool));
			}
		}
		// Reached when no pattern matched, for example two values that are not XATDataValue, so
		// even != yields false for them.
		return new Boolean(false);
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

	/**
	 * Unknown codes print as "(a COMP(n) b)" with the raw number.
	 */
	public String toString() {
		switch (iType) {
		case 0:
			return "(" + eLeft.toString()
					+ " < " + eRight.toString() + ")";
		case 1:
			return "(" + eLeft.toString()
					+ " > " + eRight.toString() + ")";
		case 2:
			return "(" + eLeft.toString()
					+ " <= " + eRight.toString() + ")";
		case 3:
			return "(" + eLeft.toString()
					+ " >= " + eRight.toString() + ")";
		case 4:
			return "(" + eLeft.toString()
					+ " == " + eRight.toString() + ")";
		case 5:
			return "(" + eLeft.toString()
					+ " != " + eRight.toString() + ")";
		default:
			return "(" + eLeft.toString()
					+ " COMP(" + Integer.toString(iType)
					+ ") " + eRight.toString() + ")";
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

	/**
	 * True when either side references the given queue and column positions; the right side is
	 * asked only if the left says no.
	 */
	@Override
	public boolean containColumnPositions(int queuePos, int[] columnPos) {
		if (eLeft.containColumnPositions(queuePos, columnPos)
				|| eRight.containColumnPositions(queuePos, columnPos))
			return true;
		return false;
	}
}
