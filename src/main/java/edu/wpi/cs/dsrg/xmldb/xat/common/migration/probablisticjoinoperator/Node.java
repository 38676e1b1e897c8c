/*
 * Pairs a vertex index with its arrival rate; both can be read and replaced.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator;

public class Node {
	int index;
	double arrivalRate;

	public Node(int i, double rate) {
		index = i;
		arrivalRate = rate;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int i) {
		index = i;
	}

	public double getRate() {
		return arrivalRate;
	}

	public void setRate(double r) {
		arrivalRate = r;
	}
}
