/*
 * Moves load between machines by shifting one node at a time from a heavily loaded machine to the
 * least loaded one in a CostTable, then converts the updated table into a DistributionTable. On
 * each pass it picks the node on the heavy machine whose cost is closest to half the cost gap. It
 * then rescales the receiving machine's node shares so they still sum to 1 and updates both
 * machine totals. Nodes passed in as ineligible are added to the inherited inEligibleNodes before
 * any pass, and every candidate must also pass isEligible.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.redistribution;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.CostTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.NodeCost;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.StatisticsTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Balances the load between heavily and lightly loaded machines by moving
 * nodes in the cost table toward the machine with minimum load, then
 * converts the cost table into a new DistributionTable.
 */
public class Balance extends XATRedistributionPolicy {

	@Override
	public DistributionTable redistribute(DistributionTable currTable, CostTable currCost, XATNode[] ineligibleNodes, Machine[] ineligibleMachines) {
		boolean canBalance = true;

		if (ineligibleNodes!=null)
		for(int i=0;i<ineligibleNodes.length;i++){
			inEligibleNodes.add(ineligibleNodes[i]);
		}
		
		try{
			int count = 1;
			// Runs size()-1 passes, each pairing the count-th machine from NthMaxMachine with the
			// current minMachine; the table is changed in place, so later passes see the moves
			// made by earlier ones.
			while (count < currCost.size()) {
				Machine maxMachine = currCost.NthMaxMachine(count);
				Machine minMachine = currCost.minMachine();
				double maxCost = currCost.getMachineCost(maxMachine);
				double minCost = currCost.minCost();
				count++;

				System.out.println("The heaviest loaded machine is: " + maxMachine.getMachineName());
				System.out.println("The lightest loaded machine is: " + minMachine.getMachineName());

				// Get the average cost difference
				double diffInCost = (currCost.getMachineCost(maxMachine) - currCost.getMachineCost(minMachine)) / 2;
				System.out.println("The avg diff in cost is: "+diffInCost);
				// Find the node that is closest to the average difference in cost
				ArrayList maxNodes = currCost.getNodeCost(maxMachine);
				Iterator i = maxNodes.iterator();
				double closest = Double.MAX_VALUE;
				XATNode closestNode = null;
				while (i.hasNext()) {
					NodeCost nc = (NodeCost) i.next();
					// Ties go to the later node because of <=. Example: machine costs 1.0 and 0.2
					// give diffInCost 0.4; node costs 0.6, 0.2, 0.1 are 0.2, 0.2 and 0.3 away, so
					// the 0.2 node wins over the 0.6 node.
					if ( ( Math.abs(nc.getCost() - diffInCost) <= Math.abs(closest - diffInCost) )  
							&& isEligible(nc.getNode()) ) {
						closestNode = nc.getNode();
						closest = nc.getCost();						
					}
				}

				// If no node was found, or its parent is null, nothing is moved in this pass.
				if (closestNode != null && closestNode.getParent() != null) {

					System.out.println("Find a node to move "+closestNode+". Now update the cost table");

					// normalize the cost table
					double newCost = currCost.getMachineCost(minMachine) + closest;
					double oldCost = currCost.getMachineCost(minMachine);

					double totalNewCost = 0.0;

					// normalize the node cost
					ArrayList nodeCosts = currCost.getNodeCost(minMachine);

					if (nodeCosts != null)
						for (int x = 0; x < nodeCosts.size(); x++) {
							NodeCost nc = (NodeCost) nodeCosts.get(x);
							double oldNodeCost = nc.getCost();
							XATNode tempNode = nc.getNode();

							double newNodeCost = (oldNodeCost * oldCost) / newCost;

							currCost.remove(minMachine,tempNode);
							// Removing and then putting at index x keeps each node in its original
							// list position.
							currCost.put(minMachine, new NodeCost(tempNode, newNodeCost),x);									
							totalNewCost = totalNewCost + newNodeCost;
						}

					currCost.remove(maxMachine, closestNode);
					// The moved node gets whatever share is left, so the shares on the receiver
					// sum to 1; if the receiver had no node list, the moved node gets 1.
					currCost.put(minMachine, new NodeCost(closestNode, 1 - totalNewCost));
					currCost.put(maxMachine, currCost.getMachineCost(maxMachine)
							- closest);					
					currCost.put(minMachine, currCost.getMachineCost(minMachine)
							+ closest);					
				}
			}
		} catch (Exception e) {
				// Any exception ends the passes early, but the table as updated so far is still
				// printed and converted.
				e.printStackTrace();
			}

		System.out
				.println("Cost table after redistribute. ");
		System.out.println(currCost);

		return currCost.convertToDistributionTable();
	}

	@Override
	public ArrayList redistribute(DistributionTable currTable,
			CostTable currCost, StatisticsTable staTable,
			Machine[] elegibleMachines, Machine unionMachine) {
		return null;
	}
}
