/*
 * Declares the grouping side of an aggregate stream operator: the input column positions that form
 * the group key, indexed by grouping attribute, and how many there are.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

public interface StreamGroupbyOperator extends StreamAggregateOperator {

	public abstract int getGroupAttrPos(int pos);

	public abstract int[] getGroupAttrPosArray();

	public abstract void setGroupAttrPos(int pos, int gAttrPos);

	public abstract void setGroupAttrPosArray(int[] gAttrPosArray);

	public abstract int getNumGroupAttrs();

	public abstract void setNumGroupAttrs(int nGroupAttrs);

}
