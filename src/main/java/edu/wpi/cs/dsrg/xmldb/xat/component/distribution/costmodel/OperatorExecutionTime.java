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
 * Cost model which measures the portion of a machines
 * total processing time that it spends on each operation
 */
public class OperatorExecutionTime extends CostModel{
	
	
	
	/**
	 * requiredStats must exist before setStatistics runs, because setStatistics adds this model's
	 * statistic names to it.
	 */
	public OperatorExecutionTime(StatisticsTable st){
        this.st=st;
		requiredStats = new ArrayList();
        setStatistics();
	}
	
	
	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.CostModel#requiredStatistics()
	 */
	public Iterator requiredStatistics() {
		return requiredStats.iterator();
	}
	
	/**
	 * Adds the per-operator total run time that calculateCost reads for every operator key.
	 */
	protected void setStatistics(){
		super.setStatistics();
		requiredStats.add("TIME_TOOK_TO_RUN_TOTAL");
	}
	
	public CostTable calculateCost(StatisticsTable st, DistributionTable dt){
        this.dt=dt;
        this.st=st;
        CostTable ct=new CostTable(st.size());
      	
        try{
			// The LWS has stats for every operator on the machine
			// For each time we must divide by the total time to get the percentage
			// of execution time that the operator took up   
       		Enumeration e = st.keys();
       		while(e.hasMoreElements()){
       			Machine m = (Machine)e.nextElement();


       			LightWeightStatistic lws = st.get(m);
				
				// Only active operators add to the machine total, which is the raw cost; a machine
				// with no active operator gets a raw cost of 0.
				double time=0;
				Enumeration en=lws.getKeys();
				while(en.hasMoreElements()){
				  LightWeightQueryObject xqo=(LightWeightQueryObject)en.nextElement();
				  if(xqo.isActive()){
					time += Double.parseDouble(lws.get(xqo,"TIME_TOOK_TO_RUN_TOTAL"));
				  }
				}
				ct.putRawCost(m,time);
				// This should have the raw costs for the total time on the machine
				// Now we need to divide by it to normalize all the times.
				ct=linearLormalize(ct,MAXIMIZE);
				
				// Get the nodes on the machine
				ArrayList nodes = dt.getOperatorsOnMachine(m);
				Iterator i = nodes.iterator();
				while(i.hasNext()){
					XATNode node = (XATNode)i.next();
					LightWeightQueryObject xqo=lws.getQueryObject(node);
					double thisTime=Double.parseDouble(lws.get(xqo,"TIME_TOOK_TO_RUN_TOTAL"));
					double cost;
					// Each node's share of the active time. With times 2 and 6, the total is 8 and
					// the shares are 0.25 and 0.75. With no active time, every node costs 0 rather
					// than dividing by zero, and an inactive node, left out of the total, costs 0.
					if(time>0 && xqo.isActive()) cost=thisTime/time;
					else cost=0;
					NodeCost nc = new NodeCost(node,cost); // We now have the cost
					ct.put(m,nc);
				}		

       		} // end of getting as much info as we may have for this analysis.
       		return ct; // Return the cost table.
			}catch(Exception e){
					   e.printStackTrace();
		}   
		return ct;					
	}// end calculate Cost()
	
}// end OperatorExecutionTime
