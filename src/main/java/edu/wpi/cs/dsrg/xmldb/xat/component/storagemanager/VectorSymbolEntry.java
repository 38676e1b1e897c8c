/*
 * Writes and reads a Vector element by element, handing element i to child entry i in the same
 * order both ways.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class VectorSymbolEntry extends ComplexSymbolEntry
{
  protected int lengthOfArray;
  
  public VectorSymbolEntry(Object t, String typeName, String varName)
  {
    super(t, typeName, varName);
  }

  public void write(Object t, ObjectOutputStream os)
  {
    Vector v = (Vector)t;
    
    // The vector needs at least as many elements as there are child entries, or get throws;
    // elements past that count are not written.
    for (int i = 0; i < this.childSymbolEntry.size(); i++)
    {
      ((SymbolEntry)this.childSymbolEntry.get(i)).write(v.get(i), os);
    }   
  }

  public Object read(ObjectInputStream oi)
  {
    Vector v  = new Vector(this.childSymbolEntry.size());
    
    for (int i = 0; i < this.childSymbolEntry.size(); i++)
    {
      v.add(((SymbolEntry)this.childSymbolEntry.get(i)).read(oi));
    }   
    
    return v;
  }

}
