/*
 * Stand-in for the JSetL constraint library (University of Parma), which no registry serves: only
 * what this project calls, in the package the project imports it from. Failure is the checked
 * exception a solver throws when the constraints it holds have no solution it can give.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization.JSetL;

public class Failure extends Exception {

	private static final long serialVersionUID = 1L;

	public Failure(String message) {
		super(message);
	}
}
