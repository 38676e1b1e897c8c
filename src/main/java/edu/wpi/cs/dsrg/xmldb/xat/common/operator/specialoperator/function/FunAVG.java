/*
 * Averages, for one row, every value held in the collections of all parameters, pooling them into
 * a single list.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.util.Vector;

/**
 * Class FunAVG.
 */

public class FunAVG extends FunCall {

    public FunAVG() {
    }


    public Object exec(Vector deRefParamV)
            throws Exception {
        double sumValue = 0;
        int cntValue = 0;

        for (int i = 0; i < deRefParamV.size(); i++) {
            // Any parameter that is not an XATDataValueImp aborts the row with an exception.
            if (!(deRefParamV.elementAt(i) instanceof XATDataValueImp))
                throw new Exception("XATDateValue is invalid in FunAVG");
            Object el = deRefParamV.elementAt(i);
            Vector tempVector = ((XATDataValueImp) el).convertToCollection();
            cntValue += tempVector.size();
            for (int k = 0; k < tempVector.size(); k++) {
                sumValue += ((XATDataValueImp) tempVector.elementAt(k)).convertToDouble();
            }
        }
        // Collections {2,4} and {6} give sum 12 and count 3, so 4.0; with no values the division
        // is 0.0/0, which is NaN.
        return new Double(sumValue / cntValue);
    }
}
