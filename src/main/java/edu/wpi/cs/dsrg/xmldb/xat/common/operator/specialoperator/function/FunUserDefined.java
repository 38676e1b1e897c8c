/*
 * Builds a function from an XATNode by passing it to the FunctionImp constructor; the body of
 * eval(Function) is empty, so calling it does nothing.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * FunUserDefined.java
 */
public class FunUserDefined extends FunctionImp
{
  /**
    *
    * @param node edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode
    */
  public FunUserDefined(XATNode node)
  {
    super(node);
  }
  /**
    * not implmented yet
    *
    */
  public void eval(Function f)
  {
  }
}
