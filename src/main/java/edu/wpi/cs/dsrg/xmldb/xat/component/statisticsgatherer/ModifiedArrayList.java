package edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;

/**
 * An array list of <b>StatisticsObject</b>s that can also look them up by their associated query object
 */
public class ModifiedArrayList extends ArrayList {
	
	/**
	 * The lookup table for this array list
	 */
	private Hashtable lookUpTable = new Hashtable();

	/**
	 * Constructs an modified array list
	 * @see java.util.ArrayList#ArrayList()
	 */
	public ModifiedArrayList() {
		super();
	}

	/**
	 * Constructs a modified array list
	 * @param initialCapacity - the initial capacity of the array list
	 * @see java.util.ArrayList#ArrayList(int)
	 */
	public ModifiedArrayList(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Constructs an modified array list
	 * @param c the collection
	 * @see java.util.ArrayList#ArrayList(Collection)
	 */
	public ModifiedArrayList(Collection c) {
		super(c);
		for ( int i = 0; i < size(); i++ ){
			StatisticsObject so = (StatisticsObject)get(i);
			lookUpTable.put( so.getAssociatedQueryObject(), so);
		}
	}
	
	/**
	 * Adds the object and associates it with the Query Object for it.
	 * The object passed in <b>must</b> be a <b>StatisticsObject</b>.
	 * 
	 * @param o	the object to be added, this <b>must</b> be of type <b>StatisticsObject</b>
	 * @return <b>boolean</b>
	 * @see java.util.ArrayList#add(java.lang.Object)
	 */
	public boolean add(Object o) {
		// The element is added to the list before the cast, so a non-StatisticsObject stays in the
		// list and then causes a ClassCastException. The result is always true.
		if ( super.add( o ) ){
			StatisticsObject so = (StatisticsObject)o;
			// The lookup is keyed by query object. A second object with the same query object
			// replaces the first in the lookup, while both stay in the list. Only this method
			// and the collection constructor update the lookup table.
			lookUpTable.put( so.getAssociatedQueryObject(), o);
		}
		
		return true;
	}

	/**
	 * <p> Gets an Object via the identifier.  The identifier can be one of the following
	 * <ul>
	 * 	<li>-1, -2 both return the last object</li>
	 *  <li> -3 returns the first object</li>
	 * 	<li> -4 returns the middle object</li>
	 * 	<li> any other index returns the object of that position in the sorted list</li>
	 * </ul></p>
	 * 
	 * This method will not force a run to determine new values
	 * @param identifier -the identifier to get the object from
	 * @return <b>Object</b>
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.ModifiedArrayList#get(int)
	 */
	public Object getByIdentifier(int identifier) {
		return getByIdentifier(identifier, false);
	}
	
	/**
	 * <p> Gets an Object via the identifier.  The identifier can be one of the following
	 * <ul>
	 * 	<li>-1, -2 both return the last object</li>
	 *  <li> -3 returns the first object</li>
	 * 	<li> -4 returns the middle object</li>
	 * 	<li> any other index returns the object of that position in the sorted list</li>
	 * </ul></p>
	 * 
	 * This method can force a run
	 * 
	 * @param identifier -the identifier to get the object from
	 * @param updateValues	boolean indicating whether or not the new statistic should be recalculated
	 * @return <b>Object</b>
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.ModifiedArrayList#get(int)
	 */
	public Object getByIdentifier(int identifier, boolean updateValues) {
		//was it requested that the values be updated?  -> then update them
		if ( updateValues ){
			StatisticsGatherer stats = StatisticsGatherer.getStatisticsGather();
			Object oldCategory = stats.getCurrentCategory();
			// Works on an array snapshot, so the list is not traversed while values are being
			// updated.
			Object[] objs = super.toArray();
			for( int i = 0; i < objs.length; i++ ){
				StatisticsObject statsObj = (StatisticsObject)objs[i];
				// need to set the category for any queries such as get value via query object to work properly
				stats.setCurrentCategory( statsObj.getCategory() );
				stats.updateValue( statsObj.getPropertyName(), statsObj.getAssociatedQueryObject() );
			}
			// The caller's category is put back so that this refresh does not change it.
			stats.setCurrentCategory( oldCategory );
		}
		//sort the list before selecting an object
		Collections.sort( this );
		switch( identifier ){
			case -1:
			case -2:
				return getLast();
			case -3:
				return getFirst();
			case -4:
				// The middle is index size()/2, e.g. 2 for both size 5 and size 4.
				return (get(size()/2));
		}
		
		// Any other identifier is a plain index into the sorted list. On an empty list, -1, -2, -3
		// and -4 all throw IndexOutOfBoundsException.
		return get(identifier);
		
	}

	/**
	 * Gets the first object in the array list
	 * @return <b>Object</b>
	 * @see java.util.ArrayList#get(int)
	 */
	public Object getFirst(){
		return get(0);
	}

	/**
	 *	Gets the last object in the array list
	 * @return <b>Object</b>
	 * @see java.util.ArrayList#size()
	 */
	public Object getLast(){
		return get(size()-1);
	}

	/**
	 * Gets the StatisticsObject that is associated with this XATQuery Object 
	 * @param queryObject the associated query object
	 * @return the associated StatisticsObject, or null if none
	 */
	public StatisticsObject getStatisticsObject(XATQueryObject queryObject) {
		return (StatisticsObject)lookUpTable.get(queryObject);
	}

}
