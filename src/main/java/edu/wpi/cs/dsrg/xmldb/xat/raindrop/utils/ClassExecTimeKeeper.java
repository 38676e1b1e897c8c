/*
 * Keeps timings for one evaluated object, optionally tagged with a method description.
 * addIntoFrozenTimes appends the inherited lastStamp as a snapshot; reset zeroes the inherited
 * stamp and start time but keeps earlier snapshots.
 */
package edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassExecTimeKeeper extends TimeKeeper implements Serializable {
	protected Object evaluatedClass;
	protected List allFrozenTimes = new ArrayList();
	protected String methodDesc = null;
	
	public ClassExecTimeKeeper(Object evaluatedClass) {
		this.evaluatedClass = evaluatedClass;
	}

	public ClassExecTimeKeeper(Object evaluatedClass, String methodDesc) {
		this.evaluatedClass = evaluatedClass;
		this.methodDesc = methodDesc;
	}

	public void addIntoFrozenTimes()
	{
		allFrozenTimes.add(new Long(lastStamp));
	}

	public long getTime()
	{
		return lastStamp;
	}

	public List getAllFrozenTimes() {
		return allFrozenTimes;
	}
	
	public Object getEvaluatedClass() {
		return this.evaluatedClass;
	}

	public String getMethodDesc() {
		return methodDesc;
	}

	public void reset() {
		lastStamp = 0;
		lastStartRealTime = 0;
	}

	@Override
	public String toString() {
		// With the one-argument constructor methodDesc is null, so the text ends in "null".
		return evaluatedClass.toString() + methodDesc;
	}
}
