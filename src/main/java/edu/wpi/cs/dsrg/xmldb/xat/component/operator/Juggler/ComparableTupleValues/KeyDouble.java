/*
 * Wraps a double as a mutable key that can be ordered, tested for equality and changed in place
 * through KeyInterface. Each arithmetic method casts its argument to KeyDouble and overwrites this
 * object's key, so both operands must be KeyDouble.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.operator.Juggler.ComparableTupleValues;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.io.Serializable;

public class KeyDouble extends XATDataValueImp implements KeyInterface, Serializable {

	protected double key;

	public KeyDouble() {
		super();
	}

	@Override
	public int compareTo(Object o) {

		Double thisInt = new Double(this.getKey());
		KeyDouble newKeyDble = (KeyDouble) o;
		Double newKeyDouble = new Double(newKeyDble.getKey());

		// Double.compareTo places NaN above every other value and -0.0 below 0.0, whereas equals
		// compares the raw values with ==.
		int ret = thisInt.compareTo(newKeyDouble);
		return ret;

	}

	public double getKey() {
		return key;
	}

	public Comparable getType() {

		return this;
	}

	public void setKey(double newKey) {
		key = newKey;
	}

	public KeyDouble(double ndouble) {
		super();
		setKey(ndouble);
	}

	@Override
	public String toString() {
		return (new Double(this.getKey()).toString());
	}

	public void addKey(KeyInterface k) {
		KeyDouble kDouble = (KeyDouble) k;
		this.setKey(kDouble.getKey() + this.key);
	}

	public void divideKey(KeyInterface k) {
		KeyDouble kDoub = (KeyDouble) k;
		// Floating-point division raises no exception on a zero divisor: 1.0 / 0.0 leaves Infinity
		// and 0.0 / 0.0 leaves NaN.
		this.key = this.key / kDoub.getKey();
	}

	@Override
	public boolean equals(Object k) {
		KeyDouble kI = (KeyDouble) k;
		if (this.getKey() == kI.getKey())
			return true;
		else
			return false;
	}

	public void subKey(KeyInterface k) {
		KeyDouble kDble = (KeyDouble) k;
		this.setKey(-kDble.getKey() + this.getKey());
	}

	@Override
	public Object getValue() {
		return new Double(key);
	}
}
