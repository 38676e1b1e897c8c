/*
 * Computes the reduction factor 1 - output/possible for an operator, stores it, and copies it to
 * the operator's REDUCTION_FACTOR property. A single-queue stream operator uses tuples dequeued as
 * the denominator, and any other uses the count of possible outputs. All reads happen under this
 * calculator's category, which is restored at the end.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATSingleQueueStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.AggregateStatisticsObject;

public class ReductionFactorCalculator extends AggregateStatisticsObject {
	
	public ReductionFactorCalculator(){
		
	}
	
	public ReductionFactorCalculator(String name, XATQueryObject queryObject){
		super(name, queryObject);
	}
	
	public void calculateNewValue(){
		Object oldCategory = stats.getCurrentCategory();
		stats.setCurrentCategory(getCategory());
		
		double outputted = 0;
		outputted = Double.parseDouble(stats.getValue("NUMBER_OF_TUPLES_OUTPUTTED", getAssociatedQueryObject()));
		double possible = 0;
		
		if(getAssociatedQueryObject() instanceof XATSingleQueueStreamOperator){
			possible = Double.parseDouble(stats.getValue("NUMBER_OF_TUPLES_DEQUEUED", getAssociatedQueryObject()));
		}
		
		else{
			possible = Double.parseDouble(stats.getValue("NUMBER_OF_POSSIBLE_OUTPUTS", getAssociatedQueryObject()));
		}
		
		try{
			// With nothing possible the factor is 0.0; otherwise, for example, 30 outputs of 120
			// dequeued gives 1 - 0.25 = 0.75.
			if(possible == 0){
				setPropertyValue((new Double(0.0)) + "");
				getAssociatedQueryObject().setProperty("REDUCTION_FACTOR", Double.parseDouble(getPropertyValue()) + "");
			}
			
			else{
				setPropertyValue((1 - (outputted / possible)) + "");
				getAssociatedQueryObject().setProperty("REDUCTION_FACTOR", Double.parseDouble(getPropertyValue()) + "");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		stats.setCurrentCategory(oldCategory);
	}
}
