package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Reads object streams without consuming a header, since the constructor's header read is replaced
 * with a no-op.
 */
public class ObjectInputStreamNoHeader extends ObjectInputStream 
{
	public ObjectInputStreamNoHeader(InputStream in) throws IOException 
	{
		super(in);
	}

	// Skips reading the stream header
	protected void readStreamHeader() throws IOException 
	{
	}
}
