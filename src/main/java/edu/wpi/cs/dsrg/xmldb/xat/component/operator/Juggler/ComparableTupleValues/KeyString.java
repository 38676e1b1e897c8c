/*
 * Wraps a String as a key that can be ordered and tested for equality through KeyInterface. The
 * add, divide and subtract methods leave the key unchanged, so string keys support only
 * comparison.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.operator.Juggler.ComparableTupleValues;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.io.Serializable;

public class KeyString extends XATDataValueImp implements KeyInterface, Serializable {

	protected String key;

	public KeyString() {
		super();
	}

	@Override
	public int compareTo(Object o) {

		// The copy has the same characters, so the result matches comparing the two keys directly.
		String thisString = new String(this.getKey());
		KeyString newKeyStr = (KeyString) o;
		String newKeyString = newKeyStr.getKey();

		// String.compareTo orders by UTF-16 code units, so uppercase sorts before lowercase: "B"
		// comes before "a".
		int ret = thisString.compareTo(newKeyString);
		return ret;

	}

	public String getKey() {
		return key;
	}

	public Comparable getType() {

		return null;
	}

	public void setKey(String newKey) {
		key = newKey;
	}

	public KeyString(String nstring) {
		super();
		setKey(nstring);
	}

	@Override
	public String toString() {
		return (this.getKey());
	}

	// arithmetic is not applicable to string keys
	public void addKey(KeyInterface k) {
	}

	public void divideKey(KeyInterface k) {
	}

	@Override
	public boolean equals(Object k) {
		KeyString kI = (KeyString) k;
		// Two null keys count as equal; otherwise the keys must have identical characters.
		if (this.getKey() == null ? kI.getKey() == null : this.getKey().equals(kI.getKey()))
			return true;
		else
			return false;
	}

	public void subKey(KeyInterface k) {
	}

	@Override
	public Object getValue() {
		return new String(key);
	}
}
