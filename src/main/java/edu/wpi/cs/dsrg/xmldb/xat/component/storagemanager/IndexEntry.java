/*
 * Locates one record inside a file by its position, an inclusive start and end byte offset, and a
 * deleted flag.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

public class IndexEntry
{
	protected int position;
	
	protected long startOffsetInFile;
	protected long endOffsetInFile; // Inclusive
	protected boolean deleted;
	
	
	public IndexEntry(int position, long startOffsetInFile, long endOffsetInFile,boolean deleted)
	{
		this.position = position;
		this.startOffsetInFile = startOffsetInFile;
		this.endOffsetInFile = endOffsetInFile;
		this.deleted=deleted;
	}
	
	/**
	 * Same as the four-argument form with deleted set to false.
	 */
	public IndexEntry(int position, long startOffsetInFile, long endOffsetInFile )
	{
		this.position = position;
		this.startOffsetInFile = startOffsetInFile;
		this.endOffsetInFile = endOffsetInFile;
		this.deleted=false;
	}

	public void finalize()
	{
		
	}
	
	public boolean isDeleted()
	{
		return deleted;
	}

	public void setDeleted( boolean deleted )
	{
		this.deleted = deleted;
	}

	public long getEndOffsetInFile()
	{
		return endOffsetInFile;
	}

	public int getPosition()
	{
		return position;
	}

	public long getStartOffsetInFile()
	{
		return startOffsetInFile;
	}
	
	public int size()
	{
		// Both offsets are inclusive, so an entry spanning 100 to 149 gives 149 - 100 + 1 = 50
		// bytes; the long difference is cast to int.
		return (int)(endOffsetInFile - startOffsetInFile + 1); 
	}
	
	public String toString()
	{
		// Produces, for example, "3  100--149".
		return new String(position + "  " + startOffsetInFile + "--" + endOffsetInFile );
	}

	
	
}
