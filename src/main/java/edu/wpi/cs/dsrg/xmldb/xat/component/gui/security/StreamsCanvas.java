/*
 * Draws one labelled icon per stream in a grid three wide on a scrollable canvas, highlights the
 * icon under the mouse, and on a click passes that stream's name to the parent form.
 * AddIconsToMessageObject builds the icon list and sizes the ScrollView, so scrollview must be
 * assigned before it is called. The ScrollView reports scroll positions through handleEvent. paint
 * then redraws through an offscreen buffer shifted up by YOffset, and the mouse handlers map a
 * point back to an icon by adding YOffset to y.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.security;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;

//==============================================================================
//Streams Canvas Class
//==============================================================================
public class StreamsCanvas extends Canvas implements CommonSettings {
	/**
	 * Offscreen buffer for double buffering; offDimension records the size it was made for, so
	 * paint can tell when to rebuild it.
	 */
	Dimension offDimension,dimension;
	Image offImage;
	Graphics offGraphics;
	// Calling Parent Object
	ServerStreamShieldMainForm streamShieldMainForm;

	//MessageObject ArrayList
	ArrayList streamsIconArray;
	/**
	 * The loop counter and the scratch icon reference are fields shared by every loop in this
	 * class, not locals.
	 */
	int G_ILoop;
	int XOffset;
	int YOffset;
	MessageObject messageobject;
	ScrollView scrollview;
	/**
	 * Label of the icon under the mouse, or null.
	 */
	String SelectedImage;

	StreamsCanvas(ServerStreamShieldMainForm Parent)
	{
		streamShieldMainForm = Parent;
		//Get the size of the window
		dimension=size();  
		streamsIconArray=new ArrayList();
	}

	protected void AddIconsToMessageObject(int NumStreams) {
		int StartX=10;
		int StartY=10;
		// Icons go three per row at x 10, 95 and 180, with rows 65 apart, labelled 0 to
		// NumStreams-1 so each label indexes the parent's icon array.
		for (G_ILoop=1; G_ILoop<=NumStreams; G_ILoop++)
		{
			messageobject=new MessageObject();
			messageobject.Message=""+(G_ILoop-1);
			messageobject.StartX=StartX;
			messageobject.StartY=StartY;
			messageobject.IsStreamImage=true;
			messageobject.Width=50;
			messageobject.Height=30;
			streamsIconArray.add(messageobject);
			if(G_ILoop%3==0){
				StartX=10;
				StartY+=65;
			}
			else{
				StartX+=85;
			}
		}
		// Initialize
		scrollview.setValues(dimension.width,NumStreams%3==0?StartY:StartY+65);
		scrollview.setScrollPos(1,1);
		scrollview.setScrollSteps(2,1,20);
		repaint();
	}
	// Paint the frame in double buffer
	private void PaintFrame(Graphics graphics)
	{
		int m_iconListSize=streamsIconArray.size();
		for (G_ILoop=0; G_ILoop<m_iconListSize; G_ILoop++)
		{
			messageobject=(MessageObject)streamsIconArray.get(G_ILoop);
			// Skips icons whose bottom lies above the scrolled top; the rest are drawn and clipped
			// by the buffer.
			if(messageobject.StartY+messageobject.Height>=YOffset)
				PaintImagesIntoCanvas(graphics,messageobject,G_ILoop);
		}
	}
	// Paint the stream icon and its label into canvas
	private void PaintImagesIntoCanvas(Graphics graphics, MessageObject messageObject,int imageIndex)
	{
		int m_StartY=messageObject.StartY-YOffset;
		if(messageobject.Message.equals(SelectedImage))
			graphics.draw3DRect(messageObject.StartX-2,m_StartY-2,52,32,true);
		// The label is parsed back to an int to pick the picture, and the caption is drawn 10
		// pixels below the 30-pixel icon.
		graphics.drawImage(streamShieldMainForm.streamsIconArray[Integer.parseInt(messageObject.Message)],messageObject.StartX,m_StartY,50,30, this);
		graphics.setColor(Color.black);
		graphics.drawString("STREAM_"+messageObject.Message, messageObject.StartX-1,m_StartY+30+10);
	}

	// ScrollBar Events
	public boolean handleEvent(Event event)
	{
		if (event.id==Event.ACTION_EVENT)  
		{
			if(event.arg==scrollview)
			{
				// A modifiers value of 1 routes the position in key to XOffset; any other value
				// routes it to YOffset.
				if (event.modifiers==1)
					XOffset=event.key;
				else
					YOffset=event.key;
				repaint();
				return true;
			}
		}
		return super.handleEvent(event);
	}
	//Setting the Cursor properties for mouse Enter & Exit
	public boolean mouseEnter(Event event,int x,int y)
	{
		setCursor(new Cursor(Cursor.HAND_CURSOR));  
		return true;
	}
	public boolean mouseExit(Event event,int x,int y)
	{
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));  
		return true;
	}
	public boolean mouseMove(Event event,int x,int y)
	{
		int CurrentY=y+YOffset;
		int m_iconListSize=streamsIconArray.size();
		for (G_ILoop=0; G_ILoop<m_iconListSize; G_ILoop++)
		{
			messageobject=(MessageObject)streamsIconArray.get(G_ILoop);
			// The icon whose box holds the point is taken as hovered.
			if(CurrentY>=messageobject.StartY && x>=messageobject.StartX && CurrentY<=messageobject.StartY+messageobject.Height && x<=messageobject.StartX+messageobject.Width)
			{
				// Each icon missed before a hit clears SelectedImage; a hit sets it and stops the
				// loop, and only a hit triggers a repaint.
				SelectedImage=messageobject.Message;
				repaint();
				break;
			}
			else
				SelectedImage=null;
		}
		return true;
	}
	//Mouse Down Event
	public boolean mouseDown(Event event,int x,int y)
	{
		int CurrentY=y+YOffset;
		int m_iconListSize=streamsIconArray.size();
		for (G_ILoop=0; G_ILoop<m_iconListSize; G_ILoop++)
		{
			messageobject=(MessageObject)streamsIconArray.get(G_ILoop);
			// Every icon tested, up to and including the one hit, gets IsStreamImage set.
			messageobject.IsStreamImage=true;
			if(CurrentY>=messageobject.StartY && x>=messageobject.StartX && CurrentY<=messageobject.StartY+messageobject.Height && x<=messageobject.StartX+messageobject.Width)
			{
				streamShieldMainForm.AddImageToTextField("STREAM_"+messageobject.Message);
					break;
			}
		}
		return true;
	}
	//Overridden Paint method of Java
	public void paint(Graphics graphics)  {
		dimension=size();
		// The buffer is made on the first paint and again whenever the canvas size changes.
		if(offGraphics==null || dimension.width!=offDimension.width ||dimension.height!=offDimension.height)
		{
			offDimension=dimension;
			offImage=createImage(dimension.width,dimension.height);
			offGraphics=offImage.getGraphics();
		}
		offGraphics.setColor(Color.white);
		offGraphics.fillRect(0,0,dimension.width,dimension.height);
		PaintFrame(offGraphics);
		graphics.drawImage(offImage,0,0,null);
	}

	/**
	 * Overridden so that AWT's default background clear is skipped and the whole frame comes from
	 * the buffer.
	 */
	public void update(Graphics graphics) {
		paint(graphics);
	}
}
