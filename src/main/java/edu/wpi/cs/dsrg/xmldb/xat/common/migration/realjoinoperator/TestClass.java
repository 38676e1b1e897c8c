/*
 * Runs the child's addA and printA, so it prints a = 4.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.migration.realjoinoperator;

public class TestClass {
	public static void main(String[] args)
	{
		TestChildClass child = new TestChildClass();
		child.addA();
		child.printA();
	}
}
