package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

/**
 * Adds a negative-or-positive flag and an already-added-to-state flag to the tuple contract.
 */
public interface XATTupleNegative extends XATTuple{
	
	
	
	
	/**
	 * 
	 * @return TRUE for a negative tuple and FALSE for a positive tuple.
	 */
	public abstract boolean isNegativeFlag();
	
	/**
	 * 
	 * @return TRUE for a tuple that is already added to an operator state.
	 */
	public abstract boolean isAdded();
	
	/**
	 * sets the negative flag to true or false based on the given parameter.
	 * @param negativeFlag flag to set.
	 */
	public abstract void setNegativeFlag(boolean negativeFlag);
	
	/**
	 * sets the added flag to true or false based on the given parameter.
	 * @param added flag to set.
	 */
	public abstract void setAdded(boolean added);
	
	public String toString();
	
	/**
	 * Overloads equals(XATTuple) with an extra field name; neither one overrides Object.equals.
	 */
	public boolean equals(XATTuple tp, String specialField);
	
	
}
