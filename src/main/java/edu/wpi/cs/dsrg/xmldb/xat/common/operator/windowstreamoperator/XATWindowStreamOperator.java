package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

/**
 * This is an interface used for window operators in our
 * XML Stream Query Processing environment.
 * 
 * The logic of a window is implemented by the operators
 * themselves.  They find a portion of the stream denoted by
 * the window's length and then perform the operation on that
 * portion of the stream.  This window extension is just a
 * management interface for the window specific variables.
 */
public interface XATWindowStreamOperator
{
	/** 
	 * Retrieves start point for the initial window
	 */
	public long getStartPoint();
	
	/** 
	 * Retrieves the size of initial window
	 */
	public long getWindowSize();
	
	/**
	 * Increment -- retrieves the amount of records by which we
	 * increment the window for each operation run
	 */
	public long getIncrement();
	
	/** 
	 * Retrieves the invalidate threshold for this window
	 */
	public int getInvalidateThreshold();
	
	/**
	 * Sets the initial window startPoint 
	 */
	public  void setStartPoint(long sPoint);
	
	/**
	 * Sets the initial window size
	 */
	public void setWindowSize(long wSize);
	
	/**
	 * Sets the window increment
	 */
	public void setIncrement(long increment);
	
	/** 
	 * Sets the invalidate threshold for this window
	 */
	public void setInvalidateThreshold(int iThreshold);
}
