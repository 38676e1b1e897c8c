package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SpecialOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

/**
 *
 * Function.
 *
 */
public interface Function extends  SpecialOperator
{
  
  
  /**
   *
   * @return java.lang.var_arg Object
   * @param parameters var_arg java.lang.Object
   */
  public Object[] setParams( Object [] parameters);

  /**
   *
   * @return java.lang.var_arg Object
   */
  public Object[] getParams();

  /**
   *
   * @return java.lang.String
   */
  public java.lang.String getName();

  /**
   *
   * @return edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable[]
   */
  public XATTable[] getSources();

  public void setName( java.lang.String name);

  /**
   * Returns nothing; the implementations here publish their result table through setOutput.
   */
  public void execute();

}
