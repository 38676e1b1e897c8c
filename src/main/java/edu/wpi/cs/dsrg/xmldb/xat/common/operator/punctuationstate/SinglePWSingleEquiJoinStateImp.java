package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorStateImp;

import java.util.ArrayList;

/**
 * Join state for one input of a window join. Tuples are kept in arrival order on a time list from
 * startWindow to endWindow and are grouped by join value in the index. A node whose tuple is null
 * is purged and is unlinked later.
 */
public class SinglePWSingleEquiJoinStateImp extends OperatorStateImp implements SinglePWSingleEquiJoinState {

	/**
	 * These flags are stored on index nodes. They share numbers with the return codes below (1 and
	 * -1), so a caller must know which method produced a value.
	 */
	protected int JOINANDDROPTUPLE = 1;
	protected int JOINANDINSERTTUPLE = 0;
	protected int DROPTUPLE = -1;
	
	protected int PROPAGATEPUNCT = 1;
	protected int DROPPUNCT = -1;
	protected int DONOTHING = 0;
	
	protected INodeIndex index;
	protected TNode startWindow;
	protected TNode endWindow;
	protected int joinAttrPos;
	
	/**
	 * purgeByWindow scans punctuations from the front and stops at the first one still inside the
	 * window, so these lists must stay in timestamp order.
	 */
	protected ArrayList purgedPunctList = new ArrayList();
	protected ArrayList unpurgedPunctList = new ArrayList();
	
	protected TNodeRecycleBin tnodeRecycle = new TNodeRecycleBinImp();

	/**
	 * Constructor
	 */
	public SinglePWSingleEquiJoinStateImp() {
		super();
	}

	public ArrayList getPurgedPunctList() {
		return purgedPunctList;
	}

	public ArrayList getUnpurgedPunctList() {
		return unpurgedPunctList;
	}
	
	/**
	 * Unpurged entries go after the purged ones, which keeps the timestamp order that
	 * purgeByWindow relies on.
	 */
	public void mergePunctListsAsPurged() {
		purgedPunctList.addAll(unpurgedPunctList);
		unpurgedPunctList.clear();
	}

	public TNode getStartWindow() {
		return startWindow;
	}

	public TNode getEndWindow() {
		return endWindow;
	}

	public INodeIndex getIndex() {
		return index;
	}

	public int getJoinAttrPos() {
		return joinAttrPos;
	}

	public void setStartWindow(TNode start) {
		startWindow = start;
	}

	public void setEndWindow(TNode end) {
		endWindow = end;
	}

	public void setIndex(INodeIndex index) {
		this.index = index;
	}

	public void setJoinAttrPos(int joinAttrPos) {
		this.joinAttrPos = joinAttrPos;
	}
	
