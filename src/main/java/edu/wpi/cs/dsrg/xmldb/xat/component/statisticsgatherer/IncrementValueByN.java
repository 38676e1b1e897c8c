package edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;

/**
 * The increment value by N property
 */
public class IncrementValueByN extends StatisticsObject {

	/**
	 * Default constructor. Invokes the {@link edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject#StatisticsObject()}
	 * 
	 */
	public IncrementValueByN() {
		super();
	}

	/**
	 * Same as the  {@link edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject#StatisticsObject(String,XATQueryObject)}
	 */
	public IncrementValueByN(String name, XATQueryObject queryObject) {
		super(name, queryObject);
	}

	/**
	 * Invokes the {@link edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.IncrementValueByN#calculateNewValue(String)}<br>
	 * passing in "1"
	 * 
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject#calculateNewValue()
	 */
	public void calculateNewValue() {
		calculateNewValue("1");
	}

	/**
	 * Calculates the new property value.<br>
	 * Adds the passed in amount to the current property value and then calls 
	 * the {@link edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.IncrementValueByN#setPropertyValue(String)} to re-set the property value
	 * 
	 * @param newValue -the amount to add to the current property value
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject#calculateNewValue(java.lang.String)
	 */
	public void calculateNewValue(String newValue) {
		// The stored value and the increment must both be plain integers, e.g. "3" plus "2" stores
		// "5". A value such as "5.0" written by a double-based class, or a missing value, makes
		// parseInt throw NumberFormatException.
		int count = Integer.parseInt(getPropertyValue());
		int add = Integer.parseInt(newValue);
		setPropertyValue("" + (count + add));
	}
}
