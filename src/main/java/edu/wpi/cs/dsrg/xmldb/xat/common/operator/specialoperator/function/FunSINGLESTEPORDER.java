package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import java.util.Vector;

/**
 * FunSINGLESTEPORDER.java
 *
 */
public class FunSINGLESTEPORDER extends FunCall
{
  /**
   * Function evaluation
   *
   * @exception java.lang.Exception
   * @return java.lang.Object
   * @param deRefParamV java.util.Vector
   */
  public Object exec( Vector deRefParamV )throws Exception
  {

    // Returns the string "NOTIMP" for any input; the parameters are not read.
    return "NOTIMP";
  }
}
