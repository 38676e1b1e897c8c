package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

/**
 * This interface defines the view of an isource operator.
 * 
 */
public interface Source extends SpecialOperator
{
  /**
   * Type codes returned by getType; the four values 0 to 3 are distinct.
   */
  public static final int XML = 0;
  public static final int TABLE = 1;
  public static final int TEXT = 2;
  public static final int TEMP = 3;

  /**  * Returns the name of the source.  */
  public String getName();

  /**  * Returns the type of the source.  */
  public int getType();

  /**  * Sets the operator's name.
   */
  public String setName(String sourceName);

  /**  * Sets the operator's type.
   */
  public int setType(int sourceType);

}
