/*
 * Tracks timestamps assigned to non-overlapping ranges of tuple columns and keeps a running min
 * and max over every recorded time. The setTimeStamp overloads feed into the (time, start, end)
 * variant, which rejects overlapping ranges before appending. combine fills an empty record from
 * two others, shifting the second one's columns to the right. replaceTimeStamp updates an entry
 * with the exact same range or appends a new one. The min and max getters throw until a time has
 * been recorded.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * @see XATTimeStamp
 */
public class XATTimeStampImp implements XATTimeStamp, Serializable, Cloneable
{
	/**
	 * TimeStamp entries in insertion order; getTimeStamps and getTimeStampObjects report them in
	 * this order.
	 */
	private ArrayList timestamps;
	private long maxTimeStamp;
	private long minTimeStamp;

	public XATTimeStampImp()
	{
		timestamps = new ArrayList();
		// Sentinels meaning "unset": the first recorded time replaces both, and the getters throw
		// while they remain.
		maxTimeStamp = Long.MIN_VALUE;
		minTimeStamp = Long.MAX_VALUE;
	}

	public boolean allTimeStampsEqual()
	{
		// On a fresh object this is false (MIN_VALUE != MAX_VALUE); once times are set it is true
		// only if every recorded time is equal.
		if (maxTimeStamp == minTimeStamp)
			return true;
		else
			return false;
	}

	public long getMaxTimeStamp() throws XATTimeStampException {
		if(maxTimeStamp == Long.MIN_VALUE)
			throw new XATTimeStampException("No timestamp has been set");

		return maxTimeStamp;
	}

	public long getMinTimeStamp() throws XATTimeStampException {
		if(minTimeStamp == Long.MAX_VALUE)
			throw new XATTimeStampException("No Timetamp has been set");

		return minTimeStamp;
	}

	public int getNumTimeStamps()
	{
		return timestamps.size();
	}

	public long getTimeStamp(int column) throws XATTimeStampException
	{
		// Linear scan that returns the first entry covering the column; if none covers it, the
		// method throws.
		Iterator i = timestamps.iterator();

		while(i.hasNext())
		{
			TimeStamp ts = (TimeStamp)i.next();
			if(ts.inRange(column))
				return ts.getTimeStamp();
		}

		throw new XATTimeStampException("There is no timestamp for the column indicated");
	}

	public long[] getTimeStamps() throws XATTimeStampException
	{
		if(timestamps.isEmpty())
			throw new XATTimeStampException("There are currently no timestamps for this XATTuple");

		long [] times = new long[timestamps.size()];

		int j = 0;
		Iterator i = timestamps.iterator();

		while(i.hasNext())
		{
			TimeStamp ts = (TimeStamp)i.next();
			times[j] = ts.getTimeStamp();
			j++;
		}

		return times;
	}

	public void setTimeStamp(int startColumn, int endColumn) throws XATTimeStampException
	{
		long currentTime = System.currentTimeMillis();
		setTimeStamp(currentTime,startColumn,endColumn);
	}

	public void setTimeStamp(long time, int startColumn, int endColumn) throws XATTimeStampException
	{
		// A start equal to the end is accepted, giving a single-column range.
		if(endColumn < startColumn)
			throw new XATTimeStampException("Start column must be less than the end column");

		Iterator i = timestamps.iterator();

		while(i.hasNext())
		{
			TimeStamp ts = (TimeStamp)i.next();

			if(ts.inRange(startColumn))
				throw new XATTimeStampException("The column "+startColumn+" is already contained in a timestamp");

			if(ts.inRange(endColumn))
				throw new XATTimeStampException("The column "+endColumn+" is already contained in a timestamp");

			// Rejects any existing entry whose start column lies inside the new range; with the
			// two endpoint checks, this also catches an existing range nested inside the new one.
			if(startColumn <= ts.getStartColumn() && ts.getStartColumn() <= endColumn)
				throw new XATTimeStampException("The column "+ts.getStartColumn()+" is already contained in a timestamp");
		}

		// Min and max are updated only after every check passes, so a rejected call leaves the
		// state unchanged.
		timestamps.add(new TimeStamp(time,startColumn,endColumn));
		if(time < minTimeStamp)
			minTimeStamp = time;
		if(time > maxTimeStamp)
			maxTimeStamp = time;
	}

