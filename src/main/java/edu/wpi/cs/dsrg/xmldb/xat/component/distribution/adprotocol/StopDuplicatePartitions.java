/*
 * Carries a serializable request at AS to stop duplicating the listed partition IDs between two
 * machines. The constructor stores the ID list and both machines, and the getters return them as
 * given, with no copy of the list.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;

import java.io.Serializable;
import java.util.ArrayList;

public class StopDuplicatePartitions implements Serializable, Protocol{
	/**
	 * A message at AS to stop duplicating partitions
	 */
	ArrayList partitionIDs;
	Machine fromMachine;
	Machine toMachine;
	public StopDuplicatePartitions(ArrayList partIDs, Machine fromM, Machine toM){
		partitionIDs = partIDs;
		fromMachine = fromM;
		toMachine = toM;
	}
	public ArrayList getPartitionsToStopDuplicate(){
		return partitionIDs;
	}
	public Machine getFromMachine(){
		return fromMachine;
	}
	public Machine getToMachine(){
		return toMachine;
	}
}
