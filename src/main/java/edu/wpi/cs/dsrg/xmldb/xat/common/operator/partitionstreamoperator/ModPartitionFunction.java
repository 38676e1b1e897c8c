package edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

/*
 * The ModPartitionFunction class implements the PartitionFunction and get the
 * integer value of the given column of a given tuple and perform the "mod" by
 * the total number of the partitions. In anther word, the partition ID which
 * the tuple belongs is the module of the integer value of the tuple at the
 * given column by the total number of the partition.
 */
public class ModPartitionFunction extends PartitionFunction
{
  int total_partition = -1;

  public ModPartitionFunction( Integer tp )
  {
    // A value of zero makes every later call throw ArithmeticException at the modulo step.
    this.total_partition = tp.intValue( );
  }

  @Override
  public int partitionTuple( XATTuple tuple, int column )
  {
    int partition_id = -1;
    XATDataValue tuple_val;
    tuple_val = tuple.getCell( column );

    String str_val = tuple_val.convertToString( );
    int int_val = 0;

    try
    {
      // A cell text that is not a whole int leaves int_val at 0, so the tuple goes to partition 0.
      int_val = Integer.parseInt( str_val );
    }
    catch ( NumberFormatException e )
    {
    }

    // Java's % keeps the sign of the left side: 7 % 3 is 1, but -7 % 3 is -1, so a negative
    // remainder is moved up by total_partition into 0 to total_partition - 1 (-7 gives 2).
    partition_id = int_val % this.total_partition;
    if ( partition_id < 0 )
      partition_id += this.total_partition;

    return partition_id;
  }

}
