/*
 * Holds one candidate index: the number of bits for each attribute, indexed by attribute ID,
 * together with its estimated cost.
 */
package edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic;

public class IndexConfig {
	int numBits[];
	float cost;

	/**
	 * Leaves numBits null, so it must be set before getNumBits or toString is used.
	 */
	public IndexConfig() {
	}

	/**
	 * The array-taking constructors and setNumBits copy their input.
	 */
	public IndexConfig(int nBits[]) {
		int numAttrs = nBits.length;
		numBits = new int[numAttrs];
		for (int i = 0; i < numAttrs; i++)
			numBits[i] = nBits[i];
		cost = 0;
	}

	public IndexConfig(int nBits[], float c) {
		int numAttrs = nBits.length;
		numBits = new int[numAttrs];
		for (int i = 0; i < numAttrs; i++)
			numBits[i] = nBits[i];
		cost = c;
	}

	/**
	 * Returns the internal array, so writes through it change this config.
	 */
	public int[] getNumBits() {
		return numBits;
	}

	public float getCost() {
		return cost;
	}

	public void setNumBits(int nBits[]) {
		int numAttrs = nBits.length;
		numBits = new int[numAttrs];
		for (int i = 0; i < numAttrs; i++)
			numBits[i] = nBits[i];
	}

	public void setCost(float c) {
		cost = c;
	}

	public String toString() {
		int numElements = numBits.length;
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i = 0; i < numElements - 1; i++)
			sb.append(numBits[i] + ", ");
		sb.append(numBits[numElements - 1] + "]");
		return sb.toString();
	}
}
