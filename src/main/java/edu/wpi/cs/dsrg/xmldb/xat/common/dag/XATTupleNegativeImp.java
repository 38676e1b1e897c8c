/*
 * Extends the base tuple with two flags. negativeFlag is reported by toString as a "negative" or
 * "positive" suffix, and added is set by callers once an operator has handled the tuple. Every
 * constructor leaves both flags false.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.List;

/**
 * XATTupleNegative implementation
 */
public class XATTupleNegativeImp
	extends XATTupleImp
	implements XATTupleNegative {
	/**
	 * negativeFlag
	 */
	protected boolean negativeFlag;
	
	/**
	 * true if this negative tuple
	 * been processed/handled by operator
	 * 
	 * default value is false
	 */
	protected boolean added;

	/**
	 * Takes the source tuple's data array and both timestamps, but not its flags, so the copy
	 * starts positive and not added even when t was negative.
	 */
	public XATTupleNegativeImp(XATTuple t) {
		super(t.getArrayData());
		setMaxTimeStamp(t.getMaxTimeStamp());
		setMinTimeStamp(t.getMinTimeStamp());
	}

	public XATTupleNegativeImp() {
		negativeFlag = false;
	}

	public XATTupleNegativeImp(XATDataValue[] array) {
		super(array);

		negativeFlag = false;
	}

	public XATTupleNegativeImp(int length) {
		super(length);

		negativeFlag = false;
	}

	public XATTupleNegativeImp(List list) {
		super(list);

		negativeFlag = false;
	}

	public boolean isNegativeFlag() {

		return negativeFlag;
	}

	public void setNegativeFlag(boolean negativeFlag) {
		this.negativeFlag = negativeFlag;
	}
	
	/**
	 * The marker is joined with no separator: a base string S becomes S followed directly by
	 * "negative" or "positive".
	 */
	public String toString(){
		String test = super.toString();
		if(negativeFlag)
			test = test+"negative";
		else
			test = test+"positive";
		return test;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added=added;
	}

	public boolean equals(XATTuple tp, String ignoreField) {
		return false;
	}

}
