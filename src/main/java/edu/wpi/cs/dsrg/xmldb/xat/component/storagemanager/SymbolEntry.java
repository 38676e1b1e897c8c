/*
 * Base for entries that pair a type name and a variable name with write and read methods for one
 * value on object streams.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class SymbolEntry {
  protected String typeName = null;
  protected String varName = null;

  public SymbolEntry(Object t, String typeName, String varName) {
    this.typeName = typeName;
    this.varName = varName;
    int i = 0;

    // t must not be null, since getClass is called on it.
    Class theClass = t.getClass();

    theClass.isArray();
    Object obj = t;
  }

  public String toString() {
    return this.varName + "  " + this.typeName + " "
        + " " + "\n";
  }

  public abstract void write(Object t, ObjectOutputStream os);

  public abstract Object read(ObjectInputStream oi);

  public abstract String returnString();
}
