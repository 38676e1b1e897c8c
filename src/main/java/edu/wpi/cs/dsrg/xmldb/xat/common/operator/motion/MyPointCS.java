/*
 * A point with x, y and t that records in six flags which side of a window, given as a min corner
 * and a max corner, it lies beyond; setPos stores the coordinates and recomputes the flags, and
 * inside() reads them.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion;

//================================================================
// class for pseudo-point with just x, y and t fields
//================================================================
class MyPointCS extends PositionSpt2D
{

	/**
	 * Flag meanings: 0 is x below min, 1 is x above max, 2 is y above max, 3 is y below min, 4 is
	 * t above max, 5 is t below min; all start false.
	 */
	public boolean bits[] = new boolean [6];
	
	MyPointCS()
	{
		bits [0] = bits [1] = bits [2] = bits [3] = bits [4] = bits [5] = false;
	}
	
	/**
	 * Sets the coordinates without encoding, so the flags stay false and inside() returns true
	 * until setPos or encode runs.
	 */
	MyPointCS (long x1, long y1, long t)
	{
		x = x1;
		y = y1;
		this.t = t;
	}
	
	MyPointCS (long x1, long y1, float t, MyPointCS minW, MyPointCS maxW)
	{
		bits [0] = bits [1] = bits [2] = bits [3] = bits [4] = bits [5] = false;
		setPos ( x1, y1, t, minW, maxW);
	}
	
//------------------------------------------------
// check if this point is inside window
//------------------------------------------------
	public boolean inside()
	{
		if (!bits[0] && !bits[1] && !bits[2] && !bits[3] && !bits[4] && !bits[5])
			return true;
		return false;
	}
	
//------------------------------------------------
// get new encoding of this point
//------------------------------------------------
	public void encode (MyPointCS minW, MyPointCS maxW)
	{
		// Every test is strict, so a value equal to a bound counts as inside: with an x range of 0
		// to 10, x = 10 sets no flag while x = 12 sets flag 1. minW and maxW must be non-null.
		if (x < minW.x)
			bits [0] = true;
		else
			bits [0] = false;
		if (x > maxW.x)
			bits [1] = true;
		else
			bits [1] = false;
		if (y > maxW.y)
			bits [2] = true;
		else
			bits [2] = false;
		if (y < minW.y)
			bits [3] = true;
		else
			bits [3] = false;
		if (t > maxW.t)
			bits [4] = true;
		else
			bits [4] = false;
		if (t < minW.t)
			bits [5] = true;
		else
			bits [5] = false;
	}
	
//------------------------------------------------
// set new position for this point
//------------------------------------------------
	public void setPos (long x1, long y1, float t1, MyPointCS minW, MyPointCS maxW)
	{
		x = x1;
		y = y1;
		t = t1;
		encode (minW, maxW);
	}
	
}
