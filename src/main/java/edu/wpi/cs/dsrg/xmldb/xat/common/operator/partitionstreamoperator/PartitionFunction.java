package edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.io.Serializable;

/*
 * The PartitionFunction class is initialized in StreamSplitOperator 
 * and tells the StreamSplitOperator the rules for dividing the incoming
 * tuples based on one specific column of the input schema
 */
public abstract class PartitionFunction implements Serializable
{
  /**
   * Object implemented the PartitionFunction has to implement this partition
   * function. It takes a XATTuple and a column number as input parameters and
   * output an integer as the partition ID of this tuple
   * 
   * @param tuple
   *          - the incoming XATTuple to partition
   * @param column
   *          - the column number that will be based on to partition the tuple
   * @return the partition ID of this input tuple
   */
  public abstract int partitionTuple( XATTuple tuple, int column );
}
