package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * This is an extension to the XATMultiQueueStreamOperatorImp to include
 * window operator implementation.  We define a sliding window of at most
 * length n.  Each operator which is or include multi-queue window 
 * operator functionality will implement this interface
 */
public abstract class XATMultiQueueWindowStreamOperatorImp
	extends XATMultiQueueStreamOperatorImp
	implements XATMultiQueueWindowStreamOperator
{
	/** startPoint -- shift of the window in the beginning */
	public long startPoint;
	
	/** windowSize -- size of the window each operation is supposed to take */
	public long windowSize;
	
	/** 
	 * increment -- the increment of the window in each iteration
	 * after the window operation has been successfully executed
	 */
	public long increment;
	
	/**
	 * startPointArray - array tracking each window's shift,
	 * with an initial size of 6
	 */
	public long [] startPointArray = new long[6];
	
	/**
	 * windowSizeArray - array tracking each window's size,
	 * with an initial size of 6
	 */
	public long[] windowSizeArray = new long[6]; 
	
	/**
	 * incrementArray - array tracking each window's increment,
	 * with an initial size of 6
	 */
	public long[] incrementArray = new long[6];
	
	/**
	 * invalidate threshold -- size of the window we need to stop 
	 * processing of the current query
	 */
	int invalidateThreshold;
	
	/**
	 * Constructs superclass
	 * 
	 * @param init
	 */
	public XATMultiQueueWindowStreamOperatorImp(XATNode init)
	{
		// Scalars start at 0 and each per-window array starts as six zeros, so positions 0 to 5
		// are usable until an array setter replaces it.
		super(init);
	}
	
	/**
	 * This is a "copy" constructor, it creates a new copy of
	 * this object with a new node; the start point is reset and
	 * the start point array is not copied
	 * 
	 * @param oldop
	 * @param newnode
	 */
	public XATMultiQueueWindowStreamOperatorImp(XATMultiQueueWindowStreamOperatorImp oldop, XATNode newnode)
	{
		super(oldop, newnode);
		 
		// The copy starts its initial window at offset 0 rather than at oldop's start point.
		// startPointArray and invalidateThreshold are not carried over, so the copy gets a fresh
		// six-slot array and a threshold of 0.
		startPoint = 0;
		windowSize = oldop.windowSize;
		increment = oldop.increment;
		// The size and increment arrays are shared with oldop, not copied, so writing a slot
		// through either operator changes both.
		windowSizeArray = oldop.windowSizeArray;
		incrementArray = oldop.incrementArray;
	}

	/**
	 * This is a "copy" constructor, it creates a new copy of
	 * this object with a new node
	 * 
	 * @param oldop
	 * @param newnode
	 */
	public XATMultiQueueWindowStreamOperatorImp(XATMultiQueueWindowStreamOperator oldop, XATNode newnode)
	{
		// Throws ClassCastException if oldop is any other implementation of the interface.
		this( (XATMultiQueueWindowStreamOperatorImp) oldop, newnode);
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
		return startPoint;
	}
	
	/** 
	 * Retrieves window size for the initial window
	 */
	public long getWindowSize()
	{
		return windowSize;
	}
	
	/** 
	 * Retrieves widow increment after previous window
	 * has been successfully processed
	 */
	public long getIncrement()
	{
		return increment;
	}
	
	/**
	 * Retrieves start point for a specified window
	 * 
	 * @param pos -- the position of the window in the array
	 */
	public long getStartPoint(int pos)
	{
		// pos must be below the array's current length, or ArrayIndexOutOfBoundsException is
		// thrown; with the default arrays that means 0 to 5.
		return startPointArray[pos];
	}
	
	/**	
	 * Retrieves the specified window's size
	 * 
	 * @param pos -- the position of the window in the array
	 */
	public long getWindowSize(int pos)
	{
		return windowSizeArray[pos];
	}
	
	/**
	 * Retrieves the increment of the specified window
	 * 
	 * @param pos -- the position of the window in the array
	 */
	public long getIncrement(int pos)
	{
		return incrementArray[pos];
	}
	
	/**
	 * Retrieves an array of window starting points
	 */
	public long [] getStartPointArray()
	{
		// Returns the live array, so changes made by the caller show up in this operator.
		return startPointArray;
	}
	
	/**
	 * Retrieves an array of window sizes
	 */
	public long[] getWindowSizeArray()
	{
		return windowSizeArray;
	}
	
	/**
	 * Retrieves an array of window increments
	 */
	public long[] getIncrementArray()
	{
		return incrementArray;
	}
	
	/**
	 * Retrieves the invalidate threshold for this window
	 */
	public int getInvalidateThreshold()
	{
		return invalidateThreshold;
	}

	/**
	 * Sets the initial window startPoint 
	 */
	public void setStartPoint(long sPoint)
	{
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
	 * Sets the shift for a specified window in the sequence of windows 
	 */
	public void setStartPoint(long sPoint, int pos)
	{
		// Writes into the existing array; a pos past its length throws instead of growing it.
		startPointArray[pos] = sPoint;
	}
	
	/**
	 * Sets the size for a specified window in the sequence of windows 
	 */
	public void setWindowSize(long wSize, int pos)
	{
		windowSizeArray[pos] = wSize;
	}
	
	/**
	 * Sets the increment length for a specified window in the sequence of windows 
	 */
	public void setIncrement(long increment, int pos)
	{
		incrementArray[pos] = increment;
	}
	
	/**
	 * Sets an array of the start points of all windows
	 */
	public void setStartPointArray(long[] sPointArray)
	{
		// The caller's array is kept by reference. It may differ in length from the other two
		// arrays, so one pos can be valid for one array and out of range for another.
		this.startPointArray = sPointArray;
	}
	
	/**
	 * Sets an array of the window sizes of all windows
	 */
	public void setWindowSizeArray(long[] wSizeArray)
	{
		this.windowSizeArray = wSizeArray;
	}
	
	/**
	 * Sets an array of the increments of all windows
	 */
	public void setIncrementArray(long[] incrementArray)
	{
		this.incrementArray = incrementArray;
	}
	
	/** 
	 * Sets the invalidate threshold for this window
	 */
	public void setInvalidateThreshold(int iThreshold)
	{
		this.invalidateThreshold = iThreshold;
	}
}