	public void combine(XATTimeStamp a, XATTimeStamp b) throws XATTimeStampException
	{
		if(timestamps.size() > 0)
			throw new XATTimeStampException("A timestamp is already defined, combine can only be called on an empty timestamp");

		int aSize = a.getNumTimeStamps();
		int bSize = b.getNumTimeStamps();

		// Offset for b's columns, e.g. if a's entries report ranges totalling 3, b's entry for
		// columns 0..1 is stored as 3..4.
		int aRange = 0;

		TimeStamp [] aTimeStamps = a.getTimeStampObjects();
		TimeStamp [] bTimeStamps = b.getTimeStampObjects();

			for(int i=0; i<aSize; i++)
			{
				// Each entry goes through setTimeStamp, so overlap checks apply; a throw partway
				// leaves the entries already added in place.
				setTimeStamp(aTimeStamps[i].getTimeStamp(),aTimeStamps[i].getStartColumn(),aTimeStamps[i].getEndColumn());
				aRange += aTimeStamps[i].getRange();
			}

			for(int j=0; j<bSize; j++)
			{
				setTimeStamp(bTimeStamps[j].getTimeStamp(),bTimeStamps[j].getStartColumn()+aRange,bTimeStamps[j].getEndColumn()+aRange);
			}

	}

	public TimeStamp [] getTimeStampObjects() throws XATTimeStampException
	{
		// A fresh array holding the same TimeStamp objects, so changes made through it affect this
		// record.
		TimeStamp [] ts = new TimeStamp[timestamps.size()];

		for(int i=0; i<timestamps.size(); i++)
		{
			ts[i] = (TimeStamp)timestamps.get(i);
		}

		return ts;
	}

	public String toString()
	{
		String ret = new String();
		ret += "Min Timestamp: "+minTimeStamp;
		ret += " Max Timestamp: "+maxTimeStamp;

		Iterator i = timestamps.iterator();

		while(i.hasNext())
		{
			TimeStamp ts = (TimeStamp)i.next();
			ret += "\n\t["+ts.toString()+"]";
		}

		return ret;
	}

	public void setTimeStamp(long timestamp, XATTuple tuple) throws XATTimeStampException
	{
		// Spans columns 0..length-1; for an empty tuple the end is -1, so the inner call throws
		// and the message is printed.
		int endColumn = tuple.getLength()-1;
		int startColumn = 0;

		try
		{
			setTimeStamp(timestamp,startColumn,endColumn);
		}
		catch(XATTimeStampException xse)
		{
			// Printed rather than rethrown, so the caller sees no exception.
			System.out.println(xse.getMessage());
		}
	}

	public void setTimeStamp(XATTuple tuple) throws XATTimeStampException
	{
		long currentTime = System.currentTimeMillis();
		// Nothing propagates from here.
		try
		{
			setTimeStamp(currentTime,tuple);
		}
		catch(XATTimeStampException xse)
		{
		}
	}

	public void replaceTimeStamp(long time, int startColumn, int endColumn) throws XATTimeStampException
	{
		if(endColumn < startColumn)
			throw new XATTimeStampException("Start column must be less than the end column");

		int numTimestamps = timestamps.size();
		boolean found = false;
		for(int i = 0; i < numTimestamps; i++)
		{
			TimeStamp ts = (TimeStamp)timestamps.get(i);
			// Only an exact start and end match counts; any other range is appended below without
			// overlap checks.
			if(ts.getStartColumn() == startColumn && ts.getEndColumn() == endColumn)
			{
				found = true;
				try
				{
					ts.setTimeStamp(time);
					break;
				}
				catch(Exception e)
				{}
			}


		}
		//not found, so need to add timestamp with new information
		if(!found)
		{
			TimeStamp newTS = new TimeStamp(time,startColumn,endColumn);
			timestamps.add(newTS);
		}

		// Min and max only widen, e.g. replacing the single time 5 with 7 leaves min 5 and max 7.
		if(time < minTimeStamp)
			minTimeStamp = time;
		if(time > maxTimeStamp)
			maxTimeStamp = time;
	}

	/*
	 * clone() implementation
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// Each entry is copied via its clone, and min and max are copied directly, bypassing
		// setTimeStamp's checks.
		XATTimeStampImp xattimestamp = new XATTimeStampImp();
		//make clone of timestamps arraylist
		ArrayList newTimestamps = new ArrayList();
		int numTimestamps = timestamps.size();
		for(int i = 0; i < numTimestamps; i++)
		{
			TimeStamp ts = (TimeStamp)timestamps.get(i);
			newTimestamps.add((TimeStamp)ts.clone());
		}

		xattimestamp.setTimeStamps(newTimestamps);
		xattimestamp.setMaxTimeStamp(maxTimeStamp);
		xattimestamp.setMinTimeStamp(minTimeStamp);

		return xattimestamp;
	}

	public void setTimeStamps(ArrayList timestamps)
	{
		// Stores the given list itself; min and max are not recomputed.
		this.timestamps = timestamps;
	}

	public void setMaxTimeStamp(long maxTime)
	{
		this.maxTimeStamp = maxTime;
	}

	public void setMinTimeStamp(long minTime)
	{
		this.minTimeStamp = minTime;
	}
}
