/*
 * Joins two windowed input streams, keeping each joinable pair only with probability equal to the
 * current selectivity. That selectivity is redrawn at random after ten seconds of wall time. Each
 * run() dequeues what queue 0 holds, probes it against state 1 and stores it in state 0, then does
 * the mirror steps for queue 1. Results go to the output queue; a root operator only counts them
 * and logs totals into a buffer that finalizeOperation writes to a file.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WOperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.ProbabilisticMultiStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.mjoinoptimizer.JoinGraph;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class ProbabilisticWBJoinOperator extends
		ProbabilisticMultiStreamOperatorImp {
	private double delay;
	private JoinGraph joinGraph = null;
	private boolean isOldBoxLeaf = false;
	private boolean isOldBoxRoot = false;
	private boolean isOldOperator = false;

	private boolean isRoot = false;
	int stats_total_output_tuples = 0;
	int stats_output_tuple_count = 0;
	StringBuffer stats_string;
	StringBuffer stats_output_tuples;
	/**
	 * Index 0 and 1 match input queue 0 and 1; run() recreates the array if it is null.
	 */
	int[] totalTuplesDequeued = new int[2];// record how many tuples dequeued for each queue
	long stats_start_time;
	Random selectRand;
	long selectInterval;
	/**
	 * Wall-clock start of the current selectivity period; run() resets it when it draws a new
	 * selectivity.
	 */
	long startTime;//in millisecond
	/**
	 * Builds a replacement operator from an old one. It shares the old one's Random objects, so
	 * the new operator continues their sequences rather than restarting them. It also copies
	 * selectivity, window, delay, period start and join graph; arrivalRates is not copied.
	 */
	public ProbabilisticWBJoinOperator(ProbabilisticWBJoinOperator oldop,
			XATNode newnode) {
		super(oldop, newnode);
		delay = oldop.delay;
		rand = oldop.rand;
		selectRand = oldop.selectRand;
		startTime = oldop.startTime;

		selectivity = oldop.selectivity;
		timeWindow = oldop.timeWindow;
		joinGraph = oldop.joinGraph;
		

	}

	private Random rand;
	private double selectivity;
	long timeWindow = 0;
	private double[] arrivalRates;

	/**
	 * Both generators are seeded with 0, so the keep/drop decisions and selectivity draws repeat
	 * identically from one run to the next.
	 */
	public ProbabilisticWBJoinOperator(XATNode node) {
		super(node);
		delay = -1;
		rand = new Random();
		rand.setSeed(0);
		selectRand = new Random();
		selectRand.setSeed(0);
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * Creates one state per input by reflection from the STATE_TYPE class name. Each state is
	 * bound to this operator and given the window as it stands now, so a later setTimeWindow does
	 * not reach the states. Any failure is printed and can leave states partly filled.
	 */
	public void setupStates() {
		String statetype = getProperty("STATE_TYPE");
		try {
			states = new WOperatorState[2];
			for (int i = 0; i < 2; i++) {
				states[i] = (WOperatorState) Class.forName(statetype)
						.newInstance();
				states[i].setOperator(this);
				((WOperatorState) states[i]).setTimeWindow(timeWindow);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes only for the root, which is also the only case where stats_string is created. Each
	 * call uses a new file named by the current millisecond time.
	 */
	private void printStatsToFile() {

		if (isRoot) {
			try {
				String fileName = new String("PBJoin_"
						+ System.currentTimeMillis() + ".txt");
				FileWriter out = new FileWriter(fileName, true);
				out.write(stats_string.toString());

				out.close();

			} catch (IOException e) {
				System.out.println(e.toString());
			}
		}
	}

	/**
	 * Returns null when the probed state is empty, so those tuples produce no output. Otherwise,
	 * for each incoming tuple, it purges the state by that tuple and scans the state's tuples. It
	 * keeps a joinable pair only when a draw is below the selectivity: at 0.55, a draw of 0.4
	 * keeps the pair and 0.7 drops it.
	 */
	private XATTuple[] execOperator(XATTuple[] tuples, WOperatorState state,
			double selectivity) {

		if (state.getStateSize() == 0) {
			return null;
		}
		ArrayList joinedTuples = new ArrayList();
		// Get join tuples from state
		ArrayList stateTuples = state.getStateTuples();
		for (int i = 0; i < tuples.length; i++) {
			XATTuple t1 = tuples[i];
			// expire out tuple from state
			state.purgeByTuple(t1);
			int count = 0;
			int joincount = 0;
			for (int j = 0; j < stateTuples.size(); j++) {
				XATTuple t2 = (XATTuple) stateTuples.get(j);
				if (joinable(t1, t2)) {
					count++;
					// a joinable pair is kept with the given probability
					if (rand.nextDouble() < selectivity) {
						XATTuple joinTuple = join(t1, t2);
						joinedTuples.add(joinTuple);
						joincount++;

					}
				}
			}
		}
		XATTuple[] outputTuples = (XATTuple[]) joinedTuples
				.toArray(new XATTuple[0]);

		joinedTuples = null;
		return outputTuples;
	}

	public int getStateSize() {
		int totalsize = 0;
		for (int i = 0; i < states.length; i++) {
			totalsize += states[i].getStateSize();
		}
		return totalsize;
	}

	public long getTimeWindow() {
		return timeWindow;
	}

	public double[] getArrivalRates() {
		return arrivalRates;
	}

	/**
	 * Concatenates the left tuple's cells followed by the right tuple's: [a] joined with [b] gives
	 * [a, b]. Timestamps come from both inputs via combineTimeStamps.
	 */
	public XATTuple join(XATTuple lTuple, XATTuple rTuple) {
		XATDataValue[] data1 = lTuple.getArrayData();
		XATDataValue[] data2 = rTuple.getArrayData();
		int size1 = data1.length;
		int size2 = data2.length;
		ArrayList newData = new ArrayList();
		for (int i = 0; i < size1; i++) {
			newData.add(data1[i]);
		}
		for (int i = 0; i < size2; i++) {
			newData.add(data2[i]);
		}
		XATTuple newTuple = new XATTupleImp(
				(XATDataValue[]) (newData.toArray(new XATDataValue[0])));
		newTuple.combineTimeStamps(lTuple, rTuple);
		return newTuple;
	}

	/**
	 * A new tuple at 1500 with window 1000 fails against a state tuple at 400, since 1500−400 =
	 * 1100 exceeds 1000. It passes against one at 600: 900 is within the window and 600−1500 =
	 * −900 ≤ 1000. A thrown exception is printed and yields false.
	 */
	public boolean joinable(XATTuple newtuple, XATTuple statetuple) {
		try {
			if (newtuple.getMaxTimeStamp() - statetuple.getMinTimeStamp() > timeWindow) {
				return false;
			}
			if (statetuple.getMaxTimeStamp() - newtuple.getMinTimeStamp() <= timeWindow) {
				return true;
			}
		} catch (Exception e) {
			System.out.println(e);
		}

		return false;

	}

	
	/**
	 * Returns false only if init leaves hasInit unset. The dequeue counts are read from both
	 * queues before either is dequeued, so tuples arriving during this call wait for the next one.
	 */
	public boolean run() {

		if (!hasInit) {
			init();
		}

		if (!hasInit) {
			return false;
		}
		if(totalTuplesDequeued == null){
			totalTuplesDequeued = new int[2];
		}

		System.out.println("\n\nRun operator " + this);

		XATTuple[] tuples = null;

		int[] tuplesToDequeue = new int[2];

		long overall_min = Long.MAX_VALUE;
		boolean[] visited = new boolean[2];
		int j = 0;
		for (j = 0; j < 2; j++) {
			visited[j] = false;
			tuplesToDequeue[j] = getInputQueue(j).getQueueSize(this);
			
		}
		double selectivity = 0.0;
		boolean updated = false;
		int howmany = 0;
		/****************** generate selectivity randomly *****************/
		if((System.currentTimeMillis() - startTime) > 10000){
			this.selectivity = selectRand.nextDouble();
			startTime = System.currentTimeMillis();
			try {
				setProperty("SELECTIVITY", this.selectivity+"");
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		selectivity = this.selectivity;
		int i = 0;
		howmany = tuplesToDequeue[0];
		tuples = getInputQueue(0).dequeue(howmany, this);
		totalTuplesDequeued[i] += howmany;
		System.out.println("Dequeue " + howmany + " tuples from queue " + i);
		XATTuple[] output = null;
		// Queue 0's batch probes state 1 before entering state 0. Queue 1's batch then probes
		// state 0, which already holds that batch, so each pair across the two batches is tested
		// exactly once.
		output = execOperator(tuples, (WOperatorState) states[1],
				selectivity);
		((WOperatorState) states[0]).insertTuple(tuples);
		tuples = (XATTuple[]) null;

		if (output != null && output.length > 0) {
			if (isRoot) {
				// for root, do not enqueue to outputQueue
				stats_total_output_tuples += output.length;
			} else {
				getOutputQueue().enqueue(output, this);
			}

			output = (XATTuple[]) null;
			updated = true;
		}
		i = 1;
		howmany = tuplesToDequeue[1];
		tuples = getInputQueue(1).dequeue(howmany, this);
		totalTuplesDequeued[i] += howmany;
		System.out.println("Dequeue " + howmany + " tuples from queue " + i);
		output = null;
		output = execOperator(tuples, (WOperatorState) states[0],
				selectivity);
		((WOperatorState) states[1]).insertTuple(tuples);
		tuples = (XATTuple[]) null;

		if (output != null && output.length > 0) {
			if (isRoot) {
				stats_total_output_tuples += output.length;
			} else {
				getOutputQueue().enqueue(output, this);
			}
			output = (XATTuple[]) null;
			updated = true;
		}
		// Logs one line of elapsed milliseconds and cumulative output count, only for a root that
		// produced output this call.
		if (isRoot && updated) {
			System.out.println(System.currentTimeMillis() - stats_start_time
					+ " # of total output tuples = "
					+ stats_total_output_tuples);

			stats_string.append((System.currentTimeMillis() - stats_start_time)
					+ " \t " + stats_total_output_tuples + "\n");
		}

		return true;
	}

	public void setAsBoxLeaf() {
		this.isOldBoxLeaf = true;
	}

	public void setAsBoxRoot() {
		this.isOldBoxRoot = true;
	}

	public void setAsOldOperator() {
		this.isOldOperator = true;
	}

	protected void setDefaultProperties() {
		super.setDefaultProperties();
		this.addProperty("RESULT_DELAY", "100");
		this.addProperty("REAL_SELECTIVITY", ".5");
		this.addProperty("STATE_TYPE",
				"edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WFIFOState");
	}

	/**
	 * Marks the operator as root and starts its stats clock and buffers; results are then counted
	 * instead of enqueued.
	 */
	public void setAsRootOperator() {
		isRoot = true;
		stats_string = new StringBuffer();
		stats_string.append("time \t output_tuples \n");
		stats_start_time = System.currentTimeMillis();

		stats_output_tuples = new StringBuffer();
		stats_output_tuples.append("count \t output_tuple \n");

	}

	public void setTimeWindow(long newWindow) {
		timeWindow = newWindow;
	}

	public void setArrivalRates(double[] a) {
		arrivalRates = a;
	}

	public String toToolTipString() {
		String rs = new String();
		String sName = this.getClass().getName();
		int index = 0;
		// find the start of the simple class name
		for (index = sName.length() - 1; index >= 0 && sName.charAt(index) != '.'; index--) {
		}
		rs = sName.substring(index + 1) + " ";
		String id = this.getProperty("OBJECT_ID");
		// An OBJECT_ID of "-1" is replaced by the hash code in the label.
		if ("-1".equals(id)) {
			rs = rs + this.hashCode();
		} else {
			rs = rs + id;
		}
		if (this.isActive()) {
			rs = rs + " ACTIVE ";
		} else {
			rs = rs + " INACTIVE ";
		}
		rs = rs + "\n";
		rs = rs + "window size = " + getTimeWindow() + "\n";
		rs = rs + "state size = " + getStateSize() + "\n";

		return rs;

	}

	/**
	 * Writes the stats file (root only) and prints how many tuples each input queue gave up over
	 * all runs.
	 */
	public boolean finalizeOperation() {

		printStatsToFile();
		System.out.println("\n\nTotal numbers of tuples dequeued from each queue:");
		for(int i=0;i<2;i++){
			System.out.println("queue " + i + " = " + totalTuplesDequeued[i]);
		}
		return true;
	}

	/**
	 * Works like the array version, but it also enqueues each kept result to the output queue as
	 * soon as it is made. It prints "Not joinable" for every rejected pair and returns the list of
	 * results, or null when the state is empty.
	 */
	private ArrayList execOperator(ArrayList tuples, WOperatorState state,
			double selectivity) {
		if (state.getStateSize() == 0) {
			return null;
		}
		ArrayList joinedTuples = new ArrayList();
		// Get join tuples from state
		ArrayList stateTuples = state.getStateTuples();
		for (int i = 0; i < tuples.size(); i++) {
			XATTuple t1 = (XATTuple) tuples.get(i);
			// expire out tuple from state
			state.purgeByTuple(t1);
			int count = 0;
			int joincount = 0;
			for (int j = 0; j < stateTuples.size(); j++) {
				XATTuple t2 = (XATTuple) stateTuples.get(j);
				if (joinable(t1, t2)) {
					count++;
					if (rand.nextDouble() < selectivity) {
						XATTuple joinTuple = join(t1, t2);
						getOutputQueue().enqueue(joinTuple, this);
						joinedTuples.add(joinTuple);
						joincount++;
					}
				} else {
					System.out.println("Not joinable");
				}
			}
		}
		tuples = null;
		return joinedTuples;
	}

}
