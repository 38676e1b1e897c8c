/*
 * Adds up the numbers in all parameters. Each one must be an XATDataValueImp, which is expanded
 * into a collection, and each item is converted to double.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.util.Vector;

/**
 * FunSUM.java
 *
 */
  public class FunSUM extends FunCall
    {
/**
 * Returns the sum of all values.
 *
   * @exception java.lang.Exception
   * @return java.lang.Object
   * @param deRefParamV java.util.Vector
 *
 */
  public Object exec( Vector deRefParamV )throws Exception
  {
      // With no parameters, or only empty collections, the result is 0.0.
      double sumValue = 0.0;


   for (int i=0; i<deRefParamV.size(); i++)
      {
      // A parameter of any other type throws, so no partial sum is returned.
      if (!(deRefParamV.elementAt(i) instanceof XATDataValueImp)) {  throw new Exception("XATDateValue is invalid in FunSUM"); }
      Object el = deRefParamV.elementAt(i);
      Vector tempVector = ((XATDataValueImp)el).convertToCollection();
      for (int k=0; k<tempVector.size(); k++) {
        sumValue = sumValue +((XATDataValueImp) (tempVector.elementAt(k))).convertToDouble().doubleValue();
      }
      }
   return new Double(sumValue);

   }
  }
