/*
 * Marker for the outer union variant; inherits source access from Union.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

public interface OuterUnion extends Union {

}
