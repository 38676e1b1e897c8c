package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol;

import java.io.Serializable;
import java.util.ArrayList;

public class PartitionsToMove implements Serializable, Protocol{
	/**
	 * A message from coordinator to notify DM the partitions to be moved
	 */
	ArrayList toMove;
	/**
	 * The list is stored by reference, and unlike most messages here no operator ID travels with
	 * it.
	 */
	public PartitionsToMove(ArrayList m){
		toMove = m;
	}
	public ArrayList getPartitionsToMove(){
		return toMove;
	}
}
