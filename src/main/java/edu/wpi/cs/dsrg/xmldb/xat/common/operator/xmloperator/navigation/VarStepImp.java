package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation;

/**
 * Step used to represent var steps.
 * 
 */
public class VarStepImp extends NavigationStepImp implements VarStep {

	/**
	 * Constructor.
	 */
	public VarStepImp() {
		// The value stays null until setStepValue is called.
		super(null);
	}
	
	/**
	 * Constructor with a string value.
	 * @param newValue the value of this step.
	 */
	public VarStepImp(String newValue) {
		super(newValue);
	}

}
