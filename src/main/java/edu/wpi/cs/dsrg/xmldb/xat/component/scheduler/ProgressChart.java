/*
 * Builds a progress chart for one tree, with one point per node in convertToArray order holding
 * cumulative processing time and cumulative selectivity from the statistics gatherer, then splits
 * the points into Chain segments along the lower envelope. The constructor runs createChart before
 * calculateLowerEnvelope, which reads the filled points, and getChain returns the resulting
 * segments.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.scheduler;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;

import java.util.Vector;

public class ProgressChart {

	private ProgressChartPoint[] pcp;
	private XATTree tree;
	private XATNode[] node;
	private StatisticsGatherer sg;
	private Vector chain;

	public ProgressChart (XATTree tree) {
		this.tree = tree;
		node = tree.convertToArray();
		sg = StatisticsGatherer.getStatisticsGather ();
		pcp = new ProgressChartPoint [this.tree.size ()];
		createChart ();
		calculateLowerEnvelope ();
	}
	
	public void calculateLowerEnvelope() {
		int i=0, j, indexMax;
		double slope, slopeMax;
		Chain currChain = null;
		
		chain = new Vector ();
		slopeMax = Integer.MIN_VALUE;
		indexMax = 0;
		
		while(i<(pcp.length-1)) {		
			for(j = i + 1; j < pcp.length; j++) {
				// The slope is the drop in cumulative selectivity per unit of added time; equal
				// cumulative times give 0 instead of dividing by zero.
				if((pcp[j].getRelativeAverageProcessTime() - pcp[i].getRelativeAverageProcessTime ()) == 0) 
					slope=0;
				else
					slope = -1. * 
				((pcp[j].getRelativeSelectivity() - pcp[i].getRelativeSelectivity())/
					(pcp[j].getRelativeAverageProcessTime() - pcp[i].getRelativeAverageProcessTime ()));
					
				// Ties go to the later point, so the steepest segment reaches as far as it can.
				if(slope >= slopeMax) {
					slopeMax = slope;
					indexMax = j;
				}
			}	
			currChain = new Chain ();
			currChain.setSlope (slopeMax);
			// Points from i up to but not including indexMax form this chain, and the next chain
			// starts at indexMax.
			for(int k =i; k<indexMax; k++) {
				currChain.addOperator (pcp[k].getOperator ());
			}
			chain.addElement (currChain);
			i=indexMax;
			slopeMax = Integer.MIN_VALUE;
		}
		
		// The last point always ends up alone in a closing chain with the largest slope.
		currChain = new Chain ();
		currChain.setSlope (Integer.MAX_VALUE);
		currChain.addOperator (pcp[pcp.length - 1].getOperator ());
		chain.addElement (currChain);
	}

	public void createChart() {
		int i;
		double selectivity;
		double avgProcessTime;
		double currentSelectivity=1;
		double currentTime = 0;
		
		for(i=0; i<pcp.length;i++) {
			selectivity = Double.parseDouble (sg.getValue ("SELECTIVITY", (XATStreamOperator)node[i].getOperator () ,-4));
			avgProcessTime = Double.parseDouble (sg.getValue ("AVERAGE_TUPLE_PROCESSING_TIME", (XATStreamOperator)node[i].getOperator () ,-4));
			
			// Non-positive selectivities leave the product unchanged: 0.5, 0, 0.4 give 0.5, 0.5,
			// 0.2.
			if(selectivity > 0)
				currentSelectivity = currentSelectivity * selectivity;
			
			currentTime += avgProcessTime;
			
			pcp[i] = new ProgressChartPoint();
			pcp[i].setSelectivity (selectivity);
			pcp[i].setAvgProcessTime (avgProcessTime);
			pcp[i].setOperator ((XATStreamOperator)node[i].getOperator ());
			pcp[i].setRelativeAverageProcessTime (currentTime);
			pcp[i].setRelativeSelectivity (currentSelectivity);
		}
	}

	public Vector getChain() {
		return chain;
	}
     
}
