package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Utilities used by some general CAPE methods.
 */
public class CAPEUtils {

  /**
   * Determines a type of color based off of a provided integer.
   * 
   * @param index
   *          The generic index of color to return.
   * @return The color of the graph chosen by the index.
   */
  public static Color determineColor(int index) {
    // Any index outside 0 to 9, including negatives, falls through to this black, the same as
    // index 0.
    Color color = new Color(0, 0, 0);

    switch (index) {
      case 0:
        color = Color.BLACK;
        break;
      case 1:
        color = Color.WHITE;
        break;
      case 2:
        color = Color.DARK_GRAY;
        break;
      case 3:
        color = Color.GRAY;
        break;
      case 4:
        color = Color.RED;
        break;
      case 5:
        color = Color.ORANGE;
        break;
      case 6:
        color = Color.YELLOW;
        break;
      case 7:
        color = Color.GREEN;
        break;
      case 8:
        color = Color.CYAN;
        break;
      case 9:
        color = Color.BLUE;
        break;
    }// end switch().

    return color;
  }// end determineColor(int).

  /**
   * Determines a type of shape based off of a provided integer.
   * 
   * @param index
   *          The generic index of shape size to return.
   * @return The shape of the nodes in the graph chosen by the index.
   */
  public static Shape determineNodeSize(int index) {
    // Set the shape by default to be small.
    Shape size = new Rectangle2D.Double(0, 0, 10, 10);

    // Squares grow in 10-unit steps, for example index 3 gives 40 by 40. An index outside 0 to 4
    // keeps the 10 by 10 default. A new rectangle is built on every call, so callers may change
    // it.
    switch (index) {
      case 0:
        ((Rectangle2D) size).setRect(0, 0, 10, 10);
        break;
      case 1:
        ((Rectangle2D) size).setRect(0, 0, 20, 20);
        break;
      case 2:
        ((Rectangle2D) size).setRect(0, 0, 30, 30);
        break;
      case 3:
        ((Rectangle2D) size).setRect(0, 0, 40, 40);
        break;
      case 4:
        ((Rectangle2D) size).setRect(0, 0, 50, 50);
        break;
    }// end switch().

    return size;
  }// end determineNodeSize(int).

  /**
   * Determines a type of size based off of a provided integer.
   * 
   * @param index
   *          The generic index of text to return.
   * @return The size of the text to use as the graph text.
   */
  public static int determineTextSize(int index) {
    // Set the text size by default to 12.
    int size = 12;

    // An index outside 0 to 4 keeps the default of 12, the same as index 0.
    switch (index) {
      case 0:
        size = 12;
        break;
      case 1:
        size = 16;
        break;
      case 2:
        size = 22;
        break;
      case 3:
        size = 28;
        break;
      case 4:
        size = 36;
        break;
    }// end switch().

    return size;
  }// end determineTextSize(int).
}// end class CAPEUtils
