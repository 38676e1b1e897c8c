package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;

/**
* An interface implemented by the class IfExprImp, an operator that holds
* the condition and the THEN and ELSE parts of an IF expression.
*  
*/

public interface IfExpr extends XATMultiSourceOperator {

	/**
	* get XAT and expression information for ELSE portion of IF
	*/
	public XATTree getElseXAT();

	/**
	* gets the abstract expression for IF condition
	*/
	public Expression getIfExpr();

	/**
	* get XAT and expression information for THEN portion of IF
	*/
	public XATTree getThenXAT();

	/**
	* set XAT and expression information for ELSE portion of IF condition
	* @param elseXAT
	*/
	public void setElseXAT(XATTree elseXAT);

	/**
	* set abstract Expression for IF condition
	* @param expr
	*/
	public void setIfExpr(Expression expr);

	/**
	* set XAT and expression information for THEN portion of IF condition
	* @param thenXAT
	*/
	public void setThenXAT(XATTree thenXAT);
}
