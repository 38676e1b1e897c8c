package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.util.ArrayList;

/**
 * Hash state implementation for foreign key joins.
 */
public class PunctHashSingleEquiFKeyJoinStateImp extends 
		PunctHashSingleEquiJoinStateImp {

	public PunctHashSingleEquiFKeyJoinStateImp() {
		super();
	}

	/**
	 * @param oldstate state to copy from
	 * @param newop operator owning the new state
	 */
	public PunctHashSingleEquiFKeyJoinStateImp(
			PunctHashSingleEquiFKeyJoinStateImp oldstate, 
			XATStreamOperator newop) {
		// Builds this state from oldstate for use by newop.
		super(oldstate, newop);
	}

	/**
	 * @return null if no partner tuples found; otherwise all partner tuples
	 * @param value de-referenced value of the tuple component
	 * @param indexAttrPos position in tuple, not used here
	 */
	public XATTuple[] probe(Object value, int indexAttrPos) {
		// return match in hash table, which is null if no match
		Object matchTuple = hashtable.get(value);
		if (matchTuple == null) {
			return null;
		} else {
			// Each key matches at most once: its list is dropped after being returned, so a later
			// probe with the same value returns null.
			XATTuple[] result 
				= (XATTuple[]) ((ArrayList) matchTuple).toArray(new XATTuple[0]);

			// remove all tuples in the hash table for FK joins
			hashtable.remove(value);

			int numTuplesPurged = result.length;

			return result;
		}
	}
}
