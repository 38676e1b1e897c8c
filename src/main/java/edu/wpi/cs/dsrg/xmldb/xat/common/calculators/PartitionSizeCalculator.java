/*
 * Sums the sizes of every partition group in a symmetric multi-way hash join operator's hash join
 * states, measured in base units, and stores the truncated total. For any other stream operator
 * the value is left unchanged.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.SymmMwayHashJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.HashStatePartitionGroup;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

import java.util.Enumeration;
import java.util.Hashtable;

public class PartitionSizeCalculator extends StatisticsObject {

	public PartitionSizeCalculator(){
		
	}
	
	public PartitionSizeCalculator(String name, XATQueryObject queryObject){
		super(name, queryObject);
	}
	
	public void calculateNewValue(){
		XATStreamOperator operator = (XATStreamOperator)getAssociatedQueryObject();
		if(operator instanceof SymmMwayHashJoinOperatorImp){
			Hashtable theStates = ((SymmMwayHashJoinOperatorImp)operator).getHashJoinStates();
			Enumeration keys = theStates.keys();
			double totalSize = 0;
			// Each group's size is divided by this base unit before it is added; for example,
			// groups of 300 and 500 with a base unit of 100 give 3.0 + 5.0.
			double cur_base_unit_size = ((SymmMwayHashJoinOperatorImp)operator).getBaseUnitSize();
			
			while(keys.hasMoreElements()){
				Integer key = (Integer)keys.nextElement();
				totalSize += (((HashStatePartitionGroup)theStates.get(key)).getPartitionGroupSize() / cur_base_unit_size);
				
			}
			
			// Truncation to int happens only after summing, so fractional parts from different
			// groups add up first; for example, 2.5 + 2.5 stores "5", not "4".
			setPropertyValue((int)totalSize + "");
			
		}
	}
}
