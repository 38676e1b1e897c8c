package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperator;

/**
 * Represents a XML Intersection operator among two XML ItemSources
 */
public interface XMLIntersection extends XATMultiSourceOperator
{

}
