/*
 * Ranks an operator greedily as (1 - selectivity) / average tuple processing time, both read from
 * the shared statistics store under this object's category; attaching a query object first seeds
 * the value from its INITIAL_GREEDY_PRIORITY property.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.AggregateStatisticsObject;

public class GreedyPriorityCalculator extends AggregateStatisticsObject{
	public GreedyPriorityCalculator() {
	}

	public GreedyPriorityCalculator(String nm, XATQueryObject operator) {
		super(nm,operator);
	}
	
	public void calculateNewValue() {
		/* Put current category in this scope */
		Object oldCategory = stats.getCurrentCategory();
		stats.setCurrentCategory(this.getCategory());
			
		try { 
			double average_cost = Double.parseDouble(stats.getValue("AVERAGE_TUPLE_PROCESSING_TIME", this.getAssociatedQueryObject(), -4));
			double selectivity = Double.parseDouble(stats.getValue("SELECTIVITY", this.getAssociatedQueryObject(), -4));
			// A zero cost leaves the previous value in place instead of dividing by zero; for
			// example, selectivity 0.2 and cost 0.4 give 2.0.
			if (average_cost != 0) {
				setPropertyValue(((1-selectivity)/average_cost)+"");
			}
		} 
		catch(NumberFormatException e){
			System.out.println(e.toString());
			System.out.println("Try to parse this into a Double: "+stats.getValue("AVERAGE_TUPLE_PROCESSING_TIME", this.getAssociatedQueryObject()));
		}
		stats.setCurrentCategory(oldCategory);
	}
	
	public void setAssociatedQueryObject(XATQueryObject newAssociatedQueryObject) {
		super.setAssociatedQueryObject(newAssociatedQueryObject);
		// Must follow the superclass call, which stores the object read here.
		this.setPropertyValue(this.getAssociatedQueryObject().getProperty("INITIAL_GREEDY_PRIORITY"));
	}
}
