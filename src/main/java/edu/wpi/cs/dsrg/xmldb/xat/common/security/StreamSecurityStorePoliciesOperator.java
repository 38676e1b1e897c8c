/*
 * Declares the configuration a single-queue security operator takes: an expression, the flag for
 * passing security punctuations onward, and tables of associated processing operators and
 * access-control models.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATSingleQueueStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

import java.util.Hashtable;

public interface StreamSecurityStorePoliciesOperator extends
		XATSingleQueueStreamOperator {

	public ExpressionStr getExpression();

	public void setExpression(ExpressionStr expression);

	public void setPropagateSPFurtherFlag(String value);

	public void setAssociatedProcessingOperators(Hashtable newApOperatorsTable);

	public void setAssociatedAccessControlModels(Hashtable newAccessControlModels);

}
