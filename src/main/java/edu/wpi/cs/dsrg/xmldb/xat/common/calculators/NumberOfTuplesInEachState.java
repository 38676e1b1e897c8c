/*
 * Lists the size of each state of a stream operator as space-separated text, or "null" when the
 * operator has no state array.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

public class NumberOfTuplesInEachState extends StatisticsObject {
    public NumberOfTuplesInEachState() {
    }
    public NumberOfTuplesInEachState(String name, XATOperator operator) {
        super(name, operator);
    }

    public void calculateNewValue() {
        OperatorState[] states = ( (XATStreamOperator) this.getAssociatedQueryObject()).getState();
        if(states != null) {
					// Cleared first because the loop appends to the current value; for example,
					// sizes 4 and 7 build "4 7 " with a trailing space.
					this.setPropertyValue("");
					for (int i=0; i< states.length; i++){
						this.setPropertyValue(this.getPropertyValue()+""+states[i].getStateSize()+" ");
					}
            
        }
        else
            this.setPropertyValue("null");
    }
}
