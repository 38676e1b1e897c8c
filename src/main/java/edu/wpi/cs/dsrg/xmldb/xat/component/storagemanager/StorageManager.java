package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.InvalidArgumentException;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.InvalidIndexException;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.InvalidPartitionException;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.NotEnoughBytesException;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.StorageManagerNotInitializedException;

import java.io.IOException;
import java.util.HashMap;

/**
 * Maps partition numbers to DiskFile stores and converts between tuples and records through
 * newFactory. totalSize counts tuples rather than bytes.
 */
public class StorageManager implements IStore {
	/** Key = bucketNumber, Value = DiskFile */
	public HashMap PartitionToFileMapping;
	protected long totalSize = 0;
	/**
	 * Public, so it can be replaced after construction. The constructor always sets it, so the
	 * null check in saveToDisk fires only if it is reassigned to null.
	 */
	public Factory newFactory = null;

	/** Create a new storage manager with a HashMap from partition to disk file
	 * and a factory built from the given tuple instance
	 */
	public StorageManager(XATTupleImp dummyInstance) {
		// Step 1: Create our PartitionToFileMapping
		PartitionToFileMapping = new HashMap();
		// Create our newFactory
		newFactory = new Factory(dummyInstance);
	}

	/**
	 * Retrieve entire partition back to main memory
	 * @param partitionNumber the number of the partition
	 * @param purge True if you want it cleared from disk
	 * @return tuple
	 * @throws InvalidPartitionException
	 */
	public XATTupleImp[] retrieveFromDisk(int partitionNumber, boolean purge) throws
			InvalidPartitionException {
		// The cast requires every map value to be a DiskFile, because the public map could hold
		// other IRecordStore types. A missing partition throws here, while size() returns 0 for
		// it.
		IRecordStore store = (DiskFile) this.PartitionToFileMapping.get(new Integer(partitionNumber));
		// Check if partition is valid
		if (store == null) {
			// Partition doesn't exist, so throw an exception
			throw new InvalidPartitionException();
		}
		// Now call retrieveFromDisk
		Record[] arrayRecord = store.retrieveFromDisk(purge);
		if (purge) this.totalSize -= arrayRecord.length; // the records handed back left the disk
			XATTupleImp[] indexTuple = (XATTupleImp[]) null;
			// Now ask the newFactory to create the Tuple
			indexTuple = newFactory.makeTuples(arrayRecord);
			return indexTuple;
	}
	
	/**
	 * Retrieve the specified number of records back to main memory
	 * @param partitionNumber the number of the partition
	 * @param noOfRecords the number of records to retrieve
	 * @param purge True if you want it cleared from disk
	 * @return tuple
	 * @throws InvalidPartitionException
	 */
	public XATTupleImp[] retrieveFromDisk(int partitionNumber, int noOfRecords, boolean purge)
			throws InvalidPartitionException, NotEnoughBytesException {
		IRecordStore store = (DiskFile) this.PartitionToFileMapping.get(new Integer(partitionNumber));
		// Check if partition is valid
		if (store == null) {
			// Partition doesn't exist, so throw an exception
			throw new InvalidPartitionException();
		}
		// Now call retrieveFromDisk
		Record[] arrayRecord = store.retrieveFromDisk(noOfRecords, purge);
		if (purge) this.totalSize -= arrayRecord.length; // the records handed back left the disk
		XATTupleImp[] indexTuple = (XATTupleImp[]) null;
		// Now ask the newFactory to create the Tuple
		indexTuple = newFactory.makeTuples(arrayRecord);
		return indexTuple;
	}

	/**
	 * Retrieve a number of bytes back to main memory
	 * @param partitionNumber the number of the partition
	 * @param noOfBytes the number of bytes to return
	 * @return tuple
	 * @throws InvalidPartitionException
	 */
	public XATTupleImp[] retrieveFromDisk(int partitionNumber, long noOfBytes, boolean purge) throws
			InvalidPartitionException, NotEnoughBytesException {
		// Step 1: Find our DiskFile
		IRecordStore store = (DiskFile) this.PartitionToFileMapping.get(new Integer(partitionNumber));
		// Check if partition is valid
		if (store == null) {
			// Partition doesn't exist, so throw an exception
			throw new InvalidPartitionException();
		}
		// Now call retrieveFromDisk
		Record[] arrayRecord = store.retrieveFromDisk(noOfBytes,purge);
		if (purge) this.totalSize -= arrayRecord.length; // the records handed back left the disk
		// Now ask the newFactory to create the Tuple
		return newFactory.makeTuples(arrayRecord);
	}
	
	/**
	 * Retrieve an amount of bytes starting at a certain index
	 * @param partitionNumber the number of the partition
	 * @param startIndex the index to start at
	 * @param noOfBytes the number of bytes to return
	 * @return records
	 * @throws InvalidPartitionException
	 * @throws InvalidIndexException 
	 */
	public XATTupleImp[] retrieveFromDisk(int partitionNumber, int startIndex, long noOfBytes, boolean purge) throws
			InvalidPartitionException, InvalidIndexException, NotEnoughBytesException {
		// Step 1: Find our DiskFile
		IRecordStore store = (DiskFile) this.PartitionToFileMapping.get(new Integer(partitionNumber));
		// Check if partition is valid
		if (store == null) {
			// Partition doesn't exist, so throw an exception
			throw new InvalidPartitionException();
		}
		// Now call retrieveFromDisk
		Record[] arrayRecord = store.retrieveFromDisk(startIndex, noOfBytes, purge);
		if (purge) this.totalSize -= arrayRecord.length; // the records handed back left the disk
		// Now ask the newFactory to create the Tuples
		return newFactory.makeTuples(arrayRecord);
	}
	
