package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;

import java.io.Serializable;

public class MotionSCUBAPolarCoordinate implements Serializable
{
	public float angle; //the angle from the center of the nucleus
	
	public float r;		//the distance from the center of the nucleus
	
	public float t;
	
	public MotionSCUBAPolarCoordinate(float newAngle, float newR, float newT)
	{
		angle = newAngle;
		r = newR;
		t = newT;
	}
	
	//converts from cartesian coordinate system to a polar coordinate system
	public static MotionSCUBAPolarCoordinate TranslateFromCartesianToPolar(PositionSpt2D cPos)
	{
		// r is the distance from the origin. For example, (3, 4) gives 5.
		float r = (float)Math.sqrt(Math.pow(cPos.GetX(), 2) + Math.pow(cPos.GetY(), 2));
		
		float angle = (float)Math.atan2(cPos.GetY(), cPos.GetX());
		
		return new MotionSCUBAPolarCoordinate(angle,r,cPos.GetT());
	}
	
	//converts from a polar coordinate system (point) to cartesian coordinate system using the given center point as the centroid
	public static PositionSpt2D TranslateFromPolarToCartesian(MotionSCUBAPolarCoordinate pPos, PositionSpt2D centerPosition)
	{
		// Offsets are added to the given center and truncated toward zero to whole units. For
		// example, r = 5 and angle 0 give an x offset of 5 and a y offset of 0.
		long x = (long)(pPos.r * Math.cos(pPos.angle));
		long y = (long)(pPos.r * Math.sin(pPos.angle));
		
		return new PositionSpt2D(centerPosition.GetX() + x, centerPosition.GetY() + y, pPos.t);
	}
	
	@Override
        public String toString()
	{
		return "angle = " + angle + ", r = " + r + ", t = " + t;
	}
}
