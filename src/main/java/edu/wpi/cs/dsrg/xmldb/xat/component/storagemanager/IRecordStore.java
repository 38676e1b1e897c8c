package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.InvalidArgumentException;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.InvalidIndexException;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.NotEnoughBytesException;

import java.io.IOException;

/**
 * <h1>The Interface IRecordStore</h1>
 * 
 * Retrieves stored records
 */
public interface IRecordStore
{
	public Record[] retrieveFromDisk(boolean deleted);

	public Record[] retrieveFromDisk(int numElements, boolean deleted);

	/**
	 * The overloads taking beginningOffset can throw NotEnoughBytesException. The one that also
	 * takes numElements can throw InvalidIndexException.
	 */
	public Record[] retrieveFromDisk(long beginningOffset, boolean deleted) throws NotEnoughBytesException;

	public Record[] retrieveFromDisk(int numElements, long beginningOffset, boolean deleted) throws NotEnoughBytesException,
			InvalidIndexException;

	// returns how many records are on disk, not necessarily
	// counting the records in memory
	public long size();

	public long sizeInBytes(); // returns the size of the data on disk

	/**
	 * Takes records that are already built, such as those from Factory.makeRecords.
	 */
	public void saveToDisk(Record[] recArray) throws InvalidArgumentException, IOException;

	public void purgeDiskFile();

	/**
	 * Unlike purgeDiskFile, this takes the indexes to purge and can fail on an invalid index.
	 */
	public void purgeFromDiskFile(int[] indexes) throws NotEnoughBytesException, InvalidIndexException;

	public void cleanup(); // deletes the file from disk

}
