/*
 * Keeps a running total of the tuples the associated operator has output. It adds the latest
 * per-run output count to the previous total, reading both from the shared statistics store.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.AggregateStatisticsObject;

public class NumberOfTuplesOutputtedTotal extends AggregateStatisticsObject {

	public NumberOfTuplesOutputtedTotal(){
		
	}
	
	public NumberOfTuplesOutputtedTotal(String name, XATOperator operator){
		super(name, operator);
	}
	
	public void calculateNewValue(){
		// The shared statistics object is switched to this calculator's category so both lookups
		// read that category's values, and the caller's category is put back at the end.
		Object oldCategory = stats.getCurrentCategory();
		stats.setCurrentCategory(getCategory());
		
		// The total is parsed as a double and then truncated, so a stored form such as "40.0" is
		// accepted; with a latest count of "5" the new value is "45".
		int currOut = (int)Double.parseDouble(stats.getValue("NUMBER_OF_TUPLES_OUTPUTTED_TOTAL", getAssociatedQueryObject()));
		int newOut = Integer.parseInt(stats.getValue("NUMBER_OF_TUPLES_OUTPUTTED", getAssociatedQueryObject()));
		
		int total = currOut + newOut;
		
		setPropertyValue(total + "");
		
		stats.setCurrentCategory(oldCategory);
	}
}
