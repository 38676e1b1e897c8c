/*
 * Declares the settings of a two-input equi-join that combines the multi-queue window and
 * punctuation operator contracts: the join attribute position on each input and two integer
 * thresholds, each with a getter and setter.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;

public interface BinaryPWSingleEquiJoinOperator extends
		XATMultiQueueWindowStreamOperator, PunctuationStreamOperator
{
	public int getLeftJoinAttrPos();

	public int getRightJoinAttrPos();

	public int getInvalidateThreshold();

	public int getPurgeThreshold();

	public void setLeftJoinAttrPos(int leftJoinAttrPos);

	public void setRightJoinAttrPos(int rightJoinAttrPos);

	public void setInvalidateThreshold(int invalidateThreshold);

	public void setPurgeThreshold(int purgeThreshold);

}