	/**
	 * Return the size of the requested partition
	 * @param partitionNumber the number of the partition
	 * @return the size of the partition
	 */
	public long size(int partitionNumber) {
	   // Unlike the retrieve and purge methods, an unknown partition reports 0 instead of
	   // throwing.
	   IRecordStore store = (DiskFile) this.PartitionToFileMapping.get(new Integer(partitionNumber));
	   // Check if partition is valid
	   if (store == null) {
	     // Partition doesn't exist, return 0
	     return 0;
	   }
	   // Return the size of the partition
	   return store.size();
	}

	/**
	 * Write the tuple to disk
	 * @param partitionNumber the number of the partition
	 * @param arrayTuple the array of tuples to save
	 */
	public void saveToDisk(int partitionNumber, XATTupleImp[] arrayTuple) throws IllegalArgumentException,
			StorageManagerNotInitializedException {
		// Step 0: Check to make sure newFactory isn't null
		if (this.newFactory == null){
			throw new StorageManagerNotInitializedException();
		}
		// Step 1: Get our write DiskFile from the PartitionToFileMapping
		IRecordStore irs = (IRecordStore) this.PartitionToFileMapping.get(new Integer(partitionNumber));
		// The first save to a partition creates its store. The store is named by the decimal
		// partition number, so partition 2 gets "2".
		if (irs == null) {
			IRecordStore newStore = new DiskFile( new StringBuilder().append(partitionNumber).toString(), newFactory);
		    this.PartitionToFileMapping.put(new Integer(partitionNumber), newStore);
		    irs = newStore;
		}
		// Step 2: Call factory's makeRecords() to turn our tuple into a record[]
		Record[] record = newFactory.makeRecords(arrayTuple);
		// Step 3: Ask irs to save that record to disk
		try {
			irs.saveToDisk(record);
			long sizeInBytes = 0;
			// Adds one per tuple, e.g. 100 for a 100-tuple array. Reached only when the store's
			// save returned normally.
			this.totalSize += arrayTuple.length;
		} catch (InvalidArgumentException e) {
			// The arrayTuple was not formed correctly so throw an exception
			throw new IllegalArgumentException();
		} catch (IOException e) {
			// The IOException is printed and rethrown unchecked, so the caller sees the failed
			// save and totalSize is left unchanged.
			System.out.println(new StringBuilder().append("Exception ").append(e).toString());
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
		

	/** Purge tuples based on array of tupleIndexes given
	 *  tupleIndexes.length tells number of tupleIndexes
	 *
	 */
	public void purgeBucketFromDisk(int partitionNumber, int[] tupleIndexes) throws
			NotEnoughBytesException, InvalidPartitionException, InvalidIndexException {
		// Step 1: Find our DiskFile
		IRecordStore irs = (DiskFile) this.PartitionToFileMapping.get(new Integer(partitionNumber));
		// Check to make sure partition is valid
		if (irs == null) {
			// Invalid partition, throw an exception
			throw new InvalidPartitionException();
		}
		// Step 2: Call purgeDiskFile
		irs.purgeFromDiskFile(tupleIndexes);
		// Lowers the count by the number of indexes passed, e.g. {3, 7} lowers it by 2. Reached
		// only if purgeFromDiskFile did not throw.
		this.totalSize -= tupleIndexes.length;
	}
	
	/**
	 * Completely purge the partition requested
	 * @param partitionNumber the number of the partition to be removed
	 * @throws InvalidPartitionException
	 */
	public void purgeBucketFromDisk(int partitionNumber) throws InvalidPartitionException {
	   // Step 1: Find our DiskFile
	   IRecordStore irs = (DiskFile) this.PartitionToFileMapping.get(new Integer(partitionNumber));
	   // Check to make sure partition is valid
	   if (irs == null) {
	     // Invalid partition, throw an exception
	     throw new InvalidPartitionException();
	   }
	   // Step 2: Call purge
	   this.totalSize -= irs.size(); // Adjust overall size
	   // Subtracts the store's own size() before purging. The store stays in the map afterward, so
	   // later saves reuse it.
	   irs.purgeDiskFile();
	}
	
	/**
	 * Cleanup the different files for the storage manager
	 */
	public void cleanup() {
		// Get all the files we're working with
		Object[] arrayObject = this.PartitionToFileMapping.values().toArray();
		// Now work with them
		for (int i=0; i < arrayObject.length; i++){
			((DiskFile)arrayObject[i]).cleanup();
		}
	}

	/**
	 * Initialize does nothing now.
	 */
	public void initialize() {

	}
	
	/**
	 * Returns the total size tracked by the StorageManager
	 * @return totalSize
	 */
	public long totalSize() {
		return this.totalSize;
	}
}
