/*
 * Marker for the left semi-join variant; adds nothing beyond Join.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

public interface LeftSemiJoin extends Join {

}
