/*
 * Draws the form's emoti-SP icons on a double-buffered canvas and turns clicks on them into names
 * for the command field. AddIconsToMessageObject builds the icon list and sizes the ScrollView.
 * The scrollview field must be set before that call, or it fails. The view then sends scroll
 * offsets back through handleEvent. paint draws, and mouseDown hit-tests, using those stored
 * offsets, so the drawing and the clicks stay aligned.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.security;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;

/**
 * Shows the emoti-SP icons of the form, three per row; a click on one adds its name
 * ("SP_<n>") to the form's command field.
 */
public class EmotionCanvas extends Canvas implements CommonSettings {
	Dimension offDimension;
	Image offImage;
	Graphics offGraphics;
	ServerStreamShieldMainForm streamShieldMainForm;
	ArrayList iconArray;
	int XOffset;
	int YOffset;
	ScrollView scrollview;

	EmotionCanvas(ServerStreamShieldMainForm parent) {
		streamShieldMainForm = parent;
		iconArray = new ArrayList();
	}

	protected void AddIconsToMessageObject() {
		// Icons step 60 to the right and, after every third one, restart at x 10 one row of 65
		// lower. For ten icons the rows start at y 10, 75, 140 and 205, and the content height
		// becomes 205 + 65 = 270.
		int startX = 10;
		int startY = 10;
		for (int i = 0; i < ServerStreamShieldMainForm.EMOTI_SP_COUNT; i++) {
			MessageObject messageobject = new MessageObject();
			messageobject.Message = "" + i;
			messageobject.StartX = startX;
			messageobject.StartY = startY;
			messageobject.IsEmotiSpImage = true;
			messageobject.Width = 40;
			messageobject.Height = 40;
			iconArray.add(messageobject);
			if ((i + 1) % 3 == 0) {
				startX = 10;
				startY += 65;
			} else {
				startX += 60;
			}
		}
		scrollview.setValues(getWidth(), startY + 65);
		scrollview.setScrollPos(0, 0);
		scrollview.setScrollSteps(2, 1, 20);
		repaint();
	}

	public boolean handleEvent(Event event) {
		// The ScrollView marks horizontal offsets with SHIFT_MASK; any other modifier value is
		// taken as the vertical offset.
		if (event.id == Event.ACTION_EVENT && event.arg == scrollview) {
			if (event.modifiers == Event.SHIFT_MASK)
				XOffset = event.key;
			else
				YOffset = event.key;
			repaint();
			return true;
		}
		return super.handleEvent(event);
	}

	public boolean mouseDown(Event event, int x, int y) {
		// The click is moved into content coordinates by adding the scroll offsets. The bounds
		// test is inclusive, the first hit wins, and the label drawn under an icon lies outside
		// its box.
		int currentX = x + XOffset;
		int currentY = y + YOffset;
		for (int i = 0; i < iconArray.size(); i++) {
			MessageObject m = (MessageObject) iconArray.get(i);
			if (currentX >= m.StartX && currentX <= m.StartX + m.Width
					&& currentY >= m.StartY && currentY <= m.StartY + m.Height) {
				streamShieldMainForm.AddImageToTextField("SP_" + m.Message);
				break;
			}
		}
		return true;
	}

	public void paint(Graphics graphics) {
		Dimension dimension = getSize();
		if (dimension.width <= 0 || dimension.height <= 0) {
			return;
		}
		// The offscreen image is made again only when the canvas size changes.
		if (offGraphics == null || dimension.width != offDimension.width || dimension.height != offDimension.height) {
			offDimension = dimension;
			offImage = createImage(dimension.width, dimension.height);
			offGraphics = offImage.getGraphics();
		}
		offGraphics.setColor(Color.white);
		offGraphics.fillRect(0, 0, dimension.width, dimension.height);
		for (int i = 0; i < iconArray.size(); i++) {
			MessageObject m = (MessageObject) iconArray.get(i);
			int x = m.StartX - XOffset;
			int y = m.StartY - YOffset;
			// Icon i of the list is drawn with image i of emotiSpIconArray, so the list must not
			// hold more entries than that array.
			offGraphics.drawImage(streamShieldMainForm.emotiSpIconArray[i], x, y, m.Width, m.Height, this);
			offGraphics.setColor(Color.black);
			offGraphics.drawString("SP_" + m.Message, x + 4, y + m.Height + 14);
		}
		graphics.drawImage(offImage, 0, 0, null);
	}

	/**
	 * Calling paint directly skips the background clear that update normally does, so the buffered
	 * image is drawn without flicker.
	 */
	public void update(Graphics graphics) {
		paint(graphics);
	}
}
