/*
 * Counts, for one row, the total number of values across all parameters' collections, returned as
 * a double.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.util.Vector;

/**
 * Class FunCOUNT.
 */

public class FunCOUNT extends FunCall {

    public FunCOUNT() {
    }


    public Object exec(Vector deRefParamV)
            throws Exception {
        double cntValue = 0;

        for (int i = 0; i < deRefParamV.size(); i++) {
            // A parameter that is not an XATDataValueImp throws.
            if (!(deRefParamV.elementAt(i) instanceof XATDataValueImp))
                throw new Exception("XATDateValue is invalid in FunCount");
            Object el = deRefParamV.elementAt(i);
            Vector tempVector = ((XATDataValueImp) el).convertToCollection();
            // Collections of sizes 2 and 3 give 5.0; no parameters give 0.0.
            cntValue += (double) tempVector.size();

        }
        return new Double(cntValue);
    }
}
