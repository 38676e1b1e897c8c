package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;
import edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils.BlankString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Keeps three tables keyed by Machine: the normalized machine cost, the raw cost, and a list of
 * NodeCost entries.
 */
public class CostTable
{
	//Table of the cost of each machine
	private Hashtable machineCost;
	//Table of the cost of each node
	private Hashtable nodeCost;
	//a table that contains the Real cost of the machine, ie the actual used memory/CPU etc, and is not normalized
	private Hashtable rawCost;
	
	/**
	 * Seeds every machine with zero costs and an empty node list, so each getter finds an entry
	 * for every machine.
	 */
	public CostTable(Machine[] m)
	{
		machineCost = new Hashtable(m.length);
		nodeCost = new Hashtable(m.length);
		rawCost = new Hashtable(m.length);
		for(int i =0; i< m.length;i++)
		{
			this.machineCost.put(m[i],new Double(0));
			this.rawCost.put(m[i],new Double(0));
			nodeCost.put(m[i],new ArrayList(5));
		}
				
	}//CostTable
	
	/**
	 * Leaves all tables empty. The size is only the initial Hashtable capacity.
	 */
	public CostTable(int size)
	{
		machineCost = new Hashtable(size);
		nodeCost = new Hashtable(size);
		rawCost = new Hashtable(size);				
	}//CostTable
	
	/**
	 * Returns the machines of the raw cost table, or of the machine cost table if no raw costs are set.
	 */
	public Enumeration getMachines()
	{
		if(rawCost.size()>0)	
			return rawCost.keys();
		else
			return machineCost.keys();
	}
	
	public void put(Machine m, double cost)
	{		
		// Replaces any earlier machine cost for m.
		this.machineCost.put(m,new Double(cost));
	}
	
	public void put(Machine m, NodeCost nc)
	{
		ArrayList queryObjects;
	
		// The list returned is the one stored in the table, so re-putting it only matters when a
		// new list was created.
		if((queryObjects = getNodeCost(m)) == null)
		{
			//if the arraylist is null, create a new one
			queryObjects = new ArrayList();
		}
		//add the new operator
		queryObjects.add(nc);
		//reput the value in the hashtable
		nodeCost.put(m,queryObjects);		
	}
	
	public void put(Machine m, NodeCost nc, int index)
	{
		ArrayList queryObjects;
	
		if((queryObjects = getNodeCost(m)) == null)
		{
			//if the arraylist is null, create a new one
			queryObjects = new ArrayList();
			queryObjects.add(nc);
			nodeCost.put(m,queryObjects);
		}
		else
		{
			//add the new operator at the index given
			queryObjects.add(index,nc);
			//reput the value in the hashtable
			nodeCost.put(m,queryObjects);
		}
	}	
	//*******************************************************************
	public	void putRawCost(Machine m, double cost)
	{
		this.rawCost.put(m,new Double(cost));
	}//putRawCost
	//*******************************************************************

	public double getMachineCost(Machine m)
	{
		// A machine with no entry counts as cost 0.
		if(machineCost == null)return 0;

		if (machineCost.get(m) == null)
		{
			return 0;
		}
		else
		{
			Double d = (Double) machineCost.get(m);
			return d.doubleValue();
		}
	}//getcost
	
	public double getRawCost(Machine m)
	{
			// m must have a raw cost entry. Unlike getMachineCost, there is no default of 0.
			Double d = (Double) rawCost.get(m);
			return d.doubleValue();
	}//getcost	
		
	public ArrayList getNodeCost(Machine m)
	{
		// Returns the stored list, so changes made by the caller show up in the table. Returns
		// null if nothing was put for m.
		ArrayList a = (ArrayList) this.nodeCost.get(m);
		return a;
	}//get NodeCost
	
