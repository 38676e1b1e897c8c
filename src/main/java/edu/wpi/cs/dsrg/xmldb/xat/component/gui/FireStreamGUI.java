/*
 * Opens a near full-screen query-engine window for a set of XAT trees: init builds a frame around
 * this panel, draws each loaded tree, then starts the refresh timers for the queue, node and tree
 * views. Both main and run reach init only by queuing it on the Swing event thread, never by
 * calling it in place.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui;

import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.SystemObject;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * FireStreamGUI
 */
public class FireStreamGUI extends CAPE_GUIQueryEngine implements Runnable
{
    private String _GUIName = new String("FireStream");
    
    public FireStreamGUI(){
    }
   
    public FireStreamGUI(XATTree[] trees, String clientName){
        super(trees, clientName);
    }
    
    /**
     * distInfo must not be null, since it is cloned; the clone is a shallow copy of the array, so
     * later writes to the caller's array do not reach this object.
     */
    public FireStreamGUI(XATTree[] trees, String clientName, SystemObject systemObject, String[] distInfo) {
        super(trees, clientName, systemObject, distInfo);
        _XATTrees = trees;
        _clientName = clientName;
        _systemObject = systemObject;
        _distInfo = distInfo.clone();
    }

    
    public String getName() { return _GUIName; }
 
    public void init() 
    {
        //Create and set up the window.
        JFrame.setDefaultLookAndFeelDecorated(false);
        JFrame frame = new JFrame("CAPE: " + _clientName);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    	this.setOpaque(true);
        frame.setJMenuBar(this.getJMenuBar());
        frame.setContentPane(this);
    	frame.pack();

        Toolkit tk = Toolkit.getDefaultToolkit();
        // Sizes the window to 90% of the screen each way and offsets it by 5% and 4%; on a 1920 by
        // 1080 screen that is 1728 by 972 at (96, 43), after intValue truncates.
        frame.setSize(new Dimension((new Double(0.90*tk.getScreenSize().getWidth())).intValue(), (new Double(0.90*tk.getScreenSize().getHeight())).intValue() ));
        frame.setLocation(new Point((new Double(0.05*tk.getScreenSize().getWidth())).intValue(),(new Double(0.04*tk.getScreenSize().getHeight())).intValue()));
        frame.setVisible(true);
        frame.toFront();
        
    	// Placed after setVisible because a proportional divider location only takes effect once
    	// the split pane is realized and sized; 0.6 gives the first component 60% of the split.
    	this.getSplitPane().setDividerLocation(0.6);
		
        //draw the loaded XAT trees.
		try{
    		// A failure while drawing any tree ends the loop, so the trees after it are not drawn;
    		// the catch prints a message and the trace and lets init go on to the timers.
    		for(int i=0;i<this.getXATTreeCount();i++){
    			this.drawXATTree(i);
    		}
		 }catch(Exception e){System.err.println("No trees have been loaded.");e.printStackTrace();}
		
		this.getStatisticStorage().initialize();
		this.makeUpdateQueuesTimer().start(); //Timer for update queue panel
		this.makeUpdateNodesTimer().start(); //Timer for update node table
        this.makeUpdateStatisticTableTimer(); //Timer for update stat table
        this.makeUpdateTreesTimer().start(); //Timer for update XAT trees
    }
    
    public static void main(String[] args) 
    {
        Runnable halRunMe = new Runnable() 
        {
            // This instance is built when the Runnable is created, on the main thread; only init
            // runs later on the event thread.
            FireStreamGUI gui = new FireStreamGUI();
            
            public void run() 
            {
                gui.init();
            }
        };
        javax.swing.SwingUtilities.invokeLater(halRunMe);
    }    
    
    ////////////////////////////////////////////////////////////////////////////
    // INTERFACE METHODS
    
    /**
     * Required method to implement the Runnable interface.
     */
    public void run() 
    {
        Runnable op = new Runnable()
        {
            public void run()
            {
                init();
            }
        };        
        SwingUtilities.invokeLater(op);
    }    
}
