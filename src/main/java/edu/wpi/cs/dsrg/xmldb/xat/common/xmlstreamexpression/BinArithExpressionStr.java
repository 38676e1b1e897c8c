/*
 * Defines the arithmetic operator codes as the character codes of their symbols, so PLUS is 43.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.xmlstreamexpression;

public interface BinArithExpressionStr extends BinExpressionStr{
  public static final int PLUS=(int)'+'; // addition
  public static final int MINUS=(int)'-';
  public static final int MULTIPLE=(int)'*';
  public static final int DIVIDE=(int)'/';
  public static final int MOD=(int)'%';

  public void setType(int iType);
}
