package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;

import java.util.ArrayList;

/**
 * this is the operator lookup class.
 */
public class OperatorLookUpImp implements OperatorLookUp{

	ArrayList<XATQueue> OpInputQueue;
	XATQueue OutputQueue;

	/**
	 * The list starts empty and setOperatorQueue pads it with null up to the position it sets.
	 */
	public OperatorLookUpImp(){
		OpInputQueue = new ArrayList<XATQueue>();
	}
	/**
	 * Pre-filling with null lets setOperatorQueue use set at any position below numOps. Unset
	 * positions stay null, which run skips when summing queue sizes.
	 */
	public OperatorLookUpImp(int numOps){
		this.OpInputQueue = new ArrayList<XATQueue>(numOps);
		for (int t=0; t < numOps; t++)
			OpInputQueue.add(null);
	}
	public void setOperatorQueue(XATQueue q, int pos)
	{
		while (OpInputQueue.size() <= pos)
			OpInputQueue.add(null);
		OpInputQueue.set(pos,q);
	}
	public void setOutputQueue(XATQueue q)
	{
		OutputQueue = q;
	}
	public XATQueue getOperatorQueue(int Op)
	{
		return OpInputQueue.get(Op);
	}
	public XATQueue getOutputQueue()
	{
		return OutputQueue ;
	}

}
