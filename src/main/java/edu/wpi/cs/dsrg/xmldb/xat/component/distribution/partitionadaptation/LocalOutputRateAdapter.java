/*
 * Manages a single symmetric hash join in the first query tree. It finds the join lazily, handles
 * end-of-stream cleanup, and picks which hash partitions of a given join to move or push. Both
 * selection methods score each partition by tuples held per tuple output and pick greedily until
 * the chosen tuples pass a given share of the join's state. localAdapt does nothing here, so
 * selection runs only when other code calls these methods.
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

//The following adapter is designed for single-join query to adapt the memory usage in a local machine

public class LocalOutputRateAdapter extends Adapter {
  /**
   * Set on first use by isCleanUpCompleted to the first active operator in array order.
   */
  XATStreamOperator last_op_ref = null;
  /**
   * First join in the tree, also found lazily by isCleanUpCompleted.
   */
  SymmMwayHashJoinOperatorImp join_op_ref = null;

  /**
   * Only stores the trees; no operator references are gathered here.
   */
  public LocalOutputRateAdapter(ArrayList tr) {
    queryTree = tr;
  }

  public void tearDownJoinReferences(int operatorID) {
  }

  public ArrayList computePartitionsToMoveInTree(XATTree tree, double rate,
                                                 boolean maximal) {
    return null;
  }

  /**
   * Returns false until the join is finalized and the first active operator's output queue is
   * empty. For a non-union final operator it then sleeps 10 seconds, ignoring any exception,
   * before returning true.
   */
  public boolean isCleanUpCompleted() {
    XATNode nodes[] = ((XATTree) queryTree.get(0)).convertToArray();
    if (join_op_ref == null) {
      for (int i = 0; i < nodes.length; i++) {
        if (nodes[i].getOperator() instanceof SymmMwayHashJoinOperatorImp) {
          join_op_ref = (SymmMwayHashJoinOperatorImp) nodes[i].getOperator();
          break;
        }
      }
    }
    if (!join_op_ref.isFinalizationComplete()) {
      return false;
    }

    if (last_op_ref == null) {

      for (int i = 0; i < nodes.length; i++) {
        if (((XATStreamOperator) nodes[i].getOperator()).isActive()) {
          last_op_ref = (XATStreamOperator) nodes[i].getOperator();
          break;
        }
      }
    }

    if (last_op_ref.getOutputQueue().size() > 0)
      return false;
    else {
      if (last_op_ref instanceof StreamUnionOperatorImp)
        return true;
      else {
        try {
          Thread.sleep(10000);
        } catch (Exception e) {
        }
        ;
        return true;
      }
    }
  }

  /**
   * Marks input queues final when their child is a node and not final when it is a String. Every
   * join is set ready to clean. The last join found then receives the output queue count of the
   * last split found, if both exist and the count is positive.
   */
  public void setFinalizedQueues() {
    XATNode nodes[] = ((XATTree) queryTree.get(0)).convertToArray();
    int numberofInstances = 0;
    int joinIdentify = -1;
    for (int i = 0; i < nodes.length; i++) {
      for (int j = 0; j < nodes[i].getChildrenSize(); j++) {
        if (nodes[i].getChild(j) instanceof String) {
          ((XATStreamOperator) nodes[i].getOperator()).getInputQueue(j)
                  .setAsFinalQueue(false);
        } else {
          ((XATStreamOperator) nodes[i].getOperator()).getInputQueue(j)
                  .setAsFinalQueue(true);
        }
      }
      if (nodes[i].getOperator() instanceof SymmMwayHashJoinOperatorImp) {
        ((SymmMwayHashJoinOperatorImp) nodes[i].getOperator())
                .setReadyToClean();
        joinIdentify = i;
      }

      if (nodes[i].getOperator() instanceof StreamSplitOperatorImp) {

        numberofInstances = ((StreamSplitOperatorImp) nodes[i].getOperator())
                .getOutputQueueCount();
      }

    }
    if (joinIdentify != -1)
      if (numberofInstances > 0)
        ((SymmMwayHashJoinOperatorImp) nodes[joinIdentify].getOperator()).setNumberOfInstances(numberofInstances);
  }

  /**
   * Cost per partition is tuples held divided by tuples output, or 0 when either is zero; 50
   * tuples with 10 output gives 5. Zero-cost partitions and keys already in bePushed are skipped.
   * The best remaining partition (highest cost if maximal, else lowest) is taken until the picked
   * tuples exceed rate times the total. A non-join operator gets an empty list.
   */
  public ArrayList computePartitionsToMove(XATStreamOperator oper, double rate,
                                           Hashtable bePushed, boolean maximal) {
    ArrayList ret = new ArrayList();
    int curMaxIndex;
    if (oper instanceof SymmMwayHashJoinOperatorImp) {
      SymmMwayHashJoinOperatorImp joinOper = (SymmMwayHashJoinOperatorImp) oper;
      Hashtable states = joinOper.getHashJoinStates();
      Hashtable costTables = new Hashtable();
      Enumeration keys = states.keys();
      long totalSize = 0;
      while (keys.hasMoreElements()) {
        Integer key = (Integer) keys.nextElement();
        int curSize = ((HashStatePartitionGroup) states.get(key))
                .getTotalNumOfTuples();
        double cost = 0;
        if (curSize != 0) {
          double totaloutput = ((HashStatePartitionGroup) states.get(key))
                  .getTotalTuplesOutputed();
          if (totaloutput > 0) {
            cost = curSize / totaloutput;
          }
          System.out.println("partition " + key + " size: " + curSize + " cost: " + cost);
        }
        totalSize += curSize;
        costTables.put(key, new String("" + cost));
      }
      int retSize = 0;
      // Zero total tuples gives NaN, so the loop is skipped and the list stays empty.
      double curRate = (double) retSize / (double) totalSize;
      while (curRate <= rate) {
        keys = costTables.keys();
        double curMaxValue = 0;
        curMaxIndex = -1;
        if (maximal)
          curMaxValue = Double.MIN_VALUE;
        else
          curMaxValue = Double.MAX_VALUE;

        if (!keys.hasMoreElements())
          break;
        while (keys.hasMoreElements()) {
          Integer key = (Integer) keys.nextElement();
          double value = Double
                  .parseDouble((String) costTables.get(key));
          // Partitions with no tuples or no output are never selected; once only these or already
          // pushed keys remain, the index stays -1 and the loop ends.
          if (value == 0.0)
            continue;
          if (maximal) {
            if (value > curMaxValue) {
              if (bePushed.get(key) == null) {
                curMaxIndex = key;
                curMaxValue = value;
              }
            }
          } else {
            if (value < curMaxValue) {
              if (bePushed.get(key) == null) {
                curMaxIndex = key;
                curMaxValue = value;
              }
            }
          }
        }
        if (curMaxIndex == -1) {
          break;
        }
        ret.add(new Integer(curMaxIndex));
        System.out.println("choose partition " + curMaxIndex);
        costTables.remove(new Integer(curMaxIndex));
        retSize += ((HashStatePartitionGroup) states
                .get(new Integer(curMaxIndex))).getTotalNumOfTuples();
        curRate = (double) retSize / (double) totalSize;
      }
      return ret;
    } else
      return ret;
  }

  public void localAdapt() {

  }

  /**
   * Pushes the highest cost first, where cost is tuples held divided by tuples output in floating
   * point. A partition with tuples but no output scores Infinity and goes first; one with neither
   * scores NaN and is never picked. Selection stops once the picked tuples exceed rate times the
   * total.
   */
  @Override
  public ArrayList computePartitionsToPush(XATStreamOperator oper,
                                           double rate) {
    ArrayList ret = new ArrayList();
    if (oper instanceof SymmMwayHashJoinOperatorImp) {
      SymmMwayHashJoinOperatorImp joinOper = (SymmMwayHashJoinOperatorImp) oper;
      Hashtable states = joinOper.getHashJoinStates();
      Hashtable costTables = new Hashtable();
      Enumeration keys = states.keys();
      long totalSize = 0;
      while (keys.hasMoreElements()) {
        Integer key = (Integer) keys.nextElement();
        int curSize = ((HashStatePartitionGroup) states.get(key))
                .getTotalNumOfTuples();
        double cost = (double) curSize
                / ((HashStatePartitionGroup) states.get(key))
                .getTotalTuplesOutputed();
        totalSize += curSize;
        costTables.put(key, new String("" + cost));
      }
      int retSize = 0;
      double curRate = (double) retSize / (double) totalSize;
      while (curRate <= rate) {
        keys = costTables.keys();
        // Starting at 0 means only positive costs can be selected.
        double curMaxValue = 0;
        int curMaxIndex = -1;
        if (!keys.hasMoreElements())
          break;
        while (keys.hasMoreElements()) {
          Integer key = (Integer) keys.nextElement();
          double value = Double
                  .parseDouble((String) costTables.get(key));
          if (value > curMaxValue) {
            curMaxIndex = key;
            curMaxValue = value;
          }
        }
        if (curMaxIndex == -1) {
          break;
        }
        ret.add(new Integer(curMaxIndex));
        costTables.remove(new Integer(curMaxIndex));
        retSize += ((HashStatePartitionGroup) states
                .get(new Integer(curMaxIndex))).getTotalNumOfTuples();
        curRate = (double) retSize / (double) totalSize;
      }
      // Prints partition counts, not tuple sizes.
      System.out.println("Total State Size:" + states.size() + " Pushed Size:" + ret.size());
      return ret;
    } else
      return ret;
  }
}
