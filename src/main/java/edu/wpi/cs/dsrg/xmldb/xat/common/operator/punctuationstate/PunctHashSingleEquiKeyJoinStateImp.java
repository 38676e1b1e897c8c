package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.util.ArrayList;

/** 
 * This class extends PunctHashSingleEquiJoinStateImp, and implements 
 * the punctuation-based hash join state with the restriction that the joins
 * happen on key attributes of the join inputs.
 *
 */
public class PunctHashSingleEquiKeyJoinStateImp 
                            extends PunctHashSingleEquiJoinStateImp {

	/** 
	 * Default constructor. 
	 */
	public PunctHashSingleEquiKeyJoinStateImp() {
		super();
	}	
	
	/** 
	 * Constructor.
	 * @param oldstate			the old state from which necessary information
	 * 							is transferred to the new one
	 * @param newop				the new operator that will use this state.
	 */
	public PunctHashSingleEquiKeyJoinStateImp(PunctHashSingleEquiKeyJoinStateImp oldstate,
	                                 XATStreamOperator newop) {
	    super(oldstate, newop);
	}
    
    /* 
	 * Probe the state storage with the given indexing value.
	 * @param value			the indexing value
	 * @param indexAttrPos	the indexing attribute position; not used here
	 * @return 			the array of tuples that matched to this value
	 */
	public XATTuple[] probe(Object value, int indexAttrPos) {	
		// indexAttrPos is ignored, and the result matches the inherited probe(Object).
		Object matchTuple = hashtable.get(value);  
		if (matchTuple == null) {
			return null;
		} else {
			ArrayList bucketList = (ArrayList)matchTuple;
			if (bucketList.size() == 0) return null;
			else return (XATTuple[])bucketList.toArray(new XATTuple[0]);
		}
	}
    
    public void insertTuple(Object value, XATTuple tuple){
        //since this is key join, the keys will be unique in the hashtable.
        //this might be problematic if it is not inner join. to handle
        //outer join cases, it requires to return the non unique joins
        ArrayList tupleList=new ArrayList();
        tupleList.add(tuple);
        // put replaces any earlier bucket, so each key holds at most one tuple, and a later tuple
        // with the same key displaces the earlier one.
        hashtable.put(value,tupleList );
    }
	
	/**
	 * The drop decision depends only on hasJoined. Stored punctuations and value are ignored here,
	 * unlike the superclass.
	 */
	public boolean checkDropCondition(Object value, boolean hasJoined) {
       //it needs to know whether a tuple has any match before it is
       //purged from other states. 
       if(hasJoined) return true;
       else return false;
		
	}

}
