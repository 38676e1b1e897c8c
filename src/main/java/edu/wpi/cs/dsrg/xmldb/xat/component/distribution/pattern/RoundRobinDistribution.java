package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;

/**
 * Type Name : RoundRobinDistribution<br>
 * Type Description : Design Implementation that places operators
 * from all query plans onto the servers using a round robin technique
 * 
 */
public class RoundRobinDistribution extends DesignPattern
{
	public RoundRobinDistribution(Machine[] m, QueryPlan[] qp)
	{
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
					// The counter carries across plans. On 2 machines, a plan of 3 nodes uses
					// 0,1,0 and the next plan continues at 1.
					machineNum++;
					if(machineNum >= machineSize)
					{
						machineNum = 0;
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return table;
	}
}
