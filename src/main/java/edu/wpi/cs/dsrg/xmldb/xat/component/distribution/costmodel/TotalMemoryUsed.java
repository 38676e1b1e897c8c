package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.LightWeightStatistic;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Cost model which measures the total amount of memory  that the machine is using.
 */
 public class TotalMemoryUsed extends CostModel {
	
	
	
	/**
	 * requiredStats must exist before setStatistics adds the memory names to it.
	 */
	public TotalMemoryUsed(StatisticsTable st){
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
		requiredStats.add("USED_MEMORY");
		requiredStats.add("USED_MEMORY_PERCENTAGE");
		requiredStats.add("MAX_MEMORY");
	}
	
	/**
	 * The raw cost is the absolute used memory. The table cost is the used percentage.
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
       			String memS=lws.get("USED_MEMORY");
				if(memS!=null)mem=Double.parseDouble(memS);
				//The raw cost is the amount of memory used
				ct.putRawCost(m,mem);
				System.out.println("Machine:"+m.getMachineName()+" UsedMem:"+mem);
				
				memS=lws.get("USED_MEMORY_PERCENTAGE");
				// mem is reused. If the percentage is absent, the cost put below is the
				// USED_MEMORY value, or 0 when both are absent.
				if(memS!=null)mem=Double.parseDouble(memS);
				//The cost is the percentage of memory used
				ct.put(m,mem);
				System.out.println("Machine:"+m.getMachineName()+" UsedMemPct:"+mem);
			 
				// MAX_MEMORY is only printed and does not affect the table.
				memS=lws.get("MAX_MEMORY");
				if(memS!=null)mem=Double.parseDouble(memS);
				System.out.println("Machine:"+m.getMachineName()+" MaxMem:"+mem);
			} // end of getting as much info as we may have for this analysis.
       		return ct; // Return the cost table.
				  
	}// end calculate Cost()
	
}// end TotalMemoryUsed
