/*
 * Swaps a stream operator with the operator directly beneath it in a query plan, covering a select
 * over a select, a select over a binary join, and several pairs of binary window joins. Switch
 * looks at the runtime types of the two operators and calls the matching SwitchOperators overload.
 * Each join overload works in a fixed order. It reads all queues first, then rewires which queue
 * each operator reads and writes, then moves the XATNode parent and child links, then carries the
 * window state across, and last calls init. The queue that connected the two joins is kept and
 * reused with its direction reversed. The lower operator moves into the upper's slot under the old
 * parent, or becomes the XATBox root if there is no parent. The transitive hash join version also
 * rewrites the controller's in- and out-connection tables, so that remote neighbours reach the
 * operators in their new positions.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.rewritingrules;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator.ChangingWBJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.migration.realjoinoperator.WTransitiveHashJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator.BinaryPunctuationStreamSingleEquiJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.HashStatePartitionGroup;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WEquiJoinStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WFIFOState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.ProbabilisticWindowJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamSelectOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.WBinaryJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.ConnectionTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.OperatorQueue;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.NetworkPacket;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.ReplaceInConnectionEntry;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedExecutionController;
import edu.wpi.cs.dsrg.xmldb.xat.component.migrationcontroller.XATBox;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** 
 * class   : SwitchOperatorRules
 * purpose : Switch Operator Rules include:
 * 			   1. For two stream select operators, switch the op on top of the other, no matter how many children
 * 				  each of them has. 
 * 			   2. For two binary stream join operators, switch them. 
 * 			   3. For a binary stream select operator on top of a binary stream join operator,
 * 				  switch them. 
 * 
 */
public class SwitchOperatorRules {

	/**
	 * Switch the two operators up and low.
	 * up       |                
	 *         / \             
	 *        *                
	 *      *****           
	 * low  |   *   
	 *     / \   * 
	 *           * 
	 * @param upperop XATStreamOperator just on top of the lowerop 
	 * @param lowerop XATStreamOperator just on bottom of the upperop 
	 * @return result boolean for the results of the switch action. 
	 */
	
