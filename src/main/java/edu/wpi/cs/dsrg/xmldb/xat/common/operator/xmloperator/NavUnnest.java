package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

/**
 * The superclass for Navigate Unnest Operator
 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavCollection (Navigate Collection Operator)
 */
public interface NavUnnest extends Navigate
{
    
}
