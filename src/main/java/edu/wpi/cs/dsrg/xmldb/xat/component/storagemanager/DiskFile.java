/*
 * Stores records in a scratch file by appending their bytes and keeping an index from record
 * number to byte range. saveToDisk writes the records, the retrieveFromDisk overloads read byte
 * ranges back and slice them into Records, and purgeFromDiskFile only marks entries deleted.
 * purgeDiskFile wipes the file and all counters together. All of the methods share indexTable, the
 * counters and the open channel.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.InvalidArgumentException;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.InvalidIndexException;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.NotEnoughBytesException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Hashtable;

public class DiskFile implements IRecordStore {

	/**
	 * Maps an Integer record number to its IndexEntry. Keys run from 0 to trueSize-1 with no gaps,
	 * and deleted entries stay in the table.
	 */
	protected Hashtable indexTable = null;
	protected String fileName = null;
	protected Factory factory = null;
	/**
	 * Byte offset at which the next saved record will start, which equals the total bytes written
	 * since the last wipe.
	 */
	protected long partitionSize = 0;
	protected RandomAccessFile file = null;
	protected FileChannel fc = null;
	protected File objectFile = null;
	
	/**
	 * Number of records not yet marked deleted. size() returns this value.
	 */
	protected long currentSize = 0;
	/**
	 * Number of records written since the last wipe, deleted ones included. It is also the number
	 * the next saved record receives.
	 */
	protected long trueSize = 0;
	
	public DiskFile(String fileName, Factory factory){
		
		this.fileName = fileName;
		this.factory = factory;
		
		indexTable = new Hashtable();
		
		try {
			objectFile = new File(fileName);
			// The file is only scratch storage; the JVM removes it when it exits.
			objectFile.deleteOnExit();
			file = new RandomAccessFile(objectFile,"rw");
			
		} catch (FileNotFoundException e) {
			System.out.println("Exception " + e);
			e.printStackTrace();
		}
		
		// file stays null if the open above failed, so a failed open becomes an exception here
		// instead of a null channel later.
		if (file == null) throw new IllegalStateException("Cannot open " + this.fileName);
		fc = file.getChannel();
		this.partitionSize = 0;
		this.currentSize = 0;
		this.trueSize = 0;
		
	}
	
	
	public void cleanup(){
		try {
			fc.close();
			file.close();
		} catch(IOException e){
			System.out.println("Exception " + e);
			e.printStackTrace();			
		}
	
	}
	
		
	
	public void finalize(){
	    
            try {
		fc.close();
		file.close();
	    } catch(IOException e){
		System.out.println("Exception " + e);
		e.printStackTrace();
		}
	}  
	
	/**
	 * Closes the file, deletes it and reopens an empty one, then resets the index table and every
	 * counter so that numbering restarts at 0.
	 */
	public void purgeDiskFile(){
		
		try {
			
		fc.close();
	    	file.close();
		fc = null;
		file = null;

		
		objectFile.delete();
		
		try {
			file = new RandomAccessFile(this.fileName, "rw");
			objectFile = new File(this.fileName);
			objectFile.createNewFile();
		} catch (FileNotFoundException e) {
			System.out.println("Exception " + e);
			e.printStackTrace();			
		}
		
		if (file == null) throw new IllegalStateException("Cannot reopen " + this.fileName);
		fc = file.getChannel();
		this.partitionSize = 0;
		this.currentSize = 0;
		this.indexTable = new Hashtable();
		this.trueSize = 0;
	
	} catch(IOException e){
		System.out.println("Purge Problem");
		System.out.println("Exception " + e);
		e.printStackTrace();
	  }
			
	}
	/*
	 *
	 *  Will get the results from the 1st record to the last record in the 
	 *  file...this method should be called after all the tuples has been written to
	 *  disk.
	 *  
	 */
	
	public Record[] retrieveFromDisk(boolean purgeTuples) {
		
		System.out.println("!!!");
		
		int noOfRecords = indexTable.size();
		
		Record[] arrayRecord = new Record[(int)this.currentSize];
		
		try {
		
		fc.position(0);
		
		if(fc.size() > Integer.MAX_VALUE){
			System.out.println("Will not work the file size is too big");
			System.out.println("Cannot fit into an integer");
		}
				
		
		// Reads the whole file from offset 0, so the absolute file offsets kept in each IndexEntry
		// can be used directly as offsets into buffer.
		ByteBuffer bb = ByteBuffer.allocateDirect((int)fc.size());
		
		int nbytes = fc.read(bb);
		byte[] buffer = new byte[nbytes];
		bb.rewind(); 
		bb.get(buffer);
		
		bb = null;
		
		int j = 0;
		for (int i = 0; i < noOfRecords; i++) {
			IndexEntry ie = (IndexEntry) indexTable.get(new Integer(i));
			
			if(!ie.isDeleted()){
				arrayRecord[j] = new Record(buffer, ie.startOffsetInFile, ie.endOffsetInFile, ie.getPosition());
				j++;
			}

		}
	
		if(purgeTuples) this.purgeDiskFile();
		return arrayRecord;
		} catch (IOException e) {
			System.out.println("Exception" + e);
			e.printStackTrace();
		}
		
		return arrayRecord;

	}

	/**
	 * Turns a record count into a byte budget. Each deleted entry met extends the loop by one, so
	 * noOfRecords live records are counted. Example: entries of 10 bytes (live), 5 bytes (deleted)
	 * and 20 bytes (live) with noOfRecords 2 give a bound of 3 and a budget of 30 bytes.
	 */
	public Record[] retrieveFromDisk(int noOfRecords, boolean purgeTuples){

		long noOfBytes = 0;
		
		if(noOfRecords > indexTable.entrySet().size()){
			
			noOfRecords = indexTable.entrySet().size();
		}
		
		for (int i = 0; i < noOfRecords; i++) {

			IndexEntry ie = (IndexEntry) indexTable.get(new Integer(i));
			
			if(ie==null) break;
			
			if (ie.isDeleted()){
				noOfRecords++;
			}
			else {	
			noOfBytes = noOfBytes + ie.size();
			
			}
			
		}
		
		Record[] arrayRecord = null;
		
                try {
		       arrayRecord = retrieveFromDisk(noOfBytes, purgeTuples);
		} catch (NotEnoughBytesException e){

			System.out.println("Exception: " + e.toString());
			e.printStackTrace();
			return new Record[0];
			}
		
		return arrayRecord;
    

	}

    /**
     * Returns the leading live records that fit completely in noOfBytes, stopping at the first
     * live one that does not fit. Deleted entries before that point add to the bytes read but not
     * to the result. Example: sizes 10 (live), 5 (deleted) and 20 (live) with a budget of 25
     * return one record and read 15 bytes.
     */
    public Record[] retrieveFromDisk(long noOfBytes, boolean purgeTuples) throws NotEnoughBytesException{

		int countRecords = 0;
		Record[] arrayRecord = (Record[]) null;
		int deletedRecords = 0;
		long noOfBytesToRetreive = 0;
		
		for(int i = 0; i < indexTable.size(); i++){
			
			IndexEntry ie = (IndexEntry) indexTable.get(new Integer(i));
			
			if(!ie.isDeleted()){	
			noOfBytes = noOfBytes - ie.size();
			
			if(noOfBytes >= 0){
				countRecords++;
				noOfBytesToRetreive = noOfBytesToRetreive + ie.size();
				
				}
			
			if(noOfBytes < 0) break;
			}
			
			else{
				
				noOfBytesToRetreive = noOfBytesToRetreive + ie.size();
				deletedRecords++;
			}	
		}
		
		arrayRecord = new Record[countRecords];
		// Holds the record numbers of the returned records so that they can be marked deleted
		// afterwards when purgeTuples is set.
		int[] indexesToPurge = new int[countRecords];
		
	try {
	
		fc.position(0);
		
		if(noOfBytesToRetreive > Integer.MAX_VALUE){
			System.out.println("Note the no of bytes are too many are to many");
			System.out.println("Integer cannot handle it");
			
		}
		
		// The read starts at offset 0, so the bytes of earlier deleted records are in buffer as
		// well, which keeps the absolute offsets in each entry valid.
		ByteBuffer bb = ByteBuffer.allocateDirect((int)noOfBytesToRetreive);
		
		int nbytes = fc.read(bb);
		byte[] buffer = new byte[nbytes];
		bb.rewind(); 
		bb.get(buffer);
		
		bb = null;
		
		int j = 0;
		for (int i = 0; i < countRecords + deletedRecords; i++) {

			IndexEntry ie = (IndexEntry) indexTable.get(new Integer(i));
			
			if(!ie.isDeleted()){
				
				if(purgeTuples) indexesToPurge[j] = i;
				arrayRecord[j] = new Record(buffer, ie.startOffsetInFile, ie.endOffsetInFile, ie.getPosition());
				j++;
				
			}
		}
		
	} catch(IOException e){

		System.out.println("Exception" + e);
		e.printStackTrace();
		return new Record[0];
		}
		
		
		if(purgeTuples){
			
			try{
			this.purgeFromDiskFile(indexesToPurge);
			} catch(InvalidIndexException e){
				System.out.println("Exception: " + e.toString());
				e.printStackTrace();
			}
		}
		
		// When a purge leaves no live records, the whole file is wiped so that later saves start
		// again from offset 0.
		if(this.currentSize <= 0 && purgeTuples) this.purgeDiskFile();
				
		return arrayRecord;
    

	}
	
    /**
     * Same as the byte-budget overload, but the read begins at startIndex, which must exist and be
     * live. Otherwise InvalidIndexException is thrown before anything is read.
     */
    public Record[] retrieveFromDisk(int startIndex, long noOfBytes, boolean purgeTuples) throws NotEnoughBytesException, InvalidIndexException{
    	
		int countRecords = 0;
		Record[] arrayRecord = (Record[]) null;
		int deletedRecords = 0;
		long noOfBytesToRetreive = 0;
	
		if(startIndex >= indexTable.size()) throw new InvalidIndexException();
        
		IndexEntry ie = (IndexEntry) indexTable.get(new Integer(startIndex));
		
		if(ie.isDeleted()) throw new InvalidIndexException();
		
		for(int i = startIndex; i < indexTable.size(); i++){
			
			ie = (IndexEntry) indexTable.get(new Integer(i));
			
			if(!ie.isDeleted()){	
			noOfBytes = noOfBytes - ie.size();
			
			if(noOfBytes >= 0){
				countRecords++;
				noOfBytesToRetreive = noOfBytesToRetreive + ie.size();
				
				}
			
			if(noOfBytes < 0) break;
			}
			
			else{
				
				noOfBytesToRetreive = noOfBytesToRetreive + ie.size();	
				deletedRecords++;
			}
		}
		
		arrayRecord = new Record[countRecords];
		int[] indexesToPurge = new int[countRecords];
		
	try {
	
		IndexEntry indexEntry = (IndexEntry) indexTable.get(new Integer(startIndex));
		int startOffset = (int)indexEntry.getStartOffsetInFile();
	
		
		// Because buffer begins at this entry's file offset, record bounds below are rebuilt from
		// a running sum of sizes instead of from the stored absolute offsets.
		fc.position(startOffset);
		
		if(noOfBytesToRetreive > Integer.MAX_VALUE){
			System.out.println("Note the no Of bytes are too many are to many");
			System.out.println("Integer cannot handle it");
			
		}
		
		ByteBuffer bb = ByteBuffer.allocateDirect((int)noOfBytesToRetreive);
		
		int nbytes = fc.read(bb);
		byte[] buffer = new byte[nbytes];
		bb.rewind(); 
		bb.get(buffer);
		
		bb = null;
		
		// offsets here are relative to the buffer, which starts at startIndex
		int offsetInByteArray = 0;
		int j = 0;
		for (int i = startIndex; i < startIndex + countRecords + deletedRecords; i++) {

			 indexEntry = (IndexEntry) indexTable.get(new Integer(i));
			
			if(!indexEntry.isDeleted()){
				
				if(purgeTuples) indexesToPurge[j] = i;
				// The end offset is inclusive. For example, sizes 8 and 4 give the ranges [0,7]
				// and [8,11].
				arrayRecord[j] = new Record(buffer, offsetInByteArray, offsetInByteArray + indexEntry.size() - 1, indexEntry.getPosition());
				j++;
				offsetInByteArray = offsetInByteArray + indexEntry.size();
			}
			else offsetInByteArray = offsetInByteArray + indexEntry.size();

		}
		
	}catch(IOException e){

		System.out.println("Exception" + e);
		e.printStackTrace();
		return new Record[0];
		}
		
		
		if(purgeTuples){
			
			try{
			this.purgeFromDiskFile(indexesToPurge);
			} catch(InvalidIndexException e){
				System.out.println("Exception: " + e.toString());
				e.printStackTrace();
			}	
		}
				
		return arrayRecord;
		
    	}
    	
	/**
	 * Counts live records only, not bytes.
	 */
	public long size(){
		
		return this.currentSize;
	}
	/**
	 * Gives each record the next record number from trueSize onward and an inclusive byte range
	 * that follows the previous one. Example: with partitionSize 100 and records of 10 and 6 bytes
	 * the ranges are [100,109] and [110,115], and partitionSize becomes 116. The ranges are
	 * correct only if recordsToBytes lays the records out back to back in array order.
	 */
	public void saveToDisk(Record[] arrayRecord) throws IOException, InvalidArgumentException{

		if (arrayRecord == null) throw new InvalidArgumentException();
		
		long tempSize = this.partitionSize;
		int index = (int)this.trueSize;
		int j = 0;
		//now create Index entries for all the tuples which are passed...
		while(index < arrayRecord.length + this.trueSize){
			
			IndexEntry ie = new IndexEntry(index, tempSize, tempSize + arrayRecord[j].length() - 1);
			indexTable.put(new Integer(index), ie);
			tempSize = tempSize + arrayRecord[j].length();
			index++;
			j++;	
		}
		
		byte[] byteArray = factory.recordsToBytes(arrayRecord);
	
		// Always written at the current end of the file, through the file rather than the channel:
		// the stream feeder writes here after its interrupt, which would close the channel.
		file.seek(file.length());
		
		file.write(byteArray);
		
		currentSize = currentSize + arrayRecord.length;
		trueSize = trueSize + arrayRecord.length;
		partitionSize = tempSize;
		
	}
  
     /**
      * Deletion is only logical: the bytes stay in the file and the entry stays in the table.
      * Entries already marked before a missing or already-deleted index stay marked when the
      * exception is thrown.
      */
     public void purgeFromDiskFile(int[] recordIndexes) throws NotEnoughBytesException, InvalidIndexException {
     	
     	if(recordIndexes.length > indexTable.size()){
     		
     		System.out.println("Not enough recrods to delete");
     		throw new NotEnoughBytesException();
     	}
     	
     	for(int i = 0; i < recordIndexes.length; i++){
     		
     		IndexEntry indexEntry = (IndexEntry) indexTable.get(new Integer(recordIndexes[i]));
     		
     		if(indexEntry==null) throw new InvalidIndexException();
     		
     		if(indexEntry.isDeleted()){
     			
     			System.out.println("Tuple already deleted ");
     			throw new InvalidIndexException();
     		}
     		
     		indexEntry.setDeleted(true);
     		this.currentSize = this.currentSize - 1;
     	}
     
     
     }
     
     /**
      * Physical file length, including the bytes of deleted records, unlike size(), which counts
      * live records.
      */
     public long sizeInBytes(){
     	
     	return this.objectFile.length();
     }
}
