/*
 * Publishes the stream operator's total state size, as returned by its getStateSize(), as a
 * decimal string.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

public class NumberOfTuplesInState extends StatisticsObject {
    public NumberOfTuplesInState() {
    }
    public NumberOfTuplesInState(String name, XATOperator operator) {
        super(name, operator);
    }

    public void calculateNewValue() {
        // The cast assumes the associated object is an XATStreamOperator.
        long numTuplesInState=( (XATStreamOperator) this.getAssociatedQueryObject()).getStateSize();
        this.setPropertyValue(numTuplesInState+"");
    }
}
