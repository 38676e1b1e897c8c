/*
 * Moves a running query from an old operator box to a new box. It offers two paths: the PT path
 * (setupPTMigration, then finishPTMigration) and the MS path (runMSMigration). Both paths move the
 * old box's output queue and input queues onto the new box's root and operators. Both also hang
 * the new root node in the tree where the old root sat. The MS path runs in a fixed order: mark
 * the old box, purge accumulated tuples, unmark it, match states, swap the boxes, then recompute
 * states nothing matched. run() is a separate monitor that polls until each old operator reports
 * its old tuples purged.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.migrationcontroller;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.WBinaryJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Iterator;
import java.util.List;

public class MigrationController implements Runnable {
	private XATBox oldBox;

	private XATBox newBox;

	private XATQueue[] matchInterQs = null;

	private XATStreamOperator[] matchCustomers = null;

	/**
	 * Set by the constructor and setOldBox; of the methods here, only run() reads this field,
	 * while the others fetch operators from oldBox directly.
	 */
	private XATStreamOperator[] allOldOperators;

	private XATStreamOperator oldBoxRootOperator;
	
	/**
	 * Receives the new root node as its root when the old box root has no parent.
	 */
	XATTree tree;
	
	
	/**
	 * Leaves every field unset, so setOldBox, setNewBox and setTree must be called before any
	 * migration method.
	 */
	public MigrationController() {
		
	}

	public MigrationController(XATTree tree, XATBox old, XATBox newbox) {
		this.oldBox = old;
		this.newBox = newbox;
		this.tree = tree;
		allOldOperators = oldBox.getAllOperators();
		oldBoxRootOperator = oldBox.getBoxRootOperator();
	}

	/**
	 * Works out a purge bound and hands it to the old box's operators. The bound is the largest
	 * max timestamp among the head tuples seen by box-operator customers of the old input queues.
	 * For example, heads with max timestamps 120 and 95 give a bound of 120. Operators are then
	 * asked, last to first, to clean up to that bound, and whole passes repeat until one pass in
	 * which no operator reports a change.
	 */
	public void cleanAccumulatedTuples() {
		long tempstamp;
		long latestTimeStamp = 0;
		long firstTimeStamp = 0;
		System.out.println("clean accummulated tuples in old box");
		XATQueue[] inputQs = oldBox.getInputQs();		
		// Starts at 0, so if no box operator has a queued tuple the bound passed to the operators
		// is 0.
		long maxFirstTimestamp = 0;				
		tempstamp = 0;
		for (int i = 0; i < inputQs.length; i++) {					
			List customers = inputQs[i].getQueueCustomer();
			
			for (int j = 0; j < customers.size(); j++) {
				if (((XATStreamOperator) customers.get(j)).isBoxOperator()) {				
					// Sizes and heads are taken per customer. tempstamp is not reset between
					// customers, so a customer with an empty queue re-compares the previous value,
					// which cannot raise the maximum.
					if (inputQs[i].getQueueSize(customers.get(j)) > 0)
						tempstamp = inputQs[i].peek(customers.get(j)).getMaxTimeStamp();
					if (tempstamp > maxFirstTimestamp) {
						maxFirstTimestamp = tempstamp;
					}
				}
			}
		}
		XATStreamOperator[] boxoperators = oldBox.getAllOperators();
		boolean done = false;
		// A purge in one operator may let another purge more, so passes continue until every
		// operator returns false in the same pass.
		while(!done) {
			done = true;
			for (int i = boxoperators.length - 1; i >= 0; i--) {
				if(boxoperators[i].cleanAccumulatedTuples(maxFirstTimestamp)) 
					done = false;
			}	
		}
	}
	
	/**
	 * Attaches the new box alongside the old one. The new root becomes an extra owner of the old
	 * output queue. Its node becomes another op child of the old root's parent, or the tree root.
	 * Each new-box input queue is swapped for the old input queue with the same schema, so both
	 * boxes read the same inputs.
	 */
	private void connectNewBox() {		
		XATQueue outputQ = oldBox.getOutputQ();
		XATStreamOperator oldBoxRootOperator = oldBox.getBoxRootOperator();
		XATStreamOperator newBoxRootOperator = newBox.getBoxRootOperator();
		XATNode oldBoxRootNode = ((DagNode)oldBoxRootOperator.getNode());
		XATNode newBoxRootNode = ((DagNode)newBoxRootOperator.getNode());
			
		// addNewOwner keeps the old root as owner as well; replaceOldBoxByNewBox uses
		// setQueueOwner instead.
		outputQ.addNewOwner(newBoxRootOperator);
		newBoxRootOperator.setOutputQueue(outputQ);						
			
		if(oldBoxRootNode.getParent() == null) {
			tree.setRoot(newBoxRootNode);
		} else {
			oldBoxRootNode.getParent().addOpChild(newBoxRootNode);			
			newBoxRootNode.setParent(oldBoxRootNode.getParent());
		}				
	
		XATQueue[] oldInputQs = oldBox.getInputQs();
		// pairedQs[j] records which new queue took old input j, so a new queue read by several new
		// operators maps to the same old queue each time.
		XATQueue[] pairedQs = new XATQueue[oldInputQs.length];
		XATStreamOperator[] newBoxOperators = newBox.getAllOperators();
		for (int i = 0; i < newBoxOperators.length; i++) {
			Iterator it = newBoxOperators[i].getInputQueues();			
			while(it.hasNext()) {
				XATQueue queue = (XATQueue) it.next();
				if (newBox.isBoxInputQ(queue)) {
					for(int j = 0; j < oldInputQs.length; j++) {					
						// Input queues are paired by schema. When two old input queues have equal
						// schemas, each new queue takes the first old queue not yet paired.
						if(pairedQs[j] == queue || (pairedQs[j] == null
								&& queue.getSchema().equals(oldInputQs[j].getSchema()))) {
							pairedQs[j] = queue;
							newBoxOperators[i].replaceInputQueue(queue, oldInputQs[j]);						
							break;
						}
					}
				}
			}
		}						
	}
	
	/**
	 * Detaches the old box at the end of the PT path. Each old operator is unregistered from the
	 * box input queues it reads, and non-root old nodes lose their parents. The input queues lose
	 * the old-box mark, and the old root is removed from every parent's op children.
	 */
	private void disconnectOldBox() {
		XATStreamOperator[] allOldOperators = oldBox.getAllOperators();		
		XATQueue[] oldInputQueues = oldBox.getInputQs();
		int size = allOldOperators.length;
		
		for(int i = 0; i < size; i++) {
			Iterator it = allOldOperators[i].getInputQueues();				
			while(it.hasNext()) {
				XATQueue queue = (XATQueue) it.next();
				if(oldBox.isBoxInputQ(queue)){
					queue.unregister(allOldOperators[i]);
				}
			}
			DagNode currentNode = (DagNode)allOldOperators[i].getNode();
			// The root is skipped here because its parents are still needed below to remove it
			// from their op-child lists.
			if (currentNode.getParent() != null && allOldOperators[i] != oldBox.getBoxRootOperator()) {
				currentNode.deleteAllParents();	
			}					
		}
		
		int inputQCount = oldInputQueues.length;
		for (int i = 0; i < inputQCount; i++) {
			oldInputQueues[i].setOldBoxInput(false);	
		}
		XATStreamOperator oldRootOperator = oldBox.getBoxRootOperator();
		DagNode oldRootNode = (DagNode)oldRootOperator.getNode();
		
		if(oldRootNode.getParent() != null) {
			Iterator it = oldRootNode.getParents();
			while(it.hasNext()) {
				((DagNode)it.next()).deleteOpChild(oldRootNode);			
			}			
			oldRootNode.deleteAllParents();
		}
	}
	
	/**
	 * Second step of the PT path, called after setupPTMigration has connected the new box.
	 */
	public void finishPTMigration(){		
		disconnectOldBox();
		newBox.getBoxRootOperator();
	}
	
	/**
	 * Flags every old operator as old, and flags the root and leaves with their roles. Also flags
	 * the old input queues as old-box inputs; unmarkOldBox and disconnectOldBox clear only these
	 * queue flags.
	 */
	private void markOldBox() {
		XATStreamOperator[] allOperators = oldBox.getAllOperators();
		int size = allOperators.length;
		int i;
		for(i = 0; i < size; i++) {
			allOperators[i].setAsOldOperator();
		}
		
		XATStreamOperator rootOperator = oldBox.getBoxRootOperator();
		rootOperator.setAsOldBoxRoot();
		
		XATStreamOperator[] leafOperators = oldBox.getBoxLeafOperators();		
		size = leafOperators.length;
		
		for(i = 0; i < size; i++) {
			leafOperators[i].setAsOldBoxLeaf();
		}
		
		XATQueue[] inputQs = oldBox.getInputQs();
		size = inputQs.length;
		for(i = 0; i < size; i++) {
			inputQs[i].setOldBoxInput(true);
		}		
	}
	
	private void unmarkOldBox () {
		XATQueue[] inputQs = oldBox.getInputQs();
		int size = inputQs.length;
		for(int i = 0; i < size; i++) {
			inputQs[i].setOldBoxInput(false);
		}			
	}
	
	/**
	 * Offers every new operator to every old operator, so 3 old and 4 new operators give 12
	 * matchStates calls; the operators decide which pairs actually match.
	 */
	private void matchStates() {
		XATStreamOperator[] oldoperators = oldBox.getAllOperators();
		XATStreamOperator[] newoperators = newBox.getAllOperators();
		int oldsize = oldoperators.length;
		int newsize = newoperators.length;
		for (int i = 0; i < oldsize; i++) {
			for( int j = 0; j < newsize; j++) {
				oldoperators[i].matchStates(newoperators[j]);
			}
		}		
	}
	
	/**
	 * Walks the new operators last to first. Passes repeat for as long as any operator with an
	 * unmatched state returns false from recomputeUnmatchedState.
	 */
	public void recomputeUnmatchedStates() {
		boolean isdone = false;
		XATStreamOperator[] newoperators = newBox.getAllOperators();
		int newsize = newoperators.length;
		while(!isdone) {
			isdone = true;
			for (int i = newsize - 1; i >= 0 ; i--) {
				if(newoperators[i].hasUnmatchedState()) {
					if (!newoperators[i].recomputeUnmatchedState())
						isdone = false;
				}
			}
		}		
	}
	
	/**
	 * Puts the new box in the old box's place. The output queue's owner is set to the new root.
	 * The new node takes the old root's exact op-child position, or the tree root. Each new leaf
	 * input queue with a positive box input ID is replaced by the old input queue carrying the
	 * same ID, and that leaf then owns it.
	 */
	public void replaceOldBoxByNewBox() {
		XATQueue outputQ = oldBox.getOutputQ();
		XATStreamOperator oldBoxRootOperator = oldBox.getBoxRootOperator();
		XATStreamOperator newBoxRootOperator = newBox.getBoxRootOperator();
		XATNode oldBoxRootNode = oldBoxRootOperator.getNode();
		XATNode newBoxRootNode = newBoxRootOperator.getNode();
		// Setup new box ouput		
		outputQ.setQueueOwner(newBoxRootOperator); 
		newBoxRootOperator.setOutputQueue(outputQ);		
		// update Dag placeholder
		if(oldBoxRootNode.getParent() == null) {
			tree.setRoot(newBoxRootNode);
		} else {
			int position = oldBoxRootNode.getParent().getIndexOfOpChild(oldBoxRootNode);			
			oldBoxRootNode.getParent().setOpChild(position, newBoxRootNode);
			newBoxRootNode.setParent(oldBoxRootNode.getParent());
		}	
		XATQueue[] oldBoxInputQs = oldBox.getInputQs();
		XATStreamOperator[] newLeafOperators = newBox.getBoxLeafOperators();
		for (int i = 0; i < newLeafOperators.length; i++) {
			Iterator it = newLeafOperators[i].getInputQueues();
			while(it.hasNext()) {
				XATQueue queue = (XATQueue) it.next();
				// Only positive IDs are matched; the loop after this one resets every old input's
				// ID to 0.
				if(queue.getBoxInputQID() > 0) {
					for(int j = 0; j < oldBoxInputQs.length; j++) {
						if(queue.getBoxInputQID () == oldBoxInputQs[j].getBoxInputQID()) {
							// All existing customers of the old queue, old-box operators included,
							// are unregistered before the new leaf takes it over.
							List c = oldBoxInputQs[j].getQueueCustomer();
							for (int x = 0; x < c.size(); x++)
								oldBoxInputQs[j].unregister(c.get(x));
							newLeafOperators[i].replaceInputQueue(queue, oldBoxInputQs[j]);
							oldBoxInputQs[j].setQueueOwner(newLeafOperators[i]);
							break;
						}						
					}
				}
			}
		}
		for(int i = 0; i < oldBoxInputQs.length; i++) {
			oldBoxInputQs[i].setBoxInputQID(0);
		}
		// Clearing op children and parent links on every old node removes the old box from the
		// DAG.
		XATStreamOperator[] allOldOperators = oldBox.getAllOperators();
		int size = allOldOperators.length;
		for (int i = 0; i < size; i++) {
			allOldOperators[i].getNode().setOpChildren(null);	
			allOldOperators[i].getNode().setParent(null);
		}		
	}
	
	/**
	 * Checks every 500 ms and returns once each cached old operator, cast to WBinaryJoinOperator,
	 * reports its old-purged flag. An interrupt prints a message and ends the monitor early.
	 */
	public void run() {
		int index = 0;
		boolean isDone = false;
		
		try {			
			int oldOperatorCount = allOldOperators.length;
						

			while (!isDone) {
				(Thread.currentThread()).sleep(500);
				
				isDone = true;
				for (int i = 0; i < oldOperatorCount; i++) {
					if (!((WBinaryJoinOperator) allOldOperators[i])
							.getAllOldPurgedFlag()) {
						isDone = false;
						break;
					}					
				}
			}
		} 
		catch (InterruptedException e) {
			System.out.println(e);
			System.out.println("*** Migration monitor interrupted ***");
		}
	}

	public void setNewBox(XATBox box) {
		this.newBox = box;
	}

	public void setTree(XATTree t) {
		this.tree = t;
	}

	/**
	 * Also refreshes the cached operator array read by run() and the cached root operator.
	 */
	public void setOldBox(XATBox box) {
		this.oldBox = box;
		allOldOperators = box.getAllOperators();		
		oldBoxRootOperator = box.getBoxRootOperator();
	}

	/**
	 * First step of the PT path: marks the old box and flags the new root before connectNewBox
	 * wires the new box to the shared queues.
	 */
	public void setupPTMigration() {	
		markOldBox();		
		XATStreamOperator newRoot = newBox.getBoxRootOperator();
		newRoot.setAsNewBoxRoot();
		connectNewBox();
	}
	/**
	 * unmarkOldBox runs before matchStates, so the input queues are no longer flagged as old-box
	 * inputs while states are matched and the boxes are swapped.
	 */
	public void runMSMigration(){
		markOldBox();
		cleanAccumulatedTuples();
		unmarkOldBox();
		matchStates();
		replaceOldBoxByNewBox();
		recomputeUnmatchedStates();
	}
}
