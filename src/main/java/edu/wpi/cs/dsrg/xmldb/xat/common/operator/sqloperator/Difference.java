/*
 * Marker for a multi-source SQL operator computing a difference; adds no methods.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperator;

public interface Difference extends SQLOperator, XATMultiSourceOperator {

}
