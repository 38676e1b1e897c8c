/*
 * Sums the state sizes reported by the operators of every node in a query tree and stores the
 * total as an int. Each node's operator is cast to a stream operator, so any other operator throws
 * a ClassCastException, and a tree whose node array is empty gives "0".
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.AggregateStatisticsObject;

public class TotalTuplesInAllStates extends AggregateStatisticsObject {

	public TotalTuplesInAllStates(){
		
	}
	
	public TotalTuplesInAllStates(String name, XATQueryObject queryObject){
		super(name, queryObject);
	}
	
	public void calculateNewValue(){
		XATTree tree = (XATTree)getAssociatedQueryObject();
		
		XATNode[] nodes = tree.convertToArray();
		
		int tupleCount = 0;
		
		for(int i = 0; i < nodes.length; i++){
			XATStreamOperator operator = (XATStreamOperator)nodes[i].getOperator();
			int thisCount = operator.getStateSize();
			
			tupleCount += thisCount;
		}
		
		setPropertyValue(tupleCount + "");
	}
}
