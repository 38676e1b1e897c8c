/*
 * Sleeps for the number of milliseconds given in the first argument, then exits.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

public class Dummy {
	
	
	public static void main(String args[]) throws InterruptedException{
		Thread.sleep(Long.parseLong(args[0]));
	}

}
