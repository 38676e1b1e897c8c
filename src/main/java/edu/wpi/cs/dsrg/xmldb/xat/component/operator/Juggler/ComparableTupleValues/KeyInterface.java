/*
 * Declares what a key value offers: ordering through compareTo, in-place add, subtract and divide
 * with another key, and its wrapped value.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.operator.Juggler.ComparableTupleValues;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

public interface KeyInterface extends Comparable, XATDataValue {

	public String toString();
	public void addKey(KeyInterface k);
	public void divideKey(KeyInterface k);
	public void subKey(KeyInterface k);
	public Object getValue();
	public int compareTo(Object k);
	public Comparable getType();
}
