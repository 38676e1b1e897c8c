/*
 * Sums, over every node of a query tree, the number of tuples in the input queues of that node's
 * operator. For each operator it first asks the statistics store to refresh
 * NUMBER_OF_TUPLES_IN_INPUT_QUEUES and then reads it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.AggregateStatisticsObject;

public class TotalTuplesInAllQueues extends AggregateStatisticsObject {

	public TotalTuplesInAllQueues(){
		
	}
	
	public TotalTuplesInAllQueues(String name, XATQueryObject queryObject){
		super(name, queryObject);
	}
	
	public void calculateNewValue(){
		XATTree tree = (XATTree)getAssociatedQueryObject();
		
		XATNode[] nodes = tree.convertToArray();
		
		double tupleCount = 0;
		
		for(int i = 0; i < nodes.length; i++){
			XATStreamOperator operator = (XATStreamOperator)nodes[i].getOperator();
			// The update must come before the read, so each operator's count reflects its queues
			// at this moment rather than at an earlier refresh.
			stats.updateValue("NUMBER_OF_TUPLES_IN_INPUT_QUEUES", operator);
			double thisCount = Double.parseDouble(stats.getValue("NUMBER_OF_TUPLES_IN_INPUT_QUEUES", operator));
			
			tupleCount += thisCount;
		}
		
		setPropertyValue(tupleCount + "");
	}
}
