/*
 * Stores a query mesh answer as an array with one slot per stream, filled by position, along with
 * a creation time taken from the system clock. One constructor places a single given tuple in its
 * slot and copies that tuple's timestamps; the other leaves every slot empty.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * A query mesh tuple holding one embedded tuple per stream of the answer,
 * together with its creation time.
 * 
 *
 */
public class QMeshTupleImp extends XATTupleImp implements QMeshTuple,
		Serializable {


	private XATTuple[] answer = null;
	private int NumTuplesInAnswer;
	private Date Creation;

	
	// initialize a QMesh tuple
	public QMeshTupleImp(XATTuple t, int NumStreams, int TuplePos) {
		if(t != null){
			answer = new XATTuple[NumStreams];
			answer[TuplePos] = t;
			setMaxTimeStamp(t.getMaxTimeStamp());
			setMinTimeStamp(t.getMinTimeStamp());
			// This counts slots, not filled ones: with 3 streams and one seeded tuple it is still
			// 3.
			NumTuplesInAnswer = NumStreams;
			Creation = Calendar.getInstance().getTime();
		}
		else 
			System.out.println("tuple is null");
	}
	
	public QMeshTupleImp(int NumStreams){
		answer = new XATTuple[NumStreams];
		NumTuplesInAnswer = NumStreams;
		Creation = Calendar.getInstance().getTime();
	}
	
	public Date GetCreationDate(){
		return Creation;
	}
	
	public void addTuple(int pos, XATTuple t){
		answer[pos] = t;
	}
	
	public XATTuple getTuple(int pos){
		return answer[pos];
	}
	
	public int getNumTuplesInAnswer(){
		return NumTuplesInAnswer;
	}
	
	public XATTuple[] getAnswer(){
		// Returns a shallow copy, so callers can't replace this tuple's slots, though the embedded
		// tuples are shared.
		return answer.clone();
	}
	
	public void setAnswer(XATTuple[] newAnswer){
		// Keeps the given array itself rather than a copy, and leaves NumTuplesInAnswer unchanged.
		answer = newAnswer;
	}
	
	public String toString(){
		XATTuple embeddedTuple;
		
		String str = "\nQueryMesh Tuple\n";
		
		str += "Answer tuple: \n";
		
		for (int p = 0; p < answer.length; p++) {
			embeddedTuple = answer[p];
			str += p +") " + embeddedTuple + "\n";
		}	
		
		str += "NumTuplesInAnswer[" + NumTuplesInAnswer+ "]\n";
		str += "Creation = " + Creation;
		
		return str;
	}
}
