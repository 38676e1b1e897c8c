package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

/**
 * This interface represents a boolean operator which can be evaluated over 
 * two operands 
 */
public interface BinBoolExpression extends BinExpression {

}
