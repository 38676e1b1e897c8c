package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Defines how a boolean needs to be written to disk ....
 *
 *
 */
public class BooleanSymbolEntry extends SimpleSymbolEntry {

	/**
	* Constructor
	* The name passed to this class gives you a string
	* symbolic name of the vairable
	*
	* @param t the object instance
	* @param typeName the name of the type
	* @param varName the symbolic name of the variable
	*/
	public BooleanSymbolEntry(Object t, String typeName, String varName) {
		super(t, typeName, varName);
	}

	/**
	* Receives a Java Object and goes through its corresponding
	* values and then writes to disk using the corresponding symbol
	* entries ....the values that it goes through can be simple or
	* complex depending on the type of object
	*
	* @param t the object of the the class type as defined by the java.lang.Class
	* @param os the output stream that is used to write the byte values to the disk
	*/
	public void write(Object t, ObjectOutputStream os) {

		try {
			// t must be a non-null Boolean. An IOException is rethrown unchecked, so the
			// caller is told the write failed.
			os.writeBoolean(((Boolean) t).booleanValue());
		} catch(IOException e){
			throw new RuntimeException(e);
		}

	}

	/**
	* Using the TypeName go and create a like of symboltable entry ....
	* the type name that is passed must be the type name that has been
	* written inside the symbol table ....
	* read from disk .....well not really from disk ...from the stream
	* return back constructed object
	*
	* @param oi the ObjectInputStream that the the content is read from (Reader)
	* @return object the object reconstructed from the read operation
	*/
	public Object read(ObjectInputStream oi) {

		Boolean b = null;

		try {
			// Reads exactly one boolean, matching the single value write puts out.
			b = new Boolean(oi.readBoolean());
		} catch(IOException e){
			throw new RuntimeException(e);
		}
		
		return b;
	}
}