	public static boolean Switch(XATStreamOperator upperop, XATStreamOperator lowerop, int maxstateid, 
			XATBox newbox, DistributedExecutionController ec) {
		// Every failure returns false. That covers a type pair that no branch matches and any
		// exception an overload throws, which is printed and then swallowed. The order of the
		// instanceof tests decides which overload runs when both operators match more than one
		// listed type; for example, the transitive hash join pair is tested before the general
		// WBinaryJoinOperator pair.
		try {
			System.out.println("Switch operators:\n" + upperop + " & " + lowerop);
			if (upperop instanceof WTransitiveHashJoinOperator
					&& lowerop instanceof WTransitiveHashJoinOperator) {
				return SwitchOperators((WTransitiveHashJoinOperator) upperop,
						(WTransitiveHashJoinOperator) lowerop, maxstateid, newbox, ec);
			} else if (upperop instanceof ChangingWBJoinOperatorImp
					&& lowerop instanceof ChangingWBJoinOperatorImp) {
				return SwitchOperators((ChangingWBJoinOperatorImp) upperop,
						(ChangingWBJoinOperatorImp) lowerop, maxstateid, newbox, ec);
			} else if (upperop instanceof WBinaryJoinOperator
					&& lowerop instanceof WBinaryJoinOperator) {
				return SwitchOperators((WBinaryJoinOperator) upperop,
						(WBinaryJoinOperator) lowerop, maxstateid, newbox, ec);
			} else if (upperop instanceof ProbabilisticWindowJoinOperatorImp
					&& lowerop instanceof ProbabilisticWindowJoinOperatorImp) {
				return SwitchOperators((ProbabilisticWindowJoinOperatorImp) upperop,
						(ProbabilisticWindowJoinOperatorImp) lowerop, maxstateid, newbox, ec);
			} else if (upperop instanceof BinaryPunctuationStreamSingleEquiJoinOperator
					&& lowerop instanceof BinaryPunctuationStreamSingleEquiJoinOperator) {
				return SwitchOperators((BinaryPunctuationStreamSingleEquiJoinOperator) upperop,
						(BinaryPunctuationStreamSingleEquiJoinOperator) lowerop, maxstateid, newbox, ec);
			} else if (upperop instanceof StreamSelectOperator
					&& lowerop instanceof StreamSelectOperator) {
				// Selects carry no join state, so this overload and the next one take no state
				// counter.
				return SwitchOperators((StreamSelectOperator) upperop,
						(StreamSelectOperator) lowerop, newbox, ec);
			} else if (upperop instanceof StreamSelectOperator
					&& lowerop instanceof WBinaryJoinOperator) {
				// Only a select above a join is handled; a join above a select falls through to
				// the else branch.
				return SwitchOperators((StreamSelectOperator) upperop,
						(WBinaryJoinOperator) lowerop, newbox, ec);
			} else {
				// The exception is caught by this method's own handler, so an unsupported pair
				// reaches the return false below.
				throw new Exception("Unsupported operator type for switch operator rules.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Puts lowerSelect in upperSelect's place and hangs upperSelect directly under it. For
	 * example, parent P over S1 over S2 over child C becomes P over S2 over S1 over C. Parent
	 * links come first, then the lower select's children move to the upper select, and last the
	 * two selects are linked to each other.
	 */
	public static boolean SwitchOperators(StreamSelectOperator upperSelect, StreamSelectOperator lowerSelect, XATBox newbox, 
			DistributedExecutionController ec) {
		XATNode parent=null;
		
		// When there is a parent, lowerSelect takes upperSelect's slot at the same index. The
		// parent's input queue switches from the upper select's output to the lower one's, because
		// the lower select now feeds the parent.
		if (upperSelect.getNode().getParent() != null){
			parent = upperSelect.getNode().getParent();
			int posInParent = parent.getIndexOfOpChild(upperSelect.getNode());
			
			parent.setOpChild(posInParent, lowerSelect.getNode());
			lowerSelect.getNode().setParent(parent);
			
			parent.getStreamOperator().replaceInputQueue(upperSelect.getOutputQueue(), lowerSelect.getOutputQueue());
		}
		else{	// upperSelect is top op, which means it has parent = null; 			
			// With no parent, upperSelect was the top operator, so lowerSelect becomes the root of
			// the box whenever a box is given.
			lowerSelect.getNode().setParent(null);
			
			if (newbox != null)
				newbox.setRootOperator(lowerSelect);
		}
		
		upperSelect.getInputQueue().getSchema().getColNames();
		lowerSelect.getInputQueue().getSchema().getColNames();
				
		// if lowerselect has more children 
		if (lowerSelect.getNode().getOpChildrenSize() > 0){
			XATNode[] children = lowerSelect.getNode().getOpChildren();
			
			for (int i=0;i<children.length ;i++){
				upperSelect.getNode().addOpChild(children[i]);
				children[i].setParent(upperSelect.getNode());
				
				upperSelect.replaceInputQueue(lowerSelect.getOutputQueue(), children[i].getStreamOperator().getOutputQueue());
				lowerSelect.getNode().deleteOpChild(children[i]);
			}						
		}
		else
			upperSelect.setInputQueue(lowerSelect.getInputQueue());
		
		// Last, the two selects are linked: upperSelect sits in lowerSelect's child slot 0, and
		// lowerSelect reads upperSelect's output. This has to come after the child move above,
		// because that move still uses lowerSelect's output queue as upperSelect's input.
		upperSelect.getNode().deleteOpChild(lowerSelect.getNode());
		upperSelect.getNode().setParent(lowerSelect.getNode());
		lowerSelect.getNode().setOpChild(0, upperSelect.getNode());
		
		lowerSelect.setInputQueue(upperSelect.getOutputQueue());
		return true;
	}
	
	/**
	 * Pushes a select below a binary join, onto the one join input whose columns its whole
	 * predicate uses. It returns false when the predicate fits neither side on its own. The left
	 * side is tried first, so a predicate that fits both sides goes to the left.
	 */
	public static boolean SwitchOperators(StreamSelectOperator upperSelect,
			WBinaryJoinOperator lowerJoin, XATBox newbox, DistributedExecutionController ec) {
		Vector leftCols = lowerJoin.getNthInputQueue(0).getSchema().getColNames();
		Vector rightCols = lowerJoin.getNthInputQueue(1).getSchema().getColNames();
		
		Vector tempCols = new Vector();
		tempCols.addAll(leftCols);
		tempCols.addAll(rightCols);
		
		upperSelect.getInputQueue().getSchema().getColNames();
		
		int leftColPos [] = new int [leftCols.size()];
		int rightColPos [] = new int [rightCols.size()];
		
		// The join's output columns are numbered as left columns followed by right columns. With 3
		// left and 2 right columns, leftColPos is {0,1,2} and rightColPos is {3,4}.
		for (int i=0; i<leftColPos.length; i++)
			leftColPos[i] = i;			
		for (int i=0; i<rightColPos.length; i++)
			rightColPos[i] = i+leftColPos.length;

		// lowerJoin into parent
		XATNode parent;
		
		// The join moves into the select's slot under the parent, or becomes the box root, in the
		// same way as in the select-over-select swap.
		if (upperSelect.getNode().getParent() != null){
			parent = upperSelect.getNode().getParent();
			int posInParent = parent.getIndexOfOpChild(upperSelect.getNode());
			
			parent.setOpChild(posInParent, lowerJoin.getNode());
			lowerJoin.getNode().setParent(parent);
			
			parent.getStreamOperator().replaceInputQueue(upperSelect.getOutputQueue(), lowerJoin.getOutputQueue());
		}
		else{
			lowerJoin.getNode().setParent(null);
			if (newbox != null)
				newbox.setRootOperator(lowerJoin);
		}
		
		// The select fits the left side only when the part of its expression tied to the left
		// positions equals its whole expression.
		ExpressionStr leftsubexpre = upperSelect.getExpression().getRelatedSubExpression(0, leftColPos);
		if (leftsubexpre.equals(upperSelect.getExpression())){
			// if lowerjoin has no child, set upperSelect as child
			if (lowerJoin.getNode().getOpChildrenSize() == 0){
				lowerJoin.getNode().addOpChild(upperSelect.getNode());
			}

			// if lowerjoin has child(ren), set upperSelect as only one child, the rest are added under it. 
			if (lowerJoin.getNode().getOpChildrenSize() > 0){
				// Only the child in slot 0 is treated as the left child. The == test compares the
				// two column-name Vectors by reference, so that child moves under the select only
				// when it and the join's first input share one Vector object.
				XATNode lowerLeftChild = lowerJoin.getNode().getOpChild(0);
				// set upperSelect as only one child, 
				if (lowerJoin.getNthInputQueue(0).getSchema().getColNames()
						== lowerLeftChild.getStreamOperator().getOutputQueue().getSchema().getColNames()){
					lowerJoin.getNode().setOpChild(0, upperSelect.getNode());
					lowerLeftChild.setParent(upperSelect.getNode());
					upperSelect.getNode().addOpChild(lowerLeftChild);
				}
			}		
			
			// The select now hangs under the join and is no longer the join's parent.
			upperSelect.getNode().setParent(lowerJoin.getNode());
			upperSelect.getNode().deleteOpChild(lowerJoin.getNode()); 
			
			// The select now reads the join's old left input. Its output schema is copied from
			// that input, because a select passes its columns through unchanged, so the join's
			// left side keeps the columns it had before.
			upperSelect.replaceInputQueue(lowerJoin.getOutputQueue(), lowerJoin.getNthInputQueue(0));
			upperSelect.getOutputQueue().setSchema(upperSelect.getInputQueue().getSchema());
			
			// The join's left input becomes the select's output. Both operators are then
			// re-initialized, because their queues have changed.
			lowerJoin.replaceInputQueue(lowerJoin.getNthInputQueue(0), upperSelect.getOutputQueue());
			lowerJoin.getNthInputQueue(0).setSchema(upperSelect.getOutputQueue().getSchema());
			upperSelect.init();
			lowerJoin.init();			
			
			return true;
		}
		
		// This is the mirror case for the right side, tested against positions that start after
		// the left columns.
		ExpressionStr rightsubexpre = upperSelect.getExpression().getRelatedSubExpression(0, rightColPos);
		if (rightsubexpre.equals(upperSelect.getExpression())){
			// if lowerjoin has no child, set upperSelect as child
			if (lowerJoin.getNode().getOpChildrenSize() == 0){
				lowerJoin.getNode().addOpChild(upperSelect.getNode());
			}

			// if lowerjoin has child(ren), set upperSelect as only one child, the rest are added under it. 
			if (lowerJoin.getNode().getOpChildrenSize() > 0){
				XATNode oldChildren [] = lowerJoin.getNode().getOpChildren();
				int i=0;
				// All children are scanned, because the right input's producer can sit in any
				// slot. The first child whose output column-name Vector is the same object as the
				// join's second input's is replaced in that slot by the select and moved under it.
				for (i=0; i<oldChildren.length; i++){
					if (lowerJoin.getNthInputQueue(1).getSchema().getColNames()
							== oldChildren[i].getStreamOperator().getOutputQueue().getSchema().getColNames()){
						lowerJoin.getNode().setOpChild(i, upperSelect.getNode());
						oldChildren[i].setParent(upperSelect.getNode());
						upperSelect.getNode().addOpChild(oldChildren[i]);
						break;
					}
				}
				
				// When no child matches, the loop ends with i equal to the array length, and the
				// select is added as a new child of the join.
				if (i == oldChildren.length)
					lowerJoin.getNode().addOpChild(upperSelect.getNode());
			}		
			
			upperSelect.getNode().setParent(lowerJoin.getNode());
			upperSelect.getNode().deleteOpChild(lowerJoin.getNode()); 
			
			// The select reads the join's old right input, and the join's second input becomes the
			// select's output.
			upperSelect.replaceInputQueue(lowerJoin.getOutputQueue(), lowerJoin.getNthInputQueue(1));
			upperSelect.getOutputQueue().setSchema(upperSelect.getInputQueue().getSchema());
			
			lowerJoin.replaceInputQueue(lowerJoin.getNthInputQueue(1), upperSelect.getOutputQueue());
			lowerJoin.getNthInputQueue(1).setSchema(upperSelect.getOutputQueue().getSchema());
			lowerJoin.init();
			
			return true;
		}
		
		// The predicate uses columns from both join inputs, so it cannot be pushed to one side.
		return false;
	}
	
	/**
	* Switch the two operators up and low.
	* up       |                
	*         / \             
	*        *                
	*      *****           
	* low  |   *   
	*     / \   * 
	*           * 
	* @param upperJoin WBinaryJoinOperator just on top of the lowerJoin 
	* @param lowerJoin WBinaryJoinOperator just on bottom of the upperJoin 
	* @return result boolean for the results of the switch action. 
	* upperJoin = up, lowerJoin = low, upperParentNode = NULL when upperJoin on the top
	* 
	*/
	public static boolean SwitchOperators(WBinaryJoinOperator upperJoin, 
			WBinaryJoinOperator lowerJoin, int maxstateID, 
			XATBox newbox, DistributedExecutionController ec) {
		// test whether they are switch-able
		
		 boolean isRightChild = true;
		// upperJoin = up, lowerJoin = low, upperParentNode = NULL when upperJoin on the top
		// isRightChild: low is right child of up 
		 int maxstateid = newbox.getStateCounter();;
		// The lower join counts as the right child unless its output queue is the upper join's
		// first input.
		if (upperJoin.getNthInputQueue(0).equals(lowerJoin.getOutputQueue())) 
			isRightChild = false;
		System.out.println("lower is upper's right child: " + isRightChild);
		
		if (isRightChild){
			// Nothing is changed until this test passes. After the swap the upper join is joined
			// with the lower join's non-shared input, so its expression on the side fed by the
			// lower join must contain the positions the lower join outputs from that input.
			if (upperJoin.getExpression().containColumnPositions(1, lowerJoin.getOutputPositions(0)) == false){
				return false;			
			}
		} else{
			if (upperJoin.getExpression().containColumnPositions(0, lowerJoin.getOutputPositions(1)) == false)
				return false;
		}
		
		// All six queues are captured before rewiring, because the setters below change what the
		// getters would return.
		XATQueue lowerLeftInputQueue = lowerJoin.getLeftInputQueue();
		XATQueue lowerRightInputQueue = lowerJoin.getRightInputQueue();
		XATQueue upperLeftInputQueue = upperJoin.getLeftInputQueue();
		XATQueue upperRightInputQueue = upperJoin.getRightInputQueue();
		XATQueue lowerOutputQueue = lowerJoin.getOutputQueue();
		XATQueue upperOutputQueue = upperJoin.getOutputQueue();
		
		XATNode lowerLeftChild = null, lowerRightChild=null; //lowerLeftChild is left side of lowerRightChild
		
		// Works out which node feeds which input of the lower join. With one child, the child
		// counts as the left child when its output is the lower join's first input, and otherwise
		// as the right child. With two, slot order decides. A null side means that input has no
		// child operator.
		if (lowerJoin.getNode().getOpChildrenSize() == 0){
			lowerLeftChild = null;
			lowerRightChild = null;
		} else if (lowerJoin.getNode().getOpChildrenSize() == 1){
			if (lowerJoin.getNthInputQueue(0).equals(lowerJoin.getNode().getOpChild(0).getStreamOperator().getOutputQueue())){
				lowerLeftChild = lowerJoin.getNode().getOpChild(0);
				lowerRightChild = null;
			} else {
				lowerLeftChild = null;
				lowerRightChild = lowerJoin.getNode().getOpChild(0);
			}
		} else if (lowerJoin.getNode().getOpChildrenSize() == 2){
			lowerLeftChild = lowerJoin.getNode().getOpChild(0);
			lowerRightChild = lowerJoin.getNode().getOpChild(1);
		} else {
			// This returns before any queue or node has changed, so the plan stays as it was.
			System.out.println("Binary join can only have at most two children. ");
			return false;
		}
		
		
		//1.exchange their input/output
		if (isRightChild){
			// Right-child case: up(A, low(B, C)) becomes low(up(A, B), C). The queue that
			// connected them is reused. The lower join now reads it as its left input and writes
			// the upper join's old output. The upper join reads B in place of that queue and
			// writes into it. The upper join is removed from that queue as a reader both before
			// and after the change, since it now writes to it.
			upperRightInputQueue.unregister(upperJoin);
			
			// lower's output will be upper's output, so upper's right input queue becomes lower's input
			lowerJoin.setOutputQueue(upperOutputQueue);
			lowerJoin.replaceInputQueue(lowerLeftInputQueue, upperRightInputQueue);
			//now, lowerJoin's children are upperJoin's children
			
			// wire upperjoin manually
			upperJoin.replaceInputQueue(upperRightInputQueue, lowerLeftInputQueue);
			upperJoin.setOutputQueue(lowerOutputQueue);
			
			lowerOutputQueue.unregister(upperJoin);
		} else{
			// Left-child case: up(low(A, B), C) becomes low(A, up(B, C)). The lower join reads the
			// connecting queue as its right input and writes the upper join's old output. The
			// upper join reads B in place of the connecting queue and writes into it.
			upperLeftInputQueue.unregister(upperJoin);
			
			// lower's output will be upper's output, so upper's left input queue becomes lower's input
			lowerJoin.setOutputQueue(upperOutputQueue);
			lowerJoin.replaceInputQueue(lowerRightInputQueue, upperLeftInputQueue);
			//now, lowerJoin's children are upperJoin's children
			
			// wire upperjoin manually
			upperJoin.replaceInputQueue(upperLeftInputQueue, lowerRightInputQueue);
			upperJoin.setOutputQueue(lowerOutputQueue);
		}
		
		//2. modify the operator tree nodes
		XATNode upperParentNode = upperJoin.getNode().getParent();

		// The node links follow the queue wiring. The upper join goes into the lower join's slot 0
		// and takes over the lower join's left child node, which is re-parented when it exists.
		if (isRightChild){
			lowerJoin.getNode().setParent(upperParentNode);
			lowerJoin.getNode().addOpChild(upperJoin.getNode(), 0);
			lowerJoin.getNode().deleteOpChild(lowerLeftChild);
			
			upperJoin.getNode().deleteOpChild(lowerJoin.getNode());
			upperJoin.getNode().addOpChild(lowerLeftChild);
			upperJoin.getNode().setParent(lowerJoin.getNode());
			if (lowerLeftChild != null)
				lowerLeftChild.setParent(upperJoin.getNode());
			//swap the states
			upperJoin.getRightState().setStateID(lowerJoin.getLeftState().getStateID());
			maxstateid = maxstateid + 1;
			lowerJoin.getLeftState().setStateID(maxstateid);
		} else{
			// Mirror case: the upper join is appended as the lower join's right child and takes
			// over the lower join's right child node at its own slot 0.
			lowerJoin.getNode().setParent(upperParentNode);
			lowerJoin.getNode().addOpChild(upperJoin.getNode());
			lowerJoin.getNode().deleteOpChild(lowerRightChild);
			
			upperJoin.getNode().deleteOpChild(lowerJoin.getNode());
			upperJoin.getNode().addOpChild(lowerRightChild, 0);
			upperJoin.getNode().setParent(lowerJoin.getNode());
			if (lowerRightChild != null)
				lowerRightChild.setParent(upperJoin.getNode());
			 //swap the states
			upperJoin.getLeftState().setStateID(lowerJoin.getRightState().getStateID());
			maxstateid = maxstateid + 1;
			lowerJoin.getRightState().setStateID(maxstateid);
		}
		
		// The lower join is inserted at the upper join's old index under the parent before the
		// upper join is deleted, so the slot order is kept.
		if (upperParentNode != null){
			int position = upperParentNode.getIndexOfOpChild(upperJoin.getNode());
			upperParentNode.addOpChild(lowerJoin.getNode(), position);
			upperParentNode.deleteOpChild(upperJoin.getNode());
			upperJoin.getNode().setParent(lowerJoin.getNode());
		}

		// The lower join becomes the box root when the upper join had no parent or its parent is
		// not a box operator.
		if (upperParentNode==null || upperParentNode.getStreamOperator().isBoxOperator() == false)
			newbox.setRootOperator(lowerJoin);
		
		// Both joins are re-initialized after their queues and nodes have changed.
		upperJoin.init();
		lowerJoin.init();
		
		return true;
	}
	
	
	/**
	 * Uses the same queue and node rewiring as the WBinaryJoinOperator swap, but there is no
	 * column-position test and no state IDs are reassigned. A null box is allowed here; the root
	 * is then left unchanged.
	 */
	public static boolean SwitchOperators(ProbabilisticWindowJoinOperatorImp upperJoin, 
			ProbabilisticWindowJoinOperatorImp lowerJoin, int maxstateID, 
			XATBox newbox, DistributedExecutionController ec) {
		 boolean isRightChild = true;
		// upperJoin = up, lowerJoin = low, upperParentNode = NULL when upperJoin on the top
		// isRightChild: low is right child of up 
		if (upperJoin.getNthInputQueue(0).equals(lowerJoin.getOutputQueue())) 
			isRightChild = false;
		System.out.println("lower is upper's right child: " + isRightChild);
		
		XATQueue lowerLeftInputQueue = lowerJoin.getLeftInputQueue();
		XATQueue lowerRightInputQueue = lowerJoin.getRightInputQueue();
		XATQueue upperLeftInputQueue = upperJoin.getLeftInputQueue();
		XATQueue upperRightInputQueue = upperJoin.getRightInputQueue();
		XATQueue lowerOutputQueue = lowerJoin.getOutputQueue();
		XATQueue upperOutputQueue = upperJoin.getOutputQueue();
		
		XATNode lowerLeftChild = null, lowerRightChild=null; //lowerLeftChild is left side of lowerRightChild
		
		if (lowerJoin.getNode().getOpChildrenSize() == 0){
			lowerLeftChild = null;
			lowerRightChild = null;
		} else if (lowerJoin.getNode().getOpChildrenSize() == 1){
			if (lowerJoin.getNthInputQueue(0).equals(lowerJoin.getNode().getOpChild(0).getStreamOperator().getOutputQueue())){
				lowerLeftChild = lowerJoin.getNode().getOpChild(0);
				lowerRightChild = null;
			} else {
				lowerLeftChild = null;
				lowerRightChild = lowerJoin.getNode().getOpChild(0);
			}
		} else if (lowerJoin.getNode().getOpChildrenSize() == 2){
			lowerLeftChild = lowerJoin.getNode().getOpChild(0);
			lowerRightChild = lowerJoin.getNode().getOpChild(1);
		} else {
			System.out.println("Binary join can only have at most two children. ");
			return false;
		}
		
		
		//1.exchange their input/output
		if (isRightChild){
			upperRightInputQueue.unregister(upperJoin);
			
			// lower's output will be upper's output, so upper's right input queue becomes lower's input
			lowerJoin.setOutputQueue(upperOutputQueue);
			lowerJoin.replaceInputQueue(lowerLeftInputQueue, upperRightInputQueue);
			//now, lowerJoin's children are upperJoin's children
			
			// wire upperjoin manually
			upperJoin.replaceInputQueue(upperRightInputQueue, lowerLeftInputQueue);
			upperJoin.setOutputQueue(lowerOutputQueue);
			
			lowerOutputQueue.unregister(upperJoin);
		} else{
			upperLeftInputQueue.unregister(upperJoin);
			
			// lower's output will be upper's output, so upper's left input queue becomes lower's input
			lowerJoin.setOutputQueue(upperOutputQueue);
			lowerJoin.replaceInputQueue(lowerRightInputQueue, upperLeftInputQueue);
			//now, lowerJoin's children are upperJoin's children
			
			// wire upperjoin manually
			upperJoin.replaceInputQueue(upperLeftInputQueue, lowerRightInputQueue);
			upperJoin.setOutputQueue(lowerOutputQueue);
		}
		
		//2. modify the operator tree nodes
		XATNode upperParentNode = upperJoin.getNode().getParent();

		if (isRightChild){
			lowerJoin.getNode().setParent(upperParentNode);
			lowerJoin.getNode().addOpChild(upperJoin.getNode(), 0);
			lowerJoin.getNode().deleteOpChild(lowerLeftChild);
			
			upperJoin.getNode().deleteOpChild(lowerJoin.getNode());
			upperJoin.getNode().addOpChild(lowerLeftChild);
			upperJoin.getNode().setParent(lowerJoin.getNode());
			if (lowerLeftChild != null)
				lowerLeftChild.setParent(upperJoin.getNode());
		} else{
			lowerJoin.getNode().setParent(upperParentNode);
			lowerJoin.getNode().addOpChild(upperJoin.getNode());
			lowerJoin.getNode().deleteOpChild(lowerRightChild);
			
			upperJoin.getNode().deleteOpChild(lowerJoin.getNode());
			upperJoin.getNode().addOpChild(lowerRightChild, 0);
			upperJoin.getNode().setParent(lowerJoin.getNode());
			if (lowerRightChild != null)
				lowerRightChild.setParent(upperJoin.getNode());
		}
		
		if (upperParentNode != null){
			int position = upperParentNode.getIndexOfOpChild(upperJoin.getNode());
			upperParentNode.addOpChild(lowerJoin.getNode(), position);
			upperParentNode.deleteOpChild(upperJoin.getNode());
			upperJoin.getNode().setParent(lowerJoin.getNode());
		}

		if (upperParentNode==null || upperParentNode.getStreamOperator().isBoxOperator() == false){
			if (newbox != null)
				newbox.setRootOperator(lowerJoin);
		}
		
		upperJoin.init();
		lowerJoin.init();
		
		return true;
	}
	

	public static boolean SwitchOperators(BinaryPunctuationStreamSingleEquiJoinOperator upperJoin, 
			BinaryPunctuationStreamSingleEquiJoinOperator lowerJoin, int maxstateID, XATBox newbox, DistributedExecutionController ec) {
		// test whether they are switch-able
		
		 boolean isRightChild = true;
		// Without a box, new state IDs count up from 0, so the fresh ID in this call is 1.
		int maxstateid=0;
		if (newbox != null)
			maxstateid = newbox.getStateCounter();
		// upperJoin = up, lowerJoin = low, upperParentNode = NULL when upperJoin on the top
		// isRightChild: low is right child of up 
		if (upperJoin.getNthInputQueue(0).equals(lowerJoin.getOutputQueue())) 
			isRightChild = false;
		System.out.println("lower is upper's right child: " + isRightChild);
		
		// The names are kept as written: upperRCjoinpos holds the upper join's left join-attribute
		// position, and upperLCjoinpos holds its right one.
		int upperRCjoinpos = upperJoin.getLeftJoinAttrPos();
		int upperLCjoinpos = upperJoin.getRightJoinAttrPos();
		int lowerRCjoinpos = lowerJoin.getLeftJoinAttrPos();
		lowerJoin.getRightJoinAttrPos();
		
		int upperlcsize = upperJoin.getLeftInputQueue().getSchema().getLength();
		upperJoin.getRightInputQueue().getSchema().getLength();

		int lowerlcsize = lowerJoin.getLeftInputQueue().getSchema().getLength();
		lowerJoin.getRightInputQueue().getSchema().getLength();
		
	
		// Right-child case: the upper join's right attribute must lie in the lower join's left
		// columns, or the swap is refused. The lower join's new left input starts with the upper
		// join's left columns, so its left position is shifted by their count. With 2 upper-left
		// columns and a lower left position of 1, the new position is 3.
		if(isRightChild){
					if (upperLCjoinpos >= lowerlcsize){
					System.out.println("Potential cartesian product after swith, so don't switch!");
					return false;}
					lowerJoin.setLeftJoinAttrPos(upperlcsize + lowerRCjoinpos);
		} else {
					if (upperRCjoinpos < lowerlcsize) {
					System.out.println("Potential cartesian product after swith, so don't switch!");
					return false;}
					upperJoin.setLeftJoinAttrPos(upperRCjoinpos- lowerlcsize);
		} 
		 
		// From here on the rewiring follows the WBinaryJoinOperator swap: the queues are captured,
		// the child nodes are sorted by side, and more than two children ends the call with false.
		XATQueue lowerLeftInputQueue = lowerJoin.getLeftInputQueue();
		XATQueue lowerRightInputQueue = lowerJoin.getRightInputQueue();
		XATQueue upperLeftInputQueue = upperJoin.getLeftInputQueue();
		XATQueue upperRightInputQueue = upperJoin.getRightInputQueue();
		XATQueue lowerOutputQueue = lowerJoin.getOutputQueue();
		XATQueue upperOutputQueue = upperJoin.getOutputQueue();
		
		XATNode lowerLeftChild = null, lowerRightChild=null; //lowerLeftChild is left side of lowerRightChild
		
		if (lowerJoin.getNode().getOpChildrenSize() == 0){
			lowerLeftChild = null;
			lowerRightChild = null;
		} else if (lowerJoin.getNode().getOpChildrenSize() == 1){
			if (lowerJoin.getNthInputQueue(0).equals(lowerJoin.getNode().getOpChild(0).getStreamOperator().getOutputQueue())){
				lowerLeftChild = lowerJoin.getNode().getOpChild(0);
				lowerRightChild = null;
			} else {
				lowerLeftChild = null;
				lowerRightChild = lowerJoin.getNode().getOpChild(0);
			}
		} else if (lowerJoin.getNode().getOpChildrenSize() == 2){
			lowerLeftChild = lowerJoin.getNode().getOpChild(0);
			lowerRightChild = lowerJoin.getNode().getOpChild(1);
		} else {
			System.out.println("Binary join can only have at most two children. ");
			return false;
		}
		
		
		//1.exchange their input/output
		if (isRightChild){
			upperRightInputQueue.unregister(upperJoin);
			
			// lower's output will be upper's output, so upper's right input queue becomes lower's input
			lowerJoin.setOutputQueue(upperOutputQueue);
			lowerJoin.replaceInputQueue(lowerLeftInputQueue, upperRightInputQueue);
			//now, lowerJoin's children are upperJoin's children
			
			// wire upperjoin manually
			upperJoin.replaceInputQueue(upperRightInputQueue, lowerLeftInputQueue);
			upperJoin.setOutputQueue(lowerOutputQueue);
			
			lowerOutputQueue.unregister(upperJoin);
		} else{
			upperLeftInputQueue.unregister(upperJoin);
			
			// lower's output will be upper's output, so upper's left input queue becomes lower's input
			lowerJoin.setOutputQueue(upperOutputQueue);
			lowerJoin.replaceInputQueue(lowerRightInputQueue, upperLeftInputQueue);
			//now, lowerJoin's children are upperJoin's children
			
			// wire upperjoin manually
			upperJoin.replaceInputQueue(upperLeftInputQueue, lowerRightInputQueue);
			upperJoin.setOutputQueue(lowerOutputQueue);
		}
		
		//2. modify the operator tree nodes
		XATNode upperParentNode = upperJoin.getNode().getParent();

		if (isRightChild){
			lowerJoin.getNode().setParent(upperParentNode);
			lowerJoin.getNode().addOpChild(upperJoin.getNode(), 0);
			lowerJoin.getNode().deleteOpChild(lowerLeftChild);
			
			upperJoin.getNode().deleteOpChild(lowerJoin.getNode());
			upperJoin.getNode().addOpChild(lowerLeftChild);
			upperJoin.getNode().setParent(lowerJoin.getNode());
			if (lowerLeftChild != null)
				lowerLeftChild.setParent(upperJoin.getNode());
			//swap the states
			upperJoin.getRightState().setStateID(lowerJoin.getLeftState().getStateID());
			maxstateid = maxstateid + 1;
			lowerJoin.getLeftState().setStateID(maxstateid);
		} else{
			lowerJoin.getNode().setParent(upperParentNode);
			lowerJoin.getNode().addOpChild(upperJoin.getNode());
			lowerJoin.getNode().deleteOpChild(lowerRightChild);
			
			upperJoin.getNode().deleteOpChild(lowerJoin.getNode());
			upperJoin.getNode().addOpChild(lowerRightChild, 0);
			upperJoin.getNode().setParent(lowerJoin.getNode());
			if (lowerRightChild != null)
				lowerRightChild.setParent(upperJoin.getNode());
			 //swap the states
			
			upperJoin.getLeftState().setStateID(lowerJoin.getRightState().getStateID());
			maxstateid = maxstateid + 1;
			lowerJoin.getRightState().setStateID(maxstateid);
		}
		
		if (upperParentNode != null){
			int position = upperParentNode.getIndexOfOpChild(upperJoin.getNode());
			upperParentNode.addOpChild(lowerJoin.getNode(), position);
			upperParentNode.deleteOpChild(upperJoin.getNode());
			upperJoin.getNode().setParent(lowerJoin.getNode());
		}

		if (upperParentNode==null || upperParentNode.getStreamOperator().isBoxOperator() == false){
			if (newbox != null)
				newbox.setRootOperator(lowerJoin);
		}
		
		upperJoin.init();
		lowerJoin.init();
		
		return true;
	}
	
	/**
	 * Uses the same queue and node rewiring as the other binary join swaps, but it rebuilds FIFO
	 * window state instead of renumbering it, and it moves the root-operator flag in place of the
	 * box root.
	 */
	public static boolean SwitchOperators(ChangingWBJoinOperatorImp upperJoin, 
			ChangingWBJoinOperatorImp lowerJoin, int maxstateID, XATBox newbox, DistributedExecutionController ec) {
		 boolean isRightChild = true;
		// upperJoin = up, lowerJoin = low, upperParentNode = NULL when upperJoin on the top
		// isRightChild: low is right child of up 
		if (upperJoin.getNthInputQueue(0).equals(lowerJoin.getOutputQueue())) 
			isRightChild = false;
		System.out.println("lower is upper's right child: " + isRightChild);
		
		XATQueue lowerLeftInputQueue = lowerJoin.getLeftInputQueue();
		XATQueue lowerRightInputQueue = lowerJoin.getRightInputQueue();
		XATQueue upperLeftInputQueue = upperJoin.getLeftInputQueue();
		XATQueue upperRightInputQueue = upperJoin.getRightInputQueue();
		XATQueue lowerOutputQueue = lowerJoin.getOutputQueue();
		XATQueue upperOutputQueue = upperJoin.getOutputQueue();
		
		XATNode lowerLeftChild = null, lowerRightChild=null; //lowerLeftChild is left side of lowerRightChild
		
		if (lowerJoin.getNode().getOpChildrenSize() == 0){
			lowerLeftChild = null;
			lowerRightChild = null;
		} else if (lowerJoin.getNode().getOpChildrenSize() == 1){
			if (lowerJoin.getNthInputQueue(0).equals(lowerJoin.getNode().getOpChild(0).getStreamOperator().getOutputQueue())){
				lowerLeftChild = lowerJoin.getNode().getOpChild(0);
				lowerRightChild = null;
			} else {
				lowerLeftChild = null;
				lowerRightChild = lowerJoin.getNode().getOpChild(0);
			}
		} else if (lowerJoin.getNode().getOpChildrenSize() == 2){
			lowerLeftChild = lowerJoin.getNode().getOpChild(0);
			lowerRightChild = lowerJoin.getNode().getOpChild(1);
		} else {
			System.out.println("Binary join can only have at most two children. ");
			return false;
		}
		
		
		//1.exchange their input/output
		if (isRightChild){
			upperRightInputQueue.unregister(upperJoin);
			
			// lower's output will be upper's output, so upper's right input queue becomes lower's input
			lowerJoin.setOutputQueue(upperOutputQueue);
			lowerJoin.replaceInputQueue(lowerLeftInputQueue, upperRightInputQueue);
			//now, lowerJoin's children are upperJoin's children
			
			// wire upperjoin manually
			upperJoin.replaceInputQueue(upperRightInputQueue, lowerLeftInputQueue);
			upperJoin.setOutputQueue(lowerOutputQueue);
			
			lowerOutputQueue.unregister(upperJoin);
		} else{
			upperLeftInputQueue.unregister(upperJoin);
			
			// lower's output will be upper's output, so upper's left input queue becomes lower's input
			lowerJoin.setOutputQueue(upperOutputQueue);
			lowerJoin.replaceInputQueue(lowerRightInputQueue, upperLeftInputQueue);
			//now, lowerJoin's children are upperJoin's children
			
			// wire upperjoin manually
			upperJoin.replaceInputQueue(upperLeftInputQueue, lowerRightInputQueue);
			upperJoin.setOutputQueue(lowerOutputQueue);
		}
		
		//2. modify the operator tree nodes
		XATNode upperParentNode = upperJoin.getNode().getParent();

		if (isRightChild){
			lowerJoin.getNode().setParent(upperParentNode);
			lowerJoin.getNode().addOpChild(upperJoin.getNode(), 0);
			lowerJoin.getNode().deleteOpChild(lowerLeftChild);
			
			upperJoin.getNode().deleteOpChild(lowerJoin.getNode());
			upperJoin.getNode().addOpChild(lowerLeftChild);
			upperJoin.getNode().setParent(lowerJoin.getNode());
			if (lowerLeftChild != null)
				lowerLeftChild.setParent(upperJoin.getNode());
		} else{
			lowerJoin.getNode().setParent(upperParentNode);
			lowerJoin.getNode().addOpChild(upperJoin.getNode());
			lowerJoin.getNode().deleteOpChild(lowerRightChild);
			
			upperJoin.getNode().deleteOpChild(lowerJoin.getNode());
			upperJoin.getNode().addOpChild(lowerRightChild, 0);
			upperJoin.getNode().setParent(lowerJoin.getNode());
			if (lowerRightChild != null)
				lowerRightChild.setParent(upperJoin.getNode());
		}
		
		if (upperParentNode != null){
			int position = upperParentNode.getIndexOfOpChild(upperJoin.getNode());
			upperParentNode.addOpChild(lowerJoin.getNode(), position);
			upperParentNode.deleteOpChild(upperJoin.getNode());
			upperJoin.getNode().setParent(lowerJoin.getNode());
		}

		// The lower join's old left state already buffers B's tuples, and B is what now feeds the
		// upper join's right side, so that state object is moved there. The upper join's old right
		// state is cleared first.
		if (isRightChild){
			//swap the states
			System.out.println("Is right child.");
			System.out.println("old upper left state size = " + upperJoin.getLeftState().getStateSize());
			System.out.println("old upper right state size = " + upperJoin.getRightState().getStateSize());

			System.out.println("old lower left state size = " + lowerJoin.getLeftState().getStateSize());
			System.out.println("old lower right state size = " + lowerJoin.getRightState().getStateSize());
			OperatorState tempstate = lowerJoin.getLeftState();
			upperJoin.getRightState().clearState();
			upperJoin.setRightState(tempstate);
			WFIFOState newtempstate = new WFIFOState();
			// The upper join's states are joined only after its right state has been replaced, so
			// the result pairs its left tuples with B's. The returned list fills a new WFIFOState,
			// which becomes the lower join's left state.
			ArrayList lowerleftstatetuples = upperJoin.joinFIFOStates();
			newtempstate.insertTuple(lowerleftstatetuples);
			lowerJoin.setLeftState(newtempstate);
			
			System.out.println("new upper left state size = " + upperJoin.getLeftState().getStateSize());
			System.out.println("new upper right state size = " + upperJoin.getRightState().getStateSize());

			System.out.println("new lower left state size = " + lowerJoin.getLeftState().getStateSize());
			System.out.println("new lower right state size = " + lowerJoin.getRightState().getStateSize());
			
		} else {
			//swap the states
			System.out.println("Is left child.");
			System.out.println("old upper left state size = " + upperJoin.getLeftState().getStateSize());
			System.out.println("old upper right state size = " + upperJoin.getRightState().getStateSize());

			System.out.println("old lower left state size = " + lowerJoin.getLeftState().getStateSize());
			System.out.println("old lower right state size = " + lowerJoin.getRightState().getStateSize());
			
			// empty upper state and swap states 
			OperatorState tempstate = lowerJoin.getRightState();
			upperJoin.getLeftState().clearState();
			upperJoin.setLeftState(tempstate);
			WFIFOState newtempstate = new WFIFOState();
			ArrayList lowerrightstatetuples = upperJoin.joinFIFOStates();
			newtempstate.insertTuple(lowerrightstatetuples);
			lowerJoin.setRightState(newtempstate);
			
			System.out.println("new upper left state size = " + upperJoin.getLeftState().getStateSize());
			System.out.println("new upper right state size = " + upperJoin.getRightState().getStateSize());

			System.out.println("new lower left state size = " + lowerJoin.getLeftState().getStateSize());
			System.out.println("new lower right state size = " + lowerJoin.getRightState().getStateSize());
			
		}
		
		// Only an upper join that held the root flag hands it down, because the lower join now
		// produces the upper join's old output.
		if (upperJoin.isRootOperator()==true){
			upperJoin.setAsRootOperator(false);
			lowerJoin.setAsRootOperator(true);			
		}
		
		return true;
	}
	
	/**
	 * Uses the same queue and node rewiring as the other join swaps. It also updates the execution
	 * controller's connection tables and rebuilds hash-partitioned state one partition ID at a
	 * time. The tables are printed before and after the swap for tracing.
	 */
	public static boolean SwitchOperators(WTransitiveHashJoinOperator upperJoin, 
			WTransitiveHashJoinOperator lowerJoin, int maxstateID, XATBox newbox, DistributedExecutionController ec) {
		 boolean isRightChild = true;
		 ConnectionTable intable = ec.getInConnectionTable();
		 ConnectionTable outtable = ec.getOutConnectionTable();
		 ec.getTupleDistributor();
		 ec.getTupleFeeder();
		 
		 
		 System.out.println("Connection tables before switch.");
		 System.out.println("in-connections: \n" + intable);
		 System.out.println("out-connections: \n" + outtable);
		 
		// upperJoin = up, lowerJoin = low, upperParentNode = NULL when upperJoin on the top
		// isRightChild: low is right child of up 
		if (upperJoin.getNthInputQueue(0).equals(lowerJoin.getOutputQueue())) {
			isRightChild = false;
			System.out.println("lower is upper's left child.");
		} else {
			System.out.println("lower is upper's right child");
		}
				
		XATQueue lowerLeftInputQueue = lowerJoin.getLeftInputQueue();
		XATQueue lowerRightInputQueue = lowerJoin.getRightInputQueue();
		XATQueue upperLeftInputQueue = upperJoin.getLeftInputQueue();
		XATQueue upperRightInputQueue = upperJoin.getRightInputQueue();
		XATQueue lowerOutputQueue = lowerJoin.getOutputQueue();
		XATQueue upperOutputQueue = upperJoin.getOutputQueue();
		
		XATNode lowerLeftChild = null, lowerRightChild=null; //lowerLeftChild is left side of lowerRightChild
		
		if (lowerJoin.getNode().getOpChildrenSize() == 0){
			lowerLeftChild = null;
			lowerRightChild = null;
		} else if (lowerJoin.getNode().getOpChildrenSize() == 1){
			if (lowerJoin.getNthInputQueue(0).equals(lowerJoin.getNode().getOpChild(0).getStreamOperator().getOutputQueue())){
				lowerLeftChild = lowerJoin.getNode().getOpChild(0);
				lowerRightChild = null;
			} else {
				lowerLeftChild = null;
				lowerRightChild = lowerJoin.getNode().getOpChild(0);
			}
		} else if (lowerJoin.getNode().getOpChildrenSize() == 2){
			lowerLeftChild = lowerJoin.getNode().getOpChild(0);
			lowerRightChild = lowerJoin.getNode().getOpChild(1);
		} else {
			System.out.println("Binary join can only have at most two children. ");
			return false;
		}
		
		
		//1.exchange their input/output
		
		if (isRightChild){
			upperRightInputQueue.unregister(upperJoin);
			// lower's output will be upper's output, so upper's right input queue becomes lower's input
			lowerJoin.setOutputQueue(upperOutputQueue);
			lowerJoin.replaceInputQueue(lowerLeftInputQueue, upperRightInputQueue);
			//now, lowerJoin's children are upperJoin's children
			
			// wire upperjoin manually
			upperJoin.replaceInputQueue(upperRightInputQueue, lowerLeftInputQueue);
			upperJoin.setOutputQueue(lowerOutputQueue);
			
			lowerOutputQueue.unregister(upperJoin);
		} 
		else{
			upperLeftInputQueue.unregister(upperJoin);
			// lower's output will be upper's output, so upper's left input queue becomes lower's input
			lowerJoin.setOutputQueue(upperOutputQueue);
			lowerJoin.replaceInputQueue(lowerRightInputQueue, upperLeftInputQueue);
			//now, lowerJoin's children are upperJoin's children
			
			// wire upperjoin manually
			upperJoin.replaceInputQueue(upperLeftInputQueue, lowerRightInputQueue);
			upperJoin.setOutputQueue(lowerOutputQueue);
		}
		
		// update connection table: OUT-connection for upperJoin
		Object ob = outtable.getConnectionObject(upperJoin);
		if (ob != null){  // connection found in OUT-connection table

			if (ob instanceof ObjectOutputStream){   // dest neighbor list with ObjectOutputStream 
				ObjectOutputStream os = (ObjectOutputStream) ob;
				// The receiving side is told to swap the upper join's OBJECT_ID for the lower
				// join's. The entry goes into a Packet keyed by the upper join's ID, and that
				// Packet into a NetworkPacket sized for one packet.
				ReplaceInConnectionEntry entry = new ReplaceInConnectionEntry(upperJoin.getProperty("OBJECT_ID"), 
						lowerJoin.getProperty("OBJECT_ID"));
				Packet p = new Packet (upperJoin.getProperty("OBJECT_ID"), entry);
				NetworkPacket np = new NetworkPacket(1);
				np.addPacket(p);
				boolean sent = false;
				// The loop retries the write every 100 ms until it succeeds, so this call blocks
				// for as long as the stream keeps failing.
				while (sent == false){
					try{
						// ObjectOutputStream.reset clears the stream's table of written objects,
						// so the packet is sent in full rather than as a reference to an earlier
						// object.
						os.reset();
						os.writeObject(np);
						sent = true;
						System.out.println("Send replace-inconenction-entry packet.");
					}catch(Exception e){
						System.out.println("Out stream is not ready.");
						try{
						System.out.println("Wait for socket to be available.");
						Thread.sleep(100); // wait for socket to be open again	
						} catch (Exception se){se.printStackTrace();}
					}
				}
				//now replace out-connection for upper by lower.
				outtable.removeConnection(upperJoin);
				outtable.addConnection(lowerJoin, os);
			}
			else if (ob instanceof Hashtable){
				Hashtable ht = (Hashtable) ob;
				outtable.removeConnection(upperJoin);
				outtable.addConnection(lowerJoin, ht);			
			}
		}
				
		//2. modify the operator tree nodes
		XATNode upperParentNode = upperJoin.getNode().getParent();

		if (isRightChild){
			lowerJoin.getNode().setParent(upperParentNode);
			lowerJoin.getNode().addOpChild(upperJoin.getNode(), 0);
			lowerJoin.getNode().deleteOpChild(lowerLeftChild);
			upperJoin.getNode().deleteOpChild(lowerJoin.getNode());
			upperJoin.getNode().addOpChild(lowerLeftChild);
			upperJoin.getNode().setParent(lowerJoin.getNode());
			if (lowerLeftChild != null){
				lowerLeftChild.setParent(upperJoin.getNode());
				// In the right-child case, node B now feeds the upper join's right input. Its
				// in-connection entry, found by B's OBJECT_ID, is pointed at the upper join with
				// queue number 1. It is left alone when no entry exists.
				String opid = lowerLeftChild.getOperator().getProperty("OBJECT_ID");
				OperatorQueue oq = intable.getConnection(opid);
				
				System.out.println("old operator queue: " + oq);
				
				if (oq != null){
					oq.setOperator(upperJoin);
					oq.setQueueNum(1);
				}
				System.out.println("new operator queue: " + oq);
			}
		} else{
			lowerJoin.getNode().setParent(upperParentNode);
			lowerJoin.getNode().addOpChild(upperJoin.getNode());
			lowerJoin.getNode().deleteOpChild(lowerRightChild);
			upperJoin.getNode().deleteOpChild(lowerJoin.getNode());
			upperJoin.getNode().addOpChild(lowerRightChild, 0);
			upperJoin.getNode().setParent(lowerJoin.getNode());
			if (lowerRightChild != null){
				lowerRightChild.setParent(upperJoin.getNode());
				// In the left-child case, node B feeds the upper join's left input, so its
				// in-connection entry is pointed at the upper join with queue number 0.
				String opid = lowerRightChild.getOperator().getProperty("OBJECT_ID");
				OperatorQueue oq = intable.getConnection(opid);
				
				System.out.println("old operator queue: " + oq);
				
				if (oq != null){
					oq.setOperator(upperJoin);
					oq.setQueueNum(0);
				}
				
				System.out.println("new operator queue: " + oq);
				
			}
		}
					
		if (upperParentNode != null){
			int position = upperParentNode.getIndexOfOpChild(upperJoin.getNode());
			upperParentNode.addOpChild(lowerJoin.getNode(), position);
			upperParentNode.deleteOpChild(upperJoin.getNode());
			upperJoin.getNode().setParent(lowerJoin.getNode());
		}

				
		// The hash state is rebuilt for each partition ID. The lower join's left partition moves
		// into the upper join's right slot, and the upper join then joins each partition. Each
		// result becomes the lower join's new left partition for that ID.
		if (isRightChild){
			//3. exchange their states
			//get the right hash state of up and the left hash state of low
			Hashtable upperstates = upperJoin.getHashJoinStates();
			Hashtable lowerstates = lowerJoin.getHashJoinStates();
			ArrayList IDs = new ArrayList();
			Enumeration e = null ;
			
			//get all hash IDs
			if (upperstates.size() >= lowerstates.size()){
				e = upperstates.keys();
			} else {
				e = lowerstates.keys();
			}
				
			while(e.hasMoreElements()){
				Integer it = ((Integer) e.nextElement());
				IDs.add(it);
			}
				
			//swap between up-right and low-left
			for (int index = 0; index < IDs.size(); index++) {//for all available IDs
				Integer id = ((Integer) IDs.get(index));
				
				HashStatePartitionGroup hpg = (HashStatePartitionGroup) lowerstates.get(id);
				
				// An ID missing from either table is skipped here, but it is still passed to
				// joinPartitionsByIDs below.
				if (hpg!=null){
					WEquiJoinStateImp lowerleftstate = ((HashStatePartitionGroup) lowerstates.get(id)).getHashStates()[0];//get low-left state (WEquiJoinStateImp)
					
					HashStatePartitionGroup upperjoingroup = (HashStatePartitionGroup) upperstates.get(id);//upper state group
					
					if (upperjoingroup != null){
					upperjoingroup.setStatePartition(1, lowerleftstate);//set low-left state to up-right state
					upperstates.put(id, upperjoingroup);
					}
				}
			}					
			// The result list is read by the same index as IDs, so item i is stored as the lower
			// join's partition 0 for IDs[i].
			ArrayList newstates = upperJoin.joinPartitionsByIDs(IDs);
					
			for (int idindex = 0; idindex < IDs.size(); idindex++) {//for all available IDs
				WEquiJoinStateImp newstate = (WEquiJoinStateImp) newstates.get(idindex);
				lowerJoin.setSinglePartitionByID(((Integer) IDs.get(idindex)), 0, newstate);//set joined state as low-left state
			}
		
		} else {
			//3. exchange their states
			//get the left hash state of up and the right hash state of low
			Hashtable upperstates = upperJoin.getHashJoinStates();
			Hashtable lowerstates = lowerJoin.getHashJoinStates();
			ArrayList IDs = new ArrayList();
			Enumeration e = null ;
			
			//get all hash IDs
			if (upperstates.size() >= lowerstates.size()){
				e = upperstates.keys();
			} else {
				e = lowerstates.keys();
			}
				
			while(e.hasMoreElements()){
				Integer it = ((Integer) e.nextElement());
				IDs.add(it);
			}
				
			//swap between up-left and low-right
			for (int index = 0; index < IDs.size(); index++) {//for all available IDs
				Integer id = ((Integer) IDs.get(index));
				
				HashStatePartitionGroup hpg = (HashStatePartitionGroup) lowerstates.get(id);
				
				
				if (hpg!=null){
					WEquiJoinStateImp lowerrightstate = hpg.getHashStates()[1];//get low-right state
					HashStatePartitionGroup upperjoingroup = (HashStatePartitionGroup) upperstates.get(id);//upper state group
					if (upperjoingroup!= null){
					upperjoingroup.setStatePartition(0, lowerrightstate);//set low-right state to up-left state
					upperstates.put(id, upperjoingroup);
					}
				}
			}
				
			ArrayList newstates = upperJoin.joinPartitionsByIDs(IDs);
			
			for (int idindex = 0; idindex < IDs.size(); idindex++) {//for all available IDs
				WEquiJoinStateImp newstate = (WEquiJoinStateImp) newstates.get(idindex);
				lowerJoin.setSinglePartitionByID(((Integer)IDs.get(idindex)), 1, newstate);//set joined state as low-right state
			}					
		}		
		
		upperJoin.init();
		lowerJoin.init();
		
		//handle schema
		String lname = upperJoin.getInputQueue(0).getSchema().getName();
		String rname = upperJoin.getInputQueue(1).getSchema().getName();
		
		String newname="#"+lname+"#"+rname; // new schema's name
		XATQueueSchema outSchema = upperJoin.getOutputQueue().getSchema();
		outSchema.setName(newname);
		
		 System.out.println("Connection tables after switch.");
		 System.out.println("in-connections: \n" + intable);
		 System.out.println("out-connections: \n" + outtable);
		 
		return true;
	}
}
