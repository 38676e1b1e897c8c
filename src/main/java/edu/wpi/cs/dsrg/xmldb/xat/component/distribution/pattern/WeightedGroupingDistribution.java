package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;

import java.util.ArrayList;

/**
 * Splits each plan into connected subtrees of roughly equal operator weight, one group per
 * machine.
 */
public class WeightedGroupingDistribution extends DesignPattern {


    public WeightedGroupingDistribution(Machine[] m, QueryPlan[] q) {
        super(m,q);
    }

    public DistributionTable distribute(){
        System.out.println("Distributing Query Plan");
        DistributionTable table = new DistributionTable();

        try {
            int machineNum = 0;
            int machineSize = machines.length;
            int querySize = queryPlans.length;
            int[] machinePerQuery = new int[querySize]; // Distributes machines among queries; leftover machines go to the queries after the first
            // Integer division: 5 machines and 2 queries give 2 each with 1 left over. With no
            // query plans this throws, and an empty table is returned.
            int avgMachinePerQuery = machineSize / querySize;
            // With fewer machines than queries, every query gets one machine and machines are shared.
            if (avgMachinePerQuery == 0) avgMachinePerQuery = 1;
            for (int i=0; i<machinePerQuery.length; i++)
              machinePerQuery[i] = avgMachinePerQuery;
            int machinesLeft = machineSize - (avgMachinePerQuery*querySize);
            // Extras go to indexes machinesLeft down to 1, so query 0 never gets one.
            for (int i=machinesLeft; i > 0; i--)
              machinePerQuery[i]++;
            // machineCount runs on across plans, so each query takes the next block of machines.
            // It starts at each plan's block, wrapping when machines are shared.
            int machineCount = 0;
            int firstMachine = 0;
            for ( int i = 0; i < queryPlans.length; i++) {
              XATNode[] nodes = queryPlans[i].getQueryPlan().convertToArray();
              int machinesICanUse = machinePerQuery[i];
              //Determine how much total weight there is to allocate
              int totalNodeWeight = 0;
              for (int m=0; m<nodes.length; m++)
                totalNodeWeight = totalNodeWeight + weightOfOperator(nodes[m]);
              // Floored per-machine target; the remainder becomes extraWeight, the slack a machine
              // may exceed it by.
              int weightPerMachine = totalNodeWeight / machinesICanUse;
              //Need to track undistributed nodes, so copy into arraylist
              int nodesPerMachine = nodes.length / machinesICanUse;
              ArrayList nodesLeft = new ArrayList();
              for (int j = 0; j < nodes.length; j++)
                nodesLeft.add(nodes[j]);
              machineCount = firstMachine % machineSize; //Start this Query Plan on the first machine of its block.
              //The extranodes and extraweight variables allow some machines to be overallocated by a multiple of 1 node only.
              int extraNodes = nodes.length - (nodesPerMachine * machinesICanUse);
              int extraWeight = totalNodeWeight - (weightPerMachine * machinesICanUse);

              while (nodesLeft.size() > 0) {
                XATNode currNode = ((XATNode)nodesLeft.get(0));
                int currMachineWeight = 0;
                // Fills the current machine with whole subtrees until its weight reaches the
                // target.
                while (currMachineWeight < weightPerMachine) { //while not full.
                  int remainingWeight = weightPerMachine - currMachineWeight;
                  //Now we search all the nodes in the Array to find the best fit one.
                  int[] weightlist = new int[nodesLeft.size()];
                  // A candidate's weight counts only descendants not yet placed.
                  for (int l=0; l<nodesLeft.size(); l++)
                    weightlist[l] = subtreeWeight(nodesLeft, ((XATNode)nodesLeft.get(l)));
                  int nearestweight = 0;
                  int bestcandidate = 0;
                  // Picks the heaviest candidate that fits within the remaining weight plus slack,
                  // the later one on ties. If none fits, index 0 is taken.
                  for (int l=0; l<nodesLeft.size(); l++) { //Find the least weight to add to the current partition
                    if ((remainingWeight - weightlist[l]) <= (remainingWeight - nearestweight))
                      if ((remainingWeight - weightlist[l]) + extraWeight >= 0)
                      {
                          bestcandidate = l;
                          nearestweight = weightlist[l];
                      }
                  }
                  // The chosen node's whole undistributed subtree moves to the current machine
                  // together.
                  XATNode[] nodesToAdd = getSubtreeAsArray(nodesLeft, ((XATNode)nodesLeft.get(bestcandidate)));
                  for (int m=0; m< nodesToAdd.length; m++) {
                    System.out.println("Now adding node to Machine " + (machineCount+1));
                    table.add(nodesToAdd[m], machines[machineCount]);
                    nodesLeft.remove(nodesToAdd[m]);
                  }
                    //If nothing else goes in this machine may will owe weight.
                    if (weightlist[bestcandidate] > weightPerMachine)
                    {
                       //reduce extra weight by the amount we exceeded weightPerMachine
                       extraWeight = extraWeight - (weightlist[bestcandidate] - weightPerMachine + currMachineWeight);
                    }
                  currMachineWeight = currMachineWeight + weightlist[bestcandidate];
                  System.out.println("For machine " + (machineCount+1) + " current weight is " + currMachineWeight);
                 }
                extraNodes = 0; //Don't put extra nodes anywhere for the rest of the array.
                // Once this query's last allowed machine is reached, every remaining node goes
                // there.
                if (machineCount < (firstMachine % machineSize) + machinesICanUse-1)
                  machineCount++;
                else
                  while (nodesLeft.size() > 0)
                    table.add(((XATNode)nodesLeft.remove(0)), machines[machineCount]); //Put the rest of the nodes on last machine.
              //Otherwise reset currMachineWeight keep going on to next machine.
              }
              firstMachine = firstMachine + machinesICanUse;
            }
          } catch (Exception e) {
          // On an exception, the table built so far is printed and returned.
          e.printStackTrace();
        }
        System.out.println("Here is what I have:");
        System.out.println(table);
        return table;
    }

