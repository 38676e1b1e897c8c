/*
 * Collects object ids as boxed Integers, keeping a query list alongside and a radius that starts
 * at zero.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

import java.util.Vector;

public class MotionSCUBANucleus {

	int radius = 0;
	Vector objects = new Vector();
	Vector queries = new Vector();

	public MotionSCUBANucleus() {
	}
	
	public void AddObject(int objectID)
	{
		objects.add(new Integer(objectID));
	}

}
