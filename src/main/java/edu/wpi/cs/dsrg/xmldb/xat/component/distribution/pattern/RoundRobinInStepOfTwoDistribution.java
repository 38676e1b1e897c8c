package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;

/**
 * 
 *	RoundRobinInStepOfTwoDistribution<br>
 * Implementation that places operators
 * from all query plans onto the servers using a round robin technique
 * with step 2 at each move to a new machine
 * 
 *
 */
public class RoundRobinInStepOfTwoDistribution extends DesignPattern
{
	public RoundRobinInStepOfTwoDistribution(Machine[] m, QueryPlan[] qp)
	{
		super(m, qp);
	}

	public DistributionTable distribute()
	{
		System.out.println("Distribution Query Plan");

		DistributionTable table = new DistributionTable(); 

		try
		{
			int machineNum=0; // The machine to start adding on
			int machineSize = machines.length;

			// This fills the single machine, then the loop below runs as well and writes the same
			// entries again.
			if(machineSize == 1)
			{
				for(int i=0; i<queryPlans.length; i++)
				{
					XATNode[] nodes = queryPlans[i].getQueryPlan().convertToArray();
					for(int j=0; j<nodes.length; j++)
					{
						table.add(nodes[j], machines[0]);
					}
				}
			}

			for(int i=0; i<queryPlans.length; i++) 
			{
				XATNode[] nodes = queryPlans[i].getQueryPlan().convertToArray();
				for(int j=0; j<nodes.length; j++) 
				{
					table.add(nodes[j], machines[machineNum]);

					// Advances after each odd j, so nodes go in pairs. Because j restarts per
					// plan, a 3-node plan puts its last node on machine 1, and the next plan's
					// first two nodes join it there.
					if((j%2) == 1)
					{
						machineNum++;
					}
					if(machineNum >= machineSize)
					{
						machineNum = 0;
					}
				}
			}
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}

		System.out.println("Here is what I have:");
		System.out.println(table);

		return table;
	}
}
