package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol;

import java.io.Serializable;

public class SendSyncFlag implements Serializable, MigrationProtocol
{
	/** This is to send to all machines involved in new sub plan
	 * 	a synchronization flag 
	 * 
	*	after the new sub plan has been constructed on different machines
	*	our next goal is to send a flag to all participating machines prompting them to start data processing
	*	this flag should contian a unique synchronized timestamp 
	*	with the minimal value equal to the most currently sent or received tuple timestamp among all sending machines.
	*	
	*	the maximum flag timestamp is then abstracted as a stream item extracted from forced_punctuation
	*	this flag is to be sent to machines that contain inputqueues of all the leaf operators in new query plan
	*   as a result, all leaf operators should be set active 
	*   and others located remotely or locally should have already been set at active.
	*   
	*   then, after all leaf operators receive this flag as an emit_empty operation
	*   query execution for the new subplan will be automatically resumed
	*/
	private long synctime = -1;
	
	public SendSyncFlag(long synctimestamp)
	{
		synctime = synctimestamp;
	}
	
	public long getSyncTimestamp()
	{
		return synctime;
	}
	
	public String toString()
	{
		return "Send synchronize timestamp "+synctime+" to machines with leaf operaors being activated on.";
	}
}
