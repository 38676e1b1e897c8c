package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DoubleSymbolEntry extends SimpleSymbolEntry 
{
	
	public DoubleSymbolEntry(Object t,String typeName, String varName) 
	{
		super(t,typeName, varName);
		
	}
	/**
	 * Writes an 8-byte double. t must be a Double. A failed write is rethrown unchecked.
	 */
	public void write(Object t,ObjectOutputStream os)
	{
		double k = ((Double)t).doubleValue();
		
		try {
			os.writeDouble(k);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
			
		
	}
	/**
	 * A failed read is rethrown unchecked.
	 */
	public Object read(ObjectInputStream oi)
	{
		Double d = null;
		try {
			d = new Double(oi.readDouble());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return d;
	}
	
	
}
