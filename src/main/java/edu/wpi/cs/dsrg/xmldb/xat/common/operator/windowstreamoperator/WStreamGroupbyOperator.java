package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

/**
 * Adds grouping columns: pos indexes the position array, and each stored value is an input column
 * position.
 */
public interface WStreamGroupbyOperator extends WStreamAggregateOperator {

	/**
	 * Note the pos is the position in the groupAttrPos array.
	 */
	public int getGroupAttrPos(int pos);
	
	public int[] getGroupAttrPosArray();
	
	public void setGroupAttrPos(int pos, int attrPos);
	
	public void setGroupAttrPosArray(int[] attrPosArray);
	
}
