/*
 * Serializable wrapper for one float time value; int and long inputs are widened to float.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion;

import java.io.Serializable;

public class Time implements Serializable {
	//
	// Member variables
	//
	protected float t; //time

	public Time() {
		t = 0;
	}

	public Time(int newTime) {
		t = newTime;
	}

	public Time(float newTime) {
		t = newTime;
	}

	public Time(long newTime) {
		t = newTime;
	}

	// 
	// Member methods
	//
	public float GetTime() {
		return t;
	}

	/**
	 * Accepts only whole values; a fractional time needs the float constructor.
	 */
	public void SetTime(long newTime) {
		t = newTime;
		return;
	}
}
