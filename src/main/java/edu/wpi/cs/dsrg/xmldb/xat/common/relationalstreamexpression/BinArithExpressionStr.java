/*
 * Binary arithmetic expression whose operator is stored as its character's int code, so PLUS
 * equals '+' for setType.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

public interface BinArithExpressionStr extends BinExpressionStr {

	public static final int PLUS = '+';

	public static final int MINUS = '-';

	public static final int MULTIPLE = '*';

	public static final int DIVIDE = '/';

	public static final int MOD = '%';

	/* Sets the type. */
	public void setType(int type);
}
