/*
 * Drives StorageManager by hand: builds arrays of XATTupleImp, saves them to partition 2 and reads
 * records back with purge set, printing what comes back. Each test makes its own manager, seeded
 * with its first tuple as the factory's dummy instance. The first saveToDisk creates the
 * partition, so a read before any save raises InvalidPartitionException. main runs only
 * runReadWriteTest.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.InvalidPartitionException;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.NotEnoughBytesException;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.StorageManagerNotInitializedException;

public class Test {
	public static void main(String[] args) {

	    // Write our reads and our writes
	    runReadWriteTest();
	}

	/**
	 * Builds two tuples holding one Long value each, 1 and 2.
	 */
	public static XATTupleImp[] getTestArray() {

	    Long ip_address_1 = new Long(1);
	    Long ip_address_2 = new Long(2);
	    //Create the XATData Values for this parser.
	    XATDataValue dvs1[] =
	    {
	         new XATDataValueImp(ip_address_1)
        };

	    XATDataValue dvs2[] =
	    {
	         new XATDataValueImp(ip_address_2)
        };

	    //Initialize the XATTuplesImp array
	    XATTupleImp[] testTuples = new XATTupleImp[2];
	    testTuples[0] = new XATTupleImp(dvs1);
	    testTuples[1] = new XATTupleImp(dvs2);

	    return testTuples;
	}

	public static void runSimpleTest() {
	    XATTupleImp[] testTupleArray = getTestArray();

	    // Now try to write it to disk
	    StorageManager sm1 = new StorageManager(testTupleArray[0]);
	    XATTupleImp[] readTuples2;
	    // Each of the three passes saves both tuples, then calls the noOfRecords overload for one
	    // record with purge. A missing partition or short read prints its trace and the next pass
	    // still runs; other runtime exceptions end the method.
	    for (int i=0; i < 3; i++){
	        try	        {
	            sm1.saveToDisk(2,testTupleArray);
	        	readTuples2 = sm1.retrieveFromDisk(2,1,true);
	        	for (int j=0; j < readTuples2.length; j++){
	        	    System.out.println(new StringBuilder().append("Tuple Value ")
	        	            .append(readTuples2[j]).toString());
	        	}
	        } catch (StorageManagerNotInitializedException se){
		    	se.printStackTrace();
		    } catch (InvalidPartitionException e) {
	        	e.printStackTrace();
		    } catch (NotEnoughBytesException e) {
		    	e.printStackTrace();
		    }
		}
	}

	public static void runReadWriteTest() {
		//writes the same tuples to partition 2 several times
		//and reads back 81 records after each write
	    XATTupleImp[] tuples2 = getTupleArray1();

	    StorageManager sm2 = new StorageManager(tuples2[0]);
	    XATTuple dummy2 = sm2.newFactory.dummyInstance;

	    // Run our tests now
	    XATTupleImp[] readTuples2;
	    // Each pass adds 100 tuples and asks for 81 back with purge; if every read returns 81,
	    // totalSize runs 100, 19, 119, 38, 138, 57. A save failure other than the one caught
	    // below, such as IllegalArgumentException, escapes and ends the loop.
	    for (int n=0; n < 3; n++){
	        System.out.println(n);
	        // A save on an uninitialized manager is only printed, and the read below still runs.
	        try {
            sm2.saveToDisk(2, tuples2);
        } catch (StorageManagerNotInitializedException e) {
            System.out.println("sm2 not initialized.");
        }
	        try {
	          // Catching Exception also prints NotEnoughBytesException, InvalidPartitionException
	          // and any runtime exception from the read, then moves on to the next pass.
	          readTuples2 = sm2.retrieveFromDisk(2,81,true);
	          for (int i=0; i < readTuples2.length; i++) {
	                System.out.println(readTuples2[i]);
	            }
	        } catch (Exception e) {
	            System.out.println(e);
	        }
	    }
	}

	/**
	 * Makes 100 tuples built from one shared array of seven values: a Long, four Strings and two
	 * Integers.
	 */
	public static XATTupleImp[] getTupleArray1() {
	    Long ip_address = new Long(2248710);
	    String emptyAttr1 = "-";
	    String emptyAttr2 = "-";
	    String timestamp = "[04/May/1998:22:00:02 +0000]";
	    String gmt = "GET /english/hosts/cfo/cfo.html HTTP/1.0";
	    Integer objectID = new Integer(200);
	    Integer clientID = new Integer(5029);

		//Create the XATData Values for this parser.
	    XATDataValue dvs1[] =
		{
			new XATDataValueImp(ip_address),
			new XATDataValueImp(emptyAttr1), new XATDataValueImp(emptyAttr2),
			new XATDataValueImp(timestamp), new XATDataValueImp(gmt),
			new XATDataValueImp(objectID), new XATDataValueImp(clientID)
		};

	    XATTupleImp[] tuples1 = new XATTupleImp[100];
	    //Initialize the XATTuplesImp array
		for (int i=0; i < tuples1.length; i++){
		    tuples1[i] = new XATTupleImp(dvs1);
		}

		return tuples1;
	}

	/**
	 * Same seven fields as getTupleArray1 but with the first value as a String rather than a Long,
	 * and 200 tuples instead of 100.
	 */
	public static XATTupleImp[] getTupleArray2() {
	    String ip_address_2 = "2248710";
	    String emptyAttr1_2 = "-";
	    String emptyAttr2_2 = "-";
	    String timestamp_2 = "[04/May/1998:22:00:02 +0000]";
	    String gmt_2 = "GET /english/hosts/cfo/cfo.html HTTP/1.0";
	    Integer objectID_2 = new Integer(200);
	    Integer clientID_2 = new Integer(5029);

		//Create the XATData Values for this parser.
	    XATDataValue dvs2[] =
		{
			new XATDataValueImp(ip_address_2),
			new XATDataValueImp(emptyAttr1_2), new XATDataValueImp(emptyAttr2_2),
			new XATDataValueImp(timestamp_2), new XATDataValueImp(gmt_2),
			new XATDataValueImp(objectID_2), new XATDataValueImp(clientID_2)
		};

	    //Initialize the XATTuplesImp array

	    XATTupleImp[] tuples2 = new XATTupleImp[200];
		for (int i=0; i < tuples2.length; i++){
		    tuples2[i] = new XATTupleImp(dvs2);
		}

		return tuples2;
	}




}
