/*
 * Wraps an int as a mutable key that can be ordered, tested for equality and changed in place
 * through KeyInterface. Each arithmetic method casts its argument to KeyInt and overwrites this
 * key; the result stays an int.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.operator.Juggler.ComparableTupleValues;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.io.Serializable;

public class KeyInt extends XATDataValueImp implements KeyInterface, Serializable {

	protected int key;

	public KeyInt() {
		super();
	}

	@Override
	public int compareTo(Object o) {

		Integer thisInt = new Integer(this.getKey());
		KeyInt newKeyInt = (KeyInt) o;
		Integer newKeyInteger = new Integer(newKeyInt.getKey());

		int ret = thisInt.compareTo(newKeyInteger);
		return ret;

	}

	public int getKey() {
		return key;
	}

	public Comparable getType() {

		return this;
	}

	public void setKey(int newKey) {
		key = newKey;
	}

	public KeyInt(int nint) {
		super();
		setKey(nint);
	}

	@Override
	public String toString() {
		return (new Integer(this.getKey()).toString());
	}

	public void addKey(KeyInterface k) {
		KeyInt kInt = (KeyInt) k;
		// The int sum wraps on overflow, so Integer.MAX_VALUE plus 1 becomes Integer.MIN_VALUE.
		this.setKey(kInt.getKey() + this.key);
	}

	public void divideKey(KeyInterface k) {
		KeyInt kInt = (KeyInt) k;
		// Integer division truncates toward zero, so 7 / 2 leaves 3 and -7 / 2 leaves -3; a zero
		// divisor throws ArithmeticException.
		this.key = this.key / kInt.getKey();
	}

	@Override
	public boolean equals(Object k) {
		KeyInt kI = (KeyInt) k;
		if (this.getKey() == kI.getKey())
			return true;
		else
			return false;
	}

	public void subKey(KeyInterface k) {
		KeyInt kInt = (KeyInt) k;
		// Adding the negated argument gives this minus the argument, e.g. key 5 with argument 3
		// leaves 2.
		this.setKey(-kInt.getKey() + this.getKey());

	}

	@Override
	public Object getValue() {
		return new Integer(key);
	}

}
