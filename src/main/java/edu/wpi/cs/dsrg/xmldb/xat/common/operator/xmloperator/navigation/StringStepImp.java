package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation;

/**
 * Navigation step for steps to String nodes.
 * 
 *
 */
public class StringStepImp extends NavigationStepImp implements StringStep {

    /**
     * Constructor.
     */
    public StringStepImp() {
        super("#string");
    }
    
	/**
	 * Keeps the value as given; only the no-argument constructor uses "#string".
	 */
	public StringStepImp(String newValue) {
        super(newValue);
    }
    
}
