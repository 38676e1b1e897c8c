/*
 * Wraps an array of candidate IndexConfig objects. The constructor and setConfigs copy the array
 * but share the config objects, and getConfigs returns the internal array.
 */
package edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic;

public class IndexConfigGroup {
	int numConfigs = 0;
	IndexConfig configs[];

	public IndexConfigGroup() {
	}

	public IndexConfigGroup(IndexConfig cfgs[]) {
		numConfigs = cfgs.length;
		configs = new IndexConfig[numConfigs];
		for (int i = 0; i < numConfigs; i++)
			configs[i] = cfgs[i];
	}

	public IndexConfig[] getConfigs() {
		return configs;
	}

	public void setConfigs(IndexConfig cfgs[]) {
		numConfigs = cfgs.length;
		configs = new IndexConfig[numConfigs];
		for (int i = 0; i < numConfigs; i++)
			configs[i] = cfgs[i];
	}
}
