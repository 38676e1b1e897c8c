package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Class FunNUMFORMAT is used to format number.
 * The first parameter is the DecimalFormat pattern, the second the value to format.
 *
 */

public class FunNUMFORMAT extends FunCall
  {

    public Object exec(Vector paramV) throws Exception
    {

// used to get parameters               
        if (paramV.size() != 2) {throw new Exception ("Only two params are allowed!");}
        Object param1 = paramV.elementAt(0); 
        Object param2 = paramV.elementAt(1);
      // this parameter collection is used to get the number format, not to map the tuple on the table
        if (!(param1 instanceof String))
        {  
            throw new Exception("The first parameter should be number format!");
        }
        // An invalid pattern makes the DecimalFormat constructor throw IllegalArgumentException.
        DecimalFormat df = new DecimalFormat((String)param1);
        String destString=new String();
        if (param2 instanceof String) {destString = (String) param2;}
            
        else if (param2 instanceof XATDataValue) {
            destString = ((XATDataValue)param2).convertToString();
        }
        else
        throw new Exception("The second parameter is invalid data type!");
        // A value that is not numeric throws NumberFormatException. For example, "#,##0.00"
        // applied to "1234.5" gives "1,234.50" using the default locale's symbols.
        double d = new Double(destString).doubleValue();
        String result = df.format(d);

        return result;
            
        }        
    }
