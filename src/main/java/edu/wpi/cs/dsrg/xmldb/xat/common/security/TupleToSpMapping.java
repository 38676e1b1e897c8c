package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.io.Serializable;

/**
 * 
 * Keep the relationship between the security punctuations with the tuples
 * 
 */
public class TupleToSpMapping implements Serializable {

	/**
	 * Pairs a punctuation with one tuple; neither is checked for null. Serialization writes both,
	 * so their runtime types must be serializable.
	 */
	protected XATSecPunctImp sp;
	protected XATTuple tuple;

	/*
	 * Constructor for the current object
	 */
	public TupleToSpMapping(XATSecPunctImp valueSP, XATTuple valueTuple) {
		this.sp = valueSP;
		this.tuple = valueTuple;
	}

	/*
	 * Get the stored security punctuation
	 */
	public XATSecPunctImp getSP() {
		return this.sp;
	}

	/*
	 * get the Tuple
	 */
	public XATTuple getTuple() {
		return this.tuple;
	}
}
