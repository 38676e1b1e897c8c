package edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Counter kept in a file as a single long.
 */
public class SequenceNumber {
  String filename;
  long step;

  /** Default step = 0 */
  public SequenceNumber(String filename) {
    // With step 0, get returns the stored value without advancing it.
    this.filename = filename;
    this.step = 0;
  }

  public SequenceNumber(String filename, long step) {
    this.filename = filename;
    this.step = step;
  }

  /** Return current number */
  public long get() {
    // Returns the stored value and writes back value plus step. A missing file counts as 0. With
    // step 1000, calls return 0, 1000, 2000. Any error is thrown as a RuntimeException.
    try {

      File f = new File(filename);
      long number = 0L;

      if (f.exists()) {
        DataInputStream in = new DataInputStream(new
          FileInputStream(filename));
        try {
          number = in.readLong();
        }
        finally {
          in.close();
        }
      }

      DataOutputStream out = new DataOutputStream(new
        FileOutputStream(filename));
      out.writeLong(number + step);
      out.close();

      if (System.getProperty("DEBUG_SequenceNumber") != null) {
        System.out.println("get " + number);
      }
      return number;
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static void main(String[] args) {
    SequenceNumber seq = new SequenceNumber("counter1", 1000);
    for (int i = 0; i < 10; i++) {
      System.out.println(seq.get());
    }
  }

  public void setFilename(String newFilename) {
    filename = newFilename;
  }
}
