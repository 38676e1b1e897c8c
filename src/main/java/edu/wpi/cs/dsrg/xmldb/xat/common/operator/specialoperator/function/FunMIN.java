package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.util.Vector;

/**
 * FunMIN.java
 *
 */
  public class FunMIN extends FunCall
    {
/**
 *  get the minimun value from the collection
   * @exception java.lang.Exception
   * @return java.lang.Object
   *
 */
  public Object exec( Vector deRefParamV )throws Exception
  {
    //each param should be a collection of one column because it's deleferenced.
    double minValue = Double.MAX_VALUE;

// used to get those parameters all double
    for (int i=0; i<deRefParamV.size(); i++)
      {
      // Any parameter that is not an XATDataValueImp fails the whole call.
      if (!(deRefParamV.elementAt(i) instanceof XATDataValueImp)) {  throw new Exception("XATDateValue is invalid in FunMIN"); }
      Object el = deRefParamV.elementAt(i);
      Vector tempVector = ((XATDataValueImp)el).convertToCollection();
      for (int k=0; k<tempVector.size(); k++) {
      // Every item of every parameter goes into one minimum.
      minValue = Math.min (minValue, ((XATDataValueImp)(tempVector.elementAt(k))).convertToDouble().doubleValue());
      }
      }
   // With no parameters or only empty collections, the result is Double.MAX_VALUE.
   return new Double(minValue);
   }
  }
