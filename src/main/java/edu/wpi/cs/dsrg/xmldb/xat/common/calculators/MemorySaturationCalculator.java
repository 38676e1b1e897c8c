/*
 * Estimates a query tree's state-memory saturation: each stream operator's state sizes are summed,
 * weighted by schema length where a schema exists, and divided by the MAX_TOTAL_STATE_SIZE system
 * property, after SpreadfireManager.setMaxStateSize() runs.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WOperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.manager.SpreadfireManager;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.AggregateStatisticsObject;

public class MemorySaturationCalculator extends AggregateStatisticsObject{
	
	public MemorySaturationCalculator() {
	}

	public MemorySaturationCalculator(String name,XATQueryObject queryObject) {
		super(name,queryObject);
	}// MemorySaturationCalculator(.)

	public void calculateNewValue(){
		/* First, update the max state size */
		SpreadfireManager.setMaxStateSize();
		
		// The associated object must be an XATTree, and every node's operator an XATStreamOperator
		// whose states are WOperatorState instances, or the casts fail.
		XATTree tree=(XATTree) this.getAssociatedQueryObject();
		XATNode[] nodes = tree.convertToArray();

		double mempct=0.0d;
		for(int i=0;i<nodes.length;i++) {
			XATStreamOperator operator = (XATStreamOperator)nodes[i].getOperator();
			if(operator.getState()!=null){
				int numstates = operator.getState().length;
				for (int j = 0; j < numstates; j++){
					// A state without a schema counts its raw size; otherwise size times schema
					// length, so 10 entries of length 3 add 30.
					if (((WOperatorState)operator.getState()[j]).getSchema() == null)
						mempct += operator.getState()[j].getStateSize();
					else
						mempct += (operator.getState()[j].getStateSize() * ((WOperatorState)operator.getState()[j]).getSchema().getLength());
				}
			}
		}
		this.setPropertyValue((mempct/Double.parseDouble(System.getProperty("MAX_TOTAL_STATE_SIZE")))+"");
	}

}
