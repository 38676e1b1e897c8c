/*
 * Assigns the query plans' operator nodes to machines mostly in round-robin order, then maps each
 * split operator's partition numbers to machine IP addresses. distribute() fills the shared table,
 * and skewedMapPartitions() reads that table to find the union operator's machine, so distribute()
 * should run first when the union is kept separate. Both mapping methods write into the same
 * partitionMaps, keyed by split operator, so a later call replaces an earlier call's mapping for
 * the same operator. Each method catches any exception, prints it and returns whatever was built
 * so far.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.StreamSplitOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamUnionOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;

import java.util.Hashtable;

public class RoundRobinPartitionDistribution extends DesignPattern {

  Hashtable partitionMaps = null;
  DistributionTable table = null;

  /**
   * Null until skewedMapPartitions() runs with separateUnion set and finds a
   * StreamUnionOperatorImp node in the table.
   */
  public Machine getUnionMachine() {
    return unionMachine;
  }

  Machine unionMachine = null;

  public RoundRobinPartitionDistribution (Machine[] m, QueryPlan[] q) {
    super(m, q);
    partitionMaps = new Hashtable();
    table = new DistributionTable();

  }

  public DistributionTable distribute() {
    System.out.println("Roundrobin Partition Distributing Query Plan");

    try {
      // One cursor serves every plan, so the second plan continues from the machine after the
      // first plan's last single-machine node, wrapping to zero after the last machine.
      int machineNum = 0;
      int machineSize = machines.length;
      for ( int i = 0; i < queryPlans.length; i++) {
        XATNode[] nodes = queryPlans[i].getQueryPlan().convertToArray();

        System.out.println("\nQuery plan nodes: ");
        for (int k=0; k< nodes.length; k++)
          System.out.println(nodes[k]);

        for ( int j = 0; j < nodes.length; j++) {
          XATNode curNode = nodes[j];
          String test = curNode.getOperator().getClass().getName();
          // The two join kinds matched here go to every machine and do not advance the cursor.
          if (test.endsWith("SymmMwayHashJoinOperatorImp")){
            table.add(curNode, machines);
            System.out.println("allocate all machines to op " + curNode);
          }
          else if (test.endsWith("WTransitiveHashJoinOperator")){
            table.add(curNode, machines);
            System.out.println("allocate all machines to op " + curNode);
          }
          else if(test.indexOf("ReplicationAware") >= 0 && test.indexOf("Split") < 0 && test.indexOf("Merge") < 0){
            Machine[] singleElementArray = new Machine[1];
            singleElementArray[0] = machines[machineNum];
            table.add(curNode, singleElementArray);
            machineNum++;
            if (machineNum >= machineSize) machineNum = 0;
          }
          else if (test.endsWith("StreamSplitOperatorImp"))
          {
            // These split variants are checked first, so they always take a single machine,
            // whatever their partition split flag says.
            if (test.indexOf("Replicated") >= 0  || test.indexOf("Spreadfire") >= 0){
              table.add(curNode, machines[machineNum]);
              machineNum++;
              if (machineNum >= machineSize) machineNum = 0;
            }
              else{
            ((StreamSplitOperatorImp)curNode.getOperator()).setInitialProperties();
            if (((StreamSplitOperatorImp)curNode.getOperator()).getPartitionSplitFlag())
              table.add(curNode, machines);
            else {
              table.add(curNode, machines[machineNum]);
              System.out.println("allocate machine " + machineNum + " to op " + curNode);
              machineNum++;
              if (machineNum >= machineSize) machineNum = 0;
            }
            }
          }
          else {
            table.add(curNode, machines[machineNum]);
            System.out.println("allocate machine " + machineNum + " to op " + curNode);
            machineNum++;
            if (machineNum >= machineSize) machineNum = 0;
          }
        }
      }
    } catch (Exception e) {
        e.printStackTrace();
      }
    return table;
  }

  public Hashtable mapPartitions(){
    try {
      int machineNum = 0;
      int machineSize = machines.length;
      for ( int i = 0; i < queryPlans.length; i++) {
        XATNode[] nodes = queryPlans[i].getQueryPlan().convertToArray();
        for ( int j = 0; j < nodes.length; j++) {
          XATNode curNode = nodes[j];
          String test = curNode.getOperator().getClass().getName();
          // The counter resets for each split node, so each split's partition k goes to machine k
          // mod machineSize. With three machines, partition 4 goes to machine 1.
          machineNum = 0;
          if (test.endsWith("StreamSplitOperatorImp")) {
            StreamSplitOperatorImp curSplitNode = (StreamSplitOperatorImp)curNode.getOperator();
            curSplitNode.setInitialProperties();
            Hashtable partitionMapping = new Hashtable();
            int totalNumParts = curSplitNode.getNumberOfPartitions();
            for (int k = 0; k <= totalNumParts; k++){
              partitionMapping.put(new Integer(k), machines[machineNum].getIPAddress());
              machineNum++;
              if (machineNum >= machineSize) machineNum = 0;
            }
            partitionMaps.put(curSplitNode,partitionMapping);
          }
        }
      }
    } catch (Exception e) {
        e.printStackTrace();
    }

    return partitionMaps;
  }

  public Hashtable skewedMapPartitions(int skewedMachineID, double rate, boolean separateUnion){
    try {
      // skewness on node allocation, hard code.
      int machineNum = 0;

      // when the union is kept separate, find the machine hosting the union operator
      if ((separateUnion) && (this.table != null)) {
        // Only the table left by distribute() is searched, and the first union node found wins. If
        // the table is empty, unionMachine keeps its old value.
        XATNode[] nodes = table.getNodes();
        for (int n = 0; n < nodes.length; n++)
          if (nodes[n].getOperator() instanceof StreamUnionOperatorImp) {
            unionMachine = table.getMachine(nodes[n]);
            break;
          }
      }

      int machineSize = machines.length;
      for ( int i = 0; i < queryPlans.length; i++) {
        XATNode[] nodes = queryPlans[i].getQueryPlan().convertToArray();
        for ( int j = 0; j < nodes.length; j++) {
          XATNode curNode = nodes[j];
          String test = curNode.getOperator().getClass().getName();
          machineNum = 0;
          if (test.endsWith("StreamSplitOperatorImp")) {
            StreamSplitOperatorImp curSplitNode = (StreamSplitOperatorImp)curNode.getOperator();
            curSplitNode.setInitialProperties();
            Hashtable partitionMapping = new Hashtable();
            int totalNumParts = curSplitNode.getNumberOfPartitions();
            // The fraction is truncated toward zero. With 10 partitions and rate 0.3, partitions 0
            // to 2 all go to skewedMachineID.
            int skewedParts = (int)(totalNumParts * rate);
            for (int k = 0 ; k < skewedParts; k++ )//first part is hot partition
              partitionMapping.put(new Integer(k), machines[skewedMachineID].getIPAddress());
              // The remaining partitions start again from machine 0 and may also land on the
              // skewed machine.
              for (int k = skewedParts; k < totalNumParts; k++ ){
                // skewedParts <= k < totalNumParts
                //put the next partition cyclically among the machines, but skip the union machine.
                if ((separateUnion) && (unionMachine != null)) {
                  // At most one machine is skipped per partition. With machines A, B and C, union
                  // on B and partitions 3 to 9, the result is A, C, A, C, A, C, A.
                  if (machines[machineNum].getIPAddress().equals(unionMachine.getIPAddress())) {
                    machineNum++;
                    if (machineNum >= machineSize)
                      machineNum = 0;
                    }
                }
                partitionMapping.put(new Integer(k), machines[machineNum].getIPAddress());
                machineNum++;
                if (machineNum >= machineSize)
                  machineNum = 0;
              }

            // Each split operator's mapping replaces any mapping stored for it earlier, including
            // one from mapPartitions().
            partitionMaps.put(curSplitNode,partitionMapping);
          }
        }
      }
    } catch (Exception e) {
        e.printStackTrace();
    }

    return partitionMaps;
  }

}