	public String toString()
	{
		// Every column is cut or padded to exactly 10 characters so the rows line up under the
		// header.
		int maxLength = 10;
		String ret = new String();
		
		ret += "-----------------------------------------------------\n";
		ret += "|                    Cost Table                     |\n";
		ret += "-----------------------------------------------------\n";
		ret += "| Machine    | Norm. Cost | Cost       | Nodes      |\n";
		ret += "-----------------------------------------------------\n";

		// Rows follow the machine cost keys, and every machine printed must also have a raw cost
		// entry.
		Enumeration e = this.machineCost.keys();
		while(e.hasMoreElements())
		{
			Machine m = (Machine) e.nextElement();
			
			double d =  getMachineCost(m);
			double d2 = getRawCost(m);
			ArrayList a = getNodeCost(m);
			
			String machineName = m.getMachineName();
			String doubleCost = Double.toString(d);
			String rawCost = Double.toString(d2);
																		
			if (machineName.length() > maxLength)
				machineName = machineName.substring(0,maxLength);
			if (machineName.length() < maxLength)
				machineName = machineName.concat(BlankString.createWhiteSpace(maxLength-machineName.length()));

			if (doubleCost.length() > maxLength)
				doubleCost = doubleCost.substring(0,maxLength);
			if (doubleCost.length() < maxLength)
				doubleCost = doubleCost.concat(BlankString.createWhiteSpace(maxLength-doubleCost.length()));

			if (rawCost.length() > maxLength)
				rawCost = rawCost.substring(0,maxLength);
			if (rawCost.length() < maxLength)
				rawCost = rawCost.concat(BlankString.createWhiteSpace(maxLength-rawCost.length()));

			ret += "| " + machineName + " | " + doubleCost + " | " + rawCost + " | ";
			String nodeCost = new String("");
			if(a!=null)
			if(a.size()>0)
			{
				Iterator i = a.iterator();			
				// The first node shares the machine's row. Later nodes go on continuation rows
				// with blank machine and cost columns.
				NodeCost nc = (NodeCost) i.next();
				nodeCost = nc.toString();
				if (nodeCost.length() > maxLength)
					nodeCost = nodeCost.substring(0,maxLength);
				if (nodeCost.length() < maxLength)
					nodeCost = nodeCost.concat(BlankString.createWhiteSpace(maxLength-nodeCost.length()));
				ret += nodeCost+" |\n";

				while(i.hasNext())
				{
					nc = (NodeCost) i.next();
					nodeCost = nc.toString();
					if (nodeCost.length() > maxLength)
						nodeCost = nodeCost.substring(0,maxLength);
					if (nodeCost.length() < maxLength)
						nodeCost = nodeCost.concat(BlankString.createWhiteSpace(maxLength-nodeCost.length()));
					ret += "|                                      | "+nodeCost+" |\n";					
				}
			}	
			if((a==null)||(a.size()==0))
				ret += BlankString.createWhiteSpace(maxLength)+" |\n";
			ret += "-----------------------------------------------------\n";
		}
		return ret;
	}//toString
	
	/**
	 * Check for the maximum machine raw cost and return the value.
	 *
	 * @return the maximum machine raw cost
	 */
	public double maxRawCost()
	{
		// Double.MIN_VALUE is the smallest positive double, so an empty table or one with all-zero
		// costs returns that tiny value rather than 0.
		double max = Double.MIN_VALUE;
		
		//check for the maximum machine raw cost
		Collection c = rawCost.values();
		Iterator i = c.iterator();
		while(i.hasNext())
		{
			double temp = ((Double) i.next()).doubleValue();
			if(temp>max)	max = temp;
		}//i		
		
		return max;
			
	}//maxRawCost	
	
	/**
	 * Check for the maximum machine cost and return the value.
	 *
	 * @return the maximum cost
	 */
	public double maxCost()
	{
		// Starting at 0 means an empty table, or one with no positive cost, returns 0.
		double max = 0;
		
		//check for the maximum machine cost
		Collection c = machineCost.values();
		Iterator i = c.iterator();
		while(i.hasNext())
		{
			double temp = ((Double) i.next()).doubleValue();
			if(temp>max)	max = temp;
		}//i		
		
		return max;
			
	}//maxCost	
	
	/**
	 * Check for the maximum machine cost and return the machine.
	 *
	 * @return the Machine that has the highest cost
	 */
	public Machine maxMachine()
	{
		Machine m = null;
		// Only costs above 0 qualify, so this returns null when no machine has a positive cost. On
		// ties, the first machine in Hashtable order wins.
		double max = 0;
		
		//check for the maximum machine cost
		Enumeration e = machineCost.keys();
		while(e.hasMoreElements())
		{
			Machine n = (Machine) e.nextElement();
			double temp = getMachineCost(n);
			if(temp>max)
			{
				max = temp;
				m = n;
			}
		}//next
		
		return m;
			
	}//maxMachine	
	
	/**
	 * Check for the nth maximum machine cost and return the machine.
	 *
	 * @return the Machine that has the nth highest cost
	 */
	public Machine NthMaxMachine(int nth)
	{
		// Example: with costs 0.9, 0.5 and 0.2, nth 2 returns the machine at 0.5. An nth of 0 or
		// less returns null.
		Machine m = null;
		ArrayList usedUp = new ArrayList();
		double max = Double.MAX_VALUE;
		double nextLowest = 0;
		
		int i;
		for (i = nth; i > 0; i--)
		{		
			//check for the highest machine cost not above the previous one
			m = null;
			Enumeration en = machineCost.keys();
			while(en.hasMoreElements())
			{
				Machine n = (Machine) en.nextElement();
				double temp = getMachineCost(n);
			
				// usedUp lets machines with equal costs each be picked once, since costs equal to
				// the previous maximum still pass.
				if((temp<=max)&&(temp>nextLowest)&&(!usedUp.contains(n)))
				{
					nextLowest = temp;
					m = n;
				}
			}//next
			usedUp.add(m);
			max = nextLowest;
			nextLowest = Double.MIN_VALUE;
		}
		return m;	
	}//NthMaxMachine		
		
