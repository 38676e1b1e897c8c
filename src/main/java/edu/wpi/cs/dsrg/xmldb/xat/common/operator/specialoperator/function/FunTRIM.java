package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.util.Vector;

/**
 * Class FunTRIM implements the TRIM function, $TRIM("  tuple      !    ") return "tuple      !"
 *
 */
  public class FunTRIM extends FunCall 
    {
        public FunTRIM()
        {
            
        }

/**
 * The function needs to have only one parameter.
   * @exception java.lang.Exception
   * @return java.lang.Object
   * @param deRefParamV java.util.Vector
 *
 */
  public Object exec( Vector deRefParamV )throws Exception
  {

    // Exactly one parameter is accepted.
    if (deRefParamV.size() != 1) {throw new Exception("XATDateValue is invalid in FunTRIM");}
    String result= new String();

    for (int i=0; i<deRefParamV.size(); i++)
      {
      if (!(deRefParamV.elementAt(i) instanceof XATDataValueImp)) {  throw new Exception("XATDateValue is invalid in FunTRIM"); }
      Object el = deRefParamV.elementAt(i);
      // trim removes leading and trailing characters up to and including the space character.
      result = ((XATDataValueImp)el).convertToString().trim();
      }
   return new String(result);
  }
  }
