package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.eddyBatch.datastructure.TupleQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.ResultPackage;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.ResultPackageImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.SinglePWSingleEquiJoinStateImp;

import java.util.ArrayList;

/**
 * Join state that keeps the current window's security punctuations (SPs) and the tuples that
 * arrived under each one. A probe can then check access control models either per tuple or per SP.
 */
public class SinglePWSingleEquiSCJoinStateImp extends SinglePWSingleEquiJoinStateImp implements SinglePWSingleEquiSCJoinState {
	
	protected static int PROBE_FILTER = -1;
	protected static int FILTER_PROBE = 1;
	
	/**
	 * Chooses which branch probeWithSP runs. It is static, so changing it affects every instance
	 * at once.
	 */
	protected static int CURRENT_JOIN_APPROACH = FILTER_PROBE ;
	
	
	// list of SP (each one could have associated Tuples.
	protected ArrayList currentWindowSPs = new ArrayList();
	/**
	 * Each entry pairs a tuple with the SP that was active when the tuple was added.
	 */
	protected TupleQueue currentWindowTuples = new TupleQueue();
	protected SpToTuplesMapping activeSP;
	
	protected int currentWindowTuplesCount = 0; 
	protected int currentWindowSPsCount = 0;
	
	
	public SinglePWSingleEquiSCJoinStateImp()
	{
		super();
		
	}

	
	/**
	 * The new SP becomes the active one, and every tuple added afterwards is tagged with it until
	 * the next SP arrives.
	 */
	public void addSPToState(XATSecPunctImp sp)
	{
		this.activeSP = new SpToTuplesMapping(sp);
		this.currentWindowSPs.add(activeSP);
		
		this.currentWindowSPsCount++;
		
	}
	
	public void addTupleToState(XATTuple tuple){
		// Precondition: addSPToState must already have been called, because activeSP is
		// dereferenced here.
		this.currentWindowTuples.enqueue(new TupleToSpMapping(activeSP.getSP(),tuple));
		// the active SP starts again at this tuple after the window let go all its earlier ones
		if (this.activeSP.getStartTuple() == null)
			this.activeSP.setStartTuple(this.currentWindowTuples.getLastNode());
		this.currentWindowTuplesCount++;
	}
	
