package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;

import java.util.ArrayList;

/**
 * Type Name : GroupingDistribution<br>
 * Type Description : Design Implementation that spreads query plan across
 * computers through staged placement of the operators in query groups
 * 
 */
public class GroupingDistribution extends DesignPattern
{
	public GroupingDistribution(Machine[] m, QueryPlan[] qp)
	{
		super(m, qp);
	}

	public DistributionTable distribute() {
		System.out.println("Distributing Query Plan");
		DistributionTable table = new DistributionTable(); 

		try {
			int machineNum=0; // The machine to start adding on
			int machineSize = machines.length;
			int querySize = queryPlans.length;
			int[] machinePerQuery;
			// Integer division, so 5 machines over 2 queries gives 2 each with 1 left over.
			int avgMachinePerQuery = (machineSize/querySize);

			if(avgMachinePerQuery == 0) {
				avgMachinePerQuery = 1;
			}

			machinePerQuery = new int[querySize];

			for(int i=0;i<machinePerQuery.length;i++)
			{
				machinePerQuery[i] = avgMachinePerQuery;
			}

			int machinesLeft = machineSize - (avgMachinePerQuery * querySize);

			// Leftover machines go to queries machinesLeft down to 1 and never to query 0. With 5
			// machines and 2 queries, query 1 gets 3.
			for(int i = machinesLeft; i > 0; i--) {
				machinePerQuery[i] += 1;
			}

			// Carries across queries, so each query starts on the machine after the previous one.
			// It wraps to 0 when it has run past the last machine.
			int machineCount = 0; // Used for stepping through machines.
			for(int i=0;i<queryPlans.length;i++) {
				XATNode[] nodes = queryPlans[i].getQueryPlan().convertToArray();
				int machinesICanUse = machinePerQuery[i];
				// With 7 nodes on 2 machines each machine gets 3, and extraNodes of 1 goes to this
				// query's first machine.
				int nodesPerMachine = nodes.length/machinesICanUse;

				ArrayList nodesLeft = new ArrayList();
				for(int j=0; j<nodes.length; j++) {
					nodesLeft.add(nodes[j]);
				}

				if(machineCount >= machineSize){
					machineCount = 0;
				}

				int extraNodes = nodes.length - (nodesPerMachine*machinesICanUse);

				while(nodesLeft.size() > 0)
				{
					XATNode currNode = (XATNode)nodesLeft.get(0);

					// Remove the next leaf node
					int keep = 0;
					// Starts from the first leaf; if there are none, it starts from the last
					// remaining node.
					for(int l=0; l<nodesLeft.size() ; l++) {
						currNode = (XATNode)nodesLeft.get(l);
						keep = l;
						if(currNode.getOpChildrenSize() == 0) 
							break;
					}
					XATNode nextNode;
					currNode = (XATNode)nodesLeft.remove(keep);
					// Database Ops
					int k = 0;
					// Fills one machine, walking parent first, then left child, then right child,
					// then the head of the remaining list.
					while(k < nodesPerMachine+extraNodes) {
						k++;

						boolean failedOnce = true;
						boolean failedTwice = true;

						// Add to Distribution Table
						table.add(currNode, machines[machineCount]);

						if(nodesLeft.size() > 0 && k < nodesPerMachine+extraNodes) {

							// First parent
							if(currNode.getParentSize() > 0) {
								nextNode = currNode.getParent();
								if(nodesLeft.contains(nextNode)) {
									nodesLeft.remove(nextNode);
									currNode = nextNode;
									failedOnce = false;
								}
							}

							// Then leftside child
							if(currNode.getOpChildrenSize() > 0 && failedOnce){
								nextNode = currNode.getOpChild(0);
								if(nodesLeft.contains(nextNode)) {
									nodesLeft.remove(nextNode);
									currNode = nextNode;
									failedTwice = false;
								}


								// Then rightside child
								if(failedTwice && currNode.getOpChildrenSize() > 1) {
									nextNode = currNode.getOpChild(1);
									if(nodesLeft.contains(nextNode)) {
										nodesLeft.remove(nextNode);
										currNode = nextNode;
										failedTwice = false;
									}
								}
							}

							// Finally Get someone else
							if(failedOnce && failedTwice) {
								nextNode = (XATNode)nodesLeft.remove(0);
								currNode = nextNode;
							}

						} // Stop Trying
					}

					// No more should go to this machine
					extraNodes = 0;
					machineCount++;
				}	
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		System.out.println("Here is what I have:");
		System.out.println(table);	

		return table;
	}
}
