package edu.wpi.cs.dsrg.xmldb.xat.component.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/** 
* 
* This class displays a GUI window with a placeholder label in its
* content pane.
*/
public class CAPE_GUI_Runnable extends CAPE_GUI implements Runnable 
{
	/**
	 * Default constructor.
	 */
	public CAPE_GUI_Runnable()
	{	
		super();
	}	
	
	public String getName() { return "GUI"; }

	/**
	 * Uses this panel as the frame's content pane, adds a centered label with a one-pixel black
	 * border, then sizes the frame to 70% by 80% of the screen. The offsets of 15% and 10% center
	 * it. On a 1920x1080 screen this gives 1344x864 at (288, 108).
	 */
	public void init() 
	{
        //Create the top-level container and add contents to it.
        JFrame.setDefaultLookAndFeelDecorated(false);
        JFrame frame = new JFrame("CAPE: " + _clientName);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setOpaque(true);  // content panes must be opaque
        frame.setJMenuBar(getJMenuBar());   		// enable the menu bar
        frame.setContentPane(this);  		// add the components to the frame

        
        // one display window
        JLabel label = new JLabel("You are successfully running a Swing applet!");
        label.setHorizontalAlignment(SwingConstants.CENTER);

        label.setBorder(BorderFactory.createMatteBorder(1,1,1,1,Color.black));
        frame.getContentPane().add(label, BorderLayout.CENTER);
        
        
        // pack runs before setSize, so the fixed screen fraction replaces the packed preferred
        // size.
        frame.pack();

        Toolkit tk = Toolkit.getDefaultToolkit();
        frame.setSize(new Dimension((new Double(0.70*tk.getScreenSize().getWidth())).intValue(), (new Double(0.80*tk.getScreenSize().getHeight())).intValue() ));
        frame.setLocation(new Point((new Double(0.15*tk.getScreenSize().getWidth())).intValue(),(new Double(0.10*tk.getScreenSize().getHeight())).intValue()));
        frame.setVisible(true);
        frame.toFront();
    }

	/**
	 * Kick off the event dispatching thread.
	 */
	public static void main(String[] args) 
	{
		Runnable halRunMe = new Runnable() 
		{
			// This field is created on the thread that builds halRunMe, not on the event thread;
			// only init runs through invokeLater.
			CAPE_GUIQueryEngine gui = new CAPE_GUIQueryEngine();
			public void run() {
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
		// run may be called from any thread, and init is always deferred to the Swing event
		// dispatch thread.
		SwingUtilities.invokeLater(op);
	}
}
