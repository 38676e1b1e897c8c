package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObjectImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.exceptions.InvalidOptionException;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.storage.OptionsStorage;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JTextField;

/**
 * This class is used to represent a query to plot.  It maintains an
 * instance of the set of statistics for this query.
 */
public class PlotFromFileQueryObject extends XATQueryObjectImp {
	
	/**
	 * The statistics for the current query object.
	 */
	protected Hashtable currentStats;

	/**
	 * The PlotFromFile responsible for this query object.
	 */
	protected PlotFromFile parent;

	/**
	 * The statistics for the most recent query object.
	 */
	protected Hashtable previousStats;

	/**
	 * A list of all the query object ids.
	 */
	protected String[] object;

	/**
	 * Properties of this object.
	 */
	private Hashtable properties;

	/**
	 * The last point of each statistic, from which its next point follows.
	 */
	private Hashtable prevPoints;

	/**
	 * Constructor.
	 * 
	 * @param parentInit file responsible for creating the object
	 * @param objectInit the string representation of the query object
	 */
	public PlotFromFileQueryObject(PlotFromFile parentInit, String[] objectInit) {
		// parent must be set before setProperties, which reads the parent's FILE_ID.
		parent = parentInit;
		object = objectInit;
		setProperties();
		// Each statistic starts at the origin, so its first point has x equal to the frequency.
		prevPoints = new Hashtable();
	}

	/**
	 * Gets the list of options that currently have a valid value
	 * for this query object.
	 * 
	 * @return a list of available options for the query object
	 */
	public ArrayList getAvailableOptions() {
		parent.initStats();
		OptionsStorage os = parent.gui.getOptionsStorage();
		ArrayList options = (ArrayList)os.getOptions("PLOT_FILE_STATS_OPTIONS");
		ArrayList availableOptions = new ArrayList();
	
		// If no set has been read yet, reading one fills currentStats. Only options whose value is
		// present and does not start with '-' are returned.
		if (currentStats == null) {
			parent.getNextStats();
		}

		for (int i=0; i < options.size(); i++) {
			if (this.isValidOption((String)options.get(i))) {
				availableOptions.add(options.get(i));
			}
		}

		return availableOptions;
	}	

	@Override
	/**
	 * Returns a query object to represent this one that is lighter weight
	 */
	public LightWeightQueryObject getLightWeightQueryObject() {
		// The numeric id is always 0 here; these objects are told apart by OBJECT_ID.
		return new LightWeightQueryObject(this.getProperty("OBJECT_ID")
				, 0, this.getClass().getName(), true);
	}
	
	/**
	 * Gets the next point for this query based on the parent
	 * file's current timestamp and the previous point.
	 * 
	 * @param option the statistic to get the next point for
	 * @return the next point
	 */
	public Point2D.Double getNextPoint(String option) {
		Point2D.Double prevPoint = prevPoints.containsKey(option) ? (Point2D.Double)prevPoints.get(option) : new Point2D.Double(0,0);
		try {

			OptionsStorage os = parent.gui.getOptionsStorage();
			// The frequency is text from a field in the options storage. Non-numeric text throws
			// NumberFormatException, which is not caught here and reaches the caller.
			double frequency  = Double.parseDouble((((JTextField)os.getOptions("PLOT_FILE_STATS_FREQUENCY")).getText()));
			double nextX;
			double currX;
			double nextY;
			double currY;
			double prevX;
			double prevY;

			//Adjust x value based on the update frequency
			nextX = prevPoint.x + frequency;

			//Get the next sets of stats until one lies at or past nextX, or the file has no newer one
			int readTimestamp = -1;
			while ((nextX > parent.currTimestamp) && (readTimestamp != parent.currTimestamp)) {
				readTimestamp = parent.currTimestamp;
				parent.getNextStats();
			}

			//The x position of the current statistics is the parent's current timestamp
			currX = parent.currTimestamp;

			//Adjust y value based on current value and the previous point's position
			currY = this.getStatistic(option);
			prevX = prevPoint.x;
			prevY = prevPoint.y;
			// The first point, and a point at or past the newest set, take the current statistic.
			// Otherwise y moves from the previous point along the line to the current statistic.
			// E.g. previous (10,5), current (110,55) and frequency 10 give slope 0.5 and y 10.
			if ((prevX == 0) || (nextX >= currX)) {
				nextY = currY;
			} else {
				nextY = prevY + ((currY-prevY)/(currX-prevX))*(nextX-prevX);
			}
		
			// The returned point is also the starting point of the next call for this statistic.
			prevPoint = new Point2D.Double(nextX, nextY);
			prevPoints.put(option, prevPoint);

			return prevPoint;
		} catch (InvalidOptionException ioe) {
			ioe.printStackTrace();
		}
	
		// On an invalid option the previous point comes back unchanged, so x does not advance.
		return prevPoint;
	}

	/**
	 * Gets the (id) of the query object.
	 * 
	 * @return the id of the query object
	 */
	public String[] getObject() {
		return object;
	}

