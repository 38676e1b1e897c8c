package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This is the tab included for the CAPE program.
 * <p>
 * In order to add X functionality to the JTabbedPane, we must use the Icon
 * information which then allows us the information necessary to paint the icon
 * in the proper location, as well as determine the bounds.
 */
public class CAPETab extends MouseAdapter implements Icon {

	/**
	 * The x position of the image.
	 */
	private int x_pos = 0;

	/**
	 * The y position of the image.
	 */
	private int y_pos = 0;

	/**
	 * Width of the image.
	 */
	private int width = 15;

	/**
	 * Height of the image.
	 */
	private int height = 17;

	/**
	 * The type of pane this tab will correspond to, mainly used for when
	 * determining the location of a tab on a pane.
	 */
	private String _paneType;

	/**
	 * The query object associated with this tab.
	 */
	private XATQueryObject _queryObject;

	/**
	 * Basic empty constructor.
	 */
	public CAPETab() {
		// With no query object or pane type, getXATQueryObject and getPaneType both return null.
		_queryObject = null;
		_paneType = null;
	}//end CAPETab().

	/**
	 * A constructor incorporating query object information.
	 * 
	 * @param queryObject
	 *            The query object associated with this tab.
	 */
	public CAPETab(Object queryObject) {

		// Keep the object only if it is an XATQueryObject.
		if (queryObject instanceof XATQueryObject)
			_queryObject = (XATQueryObject) queryObject;
		else
			_queryObject = null;

		// Any argument that is not an XATQueryObject, including null, leaves no query object.
		_paneType = null;
	}//end CAPETab(Object).

	/**
	 * A constructor incorporating pane type information.
	 * 
	 * @param paneType
	 *            The type of pane this tab will correspond to.
	 */
	public CAPETab(String paneType) {
		_queryObject = null;
		_paneType = paneType;

	}//end CAPETab(String).

	/**
	 * A constructor incorporating pane type information and query object
	 * information.
	 * 
	 * @param queryObject
	 *            The query object associated with this tab.
	 * @param paneType
	 *            The type of pane this tab will correspond to.
	 */
	public CAPETab(Object queryObject, String paneType) {

		// Keep the object only if it is an XATQueryObject.
		if (queryObject instanceof XATQueryObject)
			_queryObject = (XATQueryObject) queryObject;
		else
			_queryObject = null;

		_paneType = paneType;
	}//end CAPETab(Object, String).

	/**
	 * Method from Icon used to paint the icon in the proper
	 * component and position on that component. Also gets the position of the
	 * icon on the screen so that mouse listeners can reference this for action
	 * events.
	 * 
	 * @param c
	 *            The component the icon is associated with.
	 * @param g
	 *            The graphics information associated with the icon.
	 * @param x
	 *            The x position of the label.
	 * @param y
	 *            The y position of the label.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {

		// The last painted position is kept so getBounds can give the hit area for mouse handling.
		// Before the first paint it is 0,0.
		x_pos = x;
		y_pos = y;
		int y_p = y + 2;
		// The image is looked up relative to CAPE_GUI's package and loaded again on every paint.
		URL exitIconURL = CAPE_GUI.class.getResource("images/exit_small.png");
				
		ImageIcon exitIcon = new ImageIcon(exitIconURL, "Close Tab");
		// The image is drawn 16 by 16 starting 2 px lower. getBounds and the icon size report 15
		// by 17 from the unshifted x, y.
		g.drawImage(exitIcon.getImage(), x, y_p, 16, 16, c);

	}//end paintIcon(Component, Graphics, int, int).

	/**
	 * Gets the bounds of this icon.
	 * 
	 * @return The boundaries of the icon in a 2D rectangle.
	 */
	public Rectangle getBounds() {
		// A new rectangle each call, built from the position of the most recent paint.
		return new Rectangle(x_pos, y_pos, width, height);
	}//end getBounds()

	/**
	 * Gets the icon's width.
	 * 
	 * @return The width of the icon in an integer.
	 */
	public int getIconWidth() {
		return width;
	}//end getIconWidth().

	/**
	 * Gets the icon's height.
	 * 
	 * @return The height of the icon in an integer.
	 */
	public int getIconHeight() {
		return height;
	}//end getIconHeight().

	/**
	 * Returns the type of pane this tab corresponds to.
	 * 
	 * @return The type of pane specified by a string.
	 */
	public String getPaneType() {
		return _paneType;
	}//end getPaneType().

	/**
	 * Returns the query object which is associated with this XAT Tab.
	 * 
	 * @return The query object, or null if none.
	 */
	public XATQueryObject getXATQueryObject() {
		// Null when the tab was made without an XATQueryObject.
		return _queryObject;
	}//end getXATQueryObject().
}//end class CAPETab
