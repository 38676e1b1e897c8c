package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.eddyBatch.datastructure.TupleQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.ResultPackage;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.ResultPackageImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.SinglePWSingleEquiJoinStateImp;

import java.util.ArrayList;

/**
* Stores joining tuples associated with the SP it satisfies in Security Constraint Index Join. 
* It uses a custom data structure to maintain state.
* <br> The datastructure is an array of RNodes where each RNode is a linked list of SPINodes where each SPiNode points 
* to an SPNode, and each SPNode holds a pointer to a particular SP and a pointer to the queue of tuples satisfying
* that SP.
* 
* <br> The state maintained consists of the following 
* <p><i> </i>Queue of all tuples that are present in the join state, each mapped to the SP it arrived under
* <i> </i>Security Punctuation that's active in the current window
* <i> </i>Count of number of tuples present in the join State
* <i> </i>Count of number of Security Punctuations added to the join State
*/
public class IndexSinglePWSingleEquiSCJoinStateImp extends SinglePWSingleEquiJoinStateImp implements
		SinglePWSingleEquiSCJoinState {

/**
 * CURRENT_JOIN_APPROACH is not final. probeWithSP searches only while it equals FILTER_PROBE; with
 * any other value it always returns null.
 */
protected static int FILTER_PROBE = 1;
protected static int CURRENT_JOIN_APPROACH = FILTER_PROBE; 

protected ArrayList currentWindowSPs = new ArrayList();
protected TupleQueue currentWindowTuples = new TupleQueue();
protected SpToTuplesMapping activeSP;
protected SpNode lastSpNode;
/**
 * Role indexes parsed from access control values are used directly as positions here. Each must be
 * 0 to 99, or the access throws ArrayIndexOutOfBoundsException.
 */
protected RNode[] r_node_array = new RNode[100]; //assumes max of 100 Roles
protected int currentWindowTuplesCount = 0;
protected int currentWindowSPsCount = 0;

private class SpNode{
	int tuple_counter;
	SpToTuplesMapping sp_and_tuples;
	SpINode sp_i_node;
	SpNode next_sp_node;
}

private class SpINode{
	SpNode sp_node;
	SpINode next_sp_i_node;
}

private class RNode{
	SpINode r_head;
	SpINode r_tail;
	int count;
	
	/**
	 * These dummy nodes are placeholders. The first append replaces r_head, so r_head means
	 * something only while count is above zero.
	 */
	public RNode(){
		r_head = new SpINode();
		r_tail = new SpINode();
		count = 0;
	}
}

public class TupleToSpNodeMapping {
	protected SpNode spNode;
	protected XATTuple tuple;

	public TupleToSpNodeMapping(SpNode valueSpNode, XATTuple valueTuple) {
		spNode = valueSpNode;
		tuple = valueTuple;
	}

	public SpNode getSPNode() {
		return spNode;
	}

	public XATTuple getTuple() {
		return tuple;
	}
}

public void addSPToState(XATSecPunctImp sp) {
	// begin a new window and add the sp
	activeSP = new SpToTuplesMapping(sp);
	// Each SP gets one SpNode, and a separate SpINode is appended to the list of every
	// role the SP names.
	SpNode sp_node = new SpNode();
	sp_node.sp_and_tuples = activeSP;
	sp_node.tuple_counter = -1;
	lastSpNode = sp_node;
	
//creating a new SPinode each time. We need not worry about duplication because the SPs are already bundled together
	for (int j = 0; j < sp.acmModels.length; j++) {
		SpINode sp_i_node = new SpINode();
		sp_i_node.sp_node = sp_node;
		AccessControlModel acm = sp.acmModels[j];
		// the role index is the number inside the acm value, without its two leading characters and the last one
		int r_node_index = Integer.parseInt(acm.value.substring(2, acm.value.length() - 1));
		// For a value of length 6, characters 2 to 4 are parsed. Non-numeric text throws
		// NumberFormatException.
		if (r_node_array[r_node_index] == null)
			r_node_array[r_node_index] = new RNode();
		r_node_array[r_node_index].r_tail.next_sp_i_node = sp_i_node;
		r_node_array[r_node_index].r_tail = sp_i_node;

		if (r_node_array[r_node_index].count == 0)
			r_node_array[r_node_index].r_head = sp_i_node;

		r_node_array[r_node_index].count++;
	} // end for
	
	currentWindowSPsCount++;
}

@Override
public void addTupleToState(XATTuple tuple) {
	// tuples arriving before the first security punctuation are not kept
	if(lastSpNode!=null){
	// Each tuple is tagged with the newest SP, so every stored tuple belongs to exactly one SP.
	currentWindowTuples.enqueue(new TupleToSpNodeMapping(lastSpNode, tuple));
	// The start is set once and the end moves with each tuple. An SP therefore covers a contiguous
	// run of queue nodes up to the next SP, and an SP with no tuples keeps a null start.
	activeSP.setEndTuple(currentWindowTuples.getLastNode());
	if (activeSP.getStartTuple() == null)
		activeSP.setStartTuple(currentWindowTuples.getLastNode());
	currentWindowTuplesCount++;
	}
}

@Override
public void removeTuplesFromState(int count) 
{
   int i;		
   //iterate through all the removeable tuples
   for (i = 0; i < count; i++)
   {
			TupleQueue.Node evicted = currentWindowTuples.getFirstNode();
			currentWindowTuples.dequeue();
			currentWindowTuplesCount--;
			// the SP of the evicted tuple now starts at its next tuple, or holds none after its last
			SpNode spNode = ((TupleToSpNodeMapping) evicted.item).getSPNode();
			SpToTuplesMapping spTuples = spNode.sp_and_tuples;
			spTuples.setStartTuple(evicted == spTuples.getEndTuple() ? null : evicted.next);
			// the SPs listed before it under its roles hold no tuple any more and leave those lists
			for (int j = 0; j < spTuples.getSP().acmModels.length; j++) {
				AccessControlModel acm = spTuples.getSP().acmModels[j];
				RNode r_node = r_node_array[Integer.parseInt(acm.value.substring(2, acm.value.length() - 1))];
				while (r_node.r_head.sp_node != spNode) {
					r_node.r_head = r_node.r_head.next_sp_i_node;
					r_node.count--;
				}
			}
	}
}

public SpToTuplesMapping getActiveSP() {
	return activeSP;
}

/**
 * Collects stored tuples whose join cell matches value by walking, for each role of valueSP, the
 * SPs listed under that role. Returns null, not an empty package, when nothing matches.
 */
@Override
public ResultPackage probeWithSP(
		int currentStateTupleJoinPosition, Object value, XATSecPunctImp valueSP) {
	
	//create and populate the ResultPackage
	ResultPackage rPackage = null;
	ArrayList resultTupleList = new ArrayList();
	if(CURRENT_JOIN_APPROACH==FILTER_PROBE)
	{
	  for(int j=0 ; j<(valueSP.acmModels.length);++j)
	  {
		AccessControlModel acm = valueSP.acmModels[j];
		int r_node_index = Integer.parseInt(acm.value.substring(2, acm.value.length() - 1));
		 
		if(r_node_array[r_node_index] != null)
		{
			if (r_node_array[r_node_index].count != 0)
			{
				SpINode currentSpInode = r_node_array[r_node_index].r_head;						
				for(int p = 0; p<r_node_array[r_node_index].count;p++)
				{
					SpNode currentSpNode = currentSpInode.sp_node;
					// Only the first access control model of a stored SP is compared. The SP
					// qualifies when its role index is at least the probing role's index.
					AccessControlModel currentAcm = currentSpNode.sp_and_tuples.getSP().acmModels[0];
					int probe_r_node_index = Integer.parseInt( currentAcm.value.substring(2, currentAcm.value.length() - 1));
					if(probe_r_node_index >= r_node_index)
					{
						TupleQueue.Node currentTupleNode = currentSpNode.sp_and_tuples.getStartTuple();
						TupleQueue.Node lastTupleNode = currentSpNode.sp_and_tuples.getEndTuple();
						if (currentTupleNode != null) {
							do {
								// Stops after the SP's end tuple, because later nodes belong to
								// later SPs.
								if (currentTupleNode == lastTupleNode.next)
									break;

								IndexSinglePWSingleEquiSCJoinStateImp.TupleToSpNodeMapping mapping = (IndexSinglePWSingleEquiSCJoinStateImp.TupleToSpNodeMapping) currentTupleNode.item;
								XATTuple tpThis = mapping.getTuple();
								// The cell and value are compared as strings, ignoring case.
								if (tpThis.getCell(currentStateTupleJoinPosition).toString().equalsIgnoreCase(value.toString()))
								{
									resultTupleList.add(tpThis);
								}
								
								currentTupleNode = currentTupleNode.next;

							} while (currentTupleNode != null);
						}
					}
					currentSpInode = currentSpInode.next_sp_i_node;
				}
			
			}
		}
	}
	}
	if (resultTupleList.size() != 0) {
		rPackage = new ResultPackageImp();
		rPackage.setResultTuples((XATTuple[]) resultTupleList.toArray(new XATTuple[0]));
	}
	
	return rPackage;
}

public TupleQueue getCurrentWindowTuplesQueue() {
	return currentWindowTuples;
}

public int getCurrentWindowTuplesCount() {
	return currentWindowTuplesCount;
}

public int getCurrentWindowSPsCount() {
	return currentWindowSPsCount;
}


}
