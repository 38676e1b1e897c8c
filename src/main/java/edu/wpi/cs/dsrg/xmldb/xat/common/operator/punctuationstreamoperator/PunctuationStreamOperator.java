/*
 * Settings shared by punctuation-aware stream operators: whether punctuations are forwarded, and a
 * memory limit.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

public interface PunctuationStreamOperator {
	
	public boolean getPropagateFlag();
	
	public void setPropagateFlag(boolean pFlag);
	
	public int getMemoryLimit();
	
	public void setMemoryLimit(int memLimit);
}
