/*
 * Contract for partition-window operators: a stream group-by that also carries the punctuation
 * settings and an integer window size.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamGroupbyOperator;

public interface PunctuationStreamPartitionWindowOperator extends StreamGroupbyOperator,PunctuationStreamOperator{
	public int getWindowSize();
	
	public void setWindowSize(int wSize);
	
}
