package edu.wpi.cs.dsrg.xmldb.xat.common.dompattern;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStepImp;

/**
 * ColumnNameNodeImp
 */
public class ColumnNameNodeImp
	extends DOMPatternNodeImp
	implements ColumnNameNode {
	/**
	 * Construct an empty ColumnNameNode
	 */
	public ColumnNameNodeImp(){
		super();
	}
	/**
	 * Construct an ColumnNameNode with tagValue,
	 * the name will be "#col"
	 */
	public ColumnNameNodeImp(NavigationStep[] value) {
		super("#col", value);
	}

	/**
	 * Construct an ColumnNameNode with column name,
	 * the name will be "#col"
	 */
	public ColumnNameNodeImp(String value) {
		// The name goes into a single VarStepImp at index 0, which is where getColumnName reads it
		// back.
		super("#col", new NavigationStep[] { new VarStepImp(value)});
	}

	/**
	 * Get the column name
	 */
	public String getColumnName() {
		// The no-argument constructor leaves tagValue null. tagValue must hold at least one step,
		// and the first must be a VarStepImp, or this throws.
		NavigationStep[] steps = (NavigationStep[])this.getTagValue();		
		VarStepImp step = (VarStepImp)steps[0];
		return step.getStepValue();
	}
}
