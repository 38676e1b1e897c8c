package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StringSymbolEntry extends SimpleSymbolEntry
{
  public StringSymbolEntry(Object t, String typeName, String varName)
  {
    super(t, typeName, varName);
  }

  public void write(Object t, ObjectOutputStream os)
  {
    try
    {
      // Length prefix must count the encoded bytes, not the characters
      byte[] bytes = ((String) t).getBytes();
      // The prefix counts encoded bytes. "abc" writes the int 3 then 3 bytes, 7 bytes in all. Both
      // sides use the platform default charset, so they must match.
      os.writeInt(bytes.length);
      os.write(bytes);
    } catch (IOException e)
    {
      // Errors are rethrown unchecked, so the caller is told the write failed.
      throw new RuntimeException(e);
    }
  }

  public Object read(ObjectInputStream oi)
  {
    Integer length = null;
    String result = null;
    
    try
    {
      length = new Integer(oi.readInt());
      byte[] buf = new byte[length.intValue()];
      oi.readFully(buf);
      // Decodes with the same default charset as write. Any IOException, including a short read,
      // is rethrown unchecked.
      result = new String(buf);
    } catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    
    return result;
  }

}
