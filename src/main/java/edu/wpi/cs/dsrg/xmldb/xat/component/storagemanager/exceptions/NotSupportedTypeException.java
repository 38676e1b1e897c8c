/*
 * Checked exception whose message is a fixed sentence ending with the given type name.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions;

public class NotSupportedTypeException extends Exception {

    public NotSupportedTypeException(String typeName) {
	super("The storage manager does not suppprt " + typeName);
    }
}
