/*
 * Holds three public ints; the constructor takes them as pattern, count, then delta, which differs
 * from the declaration order.
 */
package edu.wpi.cs.dsrg.STeM.Partition;

public class IndexAssessment
{
	public int nQueryPattern;
	public int nDelta;
	public int nCountQueryPattern;

	public
	IndexAssessment(int queryPattern, int countQueryPattern, int delta)
	{	
		nQueryPattern = queryPattern;
		nCountQueryPattern = countQueryPattern;
		nDelta = delta;
	}
  
}
