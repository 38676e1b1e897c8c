package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol;

import java.io.Serializable;

public class ForcePartitionsToPush implements Serializable, Protocol{
	/*
	 * A Message asks DM to push out some partitions.
	 */
	String operator_id;  // an operator ID asks DM to migrate out its partitions
	double rate; // desired relative departure speed
	/**
	 * Same fields as ComputePartitionsToMove; only the class type tells the receiver to push
	 * rather than compute.
	 */
	public ForcePartitionsToPush(String operid, double rt){
		operator_id = operid;
		rate = rt;
	}
	public String getOperatorID(){
		return operator_id;
	}
	public double getRate(){
		return rate;
	}
}
