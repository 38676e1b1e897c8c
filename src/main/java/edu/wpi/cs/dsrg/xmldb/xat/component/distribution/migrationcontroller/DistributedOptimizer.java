package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationcontroller;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.migration.realjoinoperator.WBJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.ProbabilisticWindowJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.manager.DistributionManager;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;

import java.util.Iterator;
import java.util.Random;

/** This optimizer takes the QueryExecutionPlan as input and generates a NodePairToSwitch
 *  object, if two adjacent nodes should be switched. These two nodes are on different machines.
 */
public class DistributedOptimizer {
	DistributionManager dm;
	
	public DistributedOptimizer(DistributionManager dm) {
		this.dm = dm;
	}

	/** This is just for demo purpose. The two joins are on different servers
	 *  and will be switched.
	 *  
	 * @param qp the query plan
	 * @param dt the distribution table of the nodes
	 * @return the switched node pair, or null if none was found
	 */
	public NodePairToSwitch optimizeQueryPlan(QueryPlan qp, DistributionTable dt) {	
	    // first convert the linked XATDag to arraylist
		XATDag queryplan = null;
		// Any failure to read the plan ends the whole process with status -1, so queryplan is
		// never null past this block.
		try {
			queryplan = qp.getQueryPlan();
		}catch(Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}
		// get all nodes
		XATNode[] nodes = queryplan.convertToArray();
		
		// Only the first qualifying pair in array order is switched; the method returns as soon as
		// one is handled, so one call moves at most one pair.
		for (int i = 0; i < nodes.length; i++) {
			// if this node is a binaryjoin operator
			if (nodes[i].getOperator() instanceof XATMultiQueueStreamOperatorImp) {
				XATNode[] cnodes = nodes[i].getOpChildren();
				// go through all children
		        for (int j = 0; j < cnodes.length; j++) {
					// if one child node is also a bindaryjoin
		        	if (cnodes[j].getOperator() instanceof XATMultiQueueStreamOperatorImp) {
		        		// get the dist machine info table and get their machine
		        		// and check if they already run on the same machine 

		        		// get current machine info
		        		Machine highmachine = dt.getMachine(nodes[i]);
		        		// Machines are compared by reference, so two distinct Machine objects for
		        		// the same host still count as different.
		        		Machine lowmachine = dt.getMachine(cnodes[j]);
		        	
		        		// check if the high and low node are on differnt machines
		        		if (highmachine != lowmachine){
		        			
		        			System.out.println("Found a node pair on different machines to switch!");
		        			NodePairToSwitch nodepair = new NodePairToSwitch(nodes[i], cnodes[j], highmachine, lowmachine);
		        			// Child index 0 is taken to be the left child, any other index the
		        			// right child.
		        			if (j == 0){
		        				// the lower join will be left child of the upper join
		        				nodepair.setIsLeftChild(true);
		        				System.out.println("Switch " + nodes[i] + " with left child " + cnodes[j]);
		        			} else {
		        				// the lower join will be right child of the upper one
		        				nodepair.setIsLeftChild(false);
		        				System.out.println("Switch " + nodes[i] + " with right child " + cnodes[j]);
		        			}
		        			// get the StreamOperators of these two nodes and call the local switch
		        			WBJoinOperator upperop = (WBJoinOperator) nodes[i].getStreamOperator();
		        			WBJoinOperator lowerop = (WBJoinOperator) cnodes[j].getStreamOperator();
		        	        // do the local switch
		        			SwitchJoins(upperop, lowerop, queryplan);
		        	        // update the dist machine info table!
		        			dt.remove(nodes[i]);
		        			dt.remove(cnodes[j]);
		        			dt.add(nodes[i], lowmachine); 
		        			dt.add(cnodes[j], highmachine);
		        				        			
		        			// The pair still carries the pre-switch machines, which the table no
		        			// longer holds.
		        			return nodepair;
		        		}
		        	}
				}   
			}
		}
		
		// Reached when no join has a join child on another machine, including a plan with no
		// nodes.
		return null;
	}
	
	
	/** This is just for demo purpose. 
	 *  The two joins are on the same servers, but they have low selectivity, they need to be switched.
	 *  
	 *  In this version, the plan consists of ProbabilisticWindowJoinOperatorImp.
	 * 
	 * @param qp the query plan
	 * @return the sub plan of the switched joins, or null if the plan is unchanged
	 */
	public SubPlan optimizeQueryPlan(QueryPlan qp) {	
	    // first convert the linked XATDag to arraylist
		XATDag queryplan = null;
		try {
			queryplan = qp.getQueryPlan();
		}catch(Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}
		SubPlan subplan = ApplySwitchJoinHeuristics(queryplan);
		return subplan;
	}

