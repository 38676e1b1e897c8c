/*
 * Numbers the rows of a function's input by replacing FunCall's iterator with one that appends a
 * column of 0-based row indexes to a clone of the input table.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

import java.util.Vector;

/**
 * This class is used to generate a column of num.
 */
public class FunCOLUMN extends FunCall {

    public FunCOLUMN() {
    }

    public void iterator(Function f) {
        try {
            XATTable xatInput = (XATTable) f.getPrimaryDataSource();
            XATTable xatOutput = (XATTable) xatInput.deepCloneDataSource();

            xatOutput.getNumberOfColumns();
            int resultTupleNum = xatOutput.getNumberOfTuples();

            Vector resultV = new Vector();
            // Three tuples give 0, 1, 2, unlike the 1-based positions used when reading table
            // values.
            for (int i = 0; i < resultTupleNum; i++) {
                resultV.add(new Integer(i));
            }
            xatOutput.appendColumn(f.getOutputColumnName(), resultV);
            f.setOutput(xatOutput);
        } catch (Exception e) {
            // On failure the trace is printed and the function's output is never set.
            e.printStackTrace();
        }
    }

    /**
     * This class's iterator does not call exec.
     */
    public Object exec(Vector deRefParamV) throws Exception {
        return null;
    }
}
