/*
 * Describes one equality join predicate between two streams as a pair of stream ids and column
 * indexes, which can be serialized and printed as "Stream_a.i join b.j".
 */
package edu.wpi.cs.dsrg.Mjoin;

import java.io.Serializable;

public class JoinEval implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int StreamId1;
	public int Index1;
	
	public int StreamId2;
	public int Index2;
	
	@Override
	public String toString()
	{
	    StringBuffer sb = new StringBuffer();
	     sb.append ("\nJoinEval: ");
	     sb.append("\n Stream_" + StreamId1 +"."+ Index1);
	     sb.append(" join " + StreamId2 + "." + Index2);
	    
	    return sb.toString();
	}
}
