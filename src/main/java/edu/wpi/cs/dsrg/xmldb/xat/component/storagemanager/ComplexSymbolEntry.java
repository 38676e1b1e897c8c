package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * This class defines those folks who will handle
 * complex Objects. 
 * 
 *
 */
public abstract class ComplexSymbolEntry extends SymbolEntry {
	
	/**
	 * Arraylist of SymbolEntries that hold the variables iniside the 
	 * object of complex type ...for example if its a class then it
	 * holds the variable names inside the Java Class ....or if its
	 * an array lists holds the values inside the array list....
	 */
	protected ArrayList childSymbolEntry = null;

	/**
	 * Constructor Requires the Object Instance
	 * Type to Instantiate and Assign it some
	 * sort of name...
	 */
	public ComplexSymbolEntry(Object t, String typeName, String varName) {
		 super(t, typeName, varName);
		 // Children start empty. Subclasses read and write them by position, so the order they are
		 // added fixes the stream layout.
		 childSymbolEntry = new ArrayList();
	}
	
	/**
	 * Receives a Java Object and goes through its corresponding
	 * values and then writes to disk using the corresponding symbol
	 * entries ....the values that it goes through can be simple or 
	 * complex depending on the type of object
	 */
	public abstract void write(Object t, ObjectOutputStream os);

	/**
	 * Using the TypeName go and create a like of symboltable entry ....
	 * the type name that is passed must be the type name that has been 
	 * written inside the symbol table ....
	 * read from disk .....well not really from disk ...from the stream
	 * return back constructed object 
	 */
	public abstract Object read(ObjectInputStream oi);
	
	
	/**
	 * Used to add Children to this arraylist
	 * The addition of the child also have the 
	 * information about the name of the variables
	 * 
	 * These are persisted method calls and thus 
	 * the order in which they come basically indicate
	 * the order in which values are first added ....
	 * which in our case is the same order which readers
	 * want ...this makes our readers faster since we don't
	 * have to write complex names for each objects .....
	 * If suppose the reader wants the read in a differnt
	 * order then their initial writes then this can be set
	 * up by calling up this method again .....we really don't
	 * the name of the attributes .....just the order in which
	 * the values are saved 
	 */
	public void addChild(SymbolEntry child) {
		// Duplicates are not rejected, and a child added twice is written and read twice. Readers
		// must add children in the same order as writers.
		this.childSymbolEntry.add(child);
	}

	
	/**
	 * Used to return a string title
	 * based on the type of data
	 */
	public String returnString() {
		
		// One line for varName, then each child's text followed by a newline. For example, "p"
		// with children A and B gives "p\nA\nB\n"; nested entries add their own lines.
		String temp = varName + "\n";
		
		for(int i = 0; i < this.childSymbolEntry.size(); i++){
			temp = temp + ((SymbolEntry)this.childSymbolEntry.get(i)).returnString() + "\n";
		}
			
		return temp;
			
	}
	
}
