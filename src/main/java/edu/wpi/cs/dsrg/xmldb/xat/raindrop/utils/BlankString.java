package edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils;

public class BlankString {
  /**
   * @return a string of n spaces, for padding table columns; empty when n is 0 or less.
   */
  public static String createWhiteSpace(int n) {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < n; i++)
      s.append(' ');
    return s.toString();
  }
}
