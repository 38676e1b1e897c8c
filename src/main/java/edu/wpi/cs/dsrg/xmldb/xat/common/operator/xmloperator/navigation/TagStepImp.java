package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation;

/**
 * Used for steps to tag nodes.
 * 
 */
public class TagStepImp extends NavigationStepImp implements TagStep {

    /**
     * Constructor.
     */
    public TagStepImp() {
        super("#tag");
    }	
    
	/**
	 * Keeps the value as given; only the no-argument constructor uses "#tag".
	 */
	public TagStepImp(String newvalue) {
		super(newvalue);
	}
    
}
