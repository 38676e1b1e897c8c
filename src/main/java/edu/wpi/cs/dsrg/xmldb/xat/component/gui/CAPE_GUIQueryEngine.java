package edu.wpi.cs.dsrg.xmldb.xat.component.gui;

import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.SystemObject;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Construct and run the GUI.
 */

public class CAPE_GUIQueryEngine extends CAPE_GUI implements Runnable {
	
	// ----------------------------------------
	// Class Instance Variables
	// ----------------------------------------
	private String _GUIName = new String("QUERY_ENGINE");
	
	// -------------------------------------------
	// Constructors
	// -------------------------------------------
	
	/**
	 * Constructor with no trees specified. Sample trees are created instead.
	 */
	public CAPE_GUIQueryEngine(){
	}
	
	public CAPE_GUIQueryEngine(XATTree[] trees, 
			String clientName ){
		super(trees, clientName);
		_clientName = clientName;
		_XATTrees = trees;
	}
	
	public CAPE_GUIQueryEngine(XATTree[] trees, 
			String clientName,
			SystemObject systemObject){
		super(trees, clientName, systemObject);
		_XATTrees = trees;
		_clientName = clientName;
		_systemObject = systemObject;
	}
	
	public CAPE_GUIQueryEngine(XATTree[] trees, 
			String clientName,
			SystemObject systemObject, 
			String[] distInfo){
		super(trees, clientName, systemObject, distInfo);
		_XATTrees = trees;
		_clientName = clientName;
		_systemObject = systemObject;
		_distInfo = distInfo.clone();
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
    // A null client name shows up as "null" in the title.
    JFrame frame = new JFrame("CAPE (with Query Mesh Framework): " + this._clientName);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    CAPE_GUIQueryEngine gui = this;
    gui.setOpaque(true);
    frame.setJMenuBar(gui.getJMenuBar());
    frame.setContentPane(gui);
    frame.pack();
    Toolkit.getDefaultToolkit();
    // A fixed 600x600 frame at x=400, y=0 is used here, regardless of screen size.
    frame.setSize(new Dimension(600, 600));
    frame.setLocation(400,0);
    frame.setVisible(true);
    frame.toFront();
    
    getSplitPane().setDividerLocation(.6); // GUI split in 60% - 40%
    
    try{
    	for(int i=0; i < getXATTreeCount(); i++){
    		drawXATTree(i);
    	}    	
    }catch(Exception e){
    	System.err.println("No trees have been loaded.");
    	e.printStackTrace();
    }
    
    // initialize the stat storage objects
    getStatisticStorage().initialize();

    // start queue timer
    makeUpdateQueuesTimer().start();

    // start node timer
    makeUpdateNodesTimer().start();
    
    // The table timer is created but not started here; the queue, node and tree timers are
    // started.
    makeUpdateStatisticTableTimer();
    
    // start tree timer
    makeUpdateTreesTimer().start();
  }

	public static void main (String [] args) {
    SwingUtilities.invokeLater (new Runnable () {
    	// This field initializer runs when the Runnable is created, on the calling thread; only
    	// init() runs on the event dispatch thread.
    	CAPE_GUIQueryEngine gui = new CAPE_GUIQueryEngine();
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
