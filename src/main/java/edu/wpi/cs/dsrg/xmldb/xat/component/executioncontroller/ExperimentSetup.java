package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

/**
 * This class acts as the main driver for the CAPE
 */
public class ExperimentSetup {
	/**
	 * args[0] is required. Running with no arguments throws ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) {
		SystemSetup system = new SystemSetup(args[0]);
		//name the main thread
		Thread.currentThread().setName("Main");
		Thread t = new Thread(system);
		t.setName("System Thread");
		t.start();
	}
}
