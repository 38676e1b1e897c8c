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
 * Cost model that rates each machine by the summed average tuple processing time of its active
 * operators, and each operator by its share of that sum.
 */
public class AverageTupleExecutionTime extends CostModel
{
	/**
	 * The constructor of the Cost Model. It sets the required statistics
	 * and the StatisticsTable to use.
	 *
	 */		
	public AverageTupleExecutionTime(StatisticsTable st)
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
	 * required statistics: the default memory statistics and the average tuple
	 * processing time.
	 */
	protected void setStatistics()
	{
		// Call super to initialize the default statistics
		super.setStatistics();
		this.requiredStats.add("AVERAGE_TUPLE_PROCESSING_TIME");		
	}//setStatistics
	
	/**
	 * The cost is determined by the average tuple processing time of the active operators.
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
				double time = 0;
				
				Enumeration en = lws.getKeys();
				while(en.hasMoreElements())
				{
					LightWeightQueryObject xqo  = (LightWeightQueryObject) en.nextElement();
										
					if(xqo.isActive())
					{
						
						//for every active operator add 
						//"AVERAGE_TUPLE_PROCESSING_TIME"
						//the time will be a value between 0 and no upper limit
						time+= Double.parseDouble(lws.get(xqo, "AVERAGE_TUPLE_PROCESSING_TIME"));
					}
									
				}//next op
				// The raw cost is the total over the active operators, 0 for a machine with none.
				ct.putRawCost(m, time);
				
				//linear lormalize the total costs for this machine to 0-1
				ct = linearLormalize(ct,MAXIMIZE);
				
				//place the costs of the nodes in the costTable
				//for every operator on machine get 
				//"AVERAGE_TUPLE_PROCESSING_TIME"
				//relative to the total time of the machine
				ArrayList nodes = dt.getOperatorsOnMachine(m);
				Iterator i = nodes.iterator();
				while(i.hasNext())
				{
					XATNode node = (XATNode) i.next();					
					
					LightWeightQueryObject xqo  = lws.getQueryObject(node);
					
					// The node's own time is read whether or not its operator is active.
					double thisTime = Double.parseDouble(lws.get(xqo, "AVERAGE_TUPLE_PROCESSING_TIME"));
										
					// Example: an operator time of 2.0 on a machine totalling 8.0 gives a cost of
					// 0.25. A zero total, or an inactive operator left out of it, gives a cost of 0.
					if(time > 0 && xqo.isActive())
					{
						cost = thisTime/time;
					}
					else
					{
						cost = 0;
					}
					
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
