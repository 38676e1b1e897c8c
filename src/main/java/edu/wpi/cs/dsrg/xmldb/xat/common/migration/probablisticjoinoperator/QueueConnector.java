/*
 * Pairs a SubWMJoinOperator with an integer position, both set in the constructor and replaceable
 * through setters; it only stores and returns these two values.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator;

public class QueueConnector {
	SubWMJoinOperator subop;
	int QueuePosition;
	
	public QueueConnector(SubWMJoinOperator sub, int pos){
		subop = sub;
		QueuePosition = pos;
	}
	
	public SubWMJoinOperator getSubOperator(){
		return subop;
	}
	
	public int getQueuePosition(){
		return QueuePosition;
	}
	
	public void setSubOperator(SubWMJoinOperator op){
		subop = op;
	}
	
	public void setOperatorPosition(int pos){
		QueuePosition = pos;
	}
}
