/*
 * Records how many hash join states a symmetric multi-way hash join operator holds, meaning the
 * size of its state table. Other stream operators leave the value unchanged, and a query object
 * that is not a stream operator fails the cast with a ClassCastException.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.SymmMwayHashJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

public class TotalPartitionsCalculator extends StatisticsObject {
	public TotalPartitionsCalculator(){
		
	}
	
	public TotalPartitionsCalculator(String name, XATQueryObject queryObject){
		super(name, queryObject);
	}
	
	public void calculateNewValue(){
		XATStreamOperator operator = (XATStreamOperator) getAssociatedQueryObject();
		if(operator instanceof SymmMwayHashJoinOperatorImp){
			int thisCount = (((SymmMwayHashJoinOperatorImp) operator).getHashJoinStates()).size();
			setPropertyValue(thisCount + "");
		}
		
	}
}
