/*
 * Declares a single-queue projection configured by the names of the input columns it keeps.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

public interface StreamProjectOperator extends XATSingleQueueStreamOperator {

	String[] getRetainAttrNames();

	void setRetainAttrName(int pos, String newName);

	void setRetainAttrNames(String[] attrs);
}
