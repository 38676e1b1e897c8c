package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.redistribution;

import edu.wpi.cs.dsrg.xmldb.xat.common.migration.realjoinoperator.WTransitiveHashJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.SymmMwayHashJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.CostTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.StatisticsTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;

import java.util.ArrayList;

/**
 * This policy moves partitions based on the memory usage.
 */
public class BalanceMemoryByPartitions extends XATRedistributionPolicy{
	
	double maxMemorySize=10;//In MB. This is the max memory size of each machine.

	double minRequiredMemorySize=1000; // if the maximal memory usage is less than this, don't move anything.
	/**
	 * Takes effect on the next redistribute call.
	 */
	public void setMinRequiredMemorySize(double m)
	{
		minRequiredMemorySize=m;
		System.out.println("set minRequiredMemorySize: "+m);
	}
	
	double differenceThreshold=0.8; // move only if min/max is not larger than this
	public void setDifferenceThreshold(double t)
	{
		differenceThreshold=t;
		System.out.println("Set differenceThreshold: "+t);
	}
	
	/**
	 * Returns [source, receiver, operator ID, amount] or null. The rules are the same as
	 * BalanceMemoryAndOutputRate's regular move, but the thresholds are configurable and there is
	 * no forced move.
	 */
	@Override
	public ArrayList redistribute(DistributionTable currTable, CostTable currCost,
			StatisticsTable staTable, Machine[] elegibleMachines, Machine unionMachine) {
		
		ArrayList ret=new ArrayList(5);
		Machine maxM=null;
		Machine minM=null;
		
		double max=currCost.maxRawCost();
		double min=currCost.minRawCost();	
		
		//Do not move to or from the machine that has the UNION operator.
		if(unionMachine!=null)
		{
			// If the union machine holds the minimum, the smallest other cost is used. If it holds
			// the maximum, nothing moves.
			double unionCost=currCost.getRawCost(unionMachine);
			if(min==unionCost)
			{
				min=currCost.minRawCostExcept(unionCost);
			}
			
			if(max==unionCost)
			{
				return null;
			}
		}
		
		// Set below to half the raw-cost gap, an absolute amount rather than a fraction; e.g. max
		// 900, min 300 gives "300.0".
		double rate=0;
		
		// Stays 0 when no node holds either hash join type.
		int operID = 0;

//		#################################################################################
//		#               The conditions for not moving			                           #
//		#################################################################################
		
		//No movement if max is less than the predefined required memory usage size. 
		if(max<minRequiredMemorySize)
		{
			System.out.println("max memory usage is less than required memory size: "+minRequiredMemorySize);
			return null;
		}
		
		//No movement if min is greater than differenceThreshold of max.
		if (min/max>differenceThreshold)
		{
			
			
			System.out.println("Little difference between max and min, no point of redistributing");
			return null;	
		}	
		
		
//		#################################################################################
//		#               The migration			                           #
//		#################################################################################
		
		rate=(max-min)/2;
		
		//Look up the machine
		for(int i=0;i<elegibleMachines.length;i++)
		{
			if(max==currCost.getRawCost(elegibleMachines[i]))
				maxM=elegibleMachines[i];
			else if(min==currCost.getRawCost(elegibleMachines[i]))				
				minM=elegibleMachines[i];					
		}
		
		if(maxM==null || minM==null)
		{
			return null;
		}
		
		// Machine cost is read here as the fraction of memory in use. No move is made if either
		// machine is not eligible.
		double minMemPct=currCost.getMachineCost(minM);
		double maxMemPct=currCost.getMachineCost(maxM);
		//Do not move if the receiver machine is more than 80% full.
		if(minMemPct>0.8)
		{
			System.out.println("\nDo not adapt: The receiver machine "+minM.getMachineName()+" is more than 80% full.");
			return null;
		}
		
		
		//Find the first operator ID
		XATNode[] nodes2 =null;
		XATStreamOperator curr=null;
		nodes2 = currTable.getNodes(); 
		// Takes the first node holding either join type. Every operator must be an
		// XATStreamOperator, or the cast throws.
		for(int i=0;i<nodes2.length;i++)
		{
			curr=(XATStreamOperator)nodes2[i].getOperator();
			if(curr instanceof SymmMwayHashJoinOperatorImp)
			{
				operID=curr.getOperatorID();
				break;
			}
			if(curr instanceof WTransitiveHashJoinOperator)
			{
				operID=curr.getOperatorID();
				break;
			}
		}
		
		ret.add(maxM);
		ret.add(minM);
		ret.add(new String(operID+""));
		ret.add(new String(rate+""));
		
		System.out.println("Move "+rate+" "+" tuples "+operID+" from "+maxM.getMachineName()+" to "+minM.getMachineName());
		
		return ret;
	}

	@Override
	public DistributionTable redistribute(DistributionTable currTable,
			CostTable currCost, XATNode[] eligibleNodes, Machine[] eligibleMachines) {
		return null;
	}

}
