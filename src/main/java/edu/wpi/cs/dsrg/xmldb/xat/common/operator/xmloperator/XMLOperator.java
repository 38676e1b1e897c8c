package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;

/**
 * XMLOperator, superclass of the following XML related
 * operator classes
 * @see XMLIntersection
 * @see XMLDifference
 * @see XMLUnion
 * @see NavCollection
 * @see NavUnnest
 * @see Tagger
 */
public interface XMLOperator extends XATOperator
{
	
}
