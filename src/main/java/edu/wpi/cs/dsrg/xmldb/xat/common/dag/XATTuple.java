package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.List;

/**
 * Parent interface of the tuples passed between XAT operators.
 */
public interface XATTuple {
	/**
	 * add a cell to the end
	 * @param cell
	 */
	public void addCell(XATDataValue cell);
	
	/**
	 * Combines the timestamps from two tuples.
	 * 
	 * @param tuple1 left-hand tuple
	 * @param tuple2 right-hand tuple
	 */
	public void combineTimeStamps(XATTuple tuple1, XATTuple tuple2);	
	
	
	/**
	 * 
	 * @return structured data in the tuple
	 */
	public XATDataValue[] getArrayData();
	
	/**
	 * retrieve the XATDatatValue at pos
	 * @param pos
	 * @return
	 */
	public XATDataValue getCell(int pos);
	
	/**
	 * 
	 * @return number of data value objects within the tuple
	 */
	public int getLength();
	
	/**
	 * @return true if the tuple holds no data
	 */
	public boolean isEmpty();
	
	/**
	 * 
	 * @return true if tuple is new
	 */
	public boolean isNew();
	
	/**
	 * set tuple to new, or old
	 * @param isNew
	 */
	public void setToNew(boolean isNew);
	
	/**
	 * set the data value of the cell at pos
	 * @param pos
	 * @param data
	 */
	public void setCell(int pos, XATDataValue data);
	
	/**
	 * sets the values of the data values in tuple with an array of data value objects
	 * @param value
	 */
	public void setValues(XATDataValue[] value);
	
	/**
	 * sets all timestamps in the tuple to the given time
	 * @param unitime
	 */
	public void setUniTimeStamp(long unitime);
	
	/**
	 * sets the values of the data values in tuple with an List containing an list of data value objects 
	 * @param value
	 */
	public void setValues(List value);
	// TimeStamp's related function
	public long[] getTimeStamp();
	
	/**
	 * n is a column position in the per-column array returned by getTimeStamp.
	 */
	public long getNthTimeStamp(int n);
	
	public long getMaxTimeStamp();
	
	public long getMinTimeStamp();
	
	public void setNthTimeStamp(long value, int n);
	
	public void setMaxTimeStamp(long value);
	
	public void setMinTimeStamp(long value);
	
	/**
	 * One timestamp per column. XATTupleImp.combineTuples indexes this array by cell count, so its
	 * length must be at least getLength().
	 */
	public void setTimeStamp(long[] timestamp);
	
	public int getIndex();
	
	public void setIndex(int index);
	
	public int getPartitionID();
	
	public void setPartitionID(int id);
	
	/**
	 * This is an overload, not an override of Object.equals, so collections that call
	 * equals(Object) never reach it.
	 */
	public boolean equals(XATTuple tp);
	
	public boolean equalKeys(Object[] inputKeys,int[] keyPos);
	
	/**
	 * In XATTupleImp, only key columns whose punctType entry is 1 are compared; the other key
	 * columns match any value.
	 */
	public boolean equalKeys(XATDataValue[] punctContent, int[] punctType, int[] keysPos);
	
	/**
	 * In XATTupleImp, IDs 1 to 5 select isPunct, isSecPunct, isRoutingToken, isStqmPunct and
	 * isStreamingTagPunct. The default constructor sets 0.
	 */
	public int getObjTypeID();
	
	public boolean isPunct();
	
	public boolean isSecPunct();
	
	public boolean isRoutingToken();
	
	public boolean isStqmPunct();
	
	public boolean isStreamingTagPunct();
	
	public boolean isSingletonTuple();
	
	public void setTimeEnter(long timeEnter);
	
	public long getTimeEnter();

	public int getStreamID();
	
	public void setStreamID(int id);
	
	public boolean isProbe();
	
	public void setProbe(boolean isProbe);
	
	public int getStateToJoin();
	
	public void setStateToJoin(int id);
	
	public boolean getEnding();
	
	public void setEnding(boolean ending);
	
	public int getOpID();
	
	public void setOpID(int id);
	
	public boolean isDummy();
	
	public void setDummy(boolean dummy);
	
	public boolean isRealPurge();
	
	public void setRealPurge(boolean isRealPurge);
}
