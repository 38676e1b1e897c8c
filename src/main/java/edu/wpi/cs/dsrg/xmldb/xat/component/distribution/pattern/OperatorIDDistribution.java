/*
 * Assigns each operator node to a machine chosen from its operator ID, then prints the resulting
 * table.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;

public class OperatorIDDistribution extends DesignPattern
{
	public OperatorIDDistribution(Machine[] m, QueryPlan[] qp) {
		super(m, qp);
	}
	
	public DistributionTable distribute() {
		System.out.println("Operator ID-based Distributing Query Plan");

		DistributionTable table = new DistributionTable(); 

		try {
			for(int i=0; i<queryPlans.length; i++) {
				XATNode[] nodes = queryPlans[i].getQueryPlan().convertToArray();
				for(int j=0; j<nodes.length; j++) {
					XATNode currNode = nodes[j];
					// Operators are grouped onto machines by tens of their operator id
					int machineNum = ((XATStreamOperator)currNode.getOperator()).getOperatorID()/10;
					// For example ID 27 gives 27/10 = 2 and so machines[2]; an ID of ten times the
					// machine count or more throws, which ends the whole distribution and returns
					// only the nodes placed before it.
					table.add(currNode, machines[machineNum]);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		System.out.println("Here is what I have:");
		System.out.println(table);
		
		return table;
	}
}
