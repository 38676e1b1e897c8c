/*
 * Declares the settings of a two-input equi-join over punctuated streams that keeps a
 * PunctHashSingleEquiJoinState per side, a join attribute position per side, and purge and
 * propagation thresholds counted in punctuations.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.PunctHashSingleEquiJoinState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperator;

public interface BinaryPunctuationStreamSingleEquiJoinOperator extends
		XATMultiQueueStreamOperator, PunctuationStreamOperator
{
	/**
	 * Each side's state can be read here, but the interface declares no setter for either state.
	 */
	public PunctHashSingleEquiJoinState getLeftState();

	public PunctHashSingleEquiJoinState getRightState();

	public int getLeftJoinAttrPos();

	public int getRightJoinAttrPos();

	public void setLeftJoinAttrPos(int leftJoinAttrPos);

	public void setRightJoinAttrPos(int rightJoinAttrPos);

	// number of punctuations required between two purge operation
	public int getPurgeThreshold();

	public void setPurgeThreshold(int threshold);

	// number of punctuations are required between two propagation
	public int getPropagateThreshold();

	public void setPropagateThreshold(int threshold);

}
