/*
 * Carries a serializable request for DM to send one operator's partitions from a sender machine to
 * a receiver machine. The constructor stores the four values and the getters return them as given.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;

import java.io.Serializable;
import java.util.ArrayList;

public class SendPartitions implements Serializable, Protocol{
	/**
	 * A message requires DM to send partitions
	 */
	String operatorID;
	/**
	 * A raw ArrayList, so nothing checks what its elements are and readers must cast them.
	 */
	ArrayList partsToSend;
	Machine fromMachine;
	Machine toMachine;
	/**
	 * The list is kept by reference, not copied.
	 */
	public SendPartitions(String opID, ArrayList parts, Machine fromM, Machine toM){
		operatorID = opID;
		partsToSend = parts;
		fromMachine = fromM;
		toMachine = toM;
	}
		public String getOperatorID(){
		return operatorID;
	}
	public ArrayList getPartsToSend(){
		return partsToSend;
	}
	public Machine getSenderMachine(){
		return fromMachine;
	}
	public Machine getReceiverMachine(){
		return toMachine;
	}
}
