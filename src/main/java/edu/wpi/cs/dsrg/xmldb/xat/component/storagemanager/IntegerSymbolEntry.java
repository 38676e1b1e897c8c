/*
 * Writes and reads one Integer as a 4-byte int, so a read must happen at the same point in the
 * stream order as the matching write.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class IntegerSymbolEntry extends SimpleSymbolEntry 
{
	public IntegerSymbolEntry(Object t, String typeName,String varName) 
	{
		super(t, typeName,varName);
		
	}
	public void write(Object t,ObjectOutputStream os)
	{
		// t must be an Integer; anything else throws ClassCastException.
		int k = ((Integer)t).intValue();
		
		try {
			os.writeInt(k);
		} 
		catch (IOException e) {
			// Wrapped unchecked because write declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}
	/**
	 * A failed read is rethrown unchecked.
	 */
	public Object read(ObjectInputStream oi)
	{
		Integer i = null;
		try {
			i = new Integer(oi.readInt());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return i;
	}
	
}
