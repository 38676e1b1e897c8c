package edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern;

/**
 * <p>
 * Title: XAT Math module
 * </p>
 *
 * <p>
 * Description: Visitor interface with a one param visit method.
 * </p>
 */

public interface Visitor {
	/**
	 * One param visitor
	 *
	 * @param obj object
	 * @return Object accroding to the object
	 */
	public Object visit(Object obj);
}
