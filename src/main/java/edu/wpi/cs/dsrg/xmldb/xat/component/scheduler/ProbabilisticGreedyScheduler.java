/*
 * Chooses the next operator at random, weighting each node of the tree by its GREEDY_PRIORITY
 * statistic and drawing again until the chosen operator is active; the returned decision carries
 * that operator and the workload from calculateWorkLoad.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.scheduler;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;

import java.util.ArrayList;
import java.util.Random;

public class ProbabilisticGreedyScheduler extends XATScheduler {

	//Generates the random values used to pick an operator
	private Random rand = new Random();

	public ProbabilisticGreedyScheduler() {
	}

	public XATSchedulerDecision makeNextDecision() throws XATSchedulerException {

		XATSchedulerDecision retValue = new XATSchedulerDecision();

		ArrayList queryNames = new ArrayList();
		int totalTuples = 0;
		double count = 0;
		double nextValue;

		XATNode[] nodes = getTree().convertToArray();

		StatisticsGatherer sg = StatisticsGatherer.getStatisticsGather();

		try {
			
			for(int i=0; i<nodes.length; i++) {
				Object next = nodes[i].getOperator();
				// Sums every node's priority; a parse failure here is printed and leaves whatever
				// partial sum was reached.
				count+=Double.parseDouble(sg.getValue("GREEDY_PRIORITY", (XATStreamOperator)next, -4));
			}

		}catch(Exception e) {
			System.out.println(e.toString());
		}

        nextValue = rand.nextDouble() * count;

        int i=0;
        boolean keepGoing = true, active = false;
		XATStreamOperator operator = null;
        double total = count;
        count = 0;
		// Walks the running sum until it reaches the draw: priorities 2, 3, 5 with a draw of 4.1
		// give sums 2 then 5, so the second operator is taken; an inactive pick restarts the walk
		// from the first node with a new draw over the same total.
		while(!active) {
			while(keepGoing) {
				operator = (XATStreamOperator)nodes[i].getOperator();
				count += Double.parseDouble (sg.getValue("GREEDY_PRIORITY",operator,-4));
				if(count >= nextValue) {
					keepGoing = false;
				}
				i++;
			}
 			active = operator.isActive();
			if(!active) {
				keepGoing = true;
				i = 0;
				count = 0;
				nextValue = rand.nextDouble() * total;
			}
		}

		int tuples = calculateWorkLoad(operator);
		retValue.setNextOperator(operator);
		retValue.setNumberOfTuples(tuples);
		return retValue;
	}
}
