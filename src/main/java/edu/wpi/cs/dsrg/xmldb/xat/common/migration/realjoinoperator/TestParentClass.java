/*
 * Base class with a counter starting at zero; addA adds one.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.migration.realjoinoperator;

public class TestParentClass {
	int a = 0;
	public void addA(){a++;}
	public void printA()
	{
		System.out.println("a = "+a);
	}
	
}
