/*
 * Mirrors the associated stream operator's NUMBER_OF_POSSIBLE_OUTPUTS property as this statistic's
 * value, recomputing nothing itself.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

public class NumberOfPossibleOutputs extends StatisticsObject{		
	private long[] queueCounts = null;
	
	public NumberOfPossibleOutputs() {
	}

	public NumberOfPossibleOutputs(String nm,XATQueryObject operator) {
		super(nm,operator);
	}

	public void calculateNewValue() {
		// The cast requires the associated object to be an XATStreamOperator, otherwise a
		// ClassCastException is thrown.
		XATStreamOperator op = (XATStreamOperator) this.getAssociatedQueryObject();
		
		this.setPropertyValue(op.getProperty("NUMBER_OF_POSSIBLE_OUTPUTS"));
		
	}// calculateNewValue()
}
