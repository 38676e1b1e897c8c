package edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire;

/*
 * Marker interface for support operators.
 *
 */
public interface SpreadfireSupportOperator extends SpreadfireOperator {
}
