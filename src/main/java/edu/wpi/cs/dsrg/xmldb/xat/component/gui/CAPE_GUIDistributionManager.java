package edu.wpi.cs.dsrg.xmldb.xat.component.gui;

import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.SystemObject;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Construct and run the GUI.
 */

public class CAPE_GUIDistributionManager extends CAPE_GUI implements Runnable {
	
	// ----------------------------------------
	// Class Instance Variables
	// ----------------------------------------
	private static String _GUIName = new String("DISTRIBUTION_MANAGER");
	
	// -------------------------------------------
	// Constructors
	// -------------------------------------------
	
	/**
	 * Constructor with no trees specified. Sample trees are created instead.
	 */
	public CAPE_GUIDistributionManager(){
	}
	
	public CAPE_GUIDistributionManager(XATTree[] trees, 
			String clientName ){
		
		_XATTrees = trees;
		_clientName = clientName;
		initGUI();
	}
	
	public CAPE_GUIDistributionManager(XATTree[] trees, 
			String clientName,
			SystemObject systemObject){
		
		_XATTrees = trees;
		_clientName = clientName;
		_systemObject = systemObject;
		initGUI();
	}
	
	// -------------------------------------------
	// General Methods
	// -------------------------------------------
	
	/**
	 * 
	 * @return the unique identifier for this GUI type.
	 */
	@Override
	public String getName() {
		return _GUIName;
	}
	
	// -------------------------------------------
	// Methods for Graphical User Interface
	// -------------------------------------------
	
	/**
  * Shows the GUI frame, draws the trees and constructs the update timers.
  */
	@Override
	public void init() {
    JFrame.setDefaultLookAndFeelDecorated(false);
    JFrame frame = new JFrame("CAPE Distribution Manager");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    CAPE_GUIDistributionManager gui = this;
    gui.setOpaque(true);
    frame.setJMenuBar(gui.getJMenuBar());
    frame.setContentPane(gui);
    frame.pack();
    Toolkit tk = Toolkit.getDefaultToolkit();
    // The frame takes 70% by 80% of the screen and starts at 15%,10%, which centers it: on
    // 1920x1080 it is 1344x864 at (288,108).
    frame.setSize(new Dimension(new Double(tk.getScreenSize().getWidth()*.7).intValue(),
    		new Double(tk.getScreenSize().getHeight()*.8).intValue()));
    frame.setLocation(new Point(new Double(tk.getScreenSize().getWidth()*.15).intValue(),
    		new Double(tk.getScreenSize().getHeight()*.1).intValue()));
    frame.setVisible(true);
    frame.toFront();
    
    // Set only after setVisible, because a proportional divider location has no effect until the
    // split pane is realized and sized.
    getSplitPane().setDividerLocation(.6); // GUI split in 60% - 40%
    
    try{
    	for(int i=0; i < getXATTreeCount(); i++){
    		System.err.println(i);
    		drawXATTree(i);
    	}
    }catch(Exception e){
    	e.printStackTrace();
    	System.err.println("No trees have been loaded.");
    }
    
    // initialize the stat storage objects
    getStatisticStorage().initialize();

    // start queue timer
    makeUpdateQueuesTimer().start();

    // start node timer
    makeUpdateNodesTimer().start();

    // create table timer
    makeUpdateStatisticTableTimer();
  }

	public static void main (String [] args) {
    SwingUtilities.invokeLater (new Runnable () {
    	// This field initializer runs when the Runnable is created, on the calling thread; only
    	// init() runs on the event dispatch thread.
    	CAPE_GUIDistributionManager gui = new CAPE_GUIDistributionManager();
      public void run () {
        gui.init();
      }
    });
	}

  /**
   * Hands init() to the event dispatch thread, so the GUI can be started from any thread.
   */
  public void run () {
    SwingUtilities.invokeLater (new Runnable () {
      public void run () {
        init();
      }
    });
  }
}
