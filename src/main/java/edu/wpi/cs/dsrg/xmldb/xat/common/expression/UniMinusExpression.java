package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

/**
 * Uni- expression
 * 
 */
public interface UniMinusExpression extends UniExpression
{

}
