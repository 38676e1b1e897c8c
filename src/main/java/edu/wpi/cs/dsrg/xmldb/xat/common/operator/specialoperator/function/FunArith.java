/*
 * Operator that evaluates one expression per input tuple and appends the results as a new column
 * on a clone of the input table. Unlike FunCall subclasses, it runs its own loop in execute and
 * sets its own output.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

import java.util.Vector;

/**
 * This class is used to generate the result of arithmetics.
 */

public class FunArith extends FunctionImp {
    public FunArith(XATNode node) {
        super(node);
        setName("Arith");
    }

    public void execute() {
        try {
            XATTable xatInput = (XATTable) getPrimaryDataSource();
            XATTable xatOutput = (XATTable) xatInput.deepCloneDataSource();
            /*
                Get the parameter for the arithmetics function
            */
            int resultTupleNum = xatOutput.getNumberOfTuples();
            Object[] paramV = getParams();

            if (paramV.length != 1)
                throw new Exception("Only one params are allowed!");
            // Do the arithmetic operation for each tuple
            Vector resultV = new Vector();
            // Tuple positions are 1-based, so the loop runs from 1 to the tuple count inclusive; a
            // table of 3 tuples evaluates positions 1, 2 and 3.
            for (int i = 1; i <= resultTupleNum; i++) {
                int[] iPosition = new int[1];
                iPosition[0] = i;
                // The expression is evaluated against this node's operator at the current
                // position.
                Object o = ((Expression) paramV[0]).eval(this.getNode().getOperator(), iPosition);
                if (o instanceof XATDataValue) {
                    resultV.add(o);
                } else {
                    resultV.add(new XATDataValueImp(o));
                }
            }
            xatOutput.appendColumn(getOutputColumnName(), resultV);
            setOutput(xatOutput);
        } catch (Exception e) {
            // Any failure, including a wrong parameter count, is printed and rethrown unchecked
            // before setOutput runs.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
