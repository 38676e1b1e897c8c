/*
 * Tests, for one row, whether the first parameter's string contains the second's as a substring.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.Vector;

/**
 * Class fun CONTAINS.
 * This function is used to determine whether a string contains another string
 */

public class FunCONTAINS extends FunCall {

    public FunCONTAINS() {
    }


    public Object exec(Vector paramV)
            throws Exception {
        if (paramV.size() != 2) {
            throw new Exception("Only two params are allowed!");
        }
        Object sel = paramV.elementAt(0);
        Object del = paramV.elementAt(1);
        String source = new String();
        String dest = new String();
        // Data values are converted to strings; any other parameter must already be a String, or
        // the cast fails.
        if (sel instanceof XATDataValue) {
            source = ((XATDataValue) sel).convertToString();
        } else {
            source = (String) sel;
        }
        if (del instanceof XATDataValue) {
            dest = ((XATDataValue) del).convertToString();
        } else {
            dest = (String) del;
        }

        // "database" and "base" give true; an empty second string always matches, since indexOf
        // returns 0 for it.
        return new Boolean(source.indexOf(dest) != -1);
    }
}
