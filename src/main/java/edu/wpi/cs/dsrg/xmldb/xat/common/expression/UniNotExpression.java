package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

/**
 * <not> expression
 * 
 */
public interface UniNotExpression extends UniExpression
{

}
