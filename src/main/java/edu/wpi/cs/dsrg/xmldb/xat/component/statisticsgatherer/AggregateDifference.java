package edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;

/**
 * The aggregate difference class
 */
public abstract class AggregateDifference extends AggregateStatisticsObject {

	/**
	 *  Default constructor. Invokes the {@link edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject#StatisticsObject()}
	 */
	public AggregateDifference() {
		super();
	}
	/**
	 *  Same as the {@link edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject#StatisticsObject(String,XATQueryObject)}
	 */
	public AggregateDifference(String name, XATQueryObject queryObject) {
		super(name, queryObject);
	}

	/**
	 * Sets the property value to (old property value + passed in value), stored as a <b>String</b>.
	 * 
	 * @param newPropertyValue -
	 *            the property value to be added
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject#setPropertyValue(java.lang.String)
	 */
	public void setPropertyValue(String newPropertyValue) {
		// Despite the class name, the new value is added to the stored one. With "2.0" stored and
		// "3" passed, "5.0" is stored. A missing old value counts as 0.
		double thisValue = Double.parseDouble(newPropertyValue);
		double oldValue = 0.0;
		String oldValueS = getPropertyValue();
		if ( oldValueS != null )
			oldValue = Double.parseDouble(oldValueS);
		double total = thisValue + oldValue;
		// The sum is stored as Double's text form, so whole numbers keep a ".0".
		super.setPropertyValue(""+total);
	}
}
