/*
 * Joins the string form of every value in every parameter's collection, in parameter order and
 * then collection order, into one string per row.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.util.Vector;

/**
 * Class FunCONCAT.
 */

public class FunCONCAT extends FunCall {

    public FunCONCAT() {
    }


    public Object exec(Vector deRefParamV)
            throws Exception {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < deRefParamV.size(); i++) {
            if (!(deRefParamV.elementAt(i) instanceof XATDataValueImp))
                throw new Exception("XATDateValue in valid in FunCONCAT");
            Object el = deRefParamV.elementAt(i);
            Vector tempVector = ((XATDataValueImp) el).convertToCollection();
            for (int k = 0; k < tempVector.size(); k++) {
                buf.append(((XATDataValueImp) (tempVector.elementAt(k))).convertToString());
            }
        }
        // Collections holding "x","y" and then "z" give "xyz"; with no parameters nothing is
        // appended.
        return new String(buf.toString());
    }
}