	/**
	 * Gets the string representation of the object id.
	 * 
	 * @return string representation of the object
	 */
	public String getObjectString() {
		String str = new String();

		for (int i=0; i < object.length; i++) {
			// Each part is followed by a space, so the result ends in one; e.g. {"a","b"} gives "a
			// b ".
			str = str + object[i] + " ";
		}
	
		return str;
	}

	/**
	 * Gets the associated PlotFromFile object.
	 * 
	 * @return the associated PlotFromFile object
	 */
	public PlotFromFile getParent() {
		return parent;
	}

	/**
	 * Query for property values.
	 * 
	 * @return enumeration of property values
	 * @see isValidPropertyName
	 */
	@Override
	public Enumeration getProperties() {
		return properties.elements();
	}

	/**
	 * Query for property value.
	 * 
	 * @param name name of property
	 * @return string value of property
	 */
	@Override
	public String getProperty(String name) throws IllegalArgumentException {
		if (this.isValidPropertyName(name)) {
			return (String)properties.get(name);

		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Gets the specified statistic.
	 * 
	 * @param option which statistic to get
	 * @return a double value representing the specified statistic
	 * @throws InvalidOptionException
	 */
	public double getStatistic(String option) throws InvalidOptionException {
		if (this.isValidOption(option)) {
			// Values are kept as text and parsed on every call.
			return Double.parseDouble((String)currentStats.get(option));

		} else {
			throw new InvalidOptionException("Invalid option.");
		}
	}

	/**
	 * Determines whether an option has a current value that is not
	 * empty and does not start with '-'.
	 */
	public boolean isValidOption(String option) {
		// Any negative number also starts with '-', so it counts as unavailable too. An empty
		// value is a cell the printer left blank.
		if (((currentStats != null) && (currentStats.get(option) != null) && !(((String)currentStats.get(option)).startsWith("-")) && (((String)currentStats.get(option)).length() > 0))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check to see if a property name is valid for this object.
	 * 
	 * @param nameToCheck name to check
	 * @return true if valid otherwise false
	 */
	@Override
	public boolean isValidPropertyName(String nameToCheck) {
		return properties.containsKey(nameToCheck);
	}

	/** 
	 * Create a set of properties.
	 */
	private void setProperties() {
		properties = new Hashtable();
		String id = new String();
			
		// With more than two parts the id is "O" plus the second part, e.g. {"x","7","y"} gives
		// "O7". Otherwise it is the space-joined string, trailing space included.
		if (object.length > 2) {
			id = new StringBuilder("O").append(object[1]).toString();
		} else {
			id = this.getObjectString();
		}

		properties.put("OBJECT_ID", id);
		// The legend id is prefixed with the parent's FILE_ID, e.g. "F2_O7", so objects from
		// different files get different legend ids.
		properties.put("OBJECT_LEGEND_ID", new StringBuilder(String.valueOf(
				parent.getProperty("FILE_ID"))).append("_").append(id).toString());
	}

	/**
	 * Change the property.
	 * 
	 * @param name of property to change
	 * @param value of property to change
	 */
	@Override
	public void setProperty(String name, String value) throws Exception {
		if (this.isValidPropertyName(name)) { properties.put(name, value);
		} else {
			throw new Exception("Invalid property name.");
		}
	}

	/**
	 * Changes the statistics for this query object to the
	 * given set of stats.
	 * 
	 * @param stats the new statistics to use for this query object
	 */
	public void setStats(String[] stats) {
		// Inside getNextStats this call does not read again, because the parent's queryObjects is
		// already set.
		parent.initStats();
		OptionsStorage os = parent.gui.getOptionsStorage();
		ArrayList options = (ArrayList)os.getOptions("PLOT_FILE_STATS_OPTIONS");

		if (currentStats == null) {
			currentStats = new Hashtable();
		} else {

			if (previousStats == null) {
				previousStats = new Hashtable();
			}

			previousStats = currentStats;
			currentStats = new Hashtable();
		}

		// Stats are matched to options by position, so stats needs at least options.size()
		// entries; a null entry makes Hashtable.put throw.
		for (int i=0; i < options.size(); i++) {
			currentStats.put(options.get(i), stats[i]);
		}
	}

	/**
	 * Returns a string representation of this object.  It consists of
	 * a string representation of the object ids followed by an
	 * array of the statistics if it is available.
	 * 
	 * @return a string representation of this object
	 */
	public String toString() {
		String str = getObjectString() + " [";

		if (currentStats != null) {
			try {
				parent.initStats();
				OptionsStorage os = parent.gui.getOptionsStorage();
				ArrayList options = (ArrayList)os.getOptions("PLOT_FILE_STATS_OPTIONS");

				// The last option is added without a trailing comma. If any option is unavailable
				// the exception is printed and the string is closed with what was built so far.
				for (int i=0; i < options.size() - 1; i++) {
					str = str + this.getStatistic((String)options.get(i)) + ", ";
				}

				str = str + this.getStatistic((String)options.get(options.size() - 1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		str = str + "]\n";
		return str;
	}

}
