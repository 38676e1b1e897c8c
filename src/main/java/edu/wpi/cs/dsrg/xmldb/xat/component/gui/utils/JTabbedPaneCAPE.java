/*
 * A tabbed pane that listens to its own mouse clicks and closes a tab when the click falls inside
 * its icon. Each addTab gives the tab a CAPETab icon, which may carry a pane type and a query
 * object. mouseClicked finds the tab under the click and reads the icon's pane type. A "QUERY" tab
 * is removed through the GUI's graph manager and a "STATS" tab directly, with timers stopped first
 * when it is the last tab of its pane.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Provides JComponent tabs with a close button.
 */
public class JTabbedPaneCAPE extends JTabbedPane implements MouseListener {
	/**
	 * The GUI whose graph manager and update timers a close acts on; only the three-argument
	 * constructor sets it.
	 */
	private CAPE_GUI _gui;

	JTabbedPaneCAPE() {
		this.addMouseListener(this);
	}

	JTabbedPaneCAPE(int tabPlacement, int tabLayoutPolicy) {
		super(tabPlacement, tabLayoutPolicy);
		this.addMouseListener(this);
	}

	JTabbedPaneCAPE(int tabPlacement, int tabLayoutPolicy, CAPE_GUI gui) {
		super(tabPlacement, tabLayoutPolicy);
		this.addMouseListener(this);
		_gui = gui;
	}

	public void addTab(String title, JComponent component) {
		super.addTab(title, new CAPETab(), component);
	}

	public void addTab(String title, JComponent component, String paneType) {
		super.addTab(title, new CAPETab(paneType), component);
	}

	public void addTab(int index, JComponent component) {
		// The index becomes the title, e.g. 3 gives "3", and the icon gets no pane type.
		addTab(new Integer(index).toString(), component);
	}

	public void addTab(String title, Object queryObject, JComponent component, String paneType) {
		super.addTab(title, new CAPETab(queryObject, paneType), component);
	}

	public void mouseClicked(MouseEvent e) {
		// tabForCoordinate gives a negative number when the click is on no tab.
		int tabNum = getUI().tabForCoordinate(this, e.getX(), e.getY());
		if (tabNum < 0)
			return;
	    //closing query graph tabs
		if (((CAPETab)this.getIconAt(tabNum)).getPaneType() == "QUERY") {
			Rectangle rect = ((CAPETab)this.getIconAt(tabNum)).getBounds();
			// closeRect copies the icon's bounds, so only a click inside the icon closes the tab.
			Rectangle closeRect = new Rectangle((int)rect.getX(), (int) rect.getY(), rect.width, rect.height);
			if (closeRect.contains(e.getX(), e.getY())) {
				// Before the last graph tab goes, the node, queue and statistics-table timers are
				// stopped.
				if (_gui.getGraphManager().getGraphTabbedPane().getTabCount() == 1) {
					_gui.getUpdateNodesTimer().stop();
					_gui.getUpdateQueuesTimer().stop();
					_gui.getUpdateStatisticTableTimer().stop();
				}
				// removeGraph takes out the graph and its tab at the same index, so the graph list
				// and the tabs must stay in the same order.
				_gui.getGraphManager().removeGraph(tabNum);
			}
	    //closing statistics tabs
		} else if (((CAPETab)this.getIconAt(tabNum)).getPaneType() == "STATS") {
			Rectangle rect = ((CAPETab)this.getIconAt(tabNum)).getBounds();
			Rectangle closeRect = new Rectangle((int)rect.getX(), (int) rect.getY(), rect.width, rect.height);
			if (closeRect.contains(e.getX(), e.getY())) {
				// Closing the last stats tab stops only the statistics-table timer.
				if (_gui.getGraphManager().getStatsTabbedPane().getTabCount() == 1) {
					_gui.getUpdateStatisticTableTimer().stop();
				}
				// Stats tabs leave this pane directly, not through the graph manager.
				removeTabAt(tabNum);
			}
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}
}
