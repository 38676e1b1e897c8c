/*
 * Reads an XATDataValue array back from an object stream, one element per child entry.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.io.ObjectInputStream;

public class XATDataValueArraySymbolEntry extends ArraySymbolEntry {

  public XATDataValueArraySymbolEntry(Object t, String typeName, String varName) {
    super(t, typeName, varName);
  }

  public Object read(ObjectInputStream oi) {
    XATDataValue[] array = new XATDataValue[this.childSymbolEntry.size()];
    
    // Children read in list order, matching the write order; each must return an XATDataValue or
    // the cast throws.
    for (int i = 0; i < this.childSymbolEntry.size(); i++){
      array[i] = (XATDataValue) ((SymbolEntry)this.childSymbolEntry.get(i)).read(oi);
    }
    
    return array;
  }

}
