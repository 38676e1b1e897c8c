package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.LightWeightStatistic;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class that holds lists with one entry per machine. Each entry contains
 * a LightWeightStatistic object from that machine
 */
public class StatisticsTable {
	
	
	/**
	 * Keyed by Machine, so lookups depend on Machine's equals and hashCode.
	 */
	private Hashtable table;

	
	/**
	 * Constructor
	 * 
	 * @param m Array of machines
	 */
	public StatisticsTable(Machine[] m){
		table = new Hashtable(m.length);
		
		// init the table
		for(int i=0; i<m.length; i++){
			// Every machine starts with an empty statistic, so get returns non-null for these
			// machines.
			table.put(m[i],new LightWeightStatistic());
		}
	}
	
	/**
	 * put a value in the table
	 * @param lws Lightweightstat
	 * @param m Machine
	 */
	public synchronized void put(Machine m, LightWeightStatistic lws){
		// Hashtable rejects a null statistic or machine with NullPointerException.
		table.put(m,lws);
	}
	
	/**
	 * Get a LightWeightStatistics from a machine
	 * @param m The Machine
	 * @return LightWeightStatistic
	 */
	public synchronized LightWeightStatistic get(Machine m){
		// Returns null for a machine never added.
		return (LightWeightStatistic)table.get(m);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		String ret = new String();
		ret += "\n           Statistic Table            \n";
		ret += "--------------------------------------\n";
		
		Enumeration e = table.keys();
		while(e.hasMoreElements()){
			Machine m = (Machine) e.nextElement();
			LightWeightStatistic l = (LightWeightStatistic)table.get(m);
			
			ret += m.getMachineName()+" | "+l.toString()+"\n";
		}
		
		return ret;
	}

	public int size() {
	   return table.size();
	}

	/**
	 * Hashtable key enumerations are not fail-fast, so puts made during a cost pass go unreported.
	 */
	public Enumeration keys() {
	   return table.keys();
	}
}
