package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import java.util.Vector;

/**
 * FunNAME.java
 *
 */
  
public class FunNAME extends FunCall 
    {
    public FunNAME( )
    {

    }
/**
 * not implemented yet
 *
 * @exception java.lang.Exception
 * @return java.lang.Object
 *
 */
    public Object exec( Vector deRefParamV )throws Exception
        {

        // Returns the string "NOTIMP" for any input; the parameters are not read.
        return "NOTIMP";

        }
    }
