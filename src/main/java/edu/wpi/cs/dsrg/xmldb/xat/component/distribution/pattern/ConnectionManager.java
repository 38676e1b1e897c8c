package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;

import java.util.ArrayList;

/**
 * Builds the connections between operators once a distribution table has placed them on machines.
 */
public interface ConnectionManager
{
	/**
	 * Establishes distributed XAT query plan and connect all the PCSOs
	 */
	public boolean connect ();
	
	/**
	 * First establish and split the distributed XAT query plan. Then for each
	 * branch, starting to connect the sub-XAT plan to PCSOs.
	 */
	public boolean connectSubPlan(ArrayList branch);

    /**
     * Add its children's partition map to itself's partition map
     */
    public void propagatePartitionMaps(Machine[] machines);
	
    /**
     * Connect the data partitions between remote operators
     */
    public boolean connectPartitions();
     
	/**
	 * Takes a table of placement changes, such as the one DistributionTable.difference builds.
	 */
	public boolean reconnect (DistributionTable changes);
}
