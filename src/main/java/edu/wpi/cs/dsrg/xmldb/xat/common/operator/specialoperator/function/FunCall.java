/*
 * Base for functions applied row by row to a Function's input table. eval delegates to iterator,
 * which resolves each parameter for the current row, calls the subclass's exec and appends the
 * wrapped results as a new column on a clone of the input. Subclasses implement exec or, like
 * FunCOLUMN, override iterator.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.operatorexec.ExecuteVisitor;

import java.util.Vector;

/**
 * Class FunCall
 */

public abstract class FunCall {

    public FunCall() {
    }


    /**
     * Called to perform the explicit evaluation strategy specified for the function.
     */
    public final void eval(Function f) {
        iterator(f);
    }

    /**
     * Evaluates the function on the dereferenced parameters of one row.
     */
    protected abstract Object exec(Vector deRefParamV)
            throws Exception;

    public void iterator(Function f) {
        try {
            XATTable xatInput = (XATTable) f.getPrimaryDataSource();
            XATTable xatOutput = (XATTable) xatInput.deepCloneDataSource();

            xatOutput.getNumberOfColumns();
            int resultTupleNum = xatOutput.getNumberOfTuples();

            Object[] params = f.getParams();
            // Starts as a copy of the parameters so constants keep their slots; column and tree
            // slots are overwritten in place each row, and exec receives the same Vector every
            // time.
            Vector derefparamV = new Vector();
            for (int i = 0; i < params.length; i++) {
                derefparamV.add(params[i]);
            }

            Vector resultV = new Vector();
            for (int i = 0; i < resultTupleNum; i++) {
                //deref parameters
                for (int j = 0; j < params.length; j++) {
                    if (params[j] instanceof ColumnName) {
                        // The loop index is 0-based but table rows are read 1-based, hence row
                        // i+1; the column is found by name.
                        derefparamV.setElementAt(xatInput.getValue(
                                xatInput.getColumnPosition(((ColumnName) params[j]).getColumnName()), i + 1), j);
                    } else if (params[j] instanceof XATTree) {
                        ExecuteVisitor exec = new ExecuteVisitor();
                        // The subplan runs against the whole primary input with no row index, once
                        // per row, and only its last column's first row is kept.
                        XATTable resultTable = exec.execute((XATTree) params[j], (XATTable) f.getPrimaryDataSource());
                        XATDataValue
                                resultValue = (XATDataValue) resultTable.getValue(resultTable.getNumberOfColumns(), 1);
                        derefparamV.setElementAt(resultValue, j);
                    }
                }
                resultV.add(new XATDataValueImp(exec(derefparamV)));
            }
            xatOutput.appendColumn(f.getOutputColumnName(), resultV);
            f.setOutput(xatOutput);
        } catch (Exception e) {
            // Failures in exec or parameter resolution surface unchecked, and no output is set.
            throw new RuntimeException(e);
        }
    }
}
