package edu.wpi.cs.dsrg.STeM.Partition.IMPIndex;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorStateImp;

import java.util.Vector;

/**
 * Base for windowed group-by indexes. Holds group attribute positions, the window length, and a
 * tuple count checked against a capacity.
 */
public abstract class WindowGroupbyIndex extends OperatorStateImp {

	int numGroupAttrs;
	int[] groupAttrPosArray;
	
	long window;		// window length
	// note that current numTotalTuples may appear in the window
	// but you must synchronize this with the actual # of tuples in the index
	// they won't match each other when some tuples are expired
	int totalNumTuples = 0;	
	int maxTotalNumTuples;
	
			
	public void copyStateContent(OperatorState newstate) {
		
	}

	public abstract void insertTuple(XATTuple tuple);
	public abstract void insertTupleByTime(XATTuple tuple);
	public abstract Vector probe(XATPunct query);


	public int[] getGroupAttrPosArray() {
		return groupAttrPosArray;
	}

	
	/**
	 * Copies the positions. numGroupAttrs always equals their count.
	 */
	public void setGroupAttrPosArray(int[] gAttrPosArray) {
		this.numGroupAttrs = gAttrPosArray.length;
		this.groupAttrPosArray = new int[this.numGroupAttrs];
		for (int i = 0; i < this.numGroupAttrs; i++) {
			this.groupAttrPosArray[i] = gAttrPosArray[i];
		}
	}
	
	
	public long getWindow() {
		return window;
	}
	
	public void setWindow(long w) {
		this.window = w;
	}

	public int getMaxNumTuples() {
		return maxTotalNumTuples;
	}
	
	public void setMaxNumTuples(int maxNTuples) {
		this.maxTotalNumTuples = maxNTuples;
	}
	
	// must ensure totalNumTuples is maintained correctly
	public boolean exceedCapacity() {
		// Strictly greater: a count equal to maxTotalNumTuples is not over capacity.
		if (totalNumTuples > maxTotalNumTuples)
			return true;
		else
			return false;
	}
	
	public int getTotalNumTuples() {
		return totalNumTuples;
	}	
	
}
