package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

/** A stream operator that gives its output a new stream name
 * and new column names.
 *
 */
public interface SchemaNameChangeOperator
	extends XATSingleQueueStreamOperator
{
	/**
	 * Name and columns used for the output queue schema when init creates it.
	 */
	public String getStreamName();
	public String [] getColNames();
	
	public void setLeaf(boolean isLeaf);

	public void setStreamName(String name);
	
	public void setColNames(String[] cols);
}
