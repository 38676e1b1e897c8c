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
 * Rates machines by the total queued input tuples of their active operators named "Op...". Each
 * node gets its queue's share of that total.
 */
public class NumTuplesInQueue extends CostModel
{
	/**
	 * The constructor of the Cost Model. It sets the required statistics
	 * and the StatisticsTable to use.
	 *
	 */		
	public NumTuplesInQueue(StatisticsTable st)
	{
		this.st = st;
		this.requiredStats = new ArrayList();
		// setStatistics appends to requiredStats, so the list must exist before this call.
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
	 * required statistics: the default memory statistics and the number of
	 * tuples in the input queues.
	 */
	protected void setStatistics()
	{
		// Call super to initialize the default statistics
		super.setStatistics();
		this.requiredStats.add("NUMBER_OF_TUPLES_IN_INPUT_QUEUES");
		
	}//setStatistics
	
	/**
	 * The cost is determined by the number of tuples in the queue.
	 * For each machine, go throught the statistics and compute cost. Then normalize the value.
	 *
	 * @return the table of costs for the machines and the nodes
	 */
	public CostTable calculateCost(StatisticsTable st, DistributionTable dt)
	{
		
		this.dt = dt;
		this.st = st;
		
		CostTable ct = new CostTable(st.size());
		// Any exception, such as a missing or unparsable statistic, is printed and the table
		// filled so far is returned.
		try
		{
			 //cost is a value from 0 to 1 the larger the nubmer 
			// the worse it is for that machine
			double cost = 0;
		
			Enumeration e = st.keys();
			while(e.hasMoreElements())
			{
				Machine m = (Machine) e.nextElement(); 
				LightWeightStatistic lws = st.get(m);
													
				double tuples = 0;
				
				Enumeration en = lws.getKeys();
				while(en.hasMoreElements())
				{
					LightWeightQueryObject xqo  = (LightWeightQueryObject) en.nextElement();
										
					if(xqo.getName().startsWith("Op"))
					{
						if(xqo.isActive())
						{
							//for every operator get 
							//"NUMBER_OF_TUPLES_IN_INPUT_QUEUES"
							//the queue will be a value between 0 and no upper limit
							tuples+= Double.parseDouble(lws.get(xqo,"NUMBER_OF_TUPLES_IN_INPUT_QUEUES"));
						}
					}					
				}//next op
				// The raw cost is the total over the active "Op" operators, 0 for a machine with none.
				ct.putRawCost(m, tuples);
												
				//linear lormalize the total costs for this machine to 0-1
				ct = linearLormalize(ct,MAXIMIZE);
				
				//place the costs of the nodes in the costTable
				//for every operator on machine get 
				//"NUMBER_OF_TUPLES_IN_INPUT_QUEUES"
				//relative to the total tuples of the machine
				ArrayList nodes = dt.getOperatorsOnMachine(m);
				Iterator i = nodes.iterator();
				while(i.hasNext())
				{
					XATNode node = (XATNode) i.next();					
					
					LightWeightQueryObject xqo  = lws.getQueryObject(node);
					
					// Read for every node on the machine, whatever its name or active state.
					double thisQueue = Double.parseDouble(lws.get(xqo,"NUMBER_OF_TUPLES_IN_INPUT_QUEUES"));					
					
					// Example: 30 queued tuples on a machine totalling 120 give a cost of 0.25.
					// Nodes left out of the total, or a zero total, give a cost of 0.
					boolean counted = xqo.getName().startsWith("Op") && xqo.isActive();
					cost = (counted && tuples > 0) ? thisQueue/tuples : 0;
					
					NodeCost nc = new NodeCost(node,cost);
					ct.put(m, nc);
					
				}//next node
				
			}//next Machine
					
			return ct;
		}
		catch (Exception e){e.printStackTrace();} 
		
		return ct;
	}//getCostTable
	
}//class
