package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * This class defines those folks who will handle
 * arraylist symbol Entry
 *
 *
 */
public class ArrayListSymbolEntry extends ComplexSymbolEntry {
	
	
	protected int lengthOfArray; 

	/**
	 * Constructor Requires the Object Instance
	 * Type to Instantiate and Assign it some
	 * sort of name...
	 */
	public ArrayListSymbolEntry(Object t, String typeName, String varName) {
		super(t, typeName, varName);
	}
	

	
	
	/**
	 * Receives a Java Object and goes through its corresponding
	 * values and then writes to disk using the corresponding symbol
	 * entries ....the values that it goes through can be simple or
	 * complex depending on the type of object
	 */
	public void write(Object t, ObjectOutputStream os) {


		// The list needs at least as many elements as there are child entries. Element i goes to
		// child i, and elements beyond the child count are not written.
		ArrayList al = (ArrayList) t;

		
		for(int i = 0; i < this.childSymbolEntry.size(); i++){

			((SymbolEntry)this.childSymbolEntry.get(i)).write(al.get(i),os);
		}
		
	
	}

	/**
	 * Using the TypeName go and create a like of symboltable entry ....
	 * the type name that is passed must be the type name that has been 
	 * written inside the symbol table ....
	 * read from disk .....well not really from disk ...from the stream
	 * return back constructed object 
	 */
	public Object read(ObjectInputStream oi) {
		
		// Reads one value per child entry, in the same order write used, so the stream position
		// stays in step.
		ArrayList v = new ArrayList(this.childSymbolEntry.size());
		
		for(int i = 0; i < this.childSymbolEntry.size(); i++){
			
			v.add(((SymbolEntry)this.childSymbolEntry.get(i)).read(oi));
		}
		
		return v;	
	}
	
	
}
