/*
 * Common parent type grouping the SQL operators; adds nothing to XATOperator.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;

public interface SQLOperator extends XATOperator {

}
