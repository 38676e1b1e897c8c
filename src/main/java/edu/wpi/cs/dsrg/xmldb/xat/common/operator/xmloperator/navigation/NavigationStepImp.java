package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation;

/**
 * An abstract implementation of the navigation step interface.
 * 
 */
public abstract class NavigationStepImp implements NavigationStep {
	
	 /**
     * The value of the step.
     */
    String stepValue;

    /**
     * A no-argument constructor.
     */
    public NavigationStepImp() {
        stepValue = null;
    }
    
    /**
     * Constructor a navigation with a string value.
     * @param newvalue the value of the step.
     */
	public NavigationStepImp(String newvalue) {
		// The value is stored as given and may be null.
		this.stepValue = newvalue;
	}
	
	
	public String getStepValue() {
		return stepValue;
	}

	public void setStepValue(String newvalue) {
		stepValue = newvalue;
	}
	
    /**
     * Create a string representation.
     * @return the value of the step corresponds to a string representation.
     */
    public String toString() {
        // Returns the stored value itself, so subclasses that override this change what equals
        // compares.
        return getStepValue();
    }
    
    
    /**
     * Determine if this object is equal to another object. They are if the other
     * is a NavigationStep and their string representations are equal.
     * @param other the other object
     * @return true if the objects are equal
     */
    public boolean equals(final Object other) {
        // Equality is by text alone, so steps of different classes with the same text compare
        // equal.
        String mine = this.toString();
        if (other instanceof NavigationStep && other != null
                && (mine == null ? other.toString() == null : mine.equals(other.toString()))) {
            return true;
        }
        return false;
    }

    /**
     * Compute a hash code consistent with equals.
     * @return the hash code of the string representation, or 0 if it is null
     */
    public int hashCode() {
        String s = this.toString();
        return s == null ? 0 : s.hashCode();
    }
}
