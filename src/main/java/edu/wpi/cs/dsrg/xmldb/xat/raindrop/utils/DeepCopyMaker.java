package edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DeepCopyMaker {
  /**
   * Copies an object and everything it reaches by serializing it and reading it back. Transient
   * fields come back at their defaults. On failure the trace is printed and null is returned.
   */
  public static Object makeDeepCopy(Object original) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(original);
      out.close();
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
      return in.readObject();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}