	public void removeTuplesFromState(int count)
	{
		for (int i=0; i<count;i++ )
		{			
			TupleQueue.Node evicted = this.currentWindowTuples.getFirstNode();
			this.currentWindowTuples.dequeue();
			this.currentWindowTuplesCount--;
			// SPs older than the evicted tuple's hold no tuple any more and leave the window; the
			// tuple's own SP now starts at its next tuple, or holds none after its last
			SpToTuplesMapping oldest = (SpToTuplesMapping) this.currentWindowSPs.get(0);
			while (oldest.getSP() != ((TupleToSpMapping) evicted.item).getSP()) {
				this.currentWindowSPs.remove(0);
				this.currentWindowSPsCount--;
				oldest = (SpToTuplesMapping) this.currentWindowSPs.get(0);
			}
			oldest.setStartTuple(evicted == oldest.getEndTuple() ? null : evicted.next);
		}
	}
	
	
	public SpToTuplesMapping getActiveSP()
	{
		return this.activeSP;
	}
	
	
	
	
	/**
	 * Returns null when no tuple matches, otherwise a package holding every matching tuple.
	 */
	public ResultPackage probeWithSP(int currentStateTupleJoinPosition, Object value, XATSecPunctImp valueSP)
	{
		ResultPackage rPackage = null;
		ArrayList resultTupleList = new ArrayList();	
		
		if(CURRENT_JOIN_APPROACH == PROBE_FILTER)
		{
		
			TupleQueue.Node currentNode = this.currentWindowTuples.getFirstNode();
			TupleQueue.Node lastNode = this.currentWindowTuples.getLastNode();
		
			// An empty queue returns null before any comparison.
			if(currentNode == null) return rPackage;
			do{
				// Stops after the node that was last when the probe began, so tuples added during
				// the walk are not visited.
				if(currentNode == lastNode.next) break;
					
				TupleToSpMapping mapping = (TupleToSpMapping) currentNode.item;
				// A cell matches when its string equals the probe value's.
				XATTuple tpThis = mapping.getTuple();
				
				if(tpThis.getCell(currentStateTupleJoinPosition).toString().equals(value.toString())) // match
				{
					//check the security 
					boolean doMatch = false;
					// The tuple is kept if any model of its own SP has the same type and the same
					// value, ignoring case, as any model of the incoming SP.
					for(int j=0; j<mapping.getSP().acmModels.length; j++)
					{
						//2. compare the ACM with the incoming's
						AccessControlModel acm1 = mapping.getSP().acmModels[j];
						for (int k=0; k< valueSP.acmModels.length; k++)
						{
							AccessControlModel acm2 = valueSP.acmModels[k];
							if(acm1.type == acm2.type && acm1.value.toString().equalsIgnoreCase(acm2.value.toString()))
							{
								doMatch = true;
								break;
							}
						}
						
						if(doMatch) break;
					}
					if(doMatch) resultTupleList.add(tpThis);
				}
					
				currentNode = currentNode.next;
					
			}while (currentNode != null); // go through the whole queue
						
		}
		
		else if(CURRENT_JOIN_APPROACH == FILTER_PROBE)
		{
			
			// SPs are compared first, and only the tuple range of a matching SP is scanned by
			// value.
			for(int i=0; i<currentWindowSPs.size(); i++){
				SpToTuplesMapping currentSPMapping = (SpToTuplesMapping)currentWindowSPs.get(i);
								
				XATSecPunctImp currentSP = currentSPMapping.getSP();
				// First check if the current SP and the incoming SP match.
			
				spMatch:
				for(int j=0; j<currentSP.acmModels.length; j++)
				{
					//2. compare the ACM with the incoming's
					AccessControlModel acm1 = currentSP.acmModels[j];
					for (int k=0; k< valueSP.acmModels.length; k++)
					{
						AccessControlModel acm2 = valueSP.acmModels[k];
						if(acm1.type == acm2.type && acm1.value.toString().equalsIgnoreCase(acm2.value.toString()))
						{
				
							//here we have a matching		
							//Then we do the probing in this matching SP's associated tuples
							TupleQueue.Node currentNode = currentSPMapping.getStartTuple();
							TupleQueue.Node lastNode = currentSPMapping.getEndTuple();
				
							// An SP that has no start node recorded is skipped.
							if(currentNode == null) continue;
							do{
									// The walk ends just past the SP's end node.
									if(currentNode == lastNode.next) break;
									TupleToSpMapping mapping = (TupleToSpMapping) currentNode.item;
									XATTuple tpThis = mapping.getTuple();
									// here we have the tp in the same sp window
									if(tpThis.getCell(currentStateTupleJoinPosition).toString().equals(value.toString())) // match
									{
										resultTupleList.add(tpThis);
									}
									
									currentNode = currentNode.next;
					
								
								}while (currentNode != null); // go through the whole queue
							break spMatch;
							}
				
						}
					}
					
			
				}
		
			}
		// When nothing matched, null is returned rather than an empty package.
		if(resultTupleList.size() != 0){
			rPackage = new ResultPackageImp();
			rPackage.setResultTuples((XATTuple[])resultTupleList.toArray(new XATTuple[0])); 
		}
	
		return rPackage;
	}
	
	
	public TupleQueue getCurrentWindowTuplesQueue() {
		return this.currentWindowTuples;
	}

	public int getCurrentWindowTuplesCount() {
		return this.currentWindowTuplesCount;
	}
	public int getCurrentWindowSPsCount() {
		return this.currentWindowSPsCount;
	}
	
	
}
