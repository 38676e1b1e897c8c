/*
 * Serializable migration protocol message carrying one long timestamp, set in the constructor and
 * read back by getMaxTimestamp.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol;

import java.io.Serializable;

public class SyncTimestampObtained implements Serializable, MigrationProtocol
{
	long maxtimestamp = -1;
	public SyncTimestampObtained(long timestamp)
	{
		maxtimestamp = timestamp;
	}
	
	public long getMaxTimestamp()
	{
		return maxtimestamp;
	}

}
