package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation;

import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitable;

/**
 * A step in a navigation operation. Each navigation step is visitable.
 *  
 */
public interface NavigationStep extends Visitable {

	/**
	 * The step text as written in a path, such as "#text" or "//".
	 */
	public String getStepValue();

	public void setStepValue(String newvalue);

}
