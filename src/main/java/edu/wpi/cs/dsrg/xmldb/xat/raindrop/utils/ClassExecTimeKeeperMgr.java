/*
 * Holds one static list of time keepers shared by all callers; clearUpMgr empties it in place,
 * while setTimeKeepers swaps in another list.
 */
package edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils;

import java.util.ArrayList;
import java.util.List;

public class ClassExecTimeKeeperMgr {
	static List timeKeepers = new ArrayList();
	
	protected static void addIntoMgr(ClassExecTimeKeeper keeper) {
		timeKeepers.add(keeper);
	}

	public static void clearUpMgr()
	{
		timeKeepers.clear();
	}
	
	public static List getTimeKeepers()
	{
		return timeKeepers;
	}

	public static void setTimeKeepers(List newTimeKeepers)
	{
		timeKeepers = newTimeKeepers;
	}
}
