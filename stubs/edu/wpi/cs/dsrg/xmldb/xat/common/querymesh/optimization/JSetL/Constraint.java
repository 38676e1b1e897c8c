/*
 * Stand-in for the JSetL constraint library (University of Parma), which no registry serves: only
 * what this project calls. A constraint "left is a subset of right", as Set.subset builds it and
 * SolverClass.add takes it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization.JSetL;

public class Constraint {

	final Set left;
	final Set right;

	Constraint(Set leftVal, Set rightVal) {
		left = leftVal;
		right = rightVal;
	}

	/**
	 * True when both sides are known and every element of the left one is in the right one.
	 */
	boolean holdsFor(Set leftValue) {
		return right.isBound() && right.elements().containsAll(leftValue.elements());
	}
}
