package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperator;

/**
 * Represents the XML Difference operator between two XML ItemSources
 */
public interface XMLDifference extends XATMultiSourceOperator
{

}
