package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation;

/**
 * Step to a text node ("#text").
 * 
 *
 */
public class TextStepImp extends NavigationStepImp implements TextStep {
    
    /**
     * Constructor.
     */
    public TextStepImp() {
        super("#text");
    }
    
	/**
	 * Keeps the value as given; only the no-argument constructor uses "#text".
	 */
	public TextStepImp(String newvalue) {
		super(newvalue);
	}
	
}
