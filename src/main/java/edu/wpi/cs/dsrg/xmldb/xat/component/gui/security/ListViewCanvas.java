/*
 * Shows a scrollable vertical list of text rows, each held as a MessageObject in ListArray and
 * placed 20 pixels below the row before it. Rows are added one at a time or loaded from
 * TapPanel.readCPQueriesDirectory, and each addition widens the scroll view's extent to fit. The
 * scroll view sends action events that set XOffset or YOffset, and painting draws every row into
 * an offscreen image shifted by those offsets. Mouse clicks map onto rows, mark the hit row
 * selected and record its text in SelectedCPQuery. The scrollview field must be set before rows
 * are added or the list is cleared, since both call into it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.security;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;

public class ListViewCanvas extends Canvas implements CommonSettings
{
  /**
   * Offscreen buffer state: offDimension is the size offImage was made at, and offGraphics draws
   * into that image.
   */
  Dimension           offDimension;
  Dimension           dimension;
  Image               offImage;
  Graphics            offGraphics;

  ServerStreamShieldMainForm streamShieldMainForm;
  ArrayList           ListArray;
  /**
   * Shared loop counter used by every loop here, so a method called from inside one of those loops
   * must not use it.
   */
  int                 G_ILoop;
  /**
   * Scroll offsets are subtracted from drawing coordinates and added to mouse coordinates.
   */
  int                 XOffset;
  int                 YOffset;
  MessageObject       messageobject;
  ScrollView          scrollview;
  FontMetrics         fontmetrics;
  /**
   * A value of 1 selects icon 10 and enables the double-click check; any other value uses icon 13.
   */
  int                 CanvasType;
  int                 TotalWidth;
  int                 TotalHeight;
  /**
   * Holds the text of the clicked row, or the empty string when a click hits no row.
   */
  protected String    SelectedCPQuery;

  ListViewCanvas(ServerStreamShieldMainForm Parent, int canvastype)
  {
    streamShieldMainForm = Parent;
    dimension = size();
    ListArray = new ArrayList();
    SelectedCPQuery = "";
    CanvasType = canvastype;
    setFont(streamShieldMainForm.getFont());
    // These metrics measure each row's text width in AddListItemToMessageObject.
    fontmetrics = streamShieldMainForm.getFontMetrics(streamShieldMainForm.getFont());
  }

  protected void AddListItemToMessageObject(String ListItem)
  {
    int m_startY = 0;

    // Rows stack in the order added, with the first at 0; with rows at 0, 20 and 40, the next is
    // placed at 60.
    if (ListArray.size() > 0)
    {
      messageobject = (MessageObject) ListArray.get(ListArray.size() - 1);
      m_startY = messageobject.StartY + 20;
    }

    messageobject = new MessageObject();
    messageobject.Message = ListItem;
    messageobject.StartY = m_startY;
    messageobject.Selected = false;
    // The extra 20 pixels cover the 15-pixel icon and the gap before the text.
    messageobject.Width = fontmetrics.stringWidth(ListItem) + 20;
    ListArray.add(messageobject);

    TotalWidth = Math.max (TotalWidth,messageobject.Width);
    // The vertical extent is the new row's StartY plus 15, so a third row at StartY 40 gives a
    // height of 55.
    scrollview.setValues (TotalWidth,m_startY+15);
    scrollview.setScrollPos (1,1);
    scrollview.setScrollSteps (2,1,20);

    repaint();
  }

  protected void AddItemsToMessageObject()
  {
    // Each name in the returned array becomes one row, in array order.
    String[] cpQueries = TapPanel.readCPQueriesDirectory();
    int NumCPQueries = cpQueries.length;

    for (G_ILoop = 0; G_ILoop < NumCPQueries; G_ILoop++)
    {
       String ListItem = cpQueries[G_ILoop];
       AddListItemToMessageObject(ListItem);
    }

  }

  // used to clear all messages off the list
  protected void ClearAll()
  {
    // Resets the scroll extents to zero but does not repaint.
    ListArray.clear();
    TotalWidth = 0;
    TotalHeight = 0;
    scrollview.setValues (TotalWidth,TotalHeight);
  }

  // returns an index of the message.
  private int GetIndexOf(String Message)
  {
    int m_listSize = ListArray.size();
    // Stays -1 when no row matches; with duplicate texts the first match is returned.
    int m_listIndex = -1;   // not exist

    for (G_ILoop = 0; G_ILoop < m_listSize; G_ILoop++)
    {
      messageobject = (MessageObject) ListArray.get(G_ILoop);
      if (messageobject.Message.equals(Message))
          return G_ILoop;
    }

    return m_listIndex;
  }

  protected void SelectCPQuery(String SelectedCPQuery)
  {
    int m_listIndex = GetIndexOf(SelectedCPQuery);
    // The parameter hides the field of the same name, so the field keeps its value; rows already
    // selected stay selected, and an unknown name changes nothing.
    if (m_listIndex >= 0)
    {
        messageobject = (MessageObject) ListArray.get(m_listIndex);
        messageobject.Selected = true;
        ListArray.set(m_listIndex, messageobject);
    }

  }

  // reports an invalid user selection on the main command canvas.
  protected void SendDirectMessage()
  {
    streamShieldMainForm.MainCommandCanvas.AddMessageToMessageObject("Invalid User Selection!", MessageCanvas.ERROR);
  }

  protected void RemoveListItem(String ListItem)
  {
    int ListIndex = GetIndexOf(ListItem);
    int m_StartY;

    if (ListIndex >= 0)
    {
      messageobject = (MessageObject) ListArray.get(ListIndex);
      m_StartY = messageobject.StartY;
      ListArray.remove(ListIndex);

      int m_listSize = ListArray.size();
      // Each later row takes the StartY of the row before it, so removing the row at 20 from rows
      // at 0, 20, 40 and 60 leaves 0, 20 and 40.
      for (G_ILoop = ListIndex; G_ILoop < m_listSize; G_ILoop++)
      {
        messageobject = (MessageObject) ListArray.get(G_ILoop);
        int m_nextStartY = messageobject.StartY;
        messageobject.StartY = m_StartY;
        m_StartY = m_nextStartY;
      }
    }

    repaint();
  }

  private void PaintFrame(Graphics graphics)
  {
    int m_listArraySize = ListArray.size();

    for (G_ILoop = 0; G_ILoop < m_listArraySize; G_ILoop++)
    {
      messageobject = (MessageObject) ListArray.get(G_ILoop);
      // Skips rows that end above the visible area; rows below it are still drawn and clipped by
      // the canvas.
      if((messageobject.StartY+messageobject.Height)>=YOffset)
      {
         PaintListItemIntoCanvas(graphics, messageobject);
      }
    }
  }

  private void PaintListItemIntoCanvas(Graphics graphics, MessageObject messageObject)
  {
    int m_imageIndex = 13;
    int m_StartY = messageObject.StartY - YOffset;

    switch (CanvasType)
    {
      case 1:
        m_imageIndex = 10;
        break;
      default:
        break;
    }

    // The icon is drawn 15 by 15 at x 5, shifted left by XOffset.
    graphics.drawImage(streamShieldMainForm.emotiSpIconArray[m_imageIndex], 5-XOffset, m_StartY, 15, 15, this);

    if (messageobject.Selected)
    {
      graphics.setColor(Color.blue);
      // The row band starts just right of the icon and is 20 high; the text baseline sits 15 below
      // the row top.
      graphics.fillRect((5-XOffset+15), m_StartY, TotalWidth, 20);
      graphics.setColor(Color.white);
      graphics.drawString(messageObject.Message, 5-XOffset+20, m_StartY + 15);
    }
    else
    {
      graphics.setColor(Color.white);
      graphics.fillRect((5-XOffset+15), m_StartY, TotalWidth, 20);
      graphics.setColor(Color.black);
      graphics.drawString(messageObject.Message, 5-XOffset+20, m_StartY + 15);
    }

  } // PaintListItemIntoCanvas

  // scroll actions from the scroll view; shift selects horizontal scrolling
  public boolean handleEvent(Event event)
  {
    if ((event.id == Event.ACTION_EVENT) && (event.arg == scrollview))
    {
      // The scroll view carries the new position in event.key.
      if (event.modifiers == Event.SHIFT_MASK)
        XOffset = event.key;
      else
        YOffset = event.key;
      repaint();
      return true;
    }
    return super.handleEvent(event);
  }

  // determing what message was selected.
  public boolean mouseDown(Event event, int x, int y)
  {
    // Turns the window y into a list y by adding the vertical scroll offset.
    int CurrentY = y + YOffset;
    int m_listArraySize = ListArray.size();
    boolean SelectedFlag = false;

    // Every click empties the new-query text field first.
    streamShieldMainForm.tappanel.TxtNewCpQuery.setText(""); // clear all

    for (G_ILoop = 0; G_ILoop < m_listArraySize; G_ILoop++)
    {
      messageobject = (MessageObject) ListArray.get(G_ILoop);
      // The hit band is StartY to StartY plus 15 inclusive, so with YOffset 0 a click at y 17
      // falls in the gap and hits neither the row at 0 nor the row at 20.
      if (CurrentY >= messageobject.StartY && CurrentY <= messageobject.StartY + 15)
      {
        messageobject.Selected = true;
        SelectedCPQuery = messageobject.Message;
        SelectedFlag = true;
      }
      else
      {
        messageobject.Selected = false;
      }
    }

    repaint();

    if (!SelectedFlag)
    {
      SelectedCPQuery = "";
    }

    // Needs a double click on a type 1 canvas that hit a row whose text is not
    // "STREAMSHIELD_USER".
    if ((event.clickCount == 2) && CanvasType == 1 // double click
            && (!SelectedCPQuery.equals("")) && (!SelectedCPQuery.equals("STREAMSHIELD_USER")))
    {
      CreatePrivateWindow();
    }

    return true;
  }

  private void CreatePrivateWindow()
  {
  }

  public void paint(Graphics graphics)
  {
    dimension = size();

    // The buffer is made on the first paint and made again whenever the canvas size changes.
    if ((offGraphics == null) || (dimension.width != offDimension.width)
            || (dimension.height != offDimension.height))
    {
      offDimension = dimension;
      offImage = createImage(dimension.width, dimension.height);
      offGraphics = offImage.getGraphics();
    }

    // The whole buffer is cleared to white before the rows are drawn, so no earlier frame shows
    // through.
    offGraphics.setColor(Color.white);
    offGraphics.fillRect(0, 0, dimension.width, dimension.height);
    PaintFrame(offGraphics);

    graphics.drawImage(offImage, 0, 0, null);
  }

  public void update(Graphics graphics)
  {
    // Calls paint directly instead of the default update, which clears the background first; only
    // the finished buffer reaches the screen.
    paint(graphics);
  }
}
