package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;

import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * This class manages the JFrames put up by CAPE GUI, so that none
 * are opened twice.
 */
public class FramesManager {


    /** This is a reference to CAPE_GUI. */
    private CAPE_GUI _gui;

    /**
     * This contains the names of the frames that are currently opened,
     * so that a frame is never opened twice.  If this map contains the
     * name of a frame, then it is currently opened.
     */
    private HashMap _openFrames;

    /**
     * This count tracks plots currently shown and is changed only by the increment, decrement and
     * reset methods below.
     */
    private int _openPlotsCount = 0;

    /**
     * Constructor for FramesManager
     */
    public FramesManager(CAPE_GUI gui) {
        _gui = gui;
        _openFrames = new HashMap();
    }

    /**
     * This method puts frame into _openFrames map , so that we know
     * that the frame is visible.
     */
    private void addOpenFrame(JFrame frame) {
        // The key is the frame name, which makeNewFrame sets to the panel name. Adding another
        // frame with the same name replaces the earlier map entry.
        _openFrames.put(frame.getName(), frame);
    } // End of addOpenFrame


    /**
     * This method decrements _openPlotsCount.  This is used to determine how many
     * plots are put up by the gui, so that they do not open on top of each other.
     */
    public void decrementOpenPlotsCount() {
        _openPlotsCount--;
    }


    /**
     * This method gets JFrame of the gui component for the given frameName
     *
     */
    public JFrame getFrame(String frameName) {
        // Returns null when no frame with this name is in the map.
        return (JFrame) _openFrames.get(frameName);
    } // End of getFrame


    /**
     * This method returns _openPlotsCount.  This tells the number of plots that
     * the gui has put up, so that they do not open on top of each other.
     */
    public int getOpenPlotsCount() {
        return _openPlotsCount;
    }


    /**
     * This method increments _openPlotsCount.  This is used to determine how many
     * plots are put up by the gui, so that they do not open on top of each other.
     */
    public void incrementOpenPlotsCount() {
        _openPlotsCount++;
    }


    /**
     * This method tells whether the given frame is open.
     * A given frame is open if its name exists in the
     * _openFrames map.
     */
    public boolean isOpenFrame(String frameName) {
        if (_openFrames.containsKey(frameName)) {
            return true;
        }
        return false;
    } // End of isOpenFrame


    /**
     * This method creates a new JFrame
     *
     * @param panelName - used for panel key
     * @param frameTitle - the title bar name
     */
    public JFrame makeNewFrame(String panelName, String frameTitle) {
        // This is the case if the panel that should be put in
        // the frame has not yet been created.
        if (_gui.getPanelMaker().makePanel(panelName) == null)
            return null;

        JFrame frame = new JFrame(frameTitle);
        // Naming the frame after the panel makes panelName the key for isOpenFrame, getFrame,
        // toFront and removeOpenFrame(String).
        frame.setName(panelName);
        // On windowClosing the listener removes the frame from the map. DISPOSE_ON_CLOSE then
        // disposes the window.
        frame.addWindowListener(new CloseWindowListener());
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(_gui.getPanelMaker().makePanel(panelName));
        // pack sizes the frame to the panel before it is shown.
        frame.pack();
        frame.setVisible(true);
        addOpenFrame(frame);
        return frame;
    }


    /**
     * This method creates a new JFrame
     *
     * @param panelName - used for panel key
     * @param frameTitle - the title bar name
     */
    public JFrame makeNewFrame(String panelName, String frameTitle, Point location) {
        // This is the case if the panel that should be put in
        // the frame has not yet been created.
        if (_gui.getPanelMaker().makePanel(panelName) == null)
            return null;

        JFrame frame = new JFrame(frameTitle);
        frame.setName(panelName);
        // The location is set before pack; pack changes only the size, so the position is kept.
        frame.setLocation(location);
        frame.addWindowListener(new CloseWindowListener());
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(_gui.getPanelMaker().makePanel(panelName));
        frame.pack();
        frame.setVisible(true);
        addOpenFrame(frame);
        return frame;
    }


    /**
     * This method removes frame from _openFrames map, so that we know
     * that the frame is closed.
     */
    public void removeOpenFrame(JFrame frame) {
        _openFrames.remove(frame.getName());
        frame.dispose();
    } // End of removeOpenFrame


    /**
     * This method removes frame from _openFrames map, so that we know
     * that the frame is closed.
     */
    public void removeOpenFrame(String panelName) {
        ((JFrame) _openFrames.get(panelName)).dispose();
        // The entry is read before it is removed, so panelName must name a frame that is currently
        // open.
        _openFrames.remove(panelName);
    }


    /**
     * This method resets _openPlotsCount.  This is used to determine how many
     * plots are put up by the gui, so that they do not open on top of each other.
     */
    public void resetOpenPlotsCount() {
        _openPlotsCount = 0;
    }


    /**
     * This method bring the frame to the front
     *
     * @param panelName - used for panel key
     */
    public void toFront(String panelName) {
        ((JFrame) _openFrames.get(panelName)).toFront();
    } // End of toFront


    /**
     * A listener to let the FramesManager know that a JFrame
     * was closed.
     */
    public class CloseWindowListener extends WindowAdapter {
        @Override
        public void windowClosing (WindowEvent e) {
            // The event component is the JFrame this listener was added to in makeNewFrame, so the
            // cast holds.
            removeOpenFrame((JFrame) e.getComponent());
        }
    }

}
