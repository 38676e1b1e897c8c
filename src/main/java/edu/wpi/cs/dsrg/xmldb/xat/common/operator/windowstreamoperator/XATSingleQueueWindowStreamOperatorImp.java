package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATSingleQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * This is an extension to the XATSingleQueueStreamOperatorImp to include
 * window operator implementation.  Each operator which is or include
 * single queue window operator functionality will implement this interface
 * 
 * Currently, the window extension to the operator is a very basic implementation
 * which only keeps a single window.
 * 
 * For information refer to XATWindowStreamOperator.java
 */
public abstract class XATSingleQueueWindowStreamOperatorImp
	extends XATSingleQueueStreamOperatorImp
	implements XATSingleQueueWindowStreamOperator
{
	/** 
	 * startPoint -- shift of the window in the beginning,
	 * in otherwords, this is a starting point within the buffer
	 * to take the window data (size) from
	 */
	protected long startPoint;
	
	/**
	 * windowSize -- size of the window each operation is supposed to take 
	 */
	protected long windowSize;
	
	/**
	 * increment -- the increment of the window in each iteration
	 * after the window operation has been successfully executed
	 */
	protected long increment;
	
	/** 
	 * invalidate threshold -- size of the window we need to stop 
	 * processing of the current query
	 */
	protected int invalidateThreshold;
	
	/** 
	 * Constructs superclass
	 */
	public XATSingleQueueWindowStreamOperatorImp(XATNode init)
	{
		// startPoint, windowSize, increment and invalidateThreshold all stay 0 until their setters
		// are called. Only one window is kept, unlike the multi-queue variant.
		super(init);
	}
	
	/**
	 * Runs the operator's logic -- implemented by subclasses
	 */
	public abstract boolean run() throws Exception;
	
	/** 
	 * Retrieves start point for the initial window
	 */
	public long getStartPoint()
	{
		return this.startPoint;
	}
	
	/** 
	 * Retrieves window size for the initial window
	 */
	public long getWindowSize()
	{	
		return this.windowSize;
	}
	
	/** 
	 * Retrieves widow increment after previous window
	 * has been successfully processed
	 */
	public long getIncrement()
	{
		return this.increment;
	}
	
	/** 
	 * Retrieves the invalidate threshold for this window
	 */
	public int getInvalidateThreshold()
	{
		return this.invalidateThreshold;
	}

	/**
	 * Sets the initial window startPoint 
	 */
	public void setStartPoint(long sPoint)
	{
		// Values are stored as given. No range or sign check is made here, so zero or negative
		// values are accepted.
		this.startPoint = sPoint;
	}
	
	/**
	 * Sets the initial window size
	 */
	public void setWindowSize(long wSize)
	{
		this.windowSize = wSize;
	}
	
	/**
	 * Sets the window increment
	 */
	public void setIncrement(long increment)
	{
		this.increment = increment;
	}
	
	/** 
	 * Sets the invalidate threshold for this window
	 */
	public void setInvalidateThreshold(int iThreshold)
	{
		// The threshold is an int while the window fields are long, so it cannot exceed
		// Integer.MAX_VALUE.
		this.invalidateThreshold = iThreshold;
	}
}
