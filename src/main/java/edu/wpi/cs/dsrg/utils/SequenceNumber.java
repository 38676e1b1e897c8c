/*
 * Keeps a counter in a file. get returns the stored value and writes back that value plus step. A
 * missing file counts as 0, and with the default step of 0 the value never advances.
 */
package edu.wpi.cs.dsrg.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SequenceNumber
{
    String filename;
    long step;

    public SequenceNumber(String filename)
    {
        this.filename = filename;
        step = 0;
    }

    public SequenceNumber(String filename, long step)
    {
        this.filename = filename;
        this.step = step;
    }

    public long get()
    {
        try {
            File f = new File(filename);
            long number = 0;

            if (f.exists()) {
                DataInputStream in = new DataInputStream(new FileInputStream(filename));
                // The file must hold at least 8 bytes. A shorter file throws, and get fails
                // without updating it.
                try {
                    // Reads the value as an 8-byte big-endian long.
                    number = in.readLong();
                } finally {
                    in.close();
                }
            }

            DataOutputStream out = new DataOutputStream(new FileOutputStream(filename));
            out.writeLong(number + step);
            out.close();

			if(System.getProperty("DEBUG_SequenceNumber")!=null)
				System.out.println("get "+number);
			
            return number;
        } catch (Exception e) {
            // Any I/O failure reaches the caller as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args)
    {
        // On a fresh file this prints 0, 1000, 2000 and so on up to 9000.
        SequenceNumber seq = new SequenceNumber("counter1", 1000);
        for (int i = 0; i < 10; i++) {
            System.out.println(seq.get());
        }

    }

    public void setFilename(String newFilename)
    {
        // The next get reads and updates the new file instead.
        filename = newFilename;
    }
}
