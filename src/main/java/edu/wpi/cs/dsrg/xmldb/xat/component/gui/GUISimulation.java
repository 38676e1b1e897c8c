/*
 * Shows a live Ptolemy bar plot in its own window: main builds the frame, turns on bars and
 * buttons and starts the plot, after which PlotLive calls addPoints again and again from its own
 * thread.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui;

import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.SystemObject;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JFrame;

import ptolemy.plot.PlotLive;

public class GUISimulation extends PlotLive {
	private static long _freq = 1000;
	/** current time position to plot point. */
	private double x_pos;
	/** list of statistics to be updated. */
	private ArrayList _stats;
	/** query objects created through the query engine that
	 * need to be updated. */
	private ArrayList _queryObjects;
	private SystemObject _systemObject;
    
    private final int X_MIN=0;
    private final int X_MAX=100;
    private final int Y_MIN=0;
    private final int Y_MAX=100;
    private final int PLOT_WIDTH=600;
    private final int PLOT_HEIGHT=300;
    private final String TITLE="CAPE Plot";
    private final String X_LABEL="Time";
    private final String Y_LABEL="Statistics";

	private double _count = 0;
	private double x=0.0,y=0.0;
		
	public static void main(String[] args) {
		GUISimulation guiSimulation = new GUISimulation();
		JFrame frame = new JFrame("GUI Simulation");
		// Closing the window stops the plot thread before the JVM exits.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				guiSimulation.stop();
				System.exit(0);
			}
		});

		frame.getContentPane().add("Center", guiSimulation);
		frame.show();
       guiSimulation.setButtons(true);        
       // Bars are 0.1 wide with no offset, so the bars at x 0, 0.11 and 0.22 added by addPoints
       // sit side by side without overlapping.
       guiSimulation.setBars(0.1, 0.0);
		guiSimulation.start();
        frame.pack();
	}
       
	/**
	 * Each call adds the same three unconnected points to data set 0, reads the JVM's total and
	 * free memory into x and y, then sleeps _freq milliseconds (1000), so the plot loop runs about
	 * once a second.
	 */
	public synchronized void addPoints() {
	    	addPoint(0, 0, 20, false);
	    	addPoint(0, .11, 30, false);
	    	addPoint(0, .22, 50, false);		
	    	
		for(int i = 0; i < 1000; i++){
		}

		x = Runtime.getRuntime().totalMemory();
		y = Runtime.getRuntime().freeMemory();
		fillPlot();

        try { Thread.sleep(_freq); } catch (InterruptedException e) { }
    }
}
