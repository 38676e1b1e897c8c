/*
 * Groups special operators under XATOperator without adding methods of its own.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;

public interface SpecialOperator extends XATOperator {
}
