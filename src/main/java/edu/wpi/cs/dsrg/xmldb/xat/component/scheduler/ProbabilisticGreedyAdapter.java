package edu.wpi.cs.dsrg.xmldb.xat.component.scheduler;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.ConfigFileParser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

/**
 * Picks the next scheduler at random, weighted by its score, once every scheduler has had at least
 * one run. Scores of schedulers not picked shrink each decision by the decay factor raised to the
 * number of decisions since they last ran.
 */
public class ProbabilisticGreedyAdapter extends XATExecutionAdapter {

	protected Random rand = new Random();
	private Hashtable strategyRunCount;
	private double decayFactor;

	public ProbabilisticGreedyAdapter(ConfigFileParser pd, XATTree xt) {
		super(pd, xt);

		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ProbabilisticGreedyAdapter(Machine md, XATTree[] xt) {
		super(md, xt);

		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Multiplies each non-current score by decayFactor^timesSinceRun. With 0.95 and 3 decisions
	 * idle, a score of 10 becomes 10 * 0.857 = 8.57. Categories are compared by reference, and
	 * every key in scores needs an entry in strategyRunCount.
	 */
	private void decayScores() {
		Enumeration e;
		Object nextCategory;
		double score, timesSinceRun;

		//loop through all the scores
		//if the current category does not match
		//the currentScore get its value and decay based
		// on the number of times this scheduler has not ran
		e = scores.keys();
		while (e.hasMoreElements()) {
			nextCategory = e.nextElement();
			if (nextCategory != currentCategory) {
				score = ((Double) scores.get(nextCategory)).doubleValue();
				timesSinceRun =
					((Double) strategyRunCount.get(nextCategory)).doubleValue();
				score = score * Math.pow(decayFactor, timesSinceRun);
				scores.put(nextCategory, new Double(score));
			}
		}
	}

	public XATScheduler forceChange() throws IllegalStateException {
		return getNextScheduler(true);

	}

	public XATScheduler getNextScheduler() {
		return getNextScheduler(false);

	}

	private XATScheduler getNextScheduler(boolean forceChange) {
		Enumeration e;
		Object nextCategory;
		double nextValue, count;

		// A forced change needs something to change to, so an empty score table or a single
		// scheduler is rejected.
		if ((scores.size() == 0 || strategyRunCount.size() <= 1) && forceChange) {
			throw new IllegalStateException(
				"The Adapter cannot switch because there is only 1 algorithm to choose from");
		}

		//If there is an Algorithm that has not yet been tested
		if (isLeftToRun()) {

			// if there are still some strategies left to try then
			// run next strategy
			if (debug)
				System.out.println("Still have some strategies left to try");
			// Until every scheduler has been tried, selection is left to the superclass.
			return super.getNextScheduler();

		}

		//Calculate the new value of the scores
		//do this based on the collected statistics
		updateScores();

		// Decay runs after updateScores, so it applies to the freshly computed scores.
		decayScores();

		count = 0;

		// Only positive scores widen the range of the random draw.
		Iterator i = scores.values().iterator();
		while (i.hasNext()) {
			double next = ((Double)i.next()).doubleValue();
			if (next > 0) 
				count+=next;
			
		}
		
		//Now all the scores have been assesed
		//generate a new random number 

		//hold the currentCategory
		Object old = currentCategory;

		// Roulette selection: draw in [0, total) and walk the keys adding scores until the running
		// sum reaches the draw. With A=2 and B=6 a draw of 5 passes A (2) and lands on B (8).
		do {
			nextValue = rand.nextDouble() * count;

			//now based on that value choose the next stragey.
			count = 0;
			e = scores.keys();
			while (e.hasMoreElements()) {
				nextCategory = e.nextElement();
				double next = ((Double) scores.get(nextCategory)).doubleValue();
				if (next > 0)
					count += next; 
				if (count >= nextValue) {
					// When forcing, a draw landing on the old category passes on to the next
					// category; only past the last one does the outer loop draw again.
					if (forceChange && nextCategory == old) {
						//don't use it because we want to force a change
						continue;
					} else {
						currentCategory = nextCategory;
					}
					break;
				}
			}

			//as long as the user wants to force change and we 
			// chose the same category try again
		} while (forceChange && currentCategory == old);

		// Runs after the choice, so the chosen category's count is reset and all others grow by
		// one.
		updateRunCounts();

		//if we have decided to swithc then update all the stats
		if (currentCategory != old) {
			//update these two counters for all the tree's so the GUI 
			// can work better
			final int treesize = tree.length;
			// Every tree is flagged so the GUI sees the switch.
			for (int index = 0; index < treesize; index++) {
				tree[index].addSchedulerChangedCounter();
				tree[index].setSchedulerChanged(true);
				tree[index].setCurrentScheduler(currentCategory.toString());
			}

		}

		return getCurrentScheduler();

	}
	/**
	 * Every scheduler starts with a run count of 0. A non-numeric SCORE_DECAY_FACTOR throws here;
	 * the constructors print it and decayFactor stays 0.
	 */
	protected void init() throws Exception {
		// From the ConfigFileParser constructor this runs in place of the base init, which builds
		// the schedulers.
		if (schedulers == null)
			super.init();

		//Initaizlie the table that will hold the
		//run counts
		strategyRunCount = new Hashtable();
		Enumeration e = getSchedulers();
		while (e.hasMoreElements()) {

			strategyRunCount.put(e.nextElement(), new Double(0));
		}

		decayFactor =
			Double.parseDouble(getProperty("SCORE_DECAY_FACTOR"));

	}
	protected void setDefaultProperties() {

		super.setDefaultProperties();
		// 0.95 keeps 95% of an idle score per decision.
		addProperty("SCORE_DECAY_FACTOR", "0.95");
		//One property to hold the decay factor
		//the factor controlling the weight of each score per run
	}

	/**
	 * Counts are kept as Double so they feed Math.pow directly. The current category goes back to
	 * 0 and every other category goes up by 1.
	 */
	private void updateRunCounts() {
		Enumeration e;
		Object nextCategory;
		double count;

		//Update the run count hashtable
		//if the nextCategory is not the current one
		//its run count gets increased by 1
		e = strategyRunCount.keys();
		while (e.hasMoreElements()) {
			nextCategory = e.nextElement();
			if (nextCategory != currentCategory) {

				//increase count by 1
				count =
					((Double) strategyRunCount.get(nextCategory)).doubleValue()
						+ 1;
				strategyRunCount.put(nextCategory, new Double(count));

			} else if (nextCategory == currentCategory) {
				strategyRunCount.put(nextCategory, new Double(0));

			}
		}
	}
	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATExecutionAdapter#getLightWeightQueryObject()
	 */
	public LightWeightQueryObject getLightWeightQueryObject() {
		return new LightWeightQueryObject("GreedyAdapter",1,this.getClass().getName(), true);
	}

}
