package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

/**
 * Writes no bytes and reads none, so a Properties field neither shifts the stream for its siblings
 * nor keeps its contents.
 */
public class PropertiesSymbolEntry  extends SimpleSymbolEntry 
{
	public PropertiesSymbolEntry(Object t,String typeName, String varName) 
	{
		super(t,typeName, varName);
		
	}
	// Properties are not written; read returns an empty instance
	public void write(Object t,ObjectOutputStream os)
	{
		
	}

	public Object read(ObjectInputStream oi) 
	{
		// Each read returns a new, empty Properties.
		Properties k = new Properties();
		return k;
	}

}
