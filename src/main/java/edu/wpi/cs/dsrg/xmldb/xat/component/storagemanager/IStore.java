/*
 * Declares a bucket-partitioned store for tuple arrays: callers save tuples under a bucket id,
 * read them back whole, by count or from a starting offset, query per-bucket and total sizes, and
 * purge a bucket entirely or at chosen indexes.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.InvalidIndexException;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.InvalidPartitionException;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.NotEnoughBytesException;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.StorageManagerNotInitializedException;

/**
 * <h1>Stores</h1>
 * 
 */
public interface IStore
{
	public void initialize();

	public void cleanup(); // purges transient data and disk data

	/**
	 * Each retrieval overload takes the same deleted flag and narrows the read by element count,
	 * by starting offset, or by both.
	 */
	public XATTupleImp[] retrieveFromDisk(int bucketid, boolean deleted) throws InvalidPartitionException,
			StorageManagerNotInitializedException;

	public XATTupleImp[] retrieveFromDisk(int bucketid, int numElements, boolean deleted) throws InvalidPartitionException,
			NotEnoughBytesException;

	public XATTupleImp[] retrieveFromDisk(int bucketid, long beginningOffset, boolean deleted) throws InvalidPartitionException,
			NotEnoughBytesException;

	public XATTupleImp[] retrieveFromDisk(int bucketid, int numElements, long beginningOffset, boolean deleted)
			throws InvalidPartitionException, NotEnoughBytesException, InvalidIndexException;

	/**
	 * Counts tuples for a single bucket; totalSize sums over all buckets.
	 */
	public long size(int bucketid);

	public void saveToDisk(int bucketid, XATTupleImp[] tupleArray) throws IllegalArgumentException,
			StorageManagerNotInitializedException;

	public void purgeBucketFromDisk(int bucketid) throws InvalidPartitionException;

	/**
	 * Removes only the listed indexes from the bucket rather than the whole bucket.
	 */
	public void purgeBucketFromDisk(int bucketid, int[] indexes) throws NotEnoughBytesException,
			InvalidPartitionException, InvalidIndexException;

	/**
	 * Return the total size of all tuples from all buckets.
	 * 
	 * @return the total size over all buckets
	 */
	public long totalSize();

}
