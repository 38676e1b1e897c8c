package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * This class defines those folks who will handle
 * class types of objects
 * 
 *
 */
public class ClassSymbolEntry extends ComplexSymbolEntry {
	
	/**
	 * This is Instance of the Class
	 */
	Class theClass;
	
	/**
	 * Stores the field information of the array of the CLas
	 */
	Field[] fields;

	/**
	 * Constructor Requires the Object Instance
	 * Type to Instantiate and Assign it some
	 * sort of name...
	 */
	public ClassSymbolEntry(Object t, String typeName, String varName) {
		super(t, typeName, varName);
		
		
		theClass = t.getClass();
		// Only fields declared by this class itself are covered, not inherited ones. They are made
		// accessible so private fields can be read and set.
		fields = theClass.getDeclaredFields	();
		for(int i = 0; i < fields.length; i++){
			fields[i].setAccessible(true);
		}
	}
	
	
	/**
	 * Receives a Java Object and goes through its corresponding
	 * values and then writes to disk using the corresponding symbol
	 * entries ....the values that it goes through can be simple or 
	 * complex depending on the type of object
	 */
	public void write(Object t, ObjectOutputStream os) {
		
		// A null object writes nothing at all, not even a marker.
		if(t==null) {
			return;
		}
		
		// j indexes child entries and advances only for non-null, non-static fields. Children therefore
		// line up with those fields in declaration order, as MetaInformation skips static ones.
		int j = 0;
		for(int i = 0; i < fields.length; i++){
			
			try {
				
				
				Object obj = fields[i].get(t);
				
				if(obj!=null && !Modifier.isStatic(fields[i].getModifiers())){
					
					((SymbolEntry)this.childSymbolEntry.get(j)).write(obj,os);
					j = j + 1;
				} 

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				System.out.println("The Value of i " + i);
				System.out.println("The name of the class " + t.getClass().getName());
				System.out.println("The name of the field we are trying to access " + fields[i].getName());
				System.out.println("The type of the symbol entry " + this.typeName);
				// An IllegalArgumentException is rethrown to the caller after printing these details.
				throw e;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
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
		
		Object obj = null;
		
		try {
			// Needs an accessible no-argument constructor; if instantiation fails, null is
			// returned.
			obj = theClass.newInstance();
			int i = 0;
			for(int j = 0; j < fields.length; j++){
				
				// The next unused child is matched by varName against the fields in declaration
				// order. Fields with no matching child keep their default values.
				if(i < this.childSymbolEntry.size() && fields[j].getName().compareTo(((SymbolEntry)this.childSymbolEntry.get(i)).varName)==0){
					Object readObject = ((SymbolEntry)this.childSymbolEntry.get(i)).read(oi);
					i = i + 1;
					fields[j].set(obj, readObject);
				}
			}	
			
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return obj;
		
	}
	
	
}
