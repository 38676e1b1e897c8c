/*
 * Contract for a multi-queue stream operator: paired getters and setters for a base and a
 * generated stream position, each with its punctuation attribute, plus a long window and an int
 * message type.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperator;

public interface MultiQueuePunctGenOperator extends XATMultiQueueStreamOperator {
	
	public int getBaseStreamPos();
	public int getGenStreamPos();
	public int getBasePunctAttr();
	public int getGenPunctAttr();
	public long getWindow();
	public int getMesgType();
	
	public void setBaseStreamPos(int baseStreamPos);
	public void setGenStreamPos(int genStreamPos);
	public void setBasePunctAttr(int basePunctAttr);
	public void setGenPunctAttr(int genPunctAttr);
	public void setWindow(long window);
	public void setMesgType(int mesgType);
}
