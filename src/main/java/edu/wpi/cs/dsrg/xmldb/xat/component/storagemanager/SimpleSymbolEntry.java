/*
 * Base for entries that write and read one value directly, as StringSymbolEntry does with a
 * length-prefixed string; returnString gives just the variable name.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class SimpleSymbolEntry extends SymbolEntry {

  public SimpleSymbolEntry(Object t, String typeName, String varName) {
    super(t, typeName, varName);
  }

  public abstract void write(Object t, ObjectOutputStream os);

  public abstract Object read(ObjectInputStream oi);

  public String returnString() {
    return this.varName;
  }

}
