package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.util.Vector;

/** 
 * FunMAX.java
 *
 */

  public class FunMAX extends FunCall
    {

    public FunMAX( )
    {
        
    }   
/**
   * Return the maximum value from the vector.
   *
   * @exception java.lang.Exception
   * @return java.lang.Object
   * @param deRefParamV java.util.Vector
   */
  public Object exec( Vector deRefParamV )throws Exception
   {
    //each param should be a collection of one column because it's deleferenced.
    double maxValue = -Double.MAX_VALUE;

// used to get those parameters all double
    for (int i=0; i<deRefParamV.size(); i++)
      {
      // Any parameter that is not an XATDataValueImp fails the whole call.
      if (!(deRefParamV.elementAt(i) instanceof XATDataValueImp)) {  throw new Exception("XATDateValue is invalid in FunMAX"); }
      Object el = deRefParamV.elementAt(i);
      Vector tempVector = ((XATDataValueImp)el).convertToCollection();
      for (int k=0; k<tempVector.size(); k++) {
      // Every item of every parameter goes into one maximum.
      maxValue = Math.max (maxValue, ((XATDataValueImp)(tempVector.elementAt(k))).convertToDouble().doubleValue());
      }
      }
   // With no parameters or only empty collections, the result is -Double.MAX_VALUE.
   return new Double(maxValue);
   }
  }
