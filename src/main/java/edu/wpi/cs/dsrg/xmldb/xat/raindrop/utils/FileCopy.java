/*
 * Copies one file to another in 1000-byte chunks through buffered streams and reports every
 * outcome on standard output instead of throwing. If the target exists, the overwrite flag decides
 * between stopping and deleting it first. Nested try blocks split failures: the inner one catches
 * files that cannot be opened and always closes opened streams, while the outer one catches I/O
 * errors from reading, writing or closing.
 */
package edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopy {
  public static void copy(String fileinput, String fileoutput, boolean overwrite) {
    BufferedInputStream in = null;
    BufferedOutputStream out = null;
    try {
      try {
        // Open the input file.
        in = new BufferedInputStream(new FileInputStream(fileinput));
        // Firstly, check whether the output file already exists.
        File fout = new File(fileoutput);
        // The input is already open here, so returning below still runs the inner finally and
        // closes it.
        if (fout.exists()) {
          if (!overwrite) {
            System.out.println("File " + fileoutput
              + " already exist! Please remove it and try again!");
            return;
          }
          System.out.println("File " + fileoutput + " already exist! It's going to be overwritten!");
          // Delete the output file.
          fout.delete();
        }
        // Open the output file.
        out = new BufferedOutputStream(new FileOutputStream(fileoutput));

        // A 2500-byte file takes reads of 1000, 1000 and 500 bytes, then -1 ends the loop.
        byte[] buffer = new byte[1000];
        int count = -1;
        do {
          // Read the file
          count = in.read(buffer, 0, buffer.length);
          // Leaving before the write matters, because -1 passed as a length to write would throw.
          if (count == -1) {
            break;
          }
          // Write the file.
          out.write(buffer, 0, count);
        }
        while (count != -1);
        System.out.println(fileinput + " --> " + fileoutput + " is done!");
        return;
      }
      catch (FileNotFoundException e) {
        System.out.println(e.getMessage());
      }
      finally {
        // Close the files.
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      }
    }
    catch (IOException ie) {
      System.out.println(ie.getMessage());
    }
  }

  public static void main(String args[]) {
    // Expects a source and a target path and always overwrites.
    copy(args[0], args[1], true);
  }
}
