package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;

/**
 * this is the operator lookup interface.
 */
public interface OperatorLookUp {
	
	//sets the queue of the operators to be enqueued by the online classifier
	public void setOperatorQueue(XATQueue q, int pos);
	//returns the queue of the operators 
	public XATQueue getOperatorQueue(int Operator);

	//sets the output queue
	public void setOutputQueue(XATQueue q);
	
	//returns the output queue 
	public XATQueue getOutputQueue();
	

}
