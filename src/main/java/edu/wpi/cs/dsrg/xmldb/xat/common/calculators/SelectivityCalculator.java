/*
 * Computes selectivity as tuples output divided by tuples to dequeue and stores it. It then
 * publishes the mean of this statistic's values to the operator's SELECTIVITY property, working
 * under this calculator's category, which is restored at the end.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.AggregateStatisticsObject;

public class SelectivityCalculator extends AggregateStatisticsObject {
	
	public SelectivityCalculator(){
		
	}
	
	public SelectivityCalculator(String name, XATQueryObject queryObject){
		super(name, queryObject);
	}
	
	public void calculateNewValue(){
		Object oldCategory = stats.getCurrentCategory();
		stats.setCurrentCategory(getCategory());
		
		double outputted = 0;
		outputted = Double.parseDouble(stats.getValue("NUMBER_OF_TUPLES_OUTPUTTED", getAssociatedQueryObject()));
		double possible = 0;
		possible = Double.parseDouble(getAssociatedQueryObject().getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		
		// A zero denominator stores 0.0; otherwise, for example, 20 outputs of 80 stores 0.25.
		if(possible == 0){
			setPropertyValue((new Double(0.0)) + "");
		}
		
		else{
			setPropertyValue((outputted / possible) + "");
		}
		
		try{
			// The mean of the statistic is published rather than the latest ratio; a failure is
			// printed so that the category is still restored.
			getAssociatedQueryObject().setProperty("SELECTIVITY", getPropertyValueMean() + "");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		stats.setCurrentCategory(oldCategory);
	}
}
