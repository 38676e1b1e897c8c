package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;

import java.io.Serializable;
import java.util.ArrayList;

public class DeactivatePartitions implements Serializable, Protocol{
	/**
	 * A message used to require the sender machine to deactivate partitions and replies the receiver that these partitions have been deactivated
	 */
	String operatorID;
	ArrayList partitionsToMove;
	Machine fromMachine;
	/**
	 * The list is kept by reference, so changes the caller makes to it afterwards show up in this
	 * message until it is serialized.
	 */
	public DeactivatePartitions(String operID, ArrayList toMove, Machine fromM){
		operatorID = operID;
		partitionsToMove = toMove;
		fromMachine = fromM;
	}
	public String getOperatorID(){
		return operatorID;
	}
	public ArrayList getPartitionsToMove(){
		return partitionsToMove;
	}
	/**
	 * Returns the machine passed as fromM, the one asked to deactivate the partitions.
	 */
	public Machine getSenderMachine(){
		return fromMachine;
	}
}