	/**
	 * Scores every adjacent pair of ProbabilisticWindowJoinOperatorImp nodes with a random draw
	 * and switches the highest-scoring one; the selectivities are read but do not affect the
	 * choice. Returns null if no such pair exists.
	 */
	private SubPlan ApplySwitchJoinHeuristics(XATDag dag) {
		// currently it is a simple heuristics. it picks a join pair by a random score and switches it 
		
		// get all nodes
		XATNode[] nodes = dag.convertToArray();
		
		int upperjoinindex = 0;
		int lowerjoincindex = 0;
		// Draws lie in [0, 1) and must exceed the best so far. For draws 0.3, 0.7, 0.5 the second
		// pair is kept. A draw of exactly 0 on the only pair leaves switchfound false.
		double diff = 0;
		boolean switchfound = false;
		// Unseeded and created per call, so repeated runs may pick different pairs.
		Random rand = new Random();
		
		for (int i = 0; i < nodes.length; i++) {
			// if this node is a binaryjoin operator
			if (nodes[i].getOperator() instanceof ProbabilisticWindowJoinOperatorImp) {
				XATNode[] cnodes = nodes[i].getOpChildren();
				// go through all children
		        for (int j = 0; j < cnodes.length; j++) {
					// if one child node is also a bindaryjoin
		        	if (cnodes[j].getOperator() instanceof ProbabilisticWindowJoinOperatorImp) {
		        		// read the selectivities of both joins
		        		double hsel = Double.parseDouble(nodes[i].getOperator().getProperty("SELECTIVITY"));
		        		// parseDouble throws if either join lacks a numeric SELECTIVITY property,
		        		// which aborts the whole heuristic even though the values go unused.
		        		double lsel = Double.parseDouble(cnodes[j].getOperator().getProperty("SELECTIVITY"));
		        	
		        		// toss a coin for now. you might want to get avg.
		        		double d = rand.nextDouble();
		        		if (d > diff) {
		        			upperjoinindex = i;
		        			lowerjoincindex = j;
		        			diff = d;
		        			switchfound = true;
		        		}
		        	}
				}   
			}
		}
		
		if (switchfound) {
			System.out.println("Found a join pair that can be switched: upperOp " + upperjoinindex + " lowerOp: " + lowerjoincindex);
			// The chosen pair is found again by its indices, which stay valid only because the
			// plan is not changed between the scan and here.
			XATStreamOperator upperjoin = (XATStreamOperator) nodes[upperjoinindex].getOperator();
			XATNode[] cnodes = nodes[upperjoinindex].getOpChildren();
			XATStreamOperator lowerjoin = (XATStreamOperator) cnodes[lowerjoincindex].getOperator();
			
			SubPlan subplan = new SubPlan();
			// add output queue of the upper join as the output qID
			int outqid = upperjoin.getOutputQueue().getQueueID();
			subplan.addOutputQID(Integer.toString(outqid));
			
			// add all input queues of the lower join to the subplan as the input qid's.
			
			Iterator inq = lowerjoin.getInputQueues();
			while(inq.hasNext()) {
				int id = ((XATQueue)inq.next()).getQueueID();
				subplan.addInputQID(Integer.toString(id));
			}
			// outqid is reused for lower's output so that the queue joining the two operators is
			// left out of the inputs.
			outqid = lowerjoin.getOutputQueue().getQueueID();
			inq = upperjoin.getInputQueues();
			while(inq.hasNext()) {
				int id = ((XATQueue)inq.next()).getQueueID();
				if (id != outqid) {
					subplan.addInputQID(Integer.toString(id));
				}
			}
			// add the two old join operators to the subplan
			subplan.addOperator(upperjoin);
			subplan.addOperator(lowerjoin);
			// the lower node after the switch will be the root opeartor
			subplan.addRootOperator(lowerjoin);
			// the upper node after the switch will be the old root operator
			subplan.setOldRootOperator(upperjoin);
			// set the objectID of the old root operator
			subplan.setOldRootOperatorID(upperjoin.getObjectID());

			//deactivate the two operators first
			upperjoin.setActive(false);
			// Both operators are deactivated and marked as sub plan operators before any queues or
			// nodes are rewired.
			lowerjoin.setActive(false);
			upperjoin.setIsSubPlanOperator(true);
			lowerjoin.setIsSubPlanOperator(true);
			// These casts hold because the scan accepted only ProbabilisticWindowJoinOperatorImp
			// operators.
			SwitchJoins((ProbabilisticWindowJoinOperatorImp)upperjoin, (ProbabilisticWindowJoinOperatorImp)lowerjoin, dag, subplan);
			
			return subplan;
		}else { 
			System.out.println("Query plan is unchanged.");
			return null;
		}
	}

