package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FloatSymbolEntry extends SimpleSymbolEntry 
{
	
	public FloatSymbolEntry(Object t,String typeName, String varName) 
	{
		super(t,typeName, varName);
		
	}
	/**
	 * Writes a 4-byte float. t must be a Float. A failed write is rethrown unchecked.
	 */
	public void write(Object t,ObjectOutputStream os)
	{
		float k = ((Float)t).floatValue();
		
		try {
			os.writeFloat(k);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
			
		
	}
	/**
	 * A failed read is rethrown unchecked.
	 */
	public Object read(ObjectInputStream oi)
	{
		Float i = null;
		try {
			i = new Float(oi.readFloat());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return i;
	}
	
	
}
