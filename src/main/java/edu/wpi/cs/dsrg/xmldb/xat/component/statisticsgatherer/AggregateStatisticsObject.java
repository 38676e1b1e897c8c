package edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;

/**
 * This class keeps a weighted running mean, the minimum and maximum and the most recent value of a statistic
 * each time a new value is set.
 */
public abstract class AggregateStatisticsObject extends StatisticsObject {
	
	/**
	 * Keeps track of the current mean value. Once new value is calculated, the old average is added in as well
	 */
	private double currentMean = 0.0;
	
	/**
	 * The minimum value that this object has ever seen. May not be used for all properties, as they do not all have a min value
	 */
	private double minValue = 10000.0;
	
	/**
	 * The maximum value that this object has ever seen. May not be used for all properties, as they do not all have a max value
	 */
	private double maxValue = -1.0;
	
	/**
	 * The weight of the statistic gatherer.<br>
	 * Set by the system property AVERAGE_WEIGHT
	 */
	private double weight = -1.0;
	
	/**
	 * Contains the most recent value of this property
	 */
	private String mostRecent = "0";
	

	
	/**
	 * Constructor for classes that will compose this abstract class. Invokes the {@link edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject#StatisticsObject()}
	 */
	public AggregateStatisticsObject() {
		super();
	}

	/**
	 * Constructor for classes that will compose this abstract class. Invokes the {@link edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject#StatisticsObject(String,XATQueryObject)}
	 * @param name -	the name to be assigned to the property
	 * @param queryObject -	the <b>QueryObject</b> to associate with this property
	 */
	public AggregateStatisticsObject( String name, XATQueryObject queryObject ) {
		super(name, queryObject);
	}

	/**
	 * Returns the maximum value that this property has ever seen
	 * 
	 * @return <b>double</b> -the property maximum value ever seen
	 */
	public double getMaxValue() {
		return maxValue;
	}

	/**
	 * Returns the minmum value that this property has ever seen
	 * 
	 * @return <b>double</b> -the property minimum value ever seen
	 */
	public double getMinValue() {
		return minValue;
	}

	/**
	 * Gets the most recent value for this property
	 * 
	 * @return <b>String</b> -the most recent value
	 */
	public String getMostRecent() {
		return this.mostRecent;
	}

	/**
	 * Gets the current mean for this property
	 * 
	 * @return <b>double</b> -the mean for this property
	 */
	public double getPropertyValueMean() {
		return currentMean;
	}

	/**
	 * Sets the most recent value for this property
	 * 
	 * @param newMostRecent -the most recent value
	 */
	public void setMostRecent(String newMostRecent) {
		mostRecent = newMostRecent;
	}

	/**
	 * Set the property value
	 * 
	 * If a value was already set, this calculates a running mean weighted by the system property AVERAGE_WEIGHT. After, it will reset the property value to its new value.
	 * 
	 * @param newPropertyValue -the property value
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject#setPropertyValue(java.lang.String)		
	 */
	public void setPropertyValue(String newPropertyValue) {
		//find the old value
		if ( getPropertyValue() != null ) {
			if(weight < 0.0){
				// The weight is read once, on first use. If AVERAGE_WEIGHT is unset, parseDouble
				// gets null and throws.
				weight = Double.parseDouble(System.getProperty("AVERAGE_WEIGHT"));
			}
			//found it, and get the new value
			double newValue = Double.parseDouble(newPropertyValue);
			mostRecent = newPropertyValue;
			//find the new mean using the weight
			if ( currentMean == 0.0 )
				currentMean = newValue;
			else
				currentMean = (weight * currentMean) + ((1.0 - weight) * newValue);
			//now set this new value
			super.setPropertyValue(newPropertyValue);
			//did we get a new maximum?
			if ( newValue > maxValue )
				maxValue = newValue;
			//did we get a new minmum?
			if ( newValue < minValue )
				minValue = newValue;
		} else
			super.setPropertyValue(newPropertyValue);
	}
}
