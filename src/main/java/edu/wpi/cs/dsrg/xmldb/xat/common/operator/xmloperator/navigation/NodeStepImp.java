package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation;

/**
 * Implementation of the NodeStep interface.
 * 
 *
 */
public class NodeStepImp extends NavigationStepImp implements NodeStep {

    /**
     * Empty constructor.
     */
    public NodeStepImp() {
    }
    
	/**
	 * The no-argument constructor leaves the value null; this one sets it.
	 */
	public NodeStepImp(String varStep) {
		super(varStep);
	}
	
}
