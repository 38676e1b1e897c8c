package edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This class contains all of the current statistics but does not contain information other than a name and int id to identify its associated <b>XATQueryObject</b>, this class is used as an easy to send object.
 */
public class LightWeightStatistic implements Serializable {
	/**
	 * place to store the mapping of LightWeightObject to <b>Hashtable</b>
	 */
	public Hashtable stats;

	/**
	 * the name of the runtime machine
	 */
	private String machineName;
	
	/**
	 * the names of the statistics to be tracked
	 */
	private ArrayList statNames;


	/**
	 * Default constructor
	 */
	public LightWeightStatistic() {
		// Leaves stats empty. Only the other constructor takes a snapshot.
		machineName = "empty";
		stats = new Hashtable();
		statNames = new ArrayList();
	}

	/**
	 * Collects the named statistics for all known query objects
	 * 
	 * @param machineName -the name of this runtime machine
	 * @param statsToCollect -the names of the statistics to collect
	 */
	public LightWeightStatistic(String machineName, ArrayList statsToCollect) {
		this.machineName = machineName;
		stats = new Hashtable();
		// The caller's list is kept by reference, not copied.
		statNames = statsToCollect;
		create();
	}

	/**
	 * Gets the name of this machine
	 * 
	 * @return <b>String</b> -the machine name
	 */
	public String getMachineName() {
		return machineName;
	}

	/**
	 * Driver method to create the light weight property
	 */
	private void create() {
		// Values are read once, here at construction. Later changes in the gatherer are not
		// reflected in this object.
		StatisticsGatherer gatherer = StatisticsGatherer.getStatisticsGather();
		//for each object
		Iterator queryObjects = gatherer.getAllKnownQueryObjects();
		while( queryObjects.hasNext() ) {
			Hashtable temp = new Hashtable();
			XATQueryObject qo = (XATQueryObject)queryObjects.next();
			LightWeightQueryObject lwqo = qo.getLightWeightQueryObject();
			Iterator statNameIterator = statNames.iterator();
			while(statNameIterator.hasNext()){
				String statName = (String)statNameIterator.next();
				// Statistics the object does not support are skipped. Objects left with none get
				// no entry, so lookups for them return null.
				if( qo.isValidStatistic(statName) ) {
					temp.put(statName, gatherer.getValue(statName, qo));
				}
			}
			//only keep those items with stats gathered
			if ( temp.size() > 0 )
				stats.put(lwqo, temp);
		}
	}

	/**
	 * Simply calls the <b>Hashtable</b> keys method for the light weight query objects
	 * 
	 * @return <b>Enumeration</b> -<b>LightWeightQueryObject<b>'s strored in the <b>Hashtable</b>
	 */
	public Enumeration getKeys() {
		return stats.keys();
	}

	/**
	 * Returns a <b>Hashtable</b> for this <b>QueryObject</b>
	 * 
	 * @param queryObject -the Query Object in question
	 * @return <b>Hashtable</b> -the Hashtable containing all of the stats as a <b>String</b> for this <b>QueryObject</b>
	 */
	public Hashtable get(LightWeightQueryObject queryObject) {
		return (Hashtable)stats.get(queryObject);
	}

	/**
	 * Returns a value of the statistic from the passed in <b>QueryObject</b>
	 * 
	 * @param queryObject - the <b>QueryObject</b>
	 * @param statistic -the statistic
	 * @return <b>String</b> -the value of the statistic for this <b>QueryObject</b>
	 */
	public String get(LightWeightQueryObject queryObject, String statistic) {
		// The query object must have an entry. Otherwise temp is null and the lookup throws.
		Hashtable temp = get(queryObject);
		return (String)temp.get(statistic);
	}

	/**
	 * Returns the value of this statistic for any <b>QueryObject</b>
	 * 
	 * @param statistic -the named statistic
	 * @return <b>sring</b> -the value of the statistic
	 */
	public String get(String statistic) {
		// Returns the first match in Hashtable enumeration order. Which object's value is returned
		// is not fixed when several objects carry the statistic.
		Enumeration keys = stats.keys();
		while( keys.hasMoreElements() ) {
			LightWeightQueryObject xqo = (LightWeightQueryObject)keys.nextElement();
			Hashtable temp = (Hashtable)stats.get(xqo);
			if ( temp.get(statistic) != null )
				return (String)temp.get(statistic);
		}
		return null;
	}

	/**
	 * Gets the associated <b>LightWeightQueryObject</b> with this <b>XATNode</b> and returns it
	 * 
	 * @param node -<b>XATNode</b> that holds the <b>XATOperator</b> that has the id of the <b>LightWeightQueryObject</b> that we are looking for
	 * @return <b>LightWeightQueryObject</b> -the associated object or null if not found
	 * @exception Exception -any exception thrown
	 */
	public LightWeightQueryObject getQueryObject(XATNode node) throws Exception {
		// The node's operator must be an XATStreamOperator, or the cast throws ClassCastException.
		XATStreamOperator op = (XATStreamOperator)node.getOperator();
		int id = op.getObjectID();
		Enumeration e = getKeys();
		while( e.hasMoreElements() ) {
			LightWeightQueryObject lwqo = (LightWeightQueryObject)e.nextElement();
			// do not take care of system objects
			if ( lwqo.getClassName().indexOf("SystemObject") < 0 )
				if ( id == lwqo.getObjectID() )
					return lwqo;
		}
		return null;
	}

	/**
	 * Returns a <b>String</b> representation of this object
	 * 
	 * @return <b>String</b> -object represented as a string
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		String temp = "" + machineName + " " + stats.toString();
		return temp;
	}
}
