/*
 * Declares the configuration both security operator classes here take: a security ExpressionStr
 * stored and read back, a propagate flag passed as text, and Hashtables of processing operators
 * and of access control model settings.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATSingleQueueStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

import java.util.Hashtable;

public interface StreamSecurityShieldOperator extends XATSingleQueueStreamOperator {
	
		public ExpressionStr getExpression();
		
		public void setExpression(ExpressionStr expression);
		
		public void setPropagateSPFurtherFlag(String value);
		
		
		public void setAssociatedProcessingOperators(Hashtable apOperators);
		
		public void setAssociatedAccessControlModels(Hashtable accessControlModels);

			
}
