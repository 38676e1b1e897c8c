package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;

/**
 * Reads and writes a primitive array, such as a tuple's long time stamps or an int array, one
 * child per element, each element boxed as Array.get gives it.
 */
public class PrimitiveArraySymbolEntry extends ArraySymbolEntry {

	private Class componentType;

	public PrimitiveArraySymbolEntry(Object t, String typeName, String varName) {
		super(t, typeName, varName);
		componentType = t.getClass().getComponentType();
	}

	/**
	 * Slot i is written by child i, as in ArraySymbolEntry, but from a primitive array.
	 */
	public void write(Object t, ObjectOutputStream os) {
		for (int i = 0; i < this.childSymbolEntry.size(); i++) {
			((SymbolEntry) this.childSymbolEntry.get(i)).write(Array.get(t, i), os);
		}
	}

	/**
	 * The array length comes from the child count, not from the stream.
	 */
	public Object read(ObjectInputStream oi) {
		Object array = Array.newInstance(componentType, this.childSymbolEntry.size());
		for (int i = 0; i < this.childSymbolEntry.size(); i++) {
			Array.set(array, i, ((SymbolEntry) this.childSymbolEntry.get(i)).read(oi));
		}
		return array;
	}
}
