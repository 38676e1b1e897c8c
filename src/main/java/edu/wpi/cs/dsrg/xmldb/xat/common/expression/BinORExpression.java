package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

/**
 * OR-expression
 * 
 */
public interface BinORExpression extends BinBoolExpression
{
	
}
