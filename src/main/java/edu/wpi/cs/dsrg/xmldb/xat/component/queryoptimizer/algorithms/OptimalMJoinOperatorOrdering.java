/*
 * Declares an empty public class with no fields or methods.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms;

public class OptimalMJoinOperatorOrdering {
}
