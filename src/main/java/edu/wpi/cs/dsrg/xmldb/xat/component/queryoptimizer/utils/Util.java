package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.utils;

public class Util {

	/**
	 * A convenience variable for suppressing output
	 */
	public static boolean print = true;
	

}
