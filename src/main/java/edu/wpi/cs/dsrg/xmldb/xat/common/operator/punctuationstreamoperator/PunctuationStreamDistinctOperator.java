/*
 * Adds to the single-queue punctuation operator contract a getter and setter for an index
 * attribute position.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATSingleQueueStreamOperator;

public interface PunctuationStreamDistinctOperator extends XATSingleQueueStreamOperator, PunctuationStreamOperator {
	public int getIndexAttrPos();	
	public void setIndexAttrPos(int iAttrPos);
}
