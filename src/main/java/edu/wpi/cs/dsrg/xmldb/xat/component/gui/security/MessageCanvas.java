package edu.wpi.cs.dsrg.xmldb.xat.component.gui.security;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;

/**
 * The list of commands and notices of the Server StreamShield form, one line each, newest at the
 * bottom. Type 1 is a command, 2 a notice and 3 an error.
 */
public class MessageCanvas extends Canvas implements CommonSettings {
	public static final int COMMAND = 1;
	public static final int NOTICE = 2;
	public static final int ERROR = 3;

	Dimension offDimension;
	Image offImage;
	Graphics offGraphics;
	ServerStreamShieldMainForm streamShieldMainForm;
	ArrayList messageArray;
	int XOffset;
	int YOffset;
	int totalWidth;
	ScrollView scrollview;
	FontMetrics fontmetrics;

	MessageCanvas(ServerStreamShieldMainForm parent) {
		streamShieldMainForm = parent;
		messageArray = new ArrayList();
		setFont(parent.getFont());
		fontmetrics = parent.getFontMetrics(parent.getFont());
	}

	protected void AddMessageToMessageObject(String message, int messageType) {
		MessageObject messageobject = new MessageObject();
		messageobject.Message = message;
		messageobject.MessageType = messageType;
		messageobject.StartX = 5;
		// Lines sit at fixed 20 pixel steps, so the third message (two already stored) starts at y
		// 40.
		messageobject.StartY = messageArray.size() * 20;
		// The width is measured with the parent's font metrics plus 10 pixels of margin, and it
		// feeds the horizontal scroll range.
		messageobject.Width = fontmetrics.stringWidth(message) + 10;
		messageobject.Height = 20;
		messageArray.add(messageobject);
		// totalWidth only ever grows, because lines are never removed.
		totalWidth = Math.max(totalWidth, messageobject.Width);
		// scrollview is assigned from outside after construction, so messages added before then
		// are stored and painted but set no scroll range.
		if (scrollview != null) {
			int total = messageobject.StartY + 20;
			scrollview.setValues(totalWidth, total);
			// This scrolls so the newest line is at the bottom. With 25 lines the total is 500,
			// and on a 330-pixel canvas the offset is 170; while all lines fit, Math.max keeps it
			// at 0.
			scrollview.setScrollPos(0, Math.max(0, total - getHeight()));
		}
		repaint();
	}

	/** The messages shown, oldest first. */
	public String[] getMessages() {
		String[] result = new String[messageArray.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((MessageObject) messageArray.get(i)).Message;
		}
		return result;
	}

	public boolean handleEvent(Event event) {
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

	public void paint(Graphics graphics) {
		Dimension dimension = getSize();
		if (dimension.width <= 0 || dimension.height <= 0) {
			return;
		}
		if (offGraphics == null || dimension.width != offDimension.width || dimension.height != offDimension.height) {
			offDimension = dimension;
			offImage = createImage(dimension.width, dimension.height);
			offGraphics = offImage.getGraphics();
		}
		offGraphics.setColor(Color.white);
		offGraphics.fillRect(0, 0, dimension.width, dimension.height);
		for (int i = 0; i < messageArray.size(); i++) {
			MessageObject m = (MessageObject) messageArray.get(i);
			int y = m.StartY - YOffset;
			// Lines that lie wholly above or below the visible area are skipped, and the ones that
			// remain are drawn with their baseline 15 pixels into their 20 pixel row.
			if (y + m.Height < 0 || y > dimension.height) {
				continue;
			}
			// Errors are red, notices blue, and commands and any other type black.
			if (m.MessageType == ERROR) {
				offGraphics.setColor(Color.red);
			} else if (m.MessageType == NOTICE) {
				offGraphics.setColor(Color.blue);
			} else {
				offGraphics.setColor(Color.black);
			}
			offGraphics.drawString(m.Message, m.StartX - XOffset, y + 15);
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
