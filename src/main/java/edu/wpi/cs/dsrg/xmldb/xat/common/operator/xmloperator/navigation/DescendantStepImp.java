/*
 * Represents the descendant step; both constructors leave its value as "//" regardless of
 * argument.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation;

/**
 * Implement the '//' step or descendant axis step.
 * 
 *
 */
public class DescendantStepImp extends NavigationStepImp implements
		DescendantStep {

    /**
     * Constructor.
     */
    public DescendantStepImp() {
        super("//");
    }
    
    
	public DescendantStepImp(String newvalue) {
		super(newvalue);
		// A null or different argument is overwritten with "//" and reported on standard error.
		if (!"//".equals(newvalue)) { 
		    setStepValue("//");
		    System.err.println("ERROR: DescendantStepImp used " + newvalue + " as StepValue instead of //.");
		}
	}
}
