package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The Factory is used to do the following:
 * 
 * <pre>
 *  - creates the records from tuple
 *  - creates tuples from the records
 * 
 * </pre>
 * 
 * 
 */
public class Factory
{
	protected XATTuple dummyInstance = null;
	int lengthOfArray = 0;
	protected SymbolEntry[] symbolArray = null;
	protected SymbolEntry root = null;

	/**
	 * Factory Constructor, This constructor takes dummy Instance as argument. A
	 * Meta information helps in creating the tree for the dummy instance that
	 * is passed. The creation of the tree helps in reading an writing the XATTuple
	 * easily.
	 * 
	 * @param dummyInstance -
	 *            a dummy instance of the XATTuple which is used to build the
	 *            Meta information for that class.
	 */
	public Factory(XATTuple dummyInstance)
	{
		// The symbol tree is built once from the dummy instance. Every tuple written or read later
		// must have the same shape, because root reads and writes fields in the order fixed here.
		MetaInformation mi = null;
		this.dummyInstance = dummyInstance;
		mi = new MetaInformation(dummyInstance, "dummyInstance");
		root = mi.getSymbolEntryTree();

	}

	public void finalize()
	{

	}

	/**
	 * Intended to construct the records from an array of bytes. Not
	 * implemented; always returns null.
	 * 
	 * @param arrayByte
	 * @return null
	 */
	public Record[] makeRecord(byte[] arrayByte)
	{
		return null;
	}

	/**
	 * make Tuples takes in an array of Records and make a XATTuple array
	 * 
	 * @param arrayRecord
	 * @return array of XATTuples
	 */
	public XATTupleImp[] makeTuples(Record[] arrayRecord)
	{
		ByteArrayInputStream bais;
		ObjectInputStream oi;

		// If a record cannot be read, an unchecked exception is thrown rather than returning a
		// partly filled array.
		XATTupleImp indexedTuples[] = new XATTupleImp[arrayRecord.length];
		try
		{
			/**
			 * For each record that has to be read back
			 */
			for (int i = 0; i < arrayRecord.length; i++)
			{
				bais = new ByteArrayInputStream(arrayRecord[i].getByteArray());
				// Each record was written by its own ObjectOutputStream, so each one needs a fresh
				// ObjectInputStream to consume its stream header.
				oi = new ObjectInputStream(bais);

				XATTupleImp t = (XATTupleImp) root.read(oi);
				// The tuple takes the index of the record it came from.
				t.setIndex(arrayRecord[i].getIndex());

				indexedTuples[i] = t;
				bais = null;
				oi = null;
			}
		}
		catch (IOException e)
		{
			System.out.println("Exception " + e);
			e.printStackTrace();
			throw new IllegalStateException("Could not read a record into a tuple", e);
		}
		catch (Exception eo)
		{
			eo.printStackTrace();
			throw new IllegalStateException("Could not read a record into a tuple", eo);
		}
		return (indexedTuples);
	}

	/**
	 * The argument of type XATTuple[] is the source passed onto the function.
	 * Each tuple is written as a byte array into its own Record, using the
	 * symbol entry tree built from the Meta information.
	 * 
	 * @param arrayTuple
	 * @return Records holding the bytes of each tuple
	 */
	public Record[] makeRecords(XATTuple[] arrayTuple)
	{
		ByteArrayOutputStream baos = null;
		ObjectOutputStream os = null;
		Record[] arrayRecord = new Record[arrayTuple.length];

		for (int i = 0; i < arrayTuple.length; i++)
		{   try
			{
				/** For each tuple that has to be written */
				baos = new ByteArrayOutputStream();
				// A new stream per tuple gives each record its own header, which makeTuples
				// expects.
				os = new ObjectOutputStream(baos);

				root.write(arrayTuple[i], os);
				// Without the flush, data buffered inside the ObjectOutputStream would not reach
				// baos before toByteArray.
				os.flush();
				byte[] buf = baos.toByteArray();
				arrayRecord[i] = new Record(baos.toByteArray());
				buf = (byte[]) null;
				baos = null;
				os = null;
			}
			catch (IOException e)
			{
				System.out.println("Exception " + e);
				e.printStackTrace();
			}

		}
		return arrayRecord;
	}

	/**
	 * Pulls out the array of bytes from the record
	 *
	 * @param records
	 * @return the bytes of all records, concatenated
	 */
	public byte[] recordsToBytes(Record[] records)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Records are joined with no length prefix or separator, so 3-byte and 5-byte records give
		// 8 bytes.
		for (int i = 0; i < records.length; i++)
		{
			try
			{
				baos.write(records[i].getByteArray());
			}
			catch (IOException e)
			{
				System.out.println("Exception " + e);
				e.printStackTrace();
			}
		}

		byte[] buf = baos.toByteArray();
		baos = null;
		return buf;
	}
}
