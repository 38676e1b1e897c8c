/*
 * Migration protocol message that describes a join plan switch. It carries a parent and child
 * operator ID, the old and new active operator IDs, and whether the child is the left input.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol;

import java.io.Serializable;

public class SwitchJoinOperatorPlanChange implements Serializable, MigrationProtocol
{
	/**
	 * These fields default to -1 and false, but the single constructor assigns all five, so a
	 * built message never keeps these defaults.
	 */
	int parentOperatorID = -1;
	int childOperatorID = -1;
	int oldActiveOpID = -1;
	int newActiveOpID = -1;
	boolean isLeftChild = false;
	public SwitchJoinOperatorPlanChange(int parentOpID, int childOpID, int oldActiveOpID, int newActiveOpID, boolean isLeftChild)
	{
		this.parentOperatorID = parentOpID;
		this.childOperatorID = childOpID;
		this.oldActiveOpID = oldActiveOpID;
		this.newActiveOpID = newActiveOpID;
		this.isLeftChild = isLeftChild;
	}
	
	public int getParentOpID()
	{
		return parentOperatorID;
	}
	
	public int getChildOpID()
	{
		return childOperatorID;
	}
	
	public int getOldActiveOpID()
	{
		return oldActiveOpID;
	}
	
	public int getNewActiveOpID()
	{
		return newActiveOpID;
	}
	
	public boolean getIsLeftChild()
	{
		return isLeftChild;
	}
}
