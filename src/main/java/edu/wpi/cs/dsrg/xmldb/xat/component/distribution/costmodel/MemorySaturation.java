package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.LightWeightStatistic;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Rates each machine by the memory saturation of its operators named "Tree...", normalized against
 * the highest machine. Each node on the machine gets the machine's cost.
 */
public class MemorySaturation extends CostModel
{
	/**
	 * The constructor of the Cost Model. It sets the required statistics
	 * and the StatisticsTable to use.
	 *
	 */		
	public MemorySaturation(StatisticsTable st)
	{
		this.st = st;
		this.requiredStats = new ArrayList();
		// setStatistics appends to requiredStats, so the list must exist first.
		this.setStatistics();
		
	}//constructor
	
	/**
	 * Returns the names of all statistics this CostModel requires.
	 * @return the names of all statistics this CostModel requires.
	 * @see Iterator
	 */
	public Iterator requiredStatistics()
	{
		return this.requiredStats.iterator();
		
	}//getRequiredStatistics
	
	/**
	 * Adds the statistics that will be used to compute the cost to the list of
	 * required statistics: the default memory statistics and the memory saturation.
	 */
	protected void setStatistics()
	{
		// Call super to initialize the default statistics
		super.setStatistics();
		this.requiredStats.add("MEMORY_SATURATION");
		
	}//setStatistics
		
	/**
	 * this cost model will only check for memory saturation
	 *
	 * @return the table of costs for the machines and the nodes
	 */
	public CostTable calculateCost(StatisticsTable st, DistributionTable dt)
	{
		
		this.dt = dt;
		this.st = st;
		
		CostTable ct = new CostTable(st.size());
	
		Enumeration e = st.keys();
		while(e.hasMoreElements())
		{
			Machine m = (Machine) e.nextElement(); 
			LightWeightStatistic lws = st.get(m);
												
			double mem = 0;
			Enumeration en = lws.getKeys();
			while(en.hasMoreElements())
			{
				LightWeightQueryObject xqo  = (LightWeightQueryObject) en.nextElement();
				// If several operators match, the last one enumerated sets the raw cost. A machine
				// with no match gets a raw cost of 0.
				if(xqo.getName().startsWith("Tree"))
				{
					// A missing or unparsable value throws here. This method has no catch, unlike
					// the other cost models.
					mem = Double.parseDouble(lws.get(xqo, "MEMORY_SATURATION"));
				}
								
			}//next
			ct.putRawCost(m,mem);
			
		}//for each machine
		
		//linear lormalize the total costs for all machines to 0-1
		ct = linearLormalize(ct,MAXIMIZE);
		
		e = st.keys();
		while(e.hasMoreElements())
		{
			Machine m = (Machine) e.nextElement();
						
			ArrayList nodes = dt.getOperatorsOnMachine(m);
			int numNodes = nodes.size();			
			Iterator i = nodes.iterator();
			while(i.hasNext())
			{
				XATNode node = (XATNode) i.next();
				// Every node gets the machine's whole cost, not a share of it.
				NodeCost nc = new NodeCost(node,ct.getMachineCost(m));
				ct.put(m, nc);
			}//next node					
		}//for each machine
		//return cost table	
		return ct;	
	}//calculateCost
	
}//class
