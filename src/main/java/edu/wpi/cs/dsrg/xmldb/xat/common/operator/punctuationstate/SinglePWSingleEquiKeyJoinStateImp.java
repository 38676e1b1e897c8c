package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.ArrayList;

/**
 * Key join state of a PW join operator. 
 * 
 * 1) Each tuple is saved in a new TNode, and every join value is inserted
 * with the JOINANDDROPTUPLE flag. 
 * 2) When a tuple expires from the window, all tuples under its join value
 * are dropped and the value is reported as ready to be propagated.
 */
public class SinglePWSingleEquiKeyJoinStateImp extends SinglePWSingleEquiJoinStateImp {
		
	/**
	 * Constructor
	 */
	public SinglePWSingleEquiKeyJoinStateImp() {
		super();
	}

	public void addTupleToIndex(Object key, XATTuple tuple) {
		TNode tnode = new TNodeImp(tuple);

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
		// Every value is indexed with JOINANDDROPTUPLE, so probe reports that flag for any key
		// still stored.
		index.addTNode(key, tnode, JOINANDDROPTUPLE);
	}
	
	/**
	 * This method is based on the length of the window -- timeStamp
	 * Any tuple that has a timestamp less then the timeStamp will be removed from the state and
	 * we shall release its memory -- Recycle
	 */
	public Object[] purgeByWindow(long earliestProcessTupleTime) { 
		
		// For each join value index of this state,
		// 1. Each join vale is associated with a linked list of TNodes with the tuples
		// 1. (with same join values)
		// 2. Within this linked list, the first TNode is the oldest one.
	    
		ArrayList propagatedJoinValues = new ArrayList();


		// We purge 
		TNode node = startWindow;
		// Only leading nodes with a null tuple are recycled. Expired nodes found below keep their
		// tuple.
		while(node != null && node.getTuple() == null) {
			tnodeRecycle.insertTNode(node);
			node = node.getNextTNodeInTimeList();			
		}
		if ( node == null ) {
			// the state is empty, nothing can be invalidated
			setStartWindow(null);
			setEndWindow(null);
			return null;
		}
		// The flag that keeps record on whether or not a new
		// StartWindow is found.
		boolean foundNewWinStart = false;
		while (node != null) {
			XATTuple tuple = node.getTuple();
			if(tuple == null) {
				// The tuple in node is already recycled, the node
				// will be recycled in the next loop. 

				// Move to the next TNode in the current windows
				node = node.getNextTNodeInTimeList();
				continue;
			}
				
			// Check if the tuple has been expired
			long joinAttrTS = 0;
			try {
				joinAttrTS = tuple.getNthTimeStamp(joinAttrPos);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if( joinAttrTS >= earliestProcessTupleTime) {
				// the earliestProcessTupleTime is the earliest time of 
				// all tuples to be processed by the join operator
				
				// we have located the first valid tnode
				// the tnode is the new startWindow
				startWindow = node;

				foundNewWinStart = true;
				
				// Get out of the while loop and give the returned objects
				break;
			}
			// Otherwise, we shall remove the tuple and its 
			// those tnodes linked to that join key
			
			INode iNode = index.getIndexNode(tuple.getCell(joinAttrPos).getValue());
			// The expired tuple keeps its reference and leaves the time list only because
			// startWindow moves past it. Clearing head and tail drops every tuple under this key
			// at once, including ones still inside the window.
			iNode.setHead(null);
			iNode.setTail(null);
			iNode.setPunctFlag(DROPTUPLE);
			
			// A key is added once per expired tuple carrying it, so the result can hold
			// duplicates.
			propagatedJoinValues.add((iNode.getKey()));
			
			
			// Move to the next TNode in the current windows
			node = node.getNextTNodeInTimeList();
		}

		if (!foundNewWinStart)  {
			// no tuple remains in this state
			setStartWindow(null);
			setEndWindow(null);
		}
		
		
		if (propagatedJoinValues.size() > 0) 
		return propagatedJoinValues.toArray();
		else return null;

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
			
			ResultPackage rPackage = new ResultPackageImp();
			
			if (iNode.getPunctFlag() == DROPTUPLE ) {
				// No need to join and just drop this tuple
				// PUNCTUATION FLAG: DROPTUPLE, just drop all arrivals of
				// tuples based on this punctuated value 
				rPackage.setDropFlag(DROPTUPLE);
				return rPackage;
				
			} else {

				// Any key not marked DROPTUPLE is treated as JOINANDDROPTUPLE, matching how
				// addTupleToIndex inserts it.
				rPackage.setDropFlag(JOINANDDROPTUPLE);				
			}
			// Join the tuple with all matching entries under this joinAttrValue
			ArrayList resultTupleList = new ArrayList();

			// Detach the purged tuples from the join processing list(same value list)
			// and we must handle the case that the same valued tnodes are purged
			// in a lazy manner.
			TNode node = iNode.getHead();
			while (node != null && node.getTuple() == null ) {
				// Unlike the base class, purged head nodes are recycled here as they are skipped.
				tnodeRecycle.insertTNode(node);
				node = node.getNextSameValueTNode();
			}
			iNode.setHead(node);
			
			// An emptied node returns null rather than a package, so the caller gets no drop flag.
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
	


}
