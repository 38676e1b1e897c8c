/*
 * Holds one XATSecPunctImp with the first and last TupleQueue nodes of its tuples; both bounds
 * start null and change only through the setters, so the caller must keep them in step with the
 * queue.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.eddyBatch.datastructure.TupleQueue;
import java.io.Serializable;

public class SpToTuplesMapping implements Serializable {
	
	private XATSecPunctImp theSP;
	private TupleQueue.Node first;
	private TupleQueue.Node last;

	public SpToTuplesMapping(XATSecPunctImp newSP)
	{
		this.theSP = newSP;
		this.last = null;
		this.first= null;
	}
	
	public void setStartTuple(TupleQueue.Node nodeStartTuple)
	{
		this.first= nodeStartTuple;
	}
	
	public void setEndTuple(TupleQueue.Node nodeEndTuple)
	{	
		this.last = nodeEndTuple;
	}
	
	public TupleQueue.Node getStartTuple()
	{
		return this.first;
	}
	
	public TupleQueue.Node getEndTuple()
	{
		return this.last;
	}
			
	public XATSecPunctImp getSP()
	{
		return this.theSP;
	}
	

}
