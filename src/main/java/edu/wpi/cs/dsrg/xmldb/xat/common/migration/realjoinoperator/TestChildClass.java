/*
 * Subclass whose own field a hides the parent's; addA adds two.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.migration.realjoinoperator;

public class TestChildClass extends TestParentClass {
	int a = 2;
	public void addA()
	{
		a++;
		a++;
	}
	public void printA()
	{
		System.out.println("a = "+a);
	}
	
}
