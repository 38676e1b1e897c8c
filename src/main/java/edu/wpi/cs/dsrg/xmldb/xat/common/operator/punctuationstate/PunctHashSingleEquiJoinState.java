package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Join state keyed by a single join value, holding the tuples and punctuations stored under each
 * key.
 */
public interface PunctHashSingleEquiJoinState extends PunctAwareState {
	
	/**
	 * Inserts a tuple under the given key.
	 */
	public void insertTuple(Object key, XATTuple tuple);

	/**
	 * Bulk insert of tuples under the given key.
	 */
	public void insertTuples (Object key, ArrayList tuples);
	
	/**
	 * Inserts a punctuation under the given key.
	 */
	public void insertPunct (Object key, XATPunct punct);

	/**
	 * Deletes the punctuation stored under the given key.
	 */
	public void deletePunct (Object key);

	/**
	 * Propagates newly generated punctuations.
	 */
	public XATTuple[] propagate ();
	
	/**
	 * @param unpurgedPuncts list of unpurged punctuations
	 * @return number of tuples purged
	 */
	public int purgeByUnpurgedPuncts (ArrayList unpurgedPuncts);
	
	/**
	 * @param key The join key to check for drop condition.
	 */
	boolean checkDropCondition(Object key, boolean checkAntiPunctFlag);

	void clearUnpurgedPunctList();

	/**
	 * These accessors let the punctuation store and the unpurged punctuation list be read or
	 * replaced as whole objects.
	 */
	Hashtable getPunctuationstore();

	ArrayList getUnpurgedPunctList();

	void setPunctuationStore(Hashtable punctStore);

	void setUnpurgedPunctList(ArrayList unpurgedPuncts);
	
}
