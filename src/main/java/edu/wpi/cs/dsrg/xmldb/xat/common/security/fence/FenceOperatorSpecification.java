/*
 * Describes one operator and, when its type is "join", evaluates it tuple by tuple as a windowed
 * join of two inputs. ProcessTuple stores each arriving tuple in its own input's buffer, capped to
 * the latest WINDOW_SIZE tuples. It then scans the other input's buffer for tuples with an equal
 * join value and combines each match. The buffers and the per-input security predicates persist
 * across calls, so results depend on arrival order. AttachSecurityPredicate and
 * RemoveSecurityPredicate maintain the predicates, but the join never reads them.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security.fence;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.XATSecPunctImp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class FenceOperatorSpecification implements Serializable {

	/**
	 * Window length in tuples, applied separately to each input's buffer.
	 */
	private int WINDOW_SIZE; 
	private String id;
	private String operatorType;
	private ArrayList inputs;
	private double operatorSelectivity;
	private Hashtable<String, String> hashJoinAttributes; //(String)[inputId]=(String)[attributeIdx]
	private Hashtable<String, ArrayList> hashBuffers; //e.g. (String)[inputId]=(ArrayList)[Tuples_buffer]
	private Hashtable<String, Hashtable> hashSecurityPredicatesByInputId; //security predicate per operator input (for the last processed security punct.) (String)[inputId]=(Hashtable[attrId]Sign)
	
	public FenceOperatorSpecification(int WINDOW_SIZE, String idVal, String operatorTypeVal,
			ArrayList inputsVal, Hashtable hashJoinAttributesVal){

		this.WINDOW_SIZE = WINDOW_SIZE;
		id = idVal;
		operatorType = operatorTypeVal;
		inputs = inputsVal;
		hashJoinAttributes = hashJoinAttributesVal;
		hashBuffers = new Hashtable<String, ArrayList>();		
		hashSecurityPredicatesByInputId = new Hashtable<String, Hashtable>();
		
	}
		
	@Override
	public String toString(){
		
		StringBuilder result = new StringBuilder();
		String NEW_LINE = System.getProperty("line.separator");

		result.append("---------------- operator----------------").append( NEW_LINE );
		result.append("Op Id: " ).append( id ).append( NEW_LINE );
		result.append("Op Type: ").append( operatorType ).append( NEW_LINE );
		result.append("# inputs: ").append( inputs.size() ).append( NEW_LINE );
		
		for (int i = 0; i < inputs.size(); i++) {
			String inputId = (String) inputs.get(i);
			// An input with no join attribute entry prints as "null".
			result.append("\t input = [").append( inputId).append( "] attribute id = [").append( hashJoinAttributes.get(inputId)).append( "]").append( NEW_LINE );
		}
		
		result.append("-------------end operator----------------").append( NEW_LINE );
		
		return result.toString();
		
	}
	
	public String getId() {
		return id;
	}

	/**
	 * No code in this class assigns operatorSelectivity, so this returns the default 0.0.
	 */
	public double computeOveralStreamSelectivity() {
		return operatorSelectivity;
	}

	public double computeOpSelectivityBasedOnPartition() {
		// TO CONTINUE
		double partitionBasedOperatorSelectivity = 0.0;
		return partitionBasedOperatorSelectivity;
	}

	public ArrayList getInputs() {
		return inputs;
	}

	public String getType(){
		return operatorType;
	}
	
	public int getJoinAttributeIdxByInputId(String inputId) {
			
		if (hashJoinAttributes.containsKey(inputId)) {
			// For {"A"->"4"}, "A" gives 4 and an unknown id gives -1. A non-numeric stored value
			// throws NumberFormatException.
			Integer joinAttrIdx = Integer.parseInt(hashJoinAttributes.get(inputId));
			return joinAttrIdx;
		}
		else{
			return -1;
		}		

	}
	
	/**
	 * Other operator types return null. For a join, the result is null while no other input has a
	 * buffer yet, and an empty list when the other buffer holds no match. The current tuple is
	 * stored before probing, so it can match later tuples from the other input but never itself.
	 */
	public ArrayList<XATTuple> ProcessTuple(XATTuple currTuple, String currStreamId){
		
		ArrayList<XATTuple> results = null;
		
		if (operatorType.equalsIgnoreCase("join")){
			
			//get the join attribute
			int joinAttributeIdx = getJoinAttributeIdxByInputId(currStreamId);
			
			//store the tuple in the hash partition buffer
			storeTupleInLocalState(currStreamId, currTuple);
			
			//probe the opposite state
			results = probeOppositeState(currStreamId, currTuple);					
			
		}
		
		return results;
		
	}

	/**
	 * Matches by comparing cells as strings, so values that are equal but print differently do not
	 * join.
	 */
	private ArrayList<XATTuple> probeOppositeState(String currStreamId,
			XATTuple currTuple) {
		
		String strOppositeInputId;
		ArrayList results = null;
		
		strOppositeInputId = getJoinOppositeInputId(currStreamId);
		
		// When no other input has been seen, the id is "-999", no buffer exists, and the method
		// returns null.
		ArrayList<XATTuple> arrOppositeTuples = hashBuffers.get(strOppositeInputId);
		if (arrOppositeTuples != null) {
			results = new ArrayList<XATTuple>();
			// The current tuple's join column comes from its own input's entry. An input with no
			// entry passes -1 to getCell.
			String joinValue = currTuple.getCell(getJoinAttributeIdxByInputId(currStreamId)).convertToString();
			int oppositeJoinAttributeIdx = getJoinAttributeIdxByInputId(strOppositeInputId);
			for (int i = 0; i < arrOppositeTuples.size(); i++) {
				XATTuple oppositeTuple = arrOppositeTuples.get(i);
				if (joinValue.equals(oppositeTuple.getCell(oppositeJoinAttributeIdx).convertToString())) {
					// the input listed first in the operator's inputs gives the left columns
					if (inputs.indexOf(currStreamId) < inputs.indexOf(strOppositeInputId))
						results.add(XATTupleImp.combineTuples(currTuple, oppositeTuple));
					else
						results.add(XATTupleImp.combineTuples(oppositeTuple, currTuple));
				}
			}
		}
		
		return results;
		
	}

	/**
	 * The buffer for an input is created on its first tuple. Once it holds WINDOW_SIZE tuples or
	 * more, the oldest are removed from the front until WINDOW_SIZE-1 remain, for example 3 down
	 * to 2 when WINDOW_SIZE is 3, and the new tuple is then appended.
	 */
	private void storeTupleInLocalState(String inputId, XATTuple currTuple) {

		
		ArrayList<XATTuple> arrTuplesInBuffer = hashBuffers.get(inputId);
		if (arrTuplesInBuffer == null) {
			arrTuplesInBuffer = new ArrayList<XATTuple>();
			hashBuffers.put(inputId, arrTuplesInBuffer);
		}
		
		//check if the sliding window was filled
		if (arrTuplesInBuffer.size() >= WINDOW_SIZE){
			
			while(arrTuplesInBuffer.size() != WINDOW_SIZE -1){ //remove expired tuples (based on the window)
				arrTuplesInBuffer.remove(0);
			}			
			
		}
		//append new tuple in the sliding window		
		arrTuplesInBuffer.add(currTuple);	
		
	}

	/**
	 * Returns the first buffered input id other than the current one, in Hashtable order, or
	 * "-999" when there is none. With more than two buffered inputs, Hashtable order decides which
	 * one is picked.
	 */
	private String getJoinOppositeInputId(String currStreamId) {
		
		String strInputId;
		String strOppositeStreamId = "-999";
		
		Enumeration e = hashBuffers.keys();

		while (e.hasMoreElements()) {
			
			strInputId = (String) e.nextElement();
			
			if (!strInputId.equals(currStreamId)){
				strOppositeStreamId = strInputId;
				break;
			}
			
		}
		
		return strOppositeStreamId;
		
	}

	/**
	 * Looks up the opposite input id and then returns null. ProcessTuple uses probeOppositeState
	 * for the actual probe.
	 */
	private ArrayList<XATTuple> joinWithOppositeStateTuples(String currStreamId, XATTuple currTuple) {

		String oppsoiteInputId;
		ArrayList results = null;
		
		oppsoiteInputId = getJoinOppositeInputId(currStreamId);
		
		return results;
		
	}

	/**
	 * Clears the predicate held for that input. A later AttachSecurityPredicate call stores a new
	 * one.
	 */
	public void RemoveSecurityPredicate(String currStreamId) {
		hashSecurityPredicatesByInputId.remove(currStreamId);		
	}

	/**
	 * Overwrites any earlier entry for the input, so only the latest punctuation's predicate per
	 * input is held.
	 */
	public void AttachSecurityPredicate(XATSecPunctImp currentSp,
			String currStreamId) {
		
		Hashtable<String, String> hashSecPredicatesByAttributeIndex = currentSp.extractSecurityPredicate();		
		hashSecurityPredicatesByInputId.put(currStreamId, hashSecPredicatesByAttributeIndex);
		
	}
	
}
