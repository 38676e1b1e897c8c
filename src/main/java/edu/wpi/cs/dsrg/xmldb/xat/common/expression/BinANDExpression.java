package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

/**
 * This interface represents a boolean operator that can be evaluated to check 
 * two operands. The operation associated with this operator is "AND"
 */
public interface BinANDExpression extends BinBoolExpression {
}
