/*
 * Builds a CostTable whose raw cost for each machine is the number of tuples held in operator
 * state, summed over all its query objects. When both USED_MEMORY and MAX_MEMORY are reported and
 * the maximum is nonzero, the ratio of used to maximum memory is also stored as the machine's
 * cost. Input queue tuples are summed as well but are only printed.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.LightWeightStatistic;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Cost model which measures the total number of tuples held in operator state on the machine.
 */
 public class TotalNumberOfTuples extends CostModel {
	
	
	
	public TotalNumberOfTuples(StatisticsTable st){
        this.st=st;
		// Created before setStatistics, which appends the four names to it.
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
		requiredStats.add("USED_MEMORY");
		requiredStats.add("MAX_MEMORY");
		requiredStats.add("NUMBER_OF_TUPLES_IN_STATE");
		requiredStats.add("NUMBER_OF_TUPLES_IN_INPUT_QUEUES");
	}
	
	public CostTable calculateCost(StatisticsTable st, DistributionTable dt){
        this.dt=dt;
        this.st=st;
        CostTable ct=new CostTable(st.size());
      	
          
       		Enumeration e = st.keys();
       		while(e.hasMoreElements()){
       			Machine m = (Machine)e.nextElement();
       			LightWeightStatistic lws = st.get(m);
       			double mem=0,maxm=0,outputNum=0;
       			int partNum=0,partSize=0;
       			String memS=lws.get("USED_MEMORY");
				String maxS=lws.get("MAX_MEMORY");
				// Both values are needed for the ratio, and if either is missing, or the maximum
				// is 0, this method puts no cost for the machine. For 512 used out of 2048 the
				// ratio is 0.25.
				if(memS!=null&&maxS!=null){
				   mem=Double.parseDouble(memS);
				   maxm=Double.parseDouble(maxS);
				   double ratio=0;
				   if (maxm!=0) {
					   ratio=mem/maxm;				   
					   ct.put(m,ratio);
				   }
				   System.out.println("\n"+m.getMachineName()+ " UsedM: "+mem+" MaxM: "+maxm+" Ratio: "+ratio);
				}

       			int totalInQueue=0,totalOutQueue=0,totalState=0;
       			Enumeration en=lws.getKeys();
       			
       			while(en.hasMoreElements()){
       				LightWeightQueryObject xqo=(LightWeightQueryObject)en.nextElement();
       				// Either statistic may be missing for an operator and is then skipped; a
       				// non-integer string makes parseInt throw out of calculateCost.
       				String inStr = lws.get(xqo, "NUMBER_OF_TUPLES_IN_INPUT_QUEUES");
       				String stateStr = lws.get(xqo, "NUMBER_OF_TUPLES_IN_STATE");	
       				
       				if(inStr!=null)totalInQueue+=Integer.parseInt(inStr);	       			
       			  	if(stateStr!=null)totalState+=Integer.parseInt(stateStr);
       			}
       			
       			
       			if(totalOutQueue>15000){
	                totalOutQueue = 15000 + (totalOutQueue-15000) / 10;
	            }
       			
       			double total = totalState;
       			// Only state tuples form the raw cost, so operators holding 400 and 600 tuples
       			// give 1000.0 however long the queues are.
       			ct.putRawCost(m, total);
       			System.out.println(m.getMachineName()+" SimUM: "+total+" QueueSize: "+totalInQueue+" StateSize: "+totalState);
       		}//while elements
       		
       		
       		return ct; // Return the cost table.
				  
	}// end calculate Cost()
	
}// end TotalNumberOfTuples
