/*
 * Copies one file to another in 1000-byte chunks. If the target exists, it either refuses or
 * deletes the target first, depending on overwrite. Errors are printed rather than thrown.
 */
package edu.wpi.cs.dsrg.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** 
 * Cpoy file from inputfile to outputfile .
 * If outputfile exist and overwrite is set, will remove it and create a new one.
 */
public class FileCopy
{
    public static void copy(String fileinput , String fileoutput, boolean overwrite)
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            // The input is opened before the target is checked, so a missing input prints its
            // message and no output file is created.
            try {
                in = new BufferedInputStream(new FileInputStream(fileinput));
                File fout = new File(fileoutput);
                if (fout.exists()) {
                    if (overwrite == false) {
                        System.out.println("File " + fileoutput
                                + " already exist! Please remove it and try again!");
                        return;
                    } else {
                        System.out.println("File " + fileoutput
                                + " already exist! It's going to be overwritten!");
                        fout.delete();
                    } 
                }

                out = new BufferedOutputStream(new FileOutputStream(fileoutput));

                byte[] buffer = new byte[1000];
                int count = -1;
                do {
                    // read may return fewer than 1000 bytes, so only count bytes are written. A
                    // return of -1 ends the copy.
                    count = in.read(buffer, 0, 1000);
                    if (count == -1)
                        break;
                    out.write(buffer, 0, count);
                } while (count != -1);

                System.out.println(fileinput + " --> " + fileoutput + " is done!");

            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            } finally {
                // Both streams are closed whether or not the copy succeeded. A failure while
                // closing is reported by the outer catch.
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
        } catch (IOException ie) {
            System.out.println(ie.getMessage());
        }
    }

    public static void main(String args[])
    {
        // Copies the first argument to the second, always overwriting.
        FileCopy.copy(args[0], args[1], true);
    }
}
