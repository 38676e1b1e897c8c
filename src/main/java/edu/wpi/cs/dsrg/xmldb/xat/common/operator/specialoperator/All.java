package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperator;

/**
 * This interface defines the view of a union operator.
 * 
 */

public interface All extends SpecialOperator , XATMultiSourceOperator {

}
