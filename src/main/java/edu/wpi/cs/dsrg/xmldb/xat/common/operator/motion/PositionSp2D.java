/*
 * Integer 2-D position with x and y, changed through its accessors and shown as {x,y}, e.g.
 * {3,-2}.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion;

import java.io.Serializable;

public class PositionSp2D implements Serializable
{
	// --------------------------------------------------------------------------------------------------------------
	protected long x;
	/**
	 * Both coordinates are protected, so subclasses can assign them directly without going through
	 * SetX and SetY.
	 */
	protected long y;
	
	// --------------------------------------------------------------------------------------------------------------
	public PositionSp2D()
	{
		x = 0;
		y = 0;
	}

	// --------------------------------------------------------------------------------------------------------------
	public PositionSp2D(long newX, long newY)
	{
		x = newX;
		y = newY;
	}
	
	// --------------------------------------------------------------------------------------------------------------
	public PositionSp2D(float newX, float newY)
	{
		// The casts truncate toward zero, so 3.7 becomes 3 and -2.5 becomes -2; NaN becomes 0, and
		// values beyond the long range clamp to its limits.
		x = (long)newX;
		y = (long)newY;
	}
	
	// --------------------------------------------------------------------------------------------------------------
	public long GetX()
	{
		return x;
	}
	
	// --------------------------------------------------------------------------------------------------------------
	public void SetX(long newX)
	{
		x = newX;
	}
	
	// --------------------------------------------------------------------------------------------------------------
	public long GetY()
	{
		return y;
	}
	
	// --------------------------------------------------------------------------------------------------------------
	public void SetY(long newY)
	{
		y = newY;
	}
	
	// --------------------------------------------------------------------------------------------------------------
	@Override
	public String toString()
	{
		return "{" + x + "," + y + "}";
	}
}