		/**
	 * Check for the minimum machine raw cost and return the value.
	 *
	 * @return the minimum machine raw cost
	 */
	public double minRawCost()
	{
		// An empty table returns Double.MAX_VALUE.
		double min = Double.MAX_VALUE;
		
		//check for the minimum machine raw cost
		Collection c = rawCost.values();
		Iterator i = c.iterator();
		while(i.hasNext())
		{
			double temp = ((Double) i.next()).doubleValue();
			if(temp<min)	min = temp;
		}//i		
		
		return min;
			
	}//minRawCost	
	
	/**
	 * Check for the minimum machine raw cost and return the value that is not equal to the
	 * number given.
	 *
	 * @return the minimum machine raw cost that is not equal to the value given.
	 */
	public double minRawCostExcept(double min)
	{
		double Smin = Double.MAX_VALUE;
		
		//check for the minimum machine raw cost
		Collection c = rawCost.values();
		Iterator i = c.iterator();
		while(i.hasNext())
		{
			double temp = ((Double) i.next()).doubleValue();
			// Every entry equal to min is skipped, duplicates included. Returns Double.MAX_VALUE
			// if no other value exists.
			if((temp<Smin)&&(temp!=min))	Smin = temp;
		}//i
		
		return Smin;
			
	}//minRawCost except
		
	/**
	 * Check for the minimum machine cost and return the value that is not equal to the
	 * number given.
	 *
	 * @return the minimum machine cost that is not equal to the value given.
	 */
	public double minCostExcept(double min)
	{
		double Smin = Double.MAX_VALUE;
		
		//check for the minimum machine cost
		Collection c = machineCost.values();
		Iterator i = c.iterator();
		while(i.hasNext())
		{
			double temp = ((Double) i.next()).doubleValue();
			if((temp<Smin)&&(temp!=min))	Smin = temp;
		}//i		
		return Smin;			
	}//minCost except					
	
	/**
	 * Check for the minimum machine cost and return the value.
	 *
	 * @return the minimum
	 */
	public double minCost()
	{
		double min = Double.MAX_VALUE;
		
		//check for the minimum machine cost
		Collection c = machineCost.values();
		Iterator i = c.iterator();
		while(i.hasNext())
		{
			double temp = ((Double) i.next()).doubleValue();
			if(temp<min)	min = temp;
		}//i		
		
		return min;
			
	}//minCost					
	
	/**
	 * Check for the minimum machine cost and return the machine.
	 *
	 * @return the Machine that has the lowest cost
	 */
	public Machine minMachine()
	{
		Machine m = null;
		// Returns null for an empty table.
		double min = Double.MAX_VALUE;
		
		//check for the minimum machine cost
		Enumeration e = machineCost.keys();
		while(e.hasMoreElements())
		{
			Machine n = (Machine) e.nextElement();
			double temp = getMachineCost(n);
			if(temp<min)
			{
				min = temp;
				m = n;
			}
		}//next
		
		return m;			
	}//minMachine
	/**
	* @return the size of the machine table
	*/
	public int size() {
		// Counts machines with a machine cost entry, not those with raw costs or node lists.
		return this.machineCost.size();
	}

	/**
		removes the node from the machine
	*/
	public void remove(Machine m, XATNode node) 
	{
		ArrayList queryObjects;

		if((queryObjects = getNodeCost(m)) == null)
		{
			//if the arraylist is null
			return;
		}
		int i = 0;
		for(i = 0; i < queryObjects.size(); i++)
		{
			NodeCost nc = (NodeCost) queryObjects.get(i);
			if(node.equals(nc.getNode()))
			{
				queryObjects.remove(i);
				// Steps back after a removal so the element that moved into slot i is checked too.
				// This way every matching entry is removed.
				i--;
			}
		}//next		
	}
	
	public DistributionTable convertToDistributionTable()
	{
		DistributionTable dt = new DistributionTable();
		
		Enumeration e = getMachines();
		while(e.hasMoreElements())
		{
			Machine m = (Machine) e.nextElement();
			// Each machine from getMachines must have a node list, because getNodeCost returns
			// null otherwise.
			Iterator i = getNodeCost(m).iterator();
			while(i.hasNext())
			{
				NodeCost nc = (NodeCost) i.next();
				XATNode node = nc.getNode();
				dt.add(node,m);		
			}						
		}//next machine
		
		return dt;
	}//convertToDistributionTable

}//class
