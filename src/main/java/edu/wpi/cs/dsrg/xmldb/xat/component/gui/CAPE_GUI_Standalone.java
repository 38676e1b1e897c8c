package edu.wpi.cs.dsrg.xmldb.xat.component.gui;

import javax.swing.JApplet;

public class CAPE_GUI_Standalone extends JApplet 
{
	private static CAPE_GUI gui;	

	public static void main(String[] args) 
	{
        // This thread only queues init on the event thread, then ends; the window then keeps the
        // JVM running.
        Thread guiThread = new Thread(new CAPE_GUI_Runnable());
        guiThread.setName("GUI");
        guiThread.start();
	}	
}
