package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.LightWeightStatistic;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Cost model which measures the amount of a machine's resources that are currently
 * being utilized on average. 
 */
 public class ResourceUsedPct extends CostModel{
	
	
	
	/**
	 * requiredStats must exist before setStatistics adds the memory percentage name to it.
	 */
	public ResourceUsedPct(StatisticsTable st){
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
	
	/**
	 * Fills only raw machine costs; no per-node cost is put in the table.
	 */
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
				// mem is overwritten for each operator key, so the raw cost ends as the last key's
				// percentage.
				while(en.hasMoreElements()){
				  LightWeightQueryObject xqo=(LightWeightQueryObject)en.nextElement();
				  //This is actually just the memory PCT used
				  mem=Double.parseDouble(lws.get(xqo,"USED_MEMORY_PERCENTAGE"));
				  ct.putRawCost(m,mem);//our "cost is" our percentage 
				}
			} // end of getting as much info as we may have for this analysis.
       		return ct; // Return the cost table.
	}// end calculate Cost()
}// end ResourceUsedPct
