/*
 * Implements MJoinTuple with a fixed-size array holding one slot per stream, records its creation
 * time and, when built from a tuple, copies that tuple's timestamps.
 */
package edu.wpi.cs.dsrg.Mjoin;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class MJoinTupleImp extends XATTupleImp implements MJoinTuple, Serializable {

    private XATTuple[] answer = null;
    private int NumTuplesInAnswer;
    private Date Creation;

    /* create an answer tuple holding t at position TuplePos */
    public MJoinTupleImp(XATTuple t, int NumStreams, int TuplePos) {
    	
    	// With a null t, answer stays null and neither timestamps nor creation time are set.
    	if (t != null) {
	        
    		answer = new XATTuple[NumStreams];
	        answer[TuplePos] = t;
	        // The count is the array size, not the number of filled slots; every slot but TuplePos
	        // starts null.
	        this.NumTuplesInAnswer = NumStreams;
	        this.setMaxTimeStamp(t.getMaxTimeStamp());
	        this.setMinTimeStamp(t.getMinTimeStamp());
	
	        Creation = Calendar.getInstance().getTime();   
    	} else {
    		
    		System.out.println("tuple is null");
    		
    	}
    }


    public MJoinTupleImp(int NumStreams) {
        answer = new XATTuple[NumStreams];
        this.NumTuplesInAnswer = NumStreams;
        Creation = Calendar.getInstance().getTime();
    }

    public Date GetCreationDate()  {  return Creation;   }


    public void addTuple(int pos, XATTuple t) {

        answer[pos] = t;

    }

    public XATTuple getTuple(int pos) 
    {
        return answer[pos];
    }

    public int getNumTuplesInAnswer()
    {
    	return this.NumTuplesInAnswer;
    }
    public XATTuple[] getAnswer()
    {
        // Returns a copy of the array, so replacing slots in it leaves this answer unchanged,
        // although the tuples themselves are shared; setAnswer, by contrast, keeps the array it is
        // given.
        return answer.clone();
    }


    public void setAnswer(XATTuple[] newAnswer)
    {
        answer = newAnswer;
    }

}
