/*
 * Starts a distributed system from one argument, a port or XML config file name, and runs it on a
 * named thread.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

public class DistributedExperimentSetup
{
	public static void main( String[] args )
	{
		if( args.length != 1 )
		{
			System.out.println("Usage: java DistributedExperimentSetup [port | configfilename]");
			return;
		}
		
		DistributedSystemSetup system;
		
		// Names without .xml go to Integer.parseInt, which throws on non-numeric text.
		if( !args[0].endsWith(".xml") )
			system = new DistributedSystemSetup( Integer.parseInt( args[0] ));
		else
			system = new DistributedSystemSetup( args[0] );
		
		Thread t = new Thread( system );
		t.setName("Distributed System Thread");
		t.start();
	}
}
