/*
 * Counts tuples waiting in input queues fed directly by streams, either across every node of a DAG
 * or for a single stream operator. A child slot holding a String is treated as a stream source
 * rather than another node, and only those slots' input queues are summed.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class NumberOfAccumulatedTuplesInStreamQueues extends TuplesInQueueCalculator {
	public NumberOfAccumulatedTuplesInStreamQueues() {
	}

	public NumberOfAccumulatedTuplesInStreamQueues(String nm,XATQueryObject operator) {
		super(nm,operator);
	}

	public void calculateNewValue(){
		// Any other kind of query object leaves the value unchanged.
		if(this.getAssociatedQueryObject() instanceof XATDag) {
			XATDag dag = (XATDag)this.getAssociatedQueryObject();
			int tuplecount=0;
			XATNode[] nodes=dag.convertToArray();
			for(int i=0;i<nodes.length;i++) {
				XATStreamOperator operator = (XATStreamOperator)nodes[i].getOperator();
				int inputsize=nodes[i].getChildrenSize();
				for(int j=0;j<inputsize;j++){
					// The code relies on child index j matching input queue index j, so queue j is
					// the one fed by that stream.
					if(nodes[i].getChild(j) instanceof String) {		
						tuplecount+=operator.getInputQueue(j).getQueueSize();
					}
				}
			}
			this.setPropertyValue(tuplecount+"");
		}else if (this.getAssociatedQueryObject() instanceof XATStreamOperator){
			int tuplecount=0;
			XATStreamOperator op =(XATStreamOperator)this.getAssociatedQueryObject();
			XATNode node=op.getNode();
			int inputsize=node.getChildrenSize(); 
			for(int i=0;i<inputsize;i++){
				if(node.getChild(i) instanceof String) {		
					tuplecount=tuplecount+op.getInputQueue(i).getQueueSize();
				}
			}
			this.setPropertyValue(tuplecount+"");
		}
	}
}
