/*
 * Rebuilds an Object array by letting each child entry read its element from the stream in order.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.ObjectInputStream;

/**
 * Reads and write an Object array
 * 
 */
public  final class ObjectArraySymbolEntry extends ArraySymbolEntry 
{
	public ObjectArraySymbolEntry(Object t,String typeName, String varName) 
	{
		super(t,typeName, varName);
	}

	/**
	 * Read the Object array from the Stream.
	 */
	public Object read(ObjectInputStream oi)
	{	
		// The length comes from the child count fixed when the tree was built, not from the
		// stream.
		Object[] array = new Object[childSymbolEntry.size()];
		try
		{
			for(int i =0;i<childSymbolEntry.size();i++)
			{
				array[i] = ((SymbolEntry)childSymbolEntry.get(i)).read(oi);
			}
			
		}
		
		catch(RuntimeException re)
		{
			re.printStackTrace();
			System.out.println("The Problem Could be because the Storage manager does not support the array type");
			
		}


		return array;
	}

	
}
