package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion;

//================================================================
// class for the entry and exit parameters of a clipped segment
//================================================================
/**
 * Holds the pair of segment parameters that Clipper narrows while it clips a line: x is the entry
 * parameter and y the exit parameter, both in 0..1 of the whole segment.
 */
class MyPoint
{
	public float x;
	public float y;

	MyPoint(float x1, float y1)
	{
		x = x1;
		y = y1;
	}
}