	/**
	 * Swaps two adjacent binary joins in place. The lower join must be a direct child of the upper
	 * join, and the lower node must have two children, because getChild(1) is read
	 * unconditionally. Right child case: upper(A, lower(B, C)) becomes lower(upper(A, B), C). Left
	 * child case: upper(lower(A, B), C) becomes lower(A, upper(B, C)).
	 */
	private void SwitchJoins(ProbabilisticWindowJoinOperatorImp upperjoin, ProbabilisticWindowJoinOperatorImp lowerjoin, XATDag dag, SubPlan subplan) {
		// check if the lower join is the left child or right child of the upper.
	    boolean isRightChild = true;
	    // Lower counts as the left child only when upper's first input is lower's output; every
	    // other case is handled as the right child.
	    if (upperjoin.getNthInputQueue(0).equals(lowerjoin.getOutputQueue())) {
	    	isRightChild = false;
	    }
	    
	    System.out.println("lower is upper's right child: " + isRightChild);
	    
		// get the input queues of these two join operators
 		XATQueue lowerLeftInputQueue = lowerjoin.getLeftInputQueue();
 		XATQueue lowerRightInputQueue = lowerjoin.getRightInputQueue();
		XATQueue upperLeftInputQueue = upperjoin.getLeftInputQueue();
		XATQueue upperRightInputQueue = upperjoin.getRightInputQueue();
		XATQueue lowerOutputQueue = lowerjoin.getOutputQueue();
		XATQueue upperOutputQueue = upperjoin.getOutputQueue();
		XATNode lowerNode = lowerjoin.getNode();
		XATNode upperNode = upperjoin.getNode();
		// Children and queues are captured before any relinking, because the steps below change
		// what these getters return.
		Object lowerLeftChild = lowerNode.getChild(0);
		Object lowerRightChild = lowerNode.getChild(1);
		
		// match up the input queues of the lower and the upper join	
		if (isRightChild){
			// assumption here is the lower is the right child of the upper join.
			// 1. take care of the queues
			upperRightInputQueue.unregister(upperjoin);
			// 1.1 for lower, replace the left input with the upper's right input, keep the right child input the same
			lowerjoin.setOutputQueue(upperOutputQueue);
			// Lower's old left input, now replaced, is the queue between the two joins. From here
			// on it carries upper's output into lower, so that link survives with its direction
			// reversed.
			lowerjoin.replaceInputQueue(lowerLeftInputQueue, upperRightInputQueue);
			// 1.2 replace upper's right input queue with lower's left one, so the left queue branch for the upper stays the same
			upperjoin.replaceInputQueue(upperRightInputQueue, lowerLeftInputQueue);
			// 1.3. upper's output becomes lower's outputqueue
			upperjoin.setOutputQueue(lowerOutputQueue);
			
		}else {
			// assumption here is the lower is the left child of the upper join.
			// 1. take care of the queues
			upperLeftInputQueue.unregister(upperjoin);
			// 1.1 for lower, replace the right input with the upper's left input, keep the left child input the same
			lowerjoin.setOutputQueue(upperOutputQueue);
			// Mirror of the right child case: the linking queue becomes lower's right input, and
			// lower's old right input moves to upper's left.
			lowerjoin.replaceInputQueue(lowerRightInputQueue, upperLeftInputQueue);
			// 1.2 replace upper's left input queue with lower's right one, so the right queue branch for the upper stays the same
			upperjoin.replaceInputQueue(upperLeftInputQueue, lowerRightInputQueue);
			// 1.3. upper's output becomes lower's outputqueue
			upperjoin.setOutputQueue(lowerOutputQueue);
		}
		 
		// 2. take care of the node branches and the xatnodes of the two opops.
		// remember the upper's parent before the nodes are relinked.
		XATNode upperParentNode = upperNode.getParent();
		if (isRightChild) {
			// 1.  lower's parent becomes upper's parent, upper becomes left child of lower
			lowerNode.setParent(upperParentNode);
			// Upper is inserted at op child slot 0 so that it becomes lower's left input branch.
			lowerNode.addOpChild(upperNode, 0);
			// first clean up upper node
			lowerNode.deleteChild(lowerLeftChild);
			upperNode.deleteOpChild(lowerNode);
			// 2. lower's left child becomes a child of upper
			upperNode.appendChild(lowerLeftChild);
			upperNode.setParent(lowerNode);
			// is it a subqueryoperator node? still need the parent for it
			if (lowerLeftChild instanceof XATNode){
				// only needs to reset the parent for the left child
				((XATNode)lowerLeftChild).setParent(upperNode);
			}
			
			//moved the state
			// upperjoin's right state takes over the state id of lowerjoin's left state
		    int maxstateid = dm.getConfig().getCurrentMaxStateID();
		    upperjoin.getRightState().setStateID(lowerjoin.getLeftState().getStateID());
		    // The old id must be copied to upper and recorded as the state location before lower's
		    // left state is renumbered just below. Example: current max 10 and lower's left id 4
		    // give upper's right id 4, lower's left id 11, and a stored max of 12.
		    maxstateid++;
		    // save the state loc. This will be used to know where to get the state for lowerjoin.
		    subplan.setStateLocation(Integer.toString(lowerjoin.getLeftState().getStateID()), lowerjoin);
		    // give the lowerjoin left state a new id
		    lowerjoin.getLeftState().setStateID(maxstateid);
		    maxstateid++;
		    dm.getConfig().setCurrentMaxStateID(maxstateid);
		    // States whose contents carry over keep matched true; only the state rebuilt from
		    // upper's two states is marked false.
		    upperjoin.getRightState().setMatched(true);
		    upperjoin.getLeftState().setMatched(true);
		    lowerjoin.getRightState().setMatched(true);
		    // the left state in lowerjoin is built from the two joining states in upperjoin
		    lowerjoin.getLeftState().setMatched(false);
	        // relay the joining state ids to the lowerjoins left state so that they can be used to merge back the states later
		    lowerjoin.getLeftState().addJoiningSubStates(upperjoin.getLeftState().getStateID());
		    // These are upper's state ids after the transfer, so the second one is the id taken
		    // over from lower.
		    lowerjoin.getLeftState().addJoiningSubStates(upperjoin.getRightState().getStateID());
 
		} else {
			// 1.  lower's parent becomes upper's parent, upper becomes right child of lower
			lowerNode.setParent(upperParentNode);
			lowerNode.addOpChild(upperNode);
			// first clean up upper node
			lowerNode.deleteChild(lowerRightChild);
			upperNode.deleteOpChild(lowerNode);
			// 2. lower's right child becomes the first child of upper
			upperNode.insertChild(lowerRightChild, 0);
			upperNode.setParent(lowerNode);
			// is it a subqueryoperator node? still need the parent for it
			if (lowerRightChild instanceof XATNode){
				// only needs to reset the parent for the right child.
				((XATNode)lowerRightChild).setParent(upperNode);
				
			}
			
			//moved the state
			// upperjoin's left state takes over the state id of lowerjoin's right state
		    int maxstateid = dm.getConfig().getCurrentMaxStateID();
		    // Same numbering as the right child case, applied to the right states. The location
		    // must be recorded before lower's right state is renumbered.
		    upperjoin.getLeftState().setStateID(lowerjoin.getRightState().getStateID());
		    maxstateid++;
		    subplan.setStateLocation(Integer.toString(lowerjoin.getRightState().getStateID()), lowerjoin);
		    // give the lowerjoin right state a new id
		    lowerjoin.getRightState().setStateID(maxstateid);
		    maxstateid++;
		    dm.getConfig().setCurrentMaxStateID(maxstateid);
		    upperjoin.getRightState().setMatched(true);
		    upperjoin.getLeftState().setMatched(true);
		    lowerjoin.getLeftState().setMatched(true);
		    // the right state in lowerjoin is built from the two joining states in upperjoin
		    lowerjoin.getRightState().setMatched(false);
		    // relay the joining state ids to the lowerjoins right state so that they can be used to merge back the states later
		    lowerjoin.getRightState().addJoiningSubStates(upperjoin.getLeftState().getStateID());
		    lowerjoin.getRightState().addJoiningSubStates(upperjoin.getRightState().getStateID());

		}
		// if the upper join had a parent, put the lower one in its place
		if (upperParentNode != null) {
		    // The index is read before lower is added, because inserting at that position shifts
		    // upper; upper is deleted only after lower holds its slot.
		    int position = upperParentNode.getIndexOfOpChild(upperNode);
			upperParentNode.addOpChild(lowerNode, position);
			upperParentNode.deleteOpChild(upperNode);
		} else {
			// the upper is the root node of the dag, so you need to switch
			dag.setRoot(lowerNode);
		}

		// make sure to do a logical reset of the two operators
		upperjoin.init();
		lowerjoin.init();
	}

 
	
	
	
