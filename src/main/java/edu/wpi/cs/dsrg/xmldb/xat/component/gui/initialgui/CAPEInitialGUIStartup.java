package edu.wpi.cs.dsrg.xmldb.xat.component.gui.initialgui;

/**
 * This class simply starts up the CAPEInitialGUI.
 */
public class CAPEInitialGUIStartup
{
	public CAPEInitialGUIStartup() {}
	
	public static void main(String args[]) {
		// The GUI gets an empty string.
		Thread myThread = new Thread(new CAPEInitialGUI(""));
		myThread.setName("CAPE Initial GUI");
		myThread.start();
	}
}
