/*
 * Wraps a long as a mutable key that can be ordered, tested for equality and changed in place
 * through KeyInterface. Each arithmetic method casts its argument to KeyLong and replaces this key
 * with the result.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.operator.Juggler.ComparableTupleValues;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.io.Serializable;

public class KeyLong extends XATDataValueImp implements KeyInterface, Serializable {

	protected long key;

	public KeyLong() {
		super();
	}

	public KeyLong(long nlong) {
		super();
		setKey(nlong);
	}

	@Override
	public int compareTo(Object o) {

		Long thisLong = new Long(this.getKey());
		KeyLong newKeyLg = (KeyLong) o;
		Long newKeyLong = new Long(newKeyLg.getKey());

		// Long.compareTo gives a negative, zero or positive result by numeric order, e.g. 3
		// against 10 is negative.
		int ret = thisLong.compareTo(newKeyLong);
		return ret;

	}

	public long getKey() {
		return key;
	}

	public Comparable getType() {

		return null;
	}

	public void setKey(long newKey) {
		key = newKey;
	}

	@Override
	public String toString() {
		return (new Long(this.getKey()).toString());
	}

	public void addKey(KeyInterface k) {
		KeyLong kLong = (KeyLong) k;
		this.setKey(kLong.getKey() + this.key);
	}

	public void divideKey(KeyInterface k) {

		KeyLong kLg = (KeyLong) k;
		// Long division truncates toward zero, e.g. 9 / 4 leaves 2; a zero divisor throws
		// ArithmeticException.
		this.key = this.key / kLg.getKey();
	}

	@Override
	public boolean equals(Object k) {
		KeyLong kI = (KeyLong) k;
		if (this.getKey() == kI.getKey())
			return true;
		else
			return false;
	}

	public void subKey(KeyInterface k) {
		KeyLong kLng = (KeyLong) k;
		// Computes this minus the argument, wrapping on overflow: key 10 with argument 4 leaves 6.
		this.setKey(-kLng.getKey() + this.getKey());

	}

	@Override
	public Object getValue() {
		return new Long(key);
	}
}
