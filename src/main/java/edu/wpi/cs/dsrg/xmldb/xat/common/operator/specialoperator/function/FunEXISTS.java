package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATException;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.Vector;

/**
 * Class FunEXIST. It implements the exist() function.
 * <p>
 * The exist() function checks if the size of the
 * parameter's collection is greater than 0 or not.
 */

public class FunEXISTS
        extends FunCall {

    public FunEXISTS() {
    }


    /**
     * it only has one parameter
     * return is a Boolean
     */
    public Object exec(Vector deRefParamV)
            throws Exception {
        if (deRefParamV.size() != 1) {
            throw new XATException("Function Exist should have one Parameter.");
        }
        // The single parameter must be an XATDataValue, or the cast throws.
        XATDataValue value = (XATDataValue) deRefParamV.elementAt(0);
        // Any non-empty collection counts as existing; an empty one gives false.
        if (value.convertToCollection().size() > 0) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }
}
