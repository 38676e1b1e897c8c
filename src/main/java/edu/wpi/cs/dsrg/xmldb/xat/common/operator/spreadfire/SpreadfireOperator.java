/*
 * Empty marker interface extended by the replicated and support spreadfire operator types.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire;

public interface SpreadfireOperator {
}
