package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol;

import java.io.Serializable;
import java.util.ArrayList;

public class ReceivePartitions implements Serializable, Protocol{
	/**
	 * A message to receive partitions and related partition IDs, used to reacceive migrated partition at DM during data migration
	 */
	ArrayList partitionIDs; //PIDs
	ArrayList partitions;//PS
	String operatorID;
	/**
	 * IDs and partitions are two separate lists, and nothing here checks that their lengths match.
	 */
	public ReceivePartitions(int opID, ArrayList ids, ArrayList parts){
		partitionIDs = ids;
		partitions = parts;
		// The integer ID is turned into a String, e.g. 7 becomes "7", so getOperatorID returns a
		// String like the other messages.
		operatorID = opID+"";
	}
	public ArrayList getPartitionsIDs(){
		return partitionIDs;
	}
	public ArrayList getPartitions(){
		return partitions;
	}
	public String getOperatorID(){
		return operatorID;
	}
}
