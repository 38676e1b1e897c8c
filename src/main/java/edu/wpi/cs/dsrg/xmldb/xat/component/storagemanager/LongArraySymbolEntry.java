package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reads and writes a long array, such as a tuple's time stamps, one LongSymbolEntry child per
 * element.
 */
public class LongArraySymbolEntry extends ArraySymbolEntry {

	public LongArraySymbolEntry(Object t, String typeName, String varName) {
		super(t, typeName, varName);
	}

	/**
	 * Slot i is written by child i, as in ArraySymbolEntry, but from a long array.
	 */
	public void write(Object t, ObjectOutputStream os) {
		long[] array = (long[]) t;
		for (int i = 0; i < this.childSymbolEntry.size(); i++) {
			((SymbolEntry) this.childSymbolEntry.get(i)).write(new Long(array[i]), os);
		}
	}

	/**
	 * The array length comes from the child count, not from the stream.
	 */
	public Object read(ObjectInputStream oi) {
		long[] array = new long[this.childSymbolEntry.size()];
		for (int i = 0; i < this.childSymbolEntry.size(); i++) {
			array[i] = ((Long) ((SymbolEntry) this.childSymbolEntry.get(i)).read(oi)).longValue();
		}
		return array;
	}
}
