/*
 * Records one named statistic about a query object: a property name, its string value and an
 * optional category. The value is set directly or through calculateNewValue(String), and the
 * no-argument form does nothing here. Sorting goes by name, then by value, while equality checks
 * only the name and the query object.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObjectImp;

import java.util.Objects;

public class StatisticsObject extends XATQueryObjectImp implements Comparable {

	private XATQueryObject associatedQueryObject = null; //the queryObject this StatisticsObject is describing.
	private String propertyName = null; //The name of this property
	private String propertyValue = null;
	private Object category = null;

	public StatisticsObject() {
		super();
		init();
	}

	public StatisticsObject(String newPropertyName, XATQueryObject newAssociatedQueryObject) {
		super();
		this.propertyName = newPropertyName;
		this.associatedQueryObject = newAssociatedQueryObject;
		init();
	}

	public void calculateNewValue() {

	}

	public void calculateNewValue(String pv) {
		setPropertyValue(pv);
	}

	/**
	 * Comparing two statistics objects. Returns integer indicating the difference.
	 */
	@Override
	public int compareTo(Object o) {
		StatisticsObject statsO = (StatisticsObject) o;
		String compareValue = statsO.getPropertyValue();

		// Names decide the order first, so values are compared only between statistics of the same
		// property; this object's name must not be null.
		int compareName = this.propertyName.compareTo(statsO.getPropertyName());
		if (compareName != 0) return compareName;

		// When both values parse as numbers they are compared numerically, so "10" sorts after "9"
		// even though string order puts "10" first. If a value fails to parse, string order is
		// used instead.
		try {
			Double d1 = new Double(this.propertyValue);
			Double d2 = new Double(compareValue);
			return d1.compareTo(d2);
		} catch (NumberFormatException nfe) {
			return this.propertyValue.compareTo(compareValue);
		}
	}

	//Two objects are thought to be equal if they have same property names and associated querity objects.
	public boolean equals(Object otherObject) {
		// The property value and category play no part in equality.
		StatisticsObject stats;
		try {
			// An object of any other class fails this cast and counts as unequal.
			stats = (StatisticsObject) otherObject;
		} catch (ClassCastException cce) {
			return false;
		}
		// The query object is compared by reference identity, the property name by its text.
		if (this.associatedQueryObject == stats.getAssociatedQueryObject() && Objects.equals(this.propertyName, stats.getPropertyName())) {
			return true;
		}

		return false;
	}

	public XATQueryObject getAssociatedQueryObject() {
		return associatedQueryObject;
	}

	public Object getCategory() {
		return category;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	private void init() {

	}

	public void setAssociatedQueryObject(XATQueryObject newAssociatedQueryObject) {
		associatedQueryObject = newAssociatedQueryObject;
	}

	public void setCategory(Object c) {
		this.category = c;
	}

	public void setPropertyName(String newPropertyName) {
		propertyName = newPropertyName;
	}

	public void setPropertyValue(String newPropertyValue) {
		propertyValue = newPropertyValue;
	}

	public String toString() {
		String rs = new String();
		// Builds an indented multi-line description, prefixed with this object's hash code.
		rs = "\n\t\t\tStatisticsObject" + this.hashCode();
		rs += "\n\t\t\t QueryObject: " + this.getAssociatedQueryObject();
		rs += "\n\t\t\t propertyName: " + this.getPropertyName();
		rs += "\n\t\t\t propertyValue: " + this.getPropertyValue();
		return rs;
	}

	@Override
	public LightWeightQueryObject getLightWeightQueryObject() {
		// Gives only a fixed label and the runtime class name, with none of the property data.
		return new LightWeightQueryObject("StatisticsObject", this.getClass().getName(), true);
	}
}
