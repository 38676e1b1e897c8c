package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This class defines those folks who will handle
 * array of Objects
 * 
 *
 */
public abstract class ArraySymbolEntry extends ComplexSymbolEntry {
	
	/**
	 * Variable stores the length of the array so we know how many entries to put
	 */
	protected int lengthOfArray; 
	
	/**
	 * We store the class that i was intialized wth ...so we can initialize
	 * similar typed of arrays
	 */
	private Class theClass  = null;

	/**
	 * Constructor Requires the Object Instance
	 * Type to Instantiate and Assign it some
	 * sort of name...
	 */
	public ArraySymbolEntry(Object t, String typeName, String varName) {
		super(t, typeName, varName);
		// The instance must be non-null, since its runtime class is taken here.
		theClass = t.getClass();
	}
	
	
	
	
	/**
	 * Receives a Java Object and goes through its corresponding
	 * values and then writes to disk using the corresponding symbol
	 * entries ....the values that it goes through can be simple or 
	 * complex depending on the type of object
	 */
	public void write(Object t, ObjectOutputStream os) {
		

		// t must be an Object array, which a primitive array is not, with at least as many slots
		// as child entries. Slot i is written by child i.
		Object[] array = (Object[]) t;
		
		for(int i = 0; i < this.childSymbolEntry.size(); i++){
			((SymbolEntry)this.childSymbolEntry.get(i)).write(array[i],os);
		}
		
		
	}

	
	/**
	 * This becomes an abstract method..since child objects
	 * need to define for the size of the array..so we don't 
	 * know what size of object to instantiate ...
	 */
	public abstract Object read(ObjectInputStream oi);
	
}
