/*
 * Reports a stream operator's last state size as the right side of a binary join, or "null" with
 * no states or only one.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

public class NumberOfTuplesInRightBinaryJoinState extends StatisticsObject {
    public NumberOfTuplesInRightBinaryJoinState() {
    }
    public NumberOfTuplesInRightBinaryJoinState(String name, XATOperator operator) {
        super(name, operator);
    }

    public void calculateNewValue() {
        OperatorState[] states = ( (XATStreamOperator) this.getAssociatedQueryObject()).getState();
        // Two or more states are required so a lone state is not taken as the right side; an empty
        // array matches neither branch and leaves the value unchanged.
        if(states != null && states.length > 1) {
                this.setPropertyValue(states[states.length-1].getStateSize()+"");
        }
        else if(states == null || states.length==1)
            this.setPropertyValue("null");
    }
}
