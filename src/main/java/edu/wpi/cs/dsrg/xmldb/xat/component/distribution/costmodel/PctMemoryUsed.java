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
 * Cost model which measures the average amount of memory that
 * the machine is using. 
 */
 public class PctMemoryUsed extends CostModel{
	
	
	
	/**
	 * requiredStats must exist before setStatistics adds the memory percentage name to it.
	 */
	public PctMemoryUsed(StatisticsTable st){
        this.st=st;
		requiredStats = new ArrayList();
        setStatistics();
	}
	
	
	/*
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.CostModel#requiredStatistics()
	 */
	public Iterator requiredStatistics() {
		return requiredStats.iterator();
	}
	
	protected void setStatistics(){
		super.setStatistics();
		requiredStats.add("USED_MEMORY_PERCENTAGE");
	}
	
	public CostTable calculateCost(StatisticsTable st, DistributionTable dt){
        this.dt=dt;
        this.st=st;
        CostTable ct=new CostTable(st.size());
      	
          
       		Enumeration e = st.keys();
       		while(e.hasMoreElements()){
       			Machine m = (Machine)e.nextElement();
       			LightWeightStatistic lws = st.get(m);
       			double mem=0;
       			Enumeration en=lws.getKeys();
				// mem is overwritten for each operator key, so only the last key's percentage
				// remains. putRawCost is called once per key.
				while(en.hasMoreElements()){
				  LightWeightQueryObject xqo=(LightWeightQueryObject)en.nextElement();
				  //This is actually just the memory PCT used
				  mem=Double.parseDouble(lws.get(xqo,"USED_MEMORY_PERCENTAGE"));
				  ct.putRawCost(m,mem);//our "cost is" our percentage 
				}
       		}
       		// Create a set of relative costs, against the highest of all machines
       		ct=linearLormalize(ct,MAXIMIZE);
       		
       		e = st.keys();
       		while(e.hasMoreElements()){
       			Machine m = (Machine)e.nextElement();
				// Get the nodes on the machine
				
				ArrayList nodes = dt.getOperatorsOnMachine(m);
				// The machine cost is split evenly over its operators. A cost of 0.6 over 3 nodes
				// gives 0.2 each. With no operators, avgCost stays 0, which avoids a division by
				// zero.
				int count=nodes.size();
				double avgCost=0;
				// There is no try block here, so a missing statistic makes parseDouble throw out
				// of calculateCost.
				if(count>0) avgCost = ((ct.getMachineCost(m))/count);
				
				System.out.println(avgCost+" = "+ct.getMachineCost(m)+"/"+count+"("+m.getMachineName()+")");
				
				Iterator i = nodes.iterator();
				while(i.hasNext()){
					XATNode node = (XATNode)i.next();
					
					NodeCost nc = new NodeCost(node,avgCost); // We now have the average cost
					ct.put(m,nc); 
				}		
			
       		} // end of getting as much info as we may have for this analysis.
       		return ct; // Return the cost table.
				  
	}// end calculate Cost()
	
}// end PctMemoryUsed
