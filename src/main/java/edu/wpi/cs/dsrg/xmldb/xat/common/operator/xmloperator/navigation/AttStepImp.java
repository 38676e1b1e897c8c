package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation;

/**
 * Implement an attribute step.
 * 
 */
public class AttStepImp extends NavigationStepImp implements AttStep {

    /**
     * Constructor.
     */
    public AttStepImp() {
        super(null);
    }
    
    
	/**
	 * Sets the attribute name; the no-argument constructor leaves it null.
	 */
	public AttStepImp(String value) {
		super(value);
	}

	/**
	 * toString is overridden to prefix the value with an '@' char.
	 */
	@Override
	public String toString() {
	    // The '@' prefix also keeps an attribute step unequal to a plain step with the same name.
	    StringBuilder result = new StringBuilder("@");
	    result.append(getStepValue());
	    return result.toString();
	}
    
}
