package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CharacterSymbolEntry extends SimpleSymbolEntry {

	
	public CharacterSymbolEntry(Object t, String typeName,String varName) 
	{
		super(t, typeName, varName);
	}
	
	/**
	 * Writes 2 bytes. t must be a Character or the cast throws.
	 */
	public void write(Object t,ObjectOutputStream os)
	{
	
		
		try {
			os.writeChar(((Character)t).charValue());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * A failed read is rethrown unchecked.
	 */
	public Object read(ObjectInputStream oi)
	{
		Character c = null;
		try {
			c = new Character(oi.readChar());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return c;
	}


}
