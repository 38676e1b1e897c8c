/*
 * Pairs a pattern ID, whose set bit i marks attribute i as used by a query, with a weight; the
 * copy constructor duplicates both values.
 */
package edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic;

public class QueryPattern {
	int patternID;
	float weight;
	
	public QueryPattern() {}
	public QueryPattern(QueryPattern qptn) {
		this.patternID = qptn.getPatternID();
		this.weight = qptn.getWeight();
	}
	public QueryPattern(int pid, float w) {
		this.patternID =  pid;
		this.weight = w;
	}
	public int getPatternID(){
		return patternID;
	}
	public float getWeight() {
		return weight;
	}
	public void setPatternID(int pid) {
		this.patternID = pid;
	}
	public void setWeight(float w) {
		this.weight = w;
	}
}
