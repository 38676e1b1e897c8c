/*
 * Maps a member key, "o" or "q" plus an id, to its cluster's id.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

import java.io.Serializable;
import java.util.HashMap;

public class MotionSCUBAClusterHome implements Serializable

{
	public HashMap<String, Integer> clusterHome = new HashMap<String, Integer>();	
	
	public MotionSCUBAClusterHome()
	{
	}
}
