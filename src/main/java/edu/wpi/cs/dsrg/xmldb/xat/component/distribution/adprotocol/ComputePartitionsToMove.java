package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol;

import java.io.Serializable;

public class ComputePartitionsToMove implements Serializable, Protocol{
	/**
	 * A message requests DM to calculate partitions to move
	 */
	String operator_id;  // operator ID
	double rate; // desired relative departure speed
	/**
	 * The operator ID and rate are stored as given; no range check is applied to the rate.
	 */
	public ComputePartitionsToMove(String operid, double rt){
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
