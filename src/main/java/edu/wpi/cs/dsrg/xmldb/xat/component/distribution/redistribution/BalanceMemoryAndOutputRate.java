package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.redistribution;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.SymmMwayHashJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.CostTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.StatisticsTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;

import java.util.ArrayList;

/**
 * Balances raw cost (memory, per the fields below) between machines. When memory is already close,
 * it may instead force a move toward the machine with the lowest output rate (getMachineCost).
 */
public class BalanceMemoryAndOutputRate extends XATRedistributionPolicy{
	public BalanceMemoryAndOutputRate(){
	}
	
	double minRequiredMemorySize=3;//In MB
	
	/**
	 * This policy has no node-based variant and always returns null.
	 */
	@Override
	public DistributionTable redistribute(DistributionTable currTable,
			CostTable currCost, XATNode[] elegibleNodes,
			Machine[] elegibleMachines) {
		return null;
	}
	
	double minRequiredPush=3; // in MB

	
	int number_of_force_adaptation=0;
	/**
	 * Accumulates over every call on this instance. Once it exceeds maximal_to_be_pushed, no
	 * forced move is issued again.
	 */
	double amount_been_pushed=0;
	double maximal_to_be_pushed=6;
	
	
	double maxMemorySize=10;//In MB. This is the max memory size of each machine. Used to decide when not to move tuples. 

	/**
	 * @return <Machine1, Machine2, partition_id, rate> for a regular move,
	 *         <Machine, partition_id, "0.3"> for a forced move, or null
	 */
	@Override
	public ArrayList redistribute(DistributionTable currTable,
			CostTable currCost, StatisticsTable staTable,
			Machine[] elegibleMachines,Machine unionMachine) {

		ArrayList ret=new ArrayList(5);
		Machine maxM=null;
		Machine minM=null;
		
		double max=currCost.maxRawCost();
		double min=currCost.minRawCost();
		
		//Do not move to or from the machine that has the UNION operator.
		if(unionMachine!=null)
		{
			double unionCost=currCost.getRawCost(unionMachine);
			// If the union machine holds the minimum, the smallest other cost is used. If it holds
			// the maximum, nothing moves.
			if(min==unionCost)
			{
				min=currCost.minRawCostExcept(unionCost);
			}
			
			if(max==unionCost)
			{
				return null;
			}
		}
		
		double rate=0;
		
		int operID = 0;
		
//		#################################################################################
//		#               The conditions for normal migration			                           #
//		#################################################################################
		//Regular movement only happens if min is at most 80% of max. Otherwise the output rates are compared to decide on a forced move.
		if (min/max>0.8)
		{
			// Even when memory is balanced, nothing is forced while the largest raw cost is under
			// minRequiredPush.
			if(max<minRequiredPush)
				return null;
			
			double maxRate=currCost.maxCost();
			double minRate=currCost.minCost();	
			
			if(unionMachine!=null)
			{
				double unionC=currCost.getMachineCost(unionMachine);
				if(minRate==unionC)
				{
					minRate=currCost.minCostExcept(unionC);
				}				
			}
			
			// Forces a move only when the highest rate is more than twice the lowest, e.g. 0.9
			// against 0.4.
			if(maxRate/minRate>2)
			{		
				if(amount_been_pushed>maximal_to_be_pushed)
					return null;
				
				Machine minRM=null;
				
				// The first eligible machine whose rate equals minRate exactly is the receiver. If
				// no eligible machine matches, the result is null.
				for(int i=0;i<elegibleMachines.length;i++)
				{
					if(minRate==currCost.getMachineCost(elegibleMachines[i]))
					{
						minRM=elegibleMachines[i];
						break;
					}
				}
				
				if(minRM==null)
					return null;
			
				/*
				 * Force migration to the machine with the lowest output rate, using a fixed rate of 0.3.
				 */
				
				XATNode[] nodes2 =null;
				nodes2 = currTable.getNodes(); 
				// The operator ID comes from the first SymmMwayHashJoinOperatorImp node and stays
				// 0 if there is none. Every node's operator must be an XATStreamOperator, or the
				// cast throws.
				for(int i=0;i<nodes2.length;i++)
				{
					XATStreamOperator currOp=(XATStreamOperator)nodes2[i].getOperator();
					if(currOp instanceof SymmMwayHashJoinOperatorImp)
					{
						operID=currOp.getOperatorID();
						break;
					}
				}
				
								
				ret.add(minRM);
				ret.add(new String(operID+""));
				ret.add(new String("0.3"));
				
				double minRMRawCost=currCost.getRawCost(minRM);
				// Counts 30% of the receiver's raw cost, e.g. a raw cost of 4 adds 1.2.
				amount_been_pushed+=minRMRawCost*0.3;
				
				number_of_force_adaptation++;
				System.out.println("Current ratio:"+maxRate/minRate+" Machine:"+minRM.getMachineName()+" NUM:"+number_of_force_adaptation +"SO FAR:"+amount_been_pushed);
				return ret;
			}
			
			return null;	
		}	
		
		
//		#################################################################################
//		#               The migration			                           #
//		#################################################################################
		
		rate=(max-min)/(2*max);
		
		//Look up the machine
		for(int i=0;i<elegibleMachines.length;i++)
		{
			// Rate is the fraction of max to move so both sides meet halfway: max 8, min 2 gives
			// 6/16 = 0.375, i.e. 3 of 8. If several machines share a value, the last one wins.
			// maxM or minM stays null when that machine is not eligible.
			if(max==currCost.getRawCost(elegibleMachines[i]))
				maxM=elegibleMachines[i];
			else if(min==currCost.getRawCost(elegibleMachines[i]))				
				minM=elegibleMachines[i];					
		}
		
		//Do not move if the destination would be more than 80% full.
		if((min+(max-min)/2)/maxMemorySize>0.8)
		{
			// Projected receiver load is min plus half the gap, over maxMemorySize. Example: min
			// 6, max 8 gives 7/10 = 0.7, which passes.
			return null;
		}
		System.out.println("min/minMachineMaxMem = "+(min+(max-min)/2)/maxMemorySize +"minMaxMem:"+maxMemorySize);
		
		
		//Find the first operator ID
		XATNode[] nodes2 =null;
		XATStreamOperator curr=null;
		nodes2 = currTable.getNodes(); 
		for(int i=0;i<nodes2.length;i++)
		{
			curr=(XATStreamOperator)nodes2[i].getOperator();
			if(curr instanceof SymmMwayHashJoinOperatorImp)
			{
				operID=curr.getOperatorID();
				break;
			}
		}
		
		// Result order is source, receiver, operator ID, rate; the last two are strings.
		ret.add(maxM);
		ret.add(minM);
		ret.add(new String(operID+""));
		ret.add(new String(rate+""));
		
		return ret;
		
	}
}