	public void addTupleToIndex(Object key, XATTuple tuple) {
		// The node may be reused from the recycle bin, which resets its links.
		TNode tnode = tnodeRecycle.createTNode(tuple, joinAttrPos);

		if (endWindow == null) {
			// The tnode must also be the start tnode as the tnode list is empty
			endWindow = tnode;
			startWindow = tnode;
		} else {
			// Insert the tnode into the time list as well.
			endWindow.setNextTNodeInTimeList(tnode);
			// Make the new tnode the end of the time list.
			endWindow = tnode;
		}
		// Indexing comes after linking to the time list, so once this returns the tuple is
		// reachable from both lists.
		index.addTNode(key, tnode);
	}
	
	
	/**
	 * This method removes the index entries based on punctuations and 
	 * until punctuation are received from all stream, the tuples are not
	 * purged. This operates on tuple level.
	 * 
	 * @param punctValue
	 *            the punctuated join value received from input stream
	 * @return an integer value to indicate whether need to propagate the
	 *         punctuation to the output stream, PROPAGATEPUNCT = 1,
	 *         DROPPUNCT = -1, or no action, DONOTHING = 0;
	 */
	public int purgeByPunct(Object punctValue) { 

		// Try probing our state index to find if we have any
		// entries based on the punctValue
		INode iNode = index.getIndexNode(punctValue);

		if (iNode == null) {
			// All tuple purged
			// No need to remember this punctuation
			return DONOTHING;

		} else if (iNode.getPunctFlag() == DROPTUPLE) {
			// The equivalent punctuation has already been handled;
			// drop the index node and this punctuation.
			index.removeIndexNode(punctValue);
			return DROPPUNCT;

		} else {
			// We found an indexnode containing punctValue

			// We unlocked all tnodes under this indexNode and add
			// the tnode to tnode recycle bin for later reuse.
			iNode.clearTNodes(tnodeRecycle);

			// Tuples are cleared before this check, so they are released in both branches. Only a
			// JOINANDDROPTUPLE node is also removed and its punctuation passed on.
			if (iNode.getPunctFlag() == JOINANDDROPTUPLE) {
				// All tnodes are from the same side
				// set flag to drop futher arrivals of punctuation
				index.removeIndexNode(punctValue);
				return PROPAGATEPUNCT;
			} else {
				// do nothing;
				return DONOTHING;
			}

		}
	}
	
	
	/**
	 * This method is designed for a join operator whose both parents are 
	 * DE operators. This method works on punctuation level. 
	 * 
	 * @param punct one punctuation received from input stream
	 * @return true if this punctuation can removed from the punctuation stream.
	 */
	public boolean processPunct(XATTuple punct) { 

		// The punctuated value sits in the join attribute's cell, the same as for data tuples.
		Object value = punct.getCell(joinAttrPos).getValue();

		// Try probing our state index to find if we have any
		// entries based on the punctValue
		INode iNode = index.getIndexNode(value);

		// Only this case returns true. In the other two cases the punctuation is kept or consumed
		// by the state.
		if (iNode == null) {
			// All tuple purged before as well as all equivalent punctuations.
			// This punctuation is redundant. It can be invalidated and recycled, and do nothing to it.
			return true;

		} else if (iNode.getPunctFlag() == DROPTUPLE) {
			// The equivalent punctuation is sent by the other parent.
			// We have purged both tuples and punctuations, so the index node is removed.
			index.removeIndexNode(value);
			return false;
		} else {
			// The first punctuation has been processed but waiting for the equivalent 
			// punctuation from the other parent.
			iNode.setPunctFlag(JOINANDDROPTUPLE);
			// It is held here until mergePunctListsAsPurged moves it to the purged list, where
			// purgeByWindow can release its value.
			unpurgedPunctList.add(punct);
			return false;
		}
	}
	
