package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

/**
 * The superclass for Navigate Collection Operator
 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnest (Navigate Unnest Operator)
 */
public interface NavCollection extends Navigate
{

}
