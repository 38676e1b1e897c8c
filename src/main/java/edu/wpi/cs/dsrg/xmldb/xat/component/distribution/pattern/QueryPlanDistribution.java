package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;

/**
 * Type Name : QueryPlanDistribution<br>
 * Type Description : Design Implementation that places all operators
 * in one query plan onto the same computer.
 * 
 */
public class QueryPlanDistribution extends DesignPattern {
	public QueryPlanDistribution(Machine[] m, QueryPlan[] qp) {
		super(m, qp);
	}

	public DistributionTable distribute() {
		System.out.println("Distributing Query Plan");

		DistributionTable table = new DistributionTable(); 

		try {
			int machineNum=0; // The machine to start adding on
			int machineSize = machines.length;

			for(int i=0; i<queryPlans.length; i++) {
				XATNode[] nodes = queryPlans[i].getQueryPlan().convertToArray();
				for(int j=0; j<nodes.length; j++) {
					table.add(nodes[j], machines[machineNum]);
				}
				// Advances once per plan and wraps, so with 3 plans on 2 machines, plans 0 and 2
				// share machines[0].
				machineNum++;
				if(machineNum >= machineSize)
				{
					machineNum = 0;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return table;
	}
}
