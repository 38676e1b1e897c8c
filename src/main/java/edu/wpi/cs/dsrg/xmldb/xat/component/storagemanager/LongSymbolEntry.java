/*
 * Writes and reads one Long as an 8-byte long, in the same stream order as its sibling entries.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LongSymbolEntry extends SimpleSymbolEntry {

	
	public LongSymbolEntry(Object t, String typeName,String varName) 
	{
		super(t, typeName, varName);
	}
	
	public void write(Object t,ObjectOutputStream os)
	{
	
		
		try {
			// t must be a Long, or the cast throws ClassCastException.
			os.writeLong(((Long)t).longValue());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * A failed read is rethrown unchecked.
	 */
	public Object read(ObjectInputStream oi)
	{
		Long l = null;
		try {
			l = new Long(oi.readLong());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return l;
	}


}
