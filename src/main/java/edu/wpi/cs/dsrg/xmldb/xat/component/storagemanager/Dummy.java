/*
 * Builds two batches of one-cell tuples, stores both in bucket 1 of a StorageManager, reads the
 * bucket back and prints each tuple's first cell as an int, then clears the store. Every tuple
 * built here has the same shape: one Integer cell and a one-element long time-stamp array.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.InvalidArgumentException;

/**
 * This dummy Class is to test the building of the record Store
 * 
 */

public class Dummy
{

	public static void main(String[] args) throws Exception
	{

		XATTupleImp test = new XATTupleImp();
		IStore retrievalStoreManager = null;

		Integer[] intT = new Integer[1];
		XATTupleImp[] arrayTuple1 = new XATTupleImp[12];
		XATTupleImp[] arrayTuple2 = new XATTupleImp[5];
		long newtime[] = null;
		int i;

		String[] temp = new String[10];
		temp[0] = "alpha";
		temp[1] = "bravo";
		temp[2] = "charlie";
		temp[3] = "delta";
		temp[4] = "echo";
		temp[5] = "foxtrot";
		temp[6] = "golf";
		temp[7] = "hotel";
		temp[8] = "india";
		temp[9] = "juliet";

		XATDataValue test1;

		for (i = 0; i < arrayTuple1.length; i++)
		{
			newtime = new long[1];
			// The time stamp is the loop index offset by 100000, so tuple 3 gets 100003.
			newtime[0] = i + 100000;
			arrayTuple1[i] = new XATTupleImp();
			test1 = new XATDataValueImp(new Integer(i));
			arrayTuple1[i].addCell(test1);
			arrayTuple1[i].setTimeStamp(newtime);

		}

		 // Restarting at 10 makes the second batch hold values 10 to 14 with stamps 100010 to
		 // 100014, so values 10 and 11 appear in both batches.
		 i = 10;
		for ( int j = 0; j< arrayTuple2.length; j++)
		{
			newtime = new long[1];
			newtime[0] = i + 100000;
			arrayTuple2[j] = new XATTupleImp();
			test1 = new XATDataValueImp(new Integer(i));
			arrayTuple2[j].addCell(test1);
			arrayTuple2[j].setTimeStamp(newtime);
			i++;
		}

		try
		{
			// The first tuple of the first batch is handed to the constructor before any save.
			retrievalStoreManager = new StorageManager(arrayTuple1[0]);
			retrievalStoreManager.saveToDisk(1,arrayTuple1);
			retrievalStoreManager.saveToDisk(1,arrayTuple2);
			// Size is printed before and after retrieval, so the effect of reading with deleted
			// set to false shows up in the output.
			System.out.println("Size " +  retrievalStoreManager.size(1));
			XATTuple[] retrTuples = retrievalStoreManager.retrieveFromDisk(1,false);
			for (int ii = 0; ii < retrTuples.length; ii++)
			{
				System.out.println("The value of the retreived Tuples  with time stamp "
						+ retrTuples[ii].getCell(0).convertToDouble().intValue() + " " + " ");
			}
			System.out.println("Size " +  retrievalStoreManager.size(1));
			// Inside the try, so an exception before this point skips it.
			retrievalStoreManager.cleanup();
		}
		catch (InvalidArgumentException e1)
		{
			// Only InvalidArgumentException is caught here; any other exception leaves main
			// through its throws clause.
			System.out.println("Exception" + e1);
			e1.printStackTrace();
		}

	}

}
