package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;

import java.io.Serializable;
import java.util.ArrayList;

public class ReactivatePartitions implements Serializable, Protocol{
	/**
	 * A message used to require the sender machine to reactivate partitions and replies the receiver that these partitions have been activated
	 */
	String operatorID;
	ArrayList toBeActivated;
	Machine toMachine;
	/**
	 * toM is the machine named as the target of the activation; the list is held by reference.
	 */
	public ReactivatePartitions(String opID, ArrayList toAct, Machine toM){
		operatorID = opID;
		toBeActivated = toAct;
		toMachine = toM;
	}
	public String getOperatorID(){
		return operatorID;
	}
	/**
	 * The getter name differs from the field toBeActivated, but both refer to the same list.
	 */
	public ArrayList getPartitionsToActivate(){
		return toBeActivated;
	}
	public Machine getToMachine(){
		return toMachine;
	}
}
