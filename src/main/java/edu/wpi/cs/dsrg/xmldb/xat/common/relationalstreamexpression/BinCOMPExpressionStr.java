/*
 * Binary comparison expression whose operator is chosen by an int code passed to setType.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

public interface BinCOMPExpressionStr extends BinBoolExpressionStr {

	/* Sets the type. */
	public void setType(int type);
}
