package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol;

import java.io.Serializable;
import java.util.ArrayList;

public class ReceivePartitionsInTree implements Serializable, Protocol{
	/**
	 * A message to receive partitions and related ids at AS source, used to duplicate partition into push-tree during data migration
	 */
	ArrayList partitionIDs; //PIDs
	ArrayList partitions;//PS
	/**
	 * Like ReceivePartitions but without an operator ID; both lists are stored by reference and
	 * their lengths are not compared.
	 */
	public ReceivePartitionsInTree(ArrayList ids, ArrayList parts){
		partitionIDs = ids;
		partitions = parts;
	}
	public ArrayList getPartitionsIDs(){
		return partitionIDs;
	}
	public ArrayList getPartitions(){
		return partitions;
	}
}
