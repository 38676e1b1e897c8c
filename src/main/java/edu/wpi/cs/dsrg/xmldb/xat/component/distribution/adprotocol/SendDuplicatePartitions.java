/*
 * Carries a serializable request at DM to duplicate a list of existing partitions into the
 * push-tree, naming the source and target machines. The getters return the constructor's arguments
 * as given.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;

import java.io.Serializable;
import java.util.ArrayList;

public class SendDuplicatePartitions implements Serializable, Protocol{
	/**
	 * A message at DM asks an existing parition to be duplicated into the push-tree
	 */
	ArrayList toBeDuplicated;
	Machine fromMachine;
	Machine toMachine;
	/**
	 * The list is kept by reference, not copied, so changes made to it before sending also show in
	 * this message.
	 */
	public SendDuplicatePartitions(ArrayList toDuplicate, Machine fromM, Machine toM){
		toBeDuplicated = toDuplicate;
		fromMachine = fromM;
		toMachine = toM;
	}
	public ArrayList getPartitionsToDuplicate(){
		return toBeDuplicated;
	}
	public Machine getFromMachine(){
		return fromMachine;
	}
	public Machine getToMachine(){
		return toMachine;
	}
}
