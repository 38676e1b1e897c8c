/*
 * Gives each distinct string value of the partition column its own partition ID, numbered in the
 * order values first appear; a null string gives -1.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.Hashtable;

public class ValuePartitionFunction extends PartitionFunction {

	int total_partition = -1;

	int numPartition = -1;

	public ValuePartitionFunction(Integer tp) {
		this.total_partition = tp.intValue();
		int numPartition = 0;
	}

	Hashtable typeTable = new Hashtable();
	
	public int partitionTuple(XATTuple tuple, int column) {
		XATDataValue tuple_val = tuple.getCell(column);
		String str_val = tuple_val.convertToString();
		if (str_val == null)
			return -1;

		// values already seen keep their partition, new values get the next one
		Object known = typeTable.get(str_val);
		if (known != null)
			return ((Integer) known).intValue();

		// The counter starts at -1, so the first new value gets partition 0 and the second gets 1.
		numPartition++;
		typeTable.put(str_val, new Integer(numPartition));
		return numPartition;
	}

}
