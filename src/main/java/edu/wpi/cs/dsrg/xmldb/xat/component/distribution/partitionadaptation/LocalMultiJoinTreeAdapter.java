/*
 * Watches the memory held by a chain of symmetric multi-way hash joins in the first query tree.
 * When an estimated load passes a threshold, it chooses hash partitions to spill to disk. The
 * constructor gathers each join and the split feeding it, then links each join to the one found
 * after it; setFinalizedQueues and isCleanUpCompleted drive end-of-stream cleanup over those same
 * lists. localAdapt calls computeSystemLoad, then computePartitionsToPush, which scores partitions
 * of all joins and picks them greedily until a share of total state is covered, then asks each
 * join to push its picks. join_op_refs and split_op_refs are paired by index, so both lists must
 * stay aligned.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.partitionadaptation;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.StreamSplitOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.SymmMwayHashJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.HashStatePartitionGroup;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamUnionOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

//The following adapter is designed for multiple-join query to adapt the memory usage in a local machine

public class LocalMultiJoinTreeAdapter extends Adapter {

  /**
   * Load above which localAdapt spills. It is compared with computeSystemLoad(false), which
   * divides state plus queue size by 1024, so 10 means about 10240 normalized units.
   */
  double memoryThreshold = 10;
  /**
   * Join operators in the order convertToArray returns them; a position in this list is the key
   * used in the tables built by computePartitionsToPush.
   */
  ArrayList join_op_refs;
  /**
   * Split operator feeding each join, matched to join_op_refs by position.
   */
  ArrayList split_op_refs;
  /**
   * Set by isCleanUpCompleted on first use to the first active operator in array order.
   */
  XATStreamOperator last_op_ref = null;

  public LocalMultiJoinTreeAdapter(ArrayList tr) {
    queryTree = tr;
    join_op_refs = new ArrayList();
    split_op_refs = new ArrayList();
    // Only the first tree is scanned for joins and splits.
    XATNode nodes[] = ((XATTree) queryTree.get(0)).convertToArray();
    for (int i = 0; i < nodes.length; i++) {
      if (nodes[i].getOperator() instanceof SymmMwayHashJoinOperatorImp) {
        join_op_refs.add(nodes[i].getOperator());
        XATNode chNodes[] = nodes[i].getOpChildren();
        for (int j = 0; j < chNodes.length; j++) {
          // Only the first split child of each join is recorded, keeping one split per join.
          if (chNodes[j].getOperator() instanceof StreamSplitOperatorImp) {
            split_op_refs.add(chNodes[j].getOperator());
            break;
          }

        }
      }
    }
    // Each join except the last is linked to the join and split at the next index, so the last
    // join in the list is the only one not given a link here.
    for (int i = 0; i < join_op_refs.size() - 1; i++) {
      SymmMwayHashJoinOperatorImp next_join_ref = (SymmMwayHashJoinOperatorImp) join_op_refs
              .get(i + 1);
      StreamSplitOperatorImp next_split_ref = (StreamSplitOperatorImp) split_op_refs
              .get(i + 1);
      ((SymmMwayHashJoinOperatorImp) join_op_refs.get(i)).setPreviousJoinAndSplit(next_join_ref, next_split_ref);
    }

    System.out.println("Done with LocalMultiJoinAdapter Initialization.");
  }

  /**
   * Clears the link held by the join just before the one whose ID matches, undoing the
   * constructor's linking; index 0 is never a match target because no join links to it.
   */
  public void tearDownJoinReferences(int operatorID) {
    for (int i = 1; i < join_op_refs.size(); i++) {
      if (((SymmMwayHashJoinOperatorImp) join_op_refs.get(i)).getOperatorID() == operatorID) {
        ((SymmMwayHashJoinOperatorImp) join_op_refs.get(i - 1)).setPreviousJoinAndSplit(null, null);
      }
    }
  }

  /**
   * Not supported by this adapter and returns null, as do the two overrides below.
   */
  public ArrayList computePartitionsToMoveInTree(XATTree tree, double rate,
                                                 boolean maximal) {
    return null;
  }

  @Override
  public ArrayList computePartitionsToMove(XATStreamOperator oper, double rate, Hashtable bePushed,
                                           boolean maximal) {
    return null;
  }

  @Override
  public ArrayList computePartitionsToPush(XATStreamOperator oper, double rate) {
    return null;
  }

  @Override
  public void localAdapt() {
    // Uses the simulated load, which also refreshes each active join's total size through
    // setTotalSize.
    if (computeSystemLoad(false) > memoryThreshold) {
      System.out.println("Start Disk-Based Adaptation ...");
      // Takes the highest-cost partitions until just over 30 percent of normalized state is
      // chosen; keys of the result are positions in join_op_refs.
      Hashtable idsToBePushed = computePartitionsToPush(0.3, true);
      System.out.println("Now, Get IDs to be Pushed ... and Start Pushing to Disk ...");
      Enumeration curOPKeys = idsToBePushed.keys();
      while (curOPKeys.hasMoreElements()) {
        Integer curKey = (Integer) curOPKeys.nextElement();
        // Each value is the list of partition keys chosen for that join, handed over as one batch
        // to pushPartitionsToDisk.
        ArrayList bePushed = (ArrayList) idsToBePushed.get(curKey);
        ((SymmMwayHashJoinOperatorImp) join_op_refs.get(curKey)).pushPartitionsToDisk(bePushed);
      }
    }
  }

  /**
   * Cleanup is complete only after every join reports finalization and the first active operator
   * has drained its output queue; for a non-union final operator it then waits 100 seconds before
   * returning true.
   */
  public boolean isCleanUpCompleted() {
    for (int i = 0; i < join_op_refs.size(); i++) {
      if (!((SymmMwayHashJoinOperatorImp) join_op_refs.get(i)).isFinalizationComplete()) {
        return false;
      }
    }
    // Found once and reused, so later changes in which operator is active are not seen.
    if (last_op_ref == null) {
      XATNode nodes[] = ((XATTree) queryTree.get(0)).convertToArray();
      for (int i = 0; i < nodes.length; i++) {
        if (((XATStreamOperator) nodes[i].getOperator()).isActive()) {
          last_op_ref = (XATStreamOperator) nodes[i].getOperator();
          break;
        }
      }
    }
    if (last_op_ref.getOutputQueue().size() > 0) {
      return false;
    } else {
      if (last_op_ref instanceof StreamUnionOperatorImp) {
        return true;
      } else {
        try {
          // Blocks the calling thread for 100000 ms; any exception, including interruption, is
          // ignored and true is still returned.
          Thread.sleep(100000);
        } catch (Exception e) {
        }
        ;
        return true;
      }
    }
  }

  /**
   * Prepares operators for end of stream: an input queue is marked final when its child is a node,
   * and not final when the child is a String name.
   */
  public void setFinalizedQueues() {
    XATNode nodes[] = ((XATTree) queryTree.get(0)).convertToArray();
    for (int i = 0; i < nodes.length; i++) {
      for (int j = 0; j < nodes[i].getChildrenSize(); j++) {
        if (nodes[i].getChild(j) instanceof String) {
          ((XATStreamOperator) nodes[i].getOperator()).getInputQueue(j).setAsFinalQueue(false);
        } else {
          ((XATStreamOperator) nodes[i].getOperator()).getInputQueue(j).setAsFinalQueue(true);
        }
      }
    }
    // Only joins with no previous-join link start cleaning right away; after construction that is
    // the last join in the list.
    for (int i = 0; i < join_op_refs.size(); i++) {
      if (((SymmMwayHashJoinOperatorImp) join_op_refs.get(i)).getPreviousJoinReference() == null) {
        ((SymmMwayHashJoinOperatorImp) join_op_refs.get(i)).setReadyToClean();
      }
    }
    // Each join learns how many instances feed it from the output queue count of its paired split.
    for (int i = 0; i < join_op_refs.size(); i++) {
      int insNum = ((StreamSplitOperatorImp) split_op_refs.get(i)).getOutputQueueCount();
      ((SymmMwayHashJoinOperatorImp) join_op_refs.get(i)).setNumberOfInstances(insNum);
    }
  }

  /**
   * Greedy selection across all joins. Each partition gets cost (size + 5 * projected) / (5 *
   * output) when it has output, else size + 5 * projected, where size is the partition group size
   * divided by the join's base unit size. For example, size 20, projected 4 and output 2 give (20
   * + 20) / 10 = 4; with output 0 the cost is 40. With max true the highest cost is taken first,
   * otherwise the lowest.
   */
  public Hashtable computePartitionsToPush(double rate, boolean max) {
    Hashtable bePushed = new Hashtable();

    // Maps each join index to a table of partition key to cost; costs are stored as Strings and
    // parsed back during selection.
    Hashtable overallCostTable = new Hashtable();

    double totalSize = 0.0;
    for (int cursor = 0; cursor < join_op_refs.size(); cursor++) {
      Hashtable curHashStates = ((SymmMwayHashJoinOperatorImp) join_op_refs.get(cursor)).getHashJoinStates();
      Enumeration curKeys = curHashStates.keys();
      Hashtable curCostTable = new Hashtable();
      double cur_base_unit_size = ((SymmMwayHashJoinOperatorImp) join_op_refs.get(cursor)).getBaseUnitSize();
      while (curKeys.hasMoreElements()) {
        Integer key = (Integer) curKeys.nextElement();
        double curSize = ((HashStatePartitionGroup) curHashStates.get(key))
                .getPartitionGroupSize() / cur_base_unit_size;
        int curOut = ((HashStatePartitionGroup) curHashStates.get(key)).getTotalTuplesOutputed();
        int projectedSize = ((HashStatePartitionGroup) curHashStates.get(key)).getTotalProjectedTupleNumber();
        double cost = 0.0;
        double skewed_factor = 5.0;
        if (curOut > 0)
          cost = (curSize + projectedSize * skewed_factor) / (curOut * skewed_factor);
        else
          cost = curSize + projectedSize * skewed_factor;
        totalSize += curSize;
        curCostTable.put(key, new String("" + cost));
      }
      overallCostTable.put(new Integer(cursor), curCostTable);
    }

    double retSize = 0.0;
    // If totalSize is zero this is NaN, the loop test fails and an empty table is returned.
    double curRate = retSize / totalSize;
    // Stops only after the chosen share passes rate, so the result can overshoot by one partition:
    // with a total of 100 and rate 0.3, picks of 20 then 15 give 0.2 and then 0.35.
    while (curRate <= rate) {
      double curCanValue = 0.0;
      Integer curCanIndex = null;
      Integer curCursorIndex = null;
      // Double.MIN_VALUE is the smallest positive double, so in max mode a partition with zero
      // cost is never chosen.
      if (max)
        curCanValue = Double.MIN_VALUE;
      else
        curCanValue = Double.MAX_VALUE;

      Enumeration cursorKeys = overallCostTable.keys();
      while (cursorKeys.hasMoreElements()) {
        Integer cursorKey = (Integer) cursorKeys.nextElement();
        Hashtable curOPCost = (Hashtable) overallCostTable.get(cursorKey);
        Enumeration keys = curOPCost.keys();
        while (keys.hasMoreElements()) {
          Integer key = (Integer) keys.nextElement();
          double value = Double
                  .parseDouble((String) curOPCost.get(key));
          if (max) {
            if (value > curCanValue) {
              curCanIndex = key;
              curCanValue = value;
              curCursorIndex = cursorKey;
            }
          } else {
            if (value < curCanValue) {
              curCanIndex = key;
              curCanValue = value;
              curCursorIndex = cursorKey;
            }
          }
        }
      }
      // No candidate is left in any table, so whatever has been picked so far is returned.
      if (curCursorIndex == null)
        return bePushed;
      // Appends the pick to that join's list, then drops it from the cost table so it cannot be
      // picked again.
      ArrayList retOP = (ArrayList) bePushed.get(curCursorIndex);
      if (retOP == null)
        retOP = new ArrayList();
      retOP.add(curCanIndex);
      bePushed.put(curCursorIndex, retOP);
      ((Hashtable) overallCostTable.get(curCursorIndex)).remove(curCanIndex);

      Hashtable tmpStates = ((SymmMwayHashJoinOperatorImp) join_op_refs.get(curCursorIndex)).getHashJoinStates();
      double cur_base_unit_size = ((SymmMwayHashJoinOperatorImp) join_op_refs.get(curCursorIndex)).getBaseUnitSize();
      // Adds the same normalized size that went into totalSize, keeping the ratio in one unit.
      retSize += ((HashStatePartitionGroup) tmpStates.get(curCanIndex)).getPartitionGroupSize() / cur_base_unit_size;
      curRate = retSize / totalSize;
    }
    return bePushed;
  }

  /**
   * Uses the same costs and stopping rule as computePartitionsToPush, but each round looks at only
   * one join. With order true that is the highest-index join that still has partitions, otherwise
   * the lowest-index one. Partitions are drained join by join, best cost first within each.
   */
  public Hashtable computePartitionsToPushSeq(double rate, boolean max,
                                              boolean order) {
    Hashtable bePushed = new Hashtable();

    Hashtable overallCostTable = new Hashtable();
    double totalSize = 0.0;
    for (int cursor = 0; cursor < join_op_refs.size(); cursor++) {
      Hashtable curHashStates = ((SymmMwayHashJoinOperatorImp) join_op_refs.get(cursor))
              .getHashJoinStates();
      Enumeration curKeys = curHashStates.keys();
      Hashtable curCostTable = new Hashtable();
      double cur_base_unit_size = ((SymmMwayHashJoinOperatorImp) join_op_refs.get(cursor))
              .getBaseUnitSize();
      while (curKeys.hasMoreElements()) {
        Integer key = (Integer) curKeys.nextElement();
        double curSize = ((HashStatePartitionGroup) curHashStates.get(key))
                .getPartitionGroupSize() / cur_base_unit_size;
        int curOut = ((HashStatePartitionGroup) curHashStates.get(key))
                .getTotalTuplesOutputed();
        int projectedSize = ((HashStatePartitionGroup) curHashStates.get(key))
                .getTotalProjectedTupleNumber();
        double cost = 0.0;
        double skewed_factor = 5.0;
        if (curOut > 0)
          cost = (curSize + projectedSize * skewed_factor)
                  / (curOut * skewed_factor);
        else
          cost = curSize + projectedSize * skewed_factor;
        totalSize += curSize;
        curCostTable.put(key, new String("" + cost));
      }
      overallCostTable.put(new Integer(cursor), curCostTable);
    }

    double retSize = 0;
    double curRate = retSize / totalSize;
    while (curRate <= rate) {
      double curCanValue = 0.0;
      Integer curCanIndex = null;
      Integer curCursorIndex = null;
      if (max)
        curCanValue = Double.MIN_VALUE;
      else
        curCanValue = Double.MAX_VALUE;
      boolean found = false;
      Integer curCursorKey = null;
      if (order) {
        for (int ss = join_op_refs.size() - 1; ss >= 0; ss--) {
          if (!((Hashtable) overallCostTable.get(new Integer(ss))).isEmpty()) {
            found = true;
            curCursorKey = new Integer(ss);
            break;
          }
        }
      } else {
        for (int ss = 0; ss < join_op_refs.size(); ss++) {
          if (!((Hashtable) overallCostTable.get(new Integer(ss))).isEmpty()) {
            found = true;
            curCursorKey = new Integer(ss);
            break;
          }
        }
      }

      // Every cost table is empty, so nothing more can be pushed.
      if (!found)
        break;
      Hashtable curOPCost = (Hashtable) overallCostTable
              .get(curCursorKey);
      Enumeration keys = curOPCost.keys();
      while (keys.hasMoreElements()) {
        Integer key = (Integer) keys.nextElement();
        double value = Double
                .parseDouble((String) curOPCost.get(key));
        if (max) {
          if (value > curCanValue) {
            curCanIndex = key;
            curCanValue = value;
            curCursorIndex = curCursorKey;
          }
        } else {
          if (value < curCanValue) {
            curCanIndex = key;
            curCanValue = value;
            curCursorIndex = curCursorKey;
          }
        }
      }

      if (curCursorIndex == null)
        return bePushed;
      ArrayList retOP = (ArrayList) bePushed.get(curCursorIndex);
      if (retOP == null)
        retOP = new ArrayList();
      retOP.add(curCanIndex);
      bePushed.put(curCursorIndex, retOP);
      ((Hashtable) overallCostTable.get(curCursorIndex)).remove(curCanIndex);
      Hashtable tmpStates = ((SymmMwayHashJoinOperatorImp) join_op_refs
              .get(curCursorIndex)).getHashJoinStates();
      double cur_base_unit_size = ((SymmMwayHashJoinOperatorImp) join_op_refs
              .get(curCursorIndex)).getBaseUnitSize();
      retSize += ((HashStatePartitionGroup) tmpStates.get(curCanIndex))
              .getPartitionGroupSize()
              / cur_base_unit_size;
      curRate = retSize / totalSize;
    }
    return bePushed;
  }

  /**
   * With real_load true, returns used heap bytes (total minus free memory). Otherwise returns a
   * simulated load: the hash state of every active join in all trees plus the queue length,
   * divided by 1024.
   */
  public double computeSystemLoad(boolean real_load) {
    if (real_load) {
      Runtime runtime = Runtime.getRuntime();
      long usedmemory = runtime.totalMemory() - runtime.freeMemory();
      runtime.maxMemory();
      return usedmemory;
    } else {
      double totalStateSize = 0.0;
      for (int i = 0; i < queryTree.size(); i++) {
        XATTree currentTree = (XATTree) queryTree.get(i);
        XATNode curNode[] = currentTree.convertToArray();
        for (int j = 0; j < curNode.length; j++) {
          // Inactive joins are left out of the total, and their stored size is not updated.
          if (curNode[j].getStreamOperator().isActive() && curNode[j].getStreamOperator() instanceof SymmMwayHashJoinOperatorImp) {
            //get the size
            long localSize = 0;
            SymmMwayHashJoinOperatorImp tmpJOp = (SymmMwayHashJoinOperatorImp) curNode[j].getStreamOperator();
            Enumeration keys = tmpJOp.getHashJoinStates().keys();
            double cur_base_unit_size = tmpJOp.getBaseUnitSize();
            while (keys.hasMoreElements()) {
              Integer key = (Integer) keys.nextElement();
              double tmp = ((HashStatePartitionGroup) tmpJOp.getHashJoinStates().get(key)).getPartitionGroupSize();
              // The load uses size normalized by base unit size, while setTotalSize receives the
              // raw sum.
              totalStateSize += tmp / cur_base_unit_size;
              localSize += tmp;
            }
            ((SymmMwayHashJoinOperatorImp) curNode[j].getStreamOperator()).setTotalSize(localSize);
          }
        }
      }
      int totalQueueSize = totalInandOutQueueSize;
      // Queue length past 15000 counts at one tenth, using integer division: 25000 becomes 15000 +
      // 1000 = 16000.
      if (totalQueueSize > 15000) {
        totalQueueSize = 15000 + (totalQueueSize - 15000) / 10;
      }

      double simulatedCost = (totalStateSize + totalQueueSize) / (double) 1024;
      return simulatedCost;
    }
  }
}
