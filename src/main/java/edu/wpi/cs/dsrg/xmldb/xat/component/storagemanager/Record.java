package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.FileWriter;
import java.io.IOException;

/**
 * This class will store a record to be placed into its partition
 */
public class Record {
	/**
	 * Stored by reference: the constructors that take an array keep the caller's array, so later
	 * changes to it show up in the record.
	 */
	protected byte[] byteArray = null;
	protected int index;
	
	/**
	 * Used to put a new record on the disk
	 * @param bytes Filled array of bytes to be put to disk
	 */
	public Record(byte[] bytes, int index) {
		byteArray = bytes;
		this.index = index;
	}
	
	/**
	 * Close out our byteArray
	 */
	public void finalize() {
		byteArray = null;
	}
	
	/**
	 * @param bytes Filled array of bytes
	 */
	public Record(byte[] bytes) {
		// This constructor leaves index at its default of 0.
		byteArray = bytes;
	}
	
	/**
	 * Creates a record from a slice of the given buffer
	 * @param buffer Array to be copied
	 * @param startIndex Start index of buffer
	 * @param endIndex End index of buffer
	 */
	public Record(byte[] buffer, long startIndex, long endIndex, int fileIndex) {
		// Note that we don't check start index
		if (endIndex > buffer.length -1) {
			endIndex = buffer.length -1;
		}

		// Clamping keeps the slice at least one byte long. With a 10-byte buffer, endIndex 20
		// becomes 9 and startIndex 12 becomes 9, giving a 1-byte record.
		if (startIndex > endIndex) {
			startIndex = endIndex;

		}

		// Note that startIndex and endIndex are both inclusive
		byteArray = new byte[(int)(endIndex - startIndex) + 1];
		// Copy failures are appended to record_exceptions.txt in the working directory. An
		// out-of-range copy is then rethrown; other failures leave a zero-filled array. A negative
		// startIndex, or an empty buffer (which leaves endIndex at -1), ends up here.
		try {
			System.arraycopy(buffer,(int)startIndex,byteArray,0,byteArray.length);
		} catch (IndexOutOfBoundsException e) {
			try {
				FileWriter out = new FileWriter("record_exceptions.txt",true);
				out.write("Exception: " + e + "\n");
				out.write("Source: " + buffer.toString() + "\n");
				out.write("Source Position: " + (int)startIndex + "\n");
				out.write("Destination: " + byteArray.toString() + "\n");
				out.write("Destination Position: 0\n");
				out.write("Length: " + byteArray.length + "\n");
				out.write("srcPos + length (" + ((int)startIndex + byteArray.length) + ") >? " + buffer.length + "\n");
				out.write("destPos + length (" + (0 + byteArray.length) + " >? " + byteArray.length + "\n\n");
				out.close();
			} catch (IOException ioe) {
				
			}
			throw e;
		} catch (ArrayStoreException e) {
			try {
				FileWriter out = new FileWriter("record_exceptions.txt",true);
				out.write("Exception: " + e + "\n");
				out.write("Source: " + buffer.toString() + "\n");
				out.write("Source Position: " + (int)startIndex + "\n");
				out.write("Destination: " + byteArray.toString() + "\n");
				out.write("Destination Position: 0\n");
				out.write("Length: " + byteArray.length + "\n\n");
				out.close();
			} catch (IOException ioe) {
				
			}
		} catch (NullPointerException e) {
			try {
				FileWriter out = new FileWriter("record_exceptions.txt",true);
				out.write("Exception: " + e + "\n");
				out.write("Source: " + buffer.toString() + "\n");
				out.write("Source Position: " + (int)startIndex + "\n");
				out.write("Destination: " + byteArray.toString() + "\n");
				out.write("Destination Position: 0\n");
				out.write("Length: " + byteArray.length + "\n\n");
				out.close();
			} catch (IOException ioe) {
				
			}			
		}

		// Set on every path that completes, including after a copy failure that is not rethrown.
		this.index = fileIndex;
	}
	
	/**
	 * Not implemented; always returns null
	 * @return null
	 */
	public byte[] toByteArray() {
		return null;
	}
	
	/**
	 * Not implemented; does nothing
	 * @param arrayByte - the byte array to add to record
	 */
	public void append(byte[] arrayByte) {
		
	}
	
	/**
	 * Returns the length of the byte array in the record
	 * @return byteArray.length
	 */
	public long length() {
		// Same value as size(). This throws NullPointerException once finalize() has cleared
		// byteArray.
		return byteArray.length;
	}
	
	/** Returns byteArray
	 * @return byteArray
	 */
	public byte[] getByteArray() {
		return byteArray;
	}
	
	/**
	 * Returns index within partition
	 * @return index
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * Calculate object size.
	 * @return the size of the record in bytes
	 */
	public int size() {
	  return byteArray.length;
	}

}
