/*
 * Reports the size of the first state of a stream operator, taken as the left input of a binary
 * join, or "null" when there is no state array.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

public class NumberOfTuplesInLeftBinaryJoinState extends StatisticsObject {
    public NumberOfTuplesInLeftBinaryJoinState() {
    }
    public NumberOfTuplesInLeftBinaryJoinState(String name, XATOperator operator) {
        super(name, operator);
    }

    public void calculateNewValue() {
        OperatorState[] states = ( (XATStreamOperator) this.getAssociatedQueryObject()).getState();
        if(states != null) {
                // Index 0 assumes a non-empty array; a single-state operator reports that one
                // state.
                this.setPropertyValue(states[0].getStateSize()+"");
        }
        else
            this.setPropertyValue("null");
    }
}