    /**
     * Stateful and combining operators weigh 2 and all others weigh 1, matched by substring of the
     * class name.
     */
    private int weightOfOperator(XATNode theOp){
      String opName = theOp.getOperator().getClass().toString();
      if (opName.indexOf("Join") > -1) {
          return(2);
      }
      else if (opName.indexOf("MultiStream") > -1) {
          return(2);
      }
      else if (opName.indexOf("Aggregate") > -1) {
          return(2);
      }
      else if (opName.indexOf("Distinct") > -1) {
          return(2);
      }
      else if (opName.indexOf("Group") > -1) {
          return(2);
      }
      else if (opName.indexOf("Intersection") > -1) {
          return(2);
      }
      else if (opName.indexOf("Avg") > -1) {
          return(2);
      }
      else if (opName.indexOf("Count") > -1) {
          return(2);
      }
      else {
          return(1);
      }
    }

    /**
     * Recurses into children 0 and 1 only; a node already placed contributes 0, and so does its
     * subtree.
     */
    private int subtreeWeight(ArrayList undistributedNodes, XATNode theOp){
      if (undistributedNodes.contains(theOp)) {
        if (theOp.getOpChildrenSize() > 1) {
          return(weightOfOperator(theOp) + subtreeWeight(undistributedNodes, theOp.getOpChild(0)) + subtreeWeight(undistributedNodes, theOp.getOpChild(1)));
        } else if (theOp.getOpChildrenSize() == 1) {
          return(weightOfOperator(theOp) + subtreeWeight(undistributedNodes, theOp.getOpChild(0)));
        } else {
          return(weightOfOperator(theOp));
         }
       }
       return(0);
    }

     /**
      * Returns the undistributed subtree in preorder: the root, then child 0's subtree, then child
      * 1's. Placed nodes cut off their branch.
      */
     private XATNode[] getSubtreeAsArray(ArrayList undistributedNodes, XATNode rootNode){
      if (undistributedNodes.contains(rootNode)) {
        if (rootNode.getOpChildrenSize() > 1) {
          XATNode[] leftSubTree = getSubtreeAsArray(undistributedNodes, rootNode.getOpChild(0));
          XATNode[] rightSubTree = getSubtreeAsArray(undistributedNodes, rootNode.getOpChild(1));
          XATNode[] returnArray = new XATNode[leftSubTree.length + rightSubTree.length + 1];
          returnArray[0] = rootNode;
          for (int i=1; i<=leftSubTree.length; i++)
            returnArray[i] = leftSubTree[i-1];
          for (int i=leftSubTree.length+1; i<=leftSubTree.length+rightSubTree.length; i++)
            returnArray[i] = rightSubTree[i-leftSubTree.length-1];
          return(returnArray);
        } else if (rootNode.getOpChildrenSize() == 1) {
          XATNode[] subTree = getSubtreeAsArray(undistributedNodes,rootNode.getOpChild(0));
          XATNode[] returnArray = new XATNode[subTree.length + 1];
          returnArray[0] = rootNode;
          for (int i=1; i<=subTree.length; i++)
            returnArray[i] = subTree[i-1];
          return(returnArray);
        } else { //The branch is terminal so return just the rootNode.
          XATNode[] returnArray = new XATNode[1];
          returnArray[0] = rootNode;
          return(returnArray);
        }
      }
      return(new XATNode[0]);
    }
}
