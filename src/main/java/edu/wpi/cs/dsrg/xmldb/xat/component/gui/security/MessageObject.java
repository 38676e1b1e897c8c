package edu.wpi.cs.dsrg.xmldb.xat.component.gui.security;

// Represents a message object.  this object contains all
// of the data needed to display information to a gui.
// it is just an encapsulation of the data.
public class MessageObject
{
  String    Message;
  int       StartX;
  int       StartY;
  /**
   * ListViewCanvas sets Width on each added item, and its paint cutoff adds Height to StartY.
   */
  int       Width = 0;
  int       Height = 0;
  boolean   Selected;
  int       MessageType;
  boolean   IsEmotiSpImage;
  boolean   IsStreamImage;

  MessageObject()
  {
    StartX = 0;
    StartY = 0;
    Message = null;
    IsEmotiSpImage = false;
    IsStreamImage = false;
    Selected = false;
  }
}
