/*
 * Computes an operator's output rate as tuples output divided by total running time. Both values
 * are read from the statistics store under this calculator's category, which is switched in and
 * restored around the reads.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.AggregateStatisticsObject;

public class OperatorOutputRateCalculator extends AggregateStatisticsObject {

	public OperatorOutputRateCalculator(){
		
	}
	
	public OperatorOutputRateCalculator(String name, XATQueryObject queryObject){
		super(name, queryObject);
	}

	public void calculateNewValue(){
		Object oldCategory = stats.getCurrentCategory();
		stats.setCurrentCategory(getCategory());
		
		double outputted = Double.parseDouble(stats.getValue("NUMBER_OF_TUPLES_OUTPUTTED", getAssociatedQueryObject()));
		double time = Double.parseDouble(stats.getValue("TIME_TOOK_TO_RUN_TOTAL", getAssociatedQueryObject()));
		
		// A zero running time stores 0.0 instead of dividing; otherwise, for example, 50 tuples
		// over 10 time units gives "5.0".
		if(time == 0){
			setPropertyValue((new Double(0.0)) + "");
		}
		
		else{
			setPropertyValue((outputted / time) + "");
		}
		
		stats.setCurrentCategory(oldCategory);
	}
}
