/*
 * Serializable value holder for a point with integer x and y coordinates and a float time, with
 * plain getters and setters.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion;

import java.io.Serializable;

public class PositionSpt2D implements Serializable {
	//
	// Member variables
	//
	protected long x; // x-axis
	protected long y; // y-axis
	protected float t; //time

	public PositionSpt2D() {
		x = 0;
		y = 0;
		t = 0;
	}

	public PositionSpt2D(long newX, long newY, float newT) {
		x = newX;
		y = newY;
		t = newT;
	}

	//
	// Member methods
	//
	public long GetX() {
		return x;
	}

	public void SetX(long newX) {
		x = newX;
		return;
	}

	public long GetY() {
		return y;
	}

	public void SetY(long newY) {
		y = newY;
		return;
	}

	public float GetT() {
		return t;
	}

	public void SetT(float newT) {
		t = newT;
		return;
	}
	@Override
	public String toString(){
		// Prints the values comma-separated inside braces, e.g. x=3, y=4, t=1.5 gives {3,4,1.5}.
		return "{" + x + "," + y + "," + t + "}";
	}
}