	/**
	 * This method removes the index entries for a punctuated value 
	 * two cases: 1) no entry in the index: create one with the drop tuple flag;
	 * 				2) purge the state and set the drop tuple flag for futher clean-up;
	 * @param value the value that has been propagated
	 */
	public void markAsPropagated(Object value ) { 

		// Try probing our state index to find if we have any
		// entries based on the punctValue
		INode iNode = index.getIndexNode(value);

		if (iNode == null) {
			// All tuple purged before as well as all equivalent punctuations.
			// This means that SE/OP are faster than DE. 
			// Create an iNode and set the DROPTUPLE flag;
			iNode = new INodeImp(value);
			// This placeholder node holds no tuples, so probe drops later tuples with this value
			// instead of storing them.
			iNode.setPunctFlag(DROPTUPLE);
			index.addIndexNode(value, iNode);

		} else {
			
			// Tuples are released before the flag changes, so no stored tuple with this value can
			// still be joined.
			iNode.clearTNodes(tnodeRecycle);

			// set flag to drop futher arrivals of punctuation
			// Note: this doesn't necessarily mean the both punctuations are arrived.
			//       Just for place holder to wait valid punctuations
			//       since in stream systems, we expect a punctuation will arrive eventually
			//       all tnodes cornering with the punctuation value is purged immediatel.
			iNode.setPunctFlag(DROPTUPLE);
			
		}
	}
	
	
	/**
	 * Probe the index with the join attribute value and return the result. 
	 * 
	 * @param value The join attribute value of the current processing tuple.		  	  
	 * @return ResultPackage if a matching tuple is found in the index
	 *                       or the value is marked to be dropped<br>
	 *         null if the value is not found in index.
	 */
	public ResultPackage probe( Object value) {

		// Try probing our state index to find if we have any
		// indexed entries based on the joinAttrValue
		INode iNode = index.getIndexNode(value);

		if (iNode == null) {
			// No entry for tinput is found in the THIS side of the index
			return null;

		} else {
			
			// There is at least one entry based on joinAttrValue found
			
			ResultPackage rPackage = new ResultPackageImp();
			
			// The package carries no result tuples, so callers must check the drop flag before
			// reading results.
			if (iNode.getPunctFlag() == DROPTUPLE ) {
				// No need to join and just drop this tuple
				// PUNCTUATION FLAG: DROPTUPLE, just drop all arrivals of
				// tuples based on this punctuated value 
				rPackage.setDropFlag(DROPTUPLE);
				return rPackage;
				
			} else if (iNode.getPunctFlag() == JOINANDDROPTUPLE ) {
				
				// This current iNode has received punctuations from the other stream
				rPackage.setDropFlag(JOINANDDROPTUPLE);
			}
			// Join the tuple with all matching entries under this joinAttrValue
			ArrayList resultTupleList = new ArrayList();

			// Detach the purged tuples from the join processing list(same value list)
			// and we must handle the case that the same valued tnodes are purged
			// in a lazy manner.
			TNode node = iNode.getHead();
			// Purged nodes are only skipped here, not recycled. They stay on the time list, and
			// purgeByWindow recycles them from there.
			while (node != null && node.getTuple() == null ) {
				node = node.getNextSameValueTNode();
			}
			iNode.setHead(node);
			
			// This returns null even when the flag is JOINANDDROPTUPLE, so the caller does not see
			// that flag when no tuples remain.
			if (node == null) {
				// That means all tuples in this iNode are being purged.

				// Setet the tail as null first.
				iNode.setTail(null);
				
				// No joined tuples found under this joinAttrValue
				return null;
			}

			while (node != null) {
				// collect every remaining tuple under joinAttrValue
				resultTupleList.add(node.getTuple());

				node = node.getNextSameValueTNode();
			}

			if (resultTupleList.size() != 0)  {
				// Some join tuples have been found
				rPackage.setResultTuples((XATTuple[]) resultTupleList.toArray(new XATTuple[0]));
			}
			return rPackage;
		}
	}
	
