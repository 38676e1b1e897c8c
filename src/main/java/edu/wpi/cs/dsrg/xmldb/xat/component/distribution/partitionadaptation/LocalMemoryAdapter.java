package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.partitionadaptation;

import edu.wpi.cs.dsrg.xmldb.xat.common.migration.realjoinoperator.WTransitiveHashJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.StreamSplitOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.HashStatePartitionGroup;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

/**
 * The LocalMemoryAdapter implements the abstract Adapter, and select partitions based on tuple numbers in those join states.
 */

public class LocalMemoryAdapter extends Adapter {
	Random rand;
	
	public LocalMemoryAdapter(ArrayList tr) {
		queryTree = tr;
		rand = new Random();
	}
	
	/*
	 * (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.distribution.partitionadaptation.Adapter#computePartitionsToMoveInTree(edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree, double, boolean)
	 * partition size is based on number of tuples
	 */
	public ArrayList computePartitionsToMoveInTree(XATTree tree, double rate, boolean criteria) {
		ArrayList selected = new ArrayList();//stores to-be-pushed partition IDs 
		ArrayList joinOps = new ArrayList();//stores join operators in the tree
		XATNode [] nodes = tree.convertToArray();
		Hashtable costTable = new Hashtable();//stores partitionid->tupleSize
		int pnum, opnum;
		
		//find joinops
		int totalPartitionIDs = 0;
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i].getStreamOperator() instanceof WTransitiveHashJoinOperator) {
				joinOps.add(nodes[i].getStreamOperator());
			}
			if (nodes[i].getStreamOperator() instanceof StreamSplitOperatorImp) {//check split operator to find out total PIDs
				totalPartitionIDs = ((StreamSplitOperatorImp)nodes[i].getStreamOperator()).getPartitionMappingTable().size();
				System.out.println("Total number of partitions is "+totalPartitionIDs);
			}
		}
		//add states in each partition
		for (pnum = 0; pnum < totalPartitionIDs; pnum++) {
			int partitionSize = 0;
			Integer pInt = new Integer(pnum);
			for (opnum = 0; opnum < joinOps.size(); opnum++) {
				WTransitiveHashJoinOperator op = (WTransitiveHashJoinOperator)joinOps.get(opnum);
				HashStatePartitionGroup partitiongroup = (HashStatePartitionGroup)op.getHashJoinStates().get(pInt);
				if (partitiongroup != null)
					partitionSize += partitiongroup.getTotalNumOfTuples();
			}
			System.out.println("Partition group size for ID "+pnum+" is "+partitionSize);
			costTable.put(new Integer(pnum), new Integer(partitionSize));
		}
		
		StatisticsGatherer stats = StatisticsGatherer.getStatisticsGather();
		stats.updateValue("TOTAL_TUPLES_IN_STATES", tree);
		int totalStateTuples = Integer.parseInt(stats.getValue("TOTAL_TUPLES_IN_STATES", tree));
		System.out.println("total state tuples: " + totalStateTuples);
		
		System.out.println("Partition IDs and Partition Sizes:\n"+costTable);
		
		//find key PartitionID w/ max/min values
		double curRate = 0.0;//tuples selected so far
		int retSize = 0;//to calculate cumulative size of selected partitions
		while (curRate < rate-20) {
			Enumeration keys = costTable.keys();//get partition IDs
			double curMaxValue = 0.0;
			int curMaxIndex = -1;			
			if (criteria == true)//push max
				curMaxValue = Double.MIN_VALUE;
			else//push min
				curMaxValue = Double.MAX_VALUE;
			
			//check whether the cost table (wrt tree ID) is empty
			if (!keys.hasMoreElements()){
				break;
			}
			int costvalue=0;
			while (keys.hasMoreElements()) {
				Integer key = (Integer)keys.nextElement();
				costvalue = ((Integer)costTable.get(key)).intValue();
				if (costvalue != 0) {//nonempty partition
					if (criteria == true) {//push max
						if (costvalue > curMaxValue) {
							curMaxIndex = key.intValue();
							curMaxValue = costvalue;
						}
					} else {//push min
						if (costvalue < curMaxValue) {
							curMaxIndex = key.intValue();
							curMaxValue = costvalue;
						}
					}
				}
			}
			
			//select the candidate and remove it from list
			if (curMaxIndex != -1) {
				selected.add(new Integer(curMaxIndex));
				costTable.remove(new Integer(curMaxIndex));
				retSize += curMaxValue;
				System.out.println("Select partition ID: "+curMaxIndex+" size: "+curMaxValue);
				curRate = retSize;
				System.out.println("Current tuples: "+curRate+" Target tuples: "+rate);
			} 
			else {
				break;
			}
		}
		System.out.println("selected partitions: "+selected);
		return selected;
	}
	
	/*
	 * (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.distribution.partitionadaptation.Adapter#computePartitionsToMove(edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator, double, java.util.Hashtable, boolean)
	 */
	public ArrayList computePartitionsToMove(XATStreamOperator oper, double rate, Hashtable bePushed, boolean criteria) {
		ArrayList ret = new ArrayList();
		if (oper instanceof WTransitiveHashJoinOperator) {
			
			WTransitiveHashJoinOperator joinOper = (WTransitiveHashJoinOperator)oper;
			
			//First calculate the cost of each partition within a operator
			//right now using the total number of tuples
			Hashtable states = joinOper.getHashJoinStates();
			Hashtable costTables = new Hashtable();
			Enumeration keys = states.keys();
			long totalSize = 0;
			//get total size and cost
			while (keys.hasMoreElements()) {
				Integer key = (Integer)keys.nextElement();
				int curSize = ((HashStatePartitionGroup) (states.get(key))).getTotalNumOfTuples();
				int cost = 0;
				if (curSize != 0)//not empty state
					cost = curSize;
				totalSize += curSize;//total state size
				costTables.put(key, new String(cost + ""));
			}
			
			int retSize = 0;
			double curRate = (double)retSize/(double)totalSize;
			while (curRate <= rate) {//check the push event for criteria
				//get partition w/ max/min cost
				keys = costTables.keys();
				double curMaxValue = 0;
				int curMaxIndex = -1;
				if (criteria == true)//push max
					curMaxValue = Double.MIN_VALUE;
				else//push min
					curMaxValue = Double.MAX_VALUE;
				
				if (!keys.hasMoreElements()){
					break;
				}
				while (keys.hasMoreElements()) {
					Integer key = (Integer)keys.nextElement();
					double value = Double.parseDouble((String)costTables.get(key));
					if (value != 0) {//select any nonempty
						if (criteria == true) {//push max
							if (value > curMaxValue && bePushed.get(key) == null) {
								curMaxIndex = key.intValue();
								curMaxValue = value;
							}
						} else {//push min
							if (value < curMaxValue && bePushed.get(key) == null) {
								curMaxIndex = key.intValue();
								curMaxValue = value;
							}
						}
					}
				}
				//select the partition candidate
				if (curMaxIndex != -1) {//select any nonempty
					ret.add(new Integer(curMaxIndex));
					costTables.remove(new Integer(curMaxIndex));
					retSize += ((HashStatePartitionGroup) (states.get(new Integer(curMaxIndex)))).getTotalNumOfTuples();
					curRate = (double)retSize/(double)totalSize;
				} else {
					break;
				}
			}
		}
		return ret;
	}
	
	/*
	 * (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.distribution.partitionadaptation.Adapter#computePartitionsToPush(edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator, double)
	 */
	public ArrayList computePartitionsToPush(XATStreamOperator oper, double rate) {
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.distribution.partitionadaptation.Adapter#localAdapt()
	 */
	public void localAdapt() {
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.distribution.partitionadaptation.Adapter#tearDownJoinReferences(int)
	 */
	public void tearDownJoinReferences(int operatorID) {}
	
	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.distribution.partitionadaptation.Adapter#isCleanUpCompleted()
	 */
	public boolean isCleanUpCompleted() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.distribution.partitionadaptation.Adapter#setFinalizedQueues()
	 */
	public void setFinalizedQueues() {}
}
