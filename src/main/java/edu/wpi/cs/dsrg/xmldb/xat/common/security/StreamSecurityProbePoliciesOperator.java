/*
 * Declares the configuration a single-input-queue stream operator takes: a security ExpressionStr
 * that getExpression reads back, a propagate flag passed as text, and Hashtables of processing
 * operators and access control models.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATSingleQueueStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

import java.util.Hashtable;

public interface StreamSecurityProbePoliciesOperator extends XATSingleQueueStreamOperator {
	
		public ExpressionStr getExpression();
		
		public void setExpression(ExpressionStr expression);
		
		public void setPropagateSPFurtherFlag(String value);
		
		
		public void setAssociatedProcessingOperators(Hashtable apOperators);
		
		public void setAssociatedAccessControlModels(Hashtable accessControlModels);

			
}