    /**
     * Returns false only when lower has more than two op children, and does so before anything is
     * modified; otherwise it always returns true. Unlike the other overload, it renumbers no
     * states and records no sub plan.
     */
    private boolean SwitchJoins(WBJoinOperator upperJoin, WBJoinOperator lowerJoin, XATDag dag) {
		// check if the lower join is the left child or right child of the upper.
	    boolean isRightChild = true;

	    // test if the outputqueue of the lower join is a left input queue of the upper, if true the lower is left child,
	    if (upperJoin.getNthInputQueue(0).equals(lowerJoin.getOutputQueue())) {
	    	isRightChild = false;
            System.out.println("lower is upper's left child.");
	    } else {
		    System.out.println("lower is upper's right child");
	    }
	    
		// get the input queues of these two join operators
 		XATQueue lowerLeftInputQueue = lowerJoin.getLeftInputQueue();
 		XATQueue lowerRightInputQueue = lowerJoin.getRightInputQueue();
		XATQueue upperLeftInputQueue = upperJoin.getLeftInputQueue();
		XATQueue upperRightInputQueue = upperJoin.getRightInputQueue();
		XATQueue lowerOutputQueue = lowerJoin.getOutputQueue();
		XATQueue upperOutputQueue = upperJoin.getOutputQueue();
		XATNode lowerLeftChild; 
		XATNode lowerRightChild; 
		
		// if join op has no children, neither child node exists
		if ( lowerJoin.getNode().getOpChildrenSize() == 0) {
	        lowerLeftChild = null;
            lowerRightChild = null;
		} else if  (lowerJoin.getNode().getOpChildrenSize() == 1) {
		    // if the one existing child stream of the lower join is its left input queue, therefore it is the left child
		    if (lowerJoin.getNthInputQueue(0).equals(lowerJoin.getNode().getOpChild(0).getStreamOperator().getOutputQueue())){
		    	lowerLeftChild = lowerJoin.getNode().getOpChild(0);
		    	lowerRightChild = null;
		    } else {
		        lowerLeftChild = null;
		    	lowerRightChild = lowerJoin.getNode().getOpChild(0);
		    }
		} else if (lowerJoin.getNode().getOpChildrenSize() == 2) {
	        lowerLeftChild = lowerJoin.getNode().getOpChild(0);
            lowerRightChild = lowerJoin.getNode().getOpChild(1);
		} else {
			// a binary join with more than two children is invalid
			System.out.println("Binary join can only have at most two children. ");
			return false;
		}
		
		
		// match up the input queues of the lower and the upper join	
		if (isRightChild){
			// assumption here is the lower is the right child of the upper join.
			// 1. take care of the queues
			upperRightInputQueue.unregister(upperJoin);

			// 1.1 for lower, replace the left input with the upper's right input, keep the right child input the same
			lowerJoin.setOutputQueue(upperOutputQueue);
			lowerJoin.replaceInputQueue(lowerLeftInputQueue, upperRightInputQueue);
			
			// 1.2 replace upper's right input queue with lower's left one, so the left queue branch for the upper stays the same
			upperJoin.replaceInputQueue(upperRightInputQueue, lowerLeftInputQueue);
			// 1.3. upper's output becomes lower's outputqueue
			upperJoin.setOutputQueue(lowerOutputQueue);
			
			lowerOutputQueue.unregister(upperJoin);

		}else {
			// assumption here is the lower is the left child of the upper join.
			// 1. take care of the queues
			upperLeftInputQueue.unregister(upperJoin);

			// 1.1 for lower, replace the right input with the upper's left input, keep the left child input the same
			lowerJoin.setOutputQueue(upperOutputQueue);
			lowerJoin.replaceInputQueue(lowerRightInputQueue, upperLeftInputQueue);
			// 1.2 replace upper's left input queue with lower's right one, so the right queue branch for the upper stays the same
			upperJoin.replaceInputQueue(upperLeftInputQueue, lowerRightInputQueue);
			// 1.3. upper's output becomes lower's outputqueue
			upperJoin.setOutputQueue(lowerOutputQueue);
		}
		 
		// 2. take care of the node branches and the xatnodes of the two opops.
		// remember the upper's parent before the nodes are relinked.
		XATNode upperParentNode = upperJoin.getNode().getParent();
		if (isRightChild) {
			// 1.  lower's parent becomes upper's parent, upper becomes left child of lower
			lowerJoin.getNode().setParent(upperParentNode);
			lowerJoin.getNode().addOpChild(upperJoin.getNode(), 0);
			// first clean up upper node
			lowerJoin.getNode().deleteOpChild(lowerLeftChild);
			upperJoin.getNode().deleteOpChild(lowerJoin.getNode());
			// 2. lower's left child becomes a child of upper
			upperJoin.getNode().addOpChild(lowerLeftChild);
			upperJoin.getNode().setParent(lowerJoin.getNode());
			// is it a subqueryoperator node? still need the parent for it
			if (lowerLeftChild != null){
				// only needs to reset the parent for the left child. The right child remains, and the upper node remains to be the right one.
				lowerLeftChild.setParent(upperJoin.getNode());	
			}
		} else {
			// 1.  lower's parent becomes upper's parent, upper becomes right child of lower
			lowerJoin.getNode().setParent(upperParentNode);
			lowerJoin.getNode().addOpChild(upperJoin.getNode());
			// first clean up upper node
			lowerJoin.getNode().deleteOpChild(lowerRightChild);
			upperJoin.getNode().deleteOpChild(lowerJoin.getNode());
			// 2. lower's right child becomes the first child of upper
			upperJoin.getNode().addOpChild(lowerRightChild,0);
			upperJoin.getNode().setParent(lowerJoin.getNode());
			// is it a subqueryoperator node? still need the parent for it
			if (lowerRightChild != null) {
				// only needs to reset the parent for the right child.
				lowerRightChild.setParent(upperJoin.getNode());
			}
		}

		// now insert the lowerJoin between upperjoin node and its parent.
		if (upperParentNode != null) {
            // upper is not the query root node
		    int position = upperParentNode.getIndexOfOpChild(upperJoin.getNode());
		    // add lowernode at the position of the upper node in the parent
			upperParentNode.addOpChild(lowerJoin.getNode(), position);
			// remove the current upper node as a child from the parent node
			upperParentNode.deleteOpChild(upperJoin.getNode());
			// now connect the upper node to the lower node also in the Dag pipeline.
			upperJoin.getNode().setParent(lowerJoin.getNode());
		} else {
			// upperNode is the query root node, so lower becomes the new root
			dag.setRoot(lowerJoin.getNode());
		}

		// make sure to do a logical reset of the two operators
		upperJoin.init();
		lowerJoin.init();
		
		// change the schema between upper and lower as well !!!
		// the output schema is renamed to #<left input name>#<right input name>
		String lname = upperJoin.getInputQueue(0).getSchema().getName();
		String rname = upperJoin.getInputQueue(1).getSchema().getName();
		// For input schemas named "A" and "B" the result is "#A#B". It is written to upper's
		// current output queue, which before the switch was lower's output.
		String newname = "#" + lname + "#" + rname;
		XATQueueSchema outSchema = upperJoin.getOutputQueue().getSchema();
		outSchema.setName(newname);
		
		return true;
	}
}
