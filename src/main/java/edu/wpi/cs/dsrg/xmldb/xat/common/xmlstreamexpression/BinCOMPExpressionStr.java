package edu.wpi.cs.dsrg.xmldb.xat.common.xmlstreamexpression;

/**
 * Codes 0 to 5; any other value makes every comparison false.
 */
public interface BinCOMPExpressionStr extends BinBoolExpressionStr{
  public static final int LT=0; // less than
  public static final int GT=1; // great than
  public static final int LEQ=2; // less than or equal
  public static final int GEQ=3; // great than or equal
  public static final int EQ=4; // equal
  public static final int NEQ=5; // not equal

  public void setType(int iType);
}