	/**
	 * This method is based on the length of the window -- timeStamp
	 * Any tuple that has a timestamp less then the timeStamp will be removed
	 * from the state and we shall release its memory -- Recycle
	 * 
	 * In addition, the pass-by punctuations needs to be removed from here
	 * by the punctuation/window constraint:
	 * We need to see the join Attr values of all stored tuple, comparing their
	 * associated timestamps with that carried by the punctuation, if no prior 
	 * tuples remain in the state, the punctuation is ready to be propagated 
	 * w.r.t. this stream.
	 * 
	 * @param earliestProcessTupleTime The timeStamp that the earliest tuple in this 
     *		  				join state should have in order to be retained
	 * @return Object[] a group of join-key values whose retaining punctuations
	 * 			have been ready to be propagated. <br>
	 *			Null for other cases. 
	 */
	public Object[] purgeByWindow(long earliestProcessTupleTime) { 
		
		// Remove tuples before a new tuple window start
		TNode node = startWindow;
		// Nodes whose tuple was cleared by an earlier call are recycled only here, once they lead
		// the time list.
		while (node != null && node.getTuple() == null) {
			tnodeRecycle.insertTNode(node);
			node = node.getNextTNodeInTimeList();			
		}
		if (node == null) {
			// the state is empty, nothing can be invalidated
			setStartWindow(null);
			setEndWindow(null);
			return null;
		}

		// The flag that keeps record on whether or not a new
		// StartWindow is found.
		boolean foundNewWinStart = false;
		int numTuplesInvalidated = 0; 
		while (node != null) {
			
			XATTuple tuple = node.getTuple();
			
			// The node is skipped but stays linked; a later call recycles it once it reaches the
			// front of the time list.
			if (tuple == null) {
				// The tuple in node is already recycled, the node
				// will be recycled in the next loop. 
				
				// Move to the next TNode in the current windows
				node = node.getNextTNodeInTimeList();
				continue;
			}
				
			// Check if the tuple has been expired
			long joinAttrTS = 0;
			try {
				// If the timestamp cannot be read, joinAttrTS stays 0, so the tuple counts as
				// expired whenever earliestProcessTupleTime is positive.
				joinAttrTS = tuple.getNthTimeStamp(joinAttrPos);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The time list is in arrival order, so the first tuple at or after the bound ends the
			// scan. For example, timestamps 4, 7, 9 with bound 7 invalidate only the first.
			if ( joinAttrTS >= earliestProcessTupleTime) {
				// the earliestProcessTupleTime is the earliest time of 
				// all tuples to be processed by the join operator
				
				// we have located the first valid tnode
				// the tnode is the new startWindow
				startWindow = node;

				foundNewWinStart = true;
				
				// Get out of the while loop and give the returned objects
				break;
			} 

			// We make this TNode point to null.
			node.setTuple(null);

			// Move to the next TNode in the current windows
			node = node.getNextTNodeInTimeList();
			
			// The invalidated TNode is not put into the recycle bin here.
			
			numTuplesInvalidated++;
		}

		if (!foundNewWinStart) {
			// no tuple remains in this state
			setStartWindow(null);
			setEndWindow(null);
		}

		
		
		// +*+*+++*+*+* DO PUNCTUATION COLLECTION AFTER WINDOW PURGING +*+*+*+*
		
		// Collect the purged punctuations that have fallen out of the window;
		// their join values are ready to be propagated.
		ArrayList propagatedJoinValues = new ArrayList();
		int cursor = 0;
		// The cursor never advances, because each removal shifts the next punctuation to index 0.
		// For example, punctuation timestamps 3, 5, 9 with bound 6 release the first two values
		// and stop at 9.
		while (cursor < purgedPunctList.size()) {
			XATTuple punct = (XATTuple)purgedPunctList.get(cursor);
			// keep on checking the pass-by punctuations
			// when the punctuation has retained, 
			// just break the loop
			if (punct.getNthTimeStamp(joinAttrPos) < earliestProcessTupleTime) {
				// remove the punct
				// and below is the retrieval of its join attr value
				Object value = punct.getCell(joinAttrPos).getValue();
				// recollect the join attr value to change its tuples to droppable
				propagatedJoinValues.add(value);
				// clear the punctList
				purgedPunctList.remove(cursor);
				
				INode iNode = index.getIndexNode(value);
				// Either way the value ends up flagged DROPTUPLE, so probe drops later tuples for
				// it.
				if (iNode == null) {
					// Punctuation arrives later and previous tuples under this 
					// join key value have been purged.
					// Under this value, all tuples will be dropped.
						
					// This means that SE/OP are faster than DE. 
					// Create an iNode and set the DROPTUPLE flag;
					iNode = new INodeImp(value);
					iNode.setPunctFlag(DROPTUPLE);
					index.addIndexNode(value, iNode);
					
				} else {

					// This means that SE/OP are slower than DE. 
					// and set the iNode to DROPTUPLE flag;
					iNode.setPunctFlag(DROPTUPLE);
				}
			} else {
				break;
			}
		}		
		if (propagatedJoinValues.size() > 0) 
			return propagatedJoinValues.toArray();
		else return null;

	}	
	
	/**
	 * The punctuation lists and the recycle bin are left as they are.
	 */
	public void clearState() {
		this.startWindow = null;
		this.endWindow = null;
		index.clear();
	}

	public void copyStateContent(OperatorState newstate) {
	}
}
