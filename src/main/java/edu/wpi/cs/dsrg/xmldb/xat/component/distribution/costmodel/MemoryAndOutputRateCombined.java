package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.LightWeightStatistic;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Quantifies the cost of each machine by the output rate of its hash join
 * since the last calculation, per join partition. The used memory is kept as the raw cost.
 */
public class MemoryAndOutputRateCombined extends CostModel
{

	/**
	 * Last seen output total per machine, stored as a String. It turns the running total into the
	 * amount produced between calls.
	 */
	Hashtable previousResults = new Hashtable();		
	/**
	 * The constructor of the Cost Model. It sets the required statistics
	 * and the StatisticsTable to use.
	 *
	 */		
	public MemoryAndOutputRateCombined(StatisticsTable st)
	{
		this.st = st;
		this.requiredStats = new ArrayList();
		this.setStatistics();
		
		Enumeration e = st.keys();
		while(e.hasMoreElements())
		{
			Machine m = (Machine) e.nextElement(); 
			// Every machine starts at "0", so the first call measures from zero. calculateCost
			// expects each machine it sees to have an entry here.
			previousResults.put(m,"0");
		}//next
		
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
	 * required statistics: the default memory statistics, the total number of
	 * tuples outputted and the join partition number.
	 */
	protected void setStatistics()
	{
		// Call super to initialize the default statistics
		super.setStatistics();
		
		//Add the rest of the stats here
		this.requiredStats.add("NUMBER_OF_TUPLES_OUTPUTTED_TOTAL");
		this.requiredStats.add("JOIN_PARTITION_NUMBER");		
	}//setStatistics
	
	/**
	 * Gets the used memory of each Machine as its raw cost, and the number of
	 * tuples output by its hash join since the last call, divided by the
	 * partition number, as its cost.
	 *
	 * @return the table of costs for the machines
	 */
	public CostTable calculateCost(StatisticsTable st, DistributionTable dt)
	{
		this.dt = dt;
		this.st = st;
		
		//place in a hash table key = machine element = cost
		CostTable ct = new CostTable(st.size());
		
		Enumeration e = st.keys();
		while(e.hasMoreElements())
		{
			Machine m = (Machine) e.nextElement(); 
			LightWeightStatistic lws = st.get(m);
												
			double mem = 0;
			double outputNum = 0;
			// Reset for each machine so one machine's figures never carry over to the next.
			int partNum = 0;
						
			String memS = lws.get("USED_MEMORY");
			if(memS!=null)
				mem = Double.parseDouble(memS);
			
			ct.putRawCost(m,mem);
				
			Enumeration en = lws.getKeys();
			while(en.hasMoreElements())
			{
				//get the operator
				LightWeightQueryObject xqo  = (LightWeightQueryObject) en.nextElement();
				String operatorName = xqo.getClassName();
				// If a machine runs several hash join operators, the last one enumerated sets the
				// output and partition numbers.
				if(operatorName.endsWith("SymmMwayHashJoinOperatorImp"))
				{					
					String outNumS = lws.get(xqo, "NUMBER_OF_TUPLES_OUTPUTTED_TOTAL");
					if(outNumS!=null)
						outputNum =  Double.parseDouble(outNumS);
												
					String partNumStr = lws.get(xqo, "JOIN_PARTITION_NUMBER");
					if(partNumStr!=null)
						partNum = Integer.parseInt(partNumStr);					
				}
			}//next
			
			//output since the last calculation per partition
			double rate = 0;
			double previousVal = Double.parseDouble((String) previousResults.get(m));
			// Example: a total of 1500, a previous total of 900 and 3 partitions give a rate of
			// 200. Without a partition number the rate stays 0.
			if(partNum !=0)
				rate =  (outputNum-previousVal)/partNum;
			
			// The rate is stored without normalization, so it is not limited to 0 to 1. The raw
			// cost holds the used memory.
			ct.put(m,rate);
			
			System.out.println("Machine:"+m.getMachineName()+" UsedM:"+ mem+" Out:"+outputNum+":"+" PNum:"+partNum+" Rate:"+rate);
			
			// Stored even when the partition number is 0, so the next delta starts from this
			// total.
			previousResults.put(m,""+outputNum);
		}//for each machine
		//return cost table	
		return ct;	
	}//calculateCost
	
}//class
