/*
 * Stand-in for the JSetL constraint library (University of Parma), which no registry serves: only
 * what this project calls. The solver keeps the subset constraints it is given and, for setof,
 * enumerates every value of a set variable that satisfies all of them.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization.JSetL;

import java.util.ArrayList;

public class SolverClass {

	private ArrayList<Constraint> constraints = new ArrayList<Constraint>();

	public void add(Constraint c) {
		constraints.add(c);
	}

	/**
	 * The set of all values of the variable x that satisfy every constraint held. The candidates
	 * are the subsets of a known set x is constrained to be a subset of; with no such constraint
	 * the values cannot be enumerated and Failure is thrown.
	 */
	public Set setof(Set x) throws Failure {
		Set bound = null;
		for (Constraint c : constraints) {
			if (c.left == x && c.right.isBound()) {
				bound = c.right;
				break;
			}
		}
		if (bound == null)
			throw new Failure("setof: no finite domain for the set variable");

		ArrayList<Set> solutions = new ArrayList<Set>();
		for (Set candidate : bound.subsets()) {
			boolean ok = true;
			for (Constraint c : constraints) {
				if (c.left == x && !c.holdsFor(candidate))
					ok = false;
			}
			if (ok)
				solutions.add(candidate);
		}
		return new Set(solutions);
	}
}
