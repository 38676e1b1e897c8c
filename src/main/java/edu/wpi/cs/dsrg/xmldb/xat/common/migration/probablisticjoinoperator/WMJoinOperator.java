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

public class WMJoinOperator extends ProbabilisticMultiStreamOperatorImp {
		
	private double delay; // -1 by default, see the node constructor
	
	// selectivityMatrix[i][j] = the join selectivity between stream i and stream j
	private double[][] selectivityMatrix;
	
	private  JoinGraph joinGraph = null;  // the join graph used to compute the probe sequences
	
	private boolean isOldBoxLeaf = false;
	private boolean isOldBoxRoot = false;
	private boolean isOldOperator = false; // indicates the operator is replaced by a new operator
	private boolean isRoot = false;
	
	
	
	
	// real output Tuples statistics
	int stats_total_output_tuples = 0;
	int stats_output_tuple_count = 0;
	StringBuffer stats_string;
	StringBuffer stats_output_tuples;
	int [] totalTuplesDequeued;
	long stats_start_time;
	
	Random rand = new Random();
	
	private String runningMode;
	private String optimizationMethod;
	
	private boolean cartesionProductStatus = false;
	private boolean updateSelectivityStatus = false;
	
	
	long timeWindow;
	
	/*  probeSequence[i] = sequence of joinable streams */
	private int [][] probeSequence;
	
//	 probeSelectivityMatrix[i][j] = join selectivity of jth state join of input i. 
	private double [][] probeSelectivityMatrix;
	
	int numOfInputs = 0;
	
	private double[] arrivalRates;
	
	/**
	 * This constructor is used internally, to create a copy of the operator.
	 * /param oldop This is the operator to copy
	 * /param newnode This is the new node (copy of the old node) that this is associated with
	 */
	public WMJoinOperator(WMJoinOperator oldop, XATNode newnode) {
		// The selectivity matrix and join graph are shared with the old operator, not copied.
		// numOfInputs, arrivalRates and the probe tables are not carried over and must be set
		// again.
		super(oldop, newnode);
		delay = oldop.delay;
		selectivityMatrix = oldop.selectivityMatrix;
		timeWindow = oldop.timeWindow;
		joinGraph = oldop.joinGraph;
		
	}
	
	public WMJoinOperator(XATNode node) {
		super(node);
		
		delay = -1;

	
	}
		
	
	
	
	/**
	 * numOfInputs and timeWindow must be set before this call. On any failure the trace is
	 * printed, and states may be left only partly built.
	 */
	public void setupStates() 
	{
		String statetype = getProperty("STATE_TYPE"); //Retrieves the state type, 
														//WFIFOState by default.
		
		try {
			states = new WOperatorState[numOfInputs];
			for (int i=0; i<numOfInputs; i++) {
				states[i] = (WOperatorState)Class.forName(statetype).newInstance();
				states[i].setOperator(this);
				((WOperatorState)states[i]).setTimeWindow(timeWindow); //sets the window size of the state.	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Needs selectivityMatrix and arrivalRates to be set. The join graph is rebuilt from scratch
	 * on every call.
	 */
	public void computeProbeSequence()
	{
		probeSequence = new int[numOfInputs][numOfInputs - 1];
		
		// reset the join graph
		joinGraph = null;
		
		joinGraph = new JoinGraph(selectivityMatrix,arrivalRates, cartesionProductStatus);
		joinGraph.setTimeWindow(timeWindow);
		
		// compute the sequence of join states for each input stream
		for(int i=0; i<numOfInputs; i++)
			probeSequence[i] = joinGraph.computeIthJoinOrder(i);
		
		printProbeSequence();
		// compute the join selectivity for each input stream
		// when probing the join states
		computeProbeSelectivityMatrix();
		printProbeSelectivityMatrix();
		
	}
	
	
	/**
	 * Fills probeSelectivityMatrix from probeSequence and selectivityMatrix, so both must be set
	 * first. Each row assumes at least two inputs, since entry [i][0] is always read.
	 */
	private void computeProbeSelectivityMatrix() 
	{
		
		probeSelectivityMatrix = new double[numOfInputs][numOfInputs-1];
		
		for(int i=0; i<numOfInputs; i++) {
			// for the first join
			int index0 = probeSequence[i][0];
			probeSelectivityMatrix[i][0] = selectivityMatrix[i][index0];

			// for 2nd, ... last join
			for (int j=1; j<numOfInputs-1; j++) {
				int indexj =  probeSequence[i][j];
				probeSelectivityMatrix[i][j] = selectivityMatrix[i][indexj];
				for(int k=0; k<j; k++) {
					int indexk = probeSequence[i][k];
					// Later steps also multiply by the selectivity between the newly probed input
					// and every input already joined. With three inputs and sequence 1, 2 for
					// input 0, entry [0][0] is s01 and [0][1] is s02 * s21.
					probeSelectivityMatrix[i][j] *= selectivityMatrix[indexj][indexk];
				}
			}
		}
	}
	
	private void printProbeSequence()
	{
		for(int i=0; i<numOfInputs; i++) {
			System.out.print("join order for input " + i + ": ");
			for (int k = 0; k<numOfInputs-1; k++)
				System.out.print(" -> " + probeSequence[i][k]);
			System.out.println();
		}
	}
	
	private void printProbeSelectivityMatrix()
	{
		for(int i=0; i<numOfInputs; i++) {
			System.out.print("join selectivity for input " + i + ": ");
			for (int k = 0; k<numOfInputs-1; k++)
				System.out.print(" -> " + probeSelectivityMatrix[i][k]);
			System.out.println();
		}
	}
	
	private void printStatsToFile(){
		// stats_string exists only after setAsRootOperator, so non-root operators must return
		// here.
		if (!isRoot) return;  // only print stats for new root operator
		
		try {
			String fileName = new String(runningMode + "_" + System.currentTimeMillis() + ".txt");
			// The file name carries the current time in milliseconds, so each call writes a new
			// file in append mode.
			FileWriter out = new FileWriter(fileName, true);
			
			out.write(stats_string.toString());
			
			out.close();
		}catch(IOException e) {
			System.out.println(e.toString());
		}
	}
	
	
	private XATTuple[] execOperator(XATTuple[] tuples, WOperatorState state, double selectivity, long overall_min) 
	{
		// A null result tells run to skip every later probe for this batch.
		if (state.getStateSize() == 0) {
			return null;
		}
		
		ArrayList<XATTuple> joinedTuples = new ArrayList<XATTuple>();
		
		ArrayList stateTuples = state.getStateTuples();
		
		for(int i=0; i<tuples.length; i++) 
		{
			XATTuple t1 = tuples[i];   // newly dequeued tuple from newly arrived stream
			// An overall_min of 0 means some other input queue had nothing waiting, so no purge
			// bound is known.
			if (overall_min != 0) // purge only if all input queue non empty (can compute overall min)
				state.purgeByTuple(t1, overall_min);
			
			int count = 0;
			int joincount = 0;
 			
			for(int j=0; j<stateTuples.size(); j++) 
			{
				XATTuple t2 = (XATTuple)stateTuples.get(j);  // stream tuple in join state
				if (joinable(t1, t2)) 
				{
					count++;
					// Each joinable pair is kept with probability equal to selectivity, so the
					// output is a random sample of the window join.
					if (rand.nextDouble() < selectivity)
					{
						XATTuple joinTuple = join(t1, t2);
						joinedTuples.add(joinTuple);
						joincount++;
					}	
				}
			} // for
			
		}
		
		XATTuple[] outputTuples = joinedTuples.toArray(new XATTuple[0]);
		
		joinedTuples = null;
		
		return outputTuples;
		
	}
	
	
	/**
	 * Sums the sizes of the states of all inputs.
	 */
	public int getStateSize() {
		int totalsize = 0;	
		
		for(int i=0; i<states.length; i++)
			totalsize += states[i].getStateSize();
		
		return totalsize;
	}
	
	
	public long getTimeWindow() 
	{
		return timeWindow;
	}
	public String getRunningMode()
	{
		return runningMode;
	}
	
	public boolean getUpdateSelectivityStatus()
	{
		return updateSelectivityStatus;
	}
	
	
	public double[][] getSelectivityMatrix(){
		return selectivityMatrix;
	}
	
	public double[] getArrivalRates(){
		return arrivalRates;
	}
	
		
	
	public XATTuple join(XATTuple lTuple, XATTuple rTuple) 
	{
		XATDataValue[] data1 = lTuple.getArrayData();
		XATDataValue[] data2 = rTuple.getArrayData();
		int size1 = data1.length;
		int size2 = data2.length;

		// Combine lTuple and rTuple to do the join operation
		ArrayList newData = new ArrayList();
		
		for(int i=0; i<size1; i++) 
			newData.add(data1[i]);
		
		for(int i=0; i<size2; i++) 
			newData.add(data2[i]);
		
		// The result holds all left values followed by all right values, with timestamps combined
		// from both inputs.
		XATTuple newTuple = new XATTupleImp((XATDataValue[])newData.toArray(new XATDataValue[0]));
		
		//assign timestamp for new join results
		
		newTuple.combineTimeStamps(lTuple, rTuple);
		
		return newTuple; 
	}

	public boolean joinable(XATTuple newtuple, XATTuple statetuple) 
	{
		try {
			
			// Two tuples join only when each one's latest timestamp is within timeWindow of the
			// other's earliest timestamp. Any exception counts as not joinable.
			if (newtuple.getMaxTimeStamp() - statetuple.getMinTimeStamp() > timeWindow)
				return false;
			else if (statetuple.getMaxTimeStamp() - newtuple.getMinTimeStamp() <= timeWindow)
				return true;
			else
				return false;
			
		} catch (Exception e) {
			System.out.println(e);
			return false;
		}
	}
	
	public boolean run() 
	{
		if (!hasInit) 
			init();
		
		// init may fail to set hasInit, and in that case the operator does nothing this round.
		if (!hasInit)
			return false;
		
		if(totalTuplesDequeued == null)
			totalTuplesDequeued = new int[numOfInputs];
		
		System.out.println("\n\nRun operator " + this); 
		
		int[] tuplesToDequeue = new int[numOfInputs];
		// Long.MAX_VALUE stays as the bound when every other unvisited queue has waiting tuples
		// whose timestamps are all later.
		long overall_min =  Long.MAX_VALUE;   // min time stamp among the other input queues
		
		// set a flag for all input queue
		// it is true if the queue has been visitied to dequeue tuples
		boolean[] visited = new boolean[numOfInputs];
		
		// determine how many tuples are waiting in each queue
		for(int j=0; j<numOfInputs; j++) 
		{
			visited[j] = false;
			tuplesToDequeue[j] = getInputQueue(j).getQueueSize(this);
			
		}
		
		int index;
		double selectivity = 0.0;
		boolean updated = false;
		
		// how many tuples are dequeued from the current queue
		int howmany = 0;
		
		// next join state in the probe sequence
		int nextprobedstream;
		
		// dequeued tuples
		XATTuple[] tuples;
		XATTuple[] output;
		
		for (index=0; index<numOfInputs; index++) 
		{
			if(tuplesToDequeue[index] > 0) 
			{
				visited[index] = true;
				
				// dequeue at most a quarter of the arrival rate
				if (tuplesToDequeue[index] <= arrivalRates[index]/4)
					howmany = tuplesToDequeue[index];
				else
					howmany = Math.max(1, (int)(arrivalRates[index]/4));
				
				tuples = getInputQueue(index).dequeue(howmany, this);
				
				totalTuplesDequeued[index] += howmany;
				
				// probe states sequentially
				nextprobedstream = probeSequence[index][0];		
				
				// get join selectivity
				selectivity = probeSelectivityMatrix[index][0]; 
				
				
				System.out.println("Dequeue " + howmany + " tuples from queue " + index);
				
				 // all input queues must be non empty (can compute overall min)
				for(int i=0; i<numOfInputs; i++) {
					// overall_min only ever decreases within one run, and once set to 0 it stays 0
					// for every later probe and input.
					if (!visited[i] && i != nextprobedstream) {
						if(tuplesToDequeue[i] <= 0) {
							overall_min = 0;
							break;
						}else{			
							// peek is only reached when the queue had tuples at the start of this
							// run.
							long min_time =getInputQueue(i).peek(this).getMinTimeStamp();
							if(min_time < overall_min)
								overall_min = min_time;
						}
					}
				}		
				
				output = execOperator(tuples, (WOperatorState)states[nextprobedstream], selectivity,overall_min);
				((WOperatorState)states[index]).insertTuple(tuples);
tuples = null;
				
				for (int j=1; j<probeSequence[index].length; j++) {
					
					nextprobedstream = probeSequence[index][j];		
					
					// get join selectivity
					selectivity = probeSelectivityMatrix[index][j]; 
					
					// all input queues must be non empty (can compute overall min)
					for(int i=0; i<numOfInputs;i++) {
						if (!visited[i] && i != nextprobedstream) {
							if(tuplesToDequeue[i] <= 0) {
								overall_min = 0;
								break;
							}else{			
								long min_time =getInputQueue(i).peek(this).getMinTimeStamp();
								if(min_time < overall_min)
									overall_min = min_time;
							}
						}
					}		

					
					// Once one probe returns null, the remaining steps keep passing null, and
					// nothing is emitted for this batch.
					if(output != null)	 //only perform execution when the previous join has results
					{
						output = execOperator(output, (WOperatorState)states[nextprobedstream], selectivity,overall_min);
					} 
				} // for j (number of steps to join states)

				
				if (output != null && output.length > 0) 
				{
					// the root operator only counts its output
					if(isRoot)
						stats_total_output_tuples += output.length;
					else 
						getOutputQueue().enqueue(output, this);

output = null;
					
					updated = true;
				} 				
			} // if tuplesToDequeue[index] > 0	
		} // for (int index...)
			
visited = null;
tuplesToDequeue = null;
		
		if(isRoot && updated){
			System.out.println( (System.currentTimeMillis() - stats_start_time) + " # of total output tuples = " + stats_total_output_tuples);
			stats_string.append((System.currentTimeMillis() - stats_start_time) + " \t " + stats_total_output_tuples + "\n");
		}	
		return true;
	}

	
	
	public void setAsBoxLeaf() {
		isOldBoxLeaf  = true;
		
	}
	
	public void setAsBoxRoot() {
		isOldBoxRoot  = true;
		
	}
	
	public void setAsOldOperator() {
		isOldOperator  = true;
	}
	
	@Override
	protected void setDefaultProperties() {
		super.setDefaultProperties();
		addProperty("RESULT_DELAY", "100");
		addProperty("REAL_SELECTIVITY", ".5");
		
		addProperty("STATE_TYPE", "edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WFIFOState");
		
	}
	
	public void setRunningMode(String mode)
	{
		runningMode  = mode;
	}
	
	public void setOptimizationMethod(String opmethod)
	{
		optimizationMethod = opmethod;
	}
	
	public String getOptimizationMethod()
	{
		return optimizationMethod;
	}
	
	public void setAsRootOperator(){
		isRoot = true;
		stats_string = new StringBuffer();
		stats_string.append("time \t output_tuples \n");
		stats_start_time = System.currentTimeMillis();
		
		stats_output_tuples = new StringBuffer();
		stats_output_tuples.append("count \t output_tuple \n");
	}
	
	
	
	public void setTimeWindow(long newWindow) 
	{
		this.timeWindow = newWindow;
		
	}
	
	public void setCartesianProductStatus(boolean s)
	{
		cartesionProductStatus = s;
	}
	
	public boolean getCartesionProductStatus()
	{
		return cartesionProductStatus;
	}
	
	public void setUpdateSelectivityStatus(boolean s)
	{
		 updateSelectivityStatus = s;
	}
	
	public void setNumOfInputs(int n)
	{
		numOfInputs = n;
	}
	
	public int getNumOfInputs()
	{
		return numOfInputs;
	}
	
	
	public void setOneSelectivity(int i, int j, double s)
	{
		// The first call sizes the matrix from numOfInputs, so setNumOfInputs must come first.
		// Both [i][j] and [j][i] are written to keep the matrix symmetric.
		if(selectivityMatrix == null)
			selectivityMatrix = new double[numOfInputs][numOfInputs];
			
		selectivityMatrix[i][j] = s;
		selectivityMatrix[j][i] = s;
	}
	
	public void setSelectivityMatrix(double [][] s)
	{
		selectivityMatrix = s;	
	}

	public void setArrivalRates(double[] a)
	{
		arrivalRates = a;
	}
	
	public String toToolTipString() 
	{
		String rs = new String();
		String sName = getClass().getName();
		int index = 0;
		// Finds the last dot so that only the simple class name is shown. With no dot, index ends
		// at -1 and the full name is kept.
		for (index = sName.length() - 1; index >= 0; index--) {
			if (sName.charAt(index) == '.') {
				break;
			}
		}
		rs = sName.substring(index + 1) + " ";

		String id = getProperty("OBJECT_ID");
		if ("-1".equals(id)) {
			rs += hashCode();
		} else {
			rs += id;
		}

		if (this.isActive()) {
			rs += " ACTIVE ";
		} else {
			rs += " INACTIVE ";
		}

		rs += "\n";
		
		rs += "window size = " + getTimeWindow() + "\n";
		rs += "state size = " + getStateSize() + "\n";

		
		return rs;
	}
	
	@Override
	public boolean finalizeOperation() {
		printStatsToFile();
		
		System.out.println("\n\nTotal numbers of tuples dequeued from each queue:");
		for (int i=0;totalTuplesDequeued != null && i<numOfInputs; i++) {
			System.out.println("queue " + i+ " = " + totalTuplesDequeued[i]);
		}
		
		return true;
	}
	
	
	
	/*--------------------------------------------------------
	* Execute the operator using a set of tuple.
	* 
	*
	------------------------------------------------------------*/

	private ArrayList execOperator(ArrayList tuples, WOperatorState state, double selectivity, long overall_min) 
	{
		if (state.getStateSize() == 0) {
			return null;
		}
		
		ArrayList joinedTuples = new ArrayList();
		ArrayList stateTuples = state.getStateTuples();
		
		for(int i=0; i<tuples.size(); i++) 
		{
			XATTuple t1 = (XATTuple)tuples.get(i);   // newly dequeued tuple from newly arrived stream
			// Unlike the array version, this always purges, even when overall_min is 0.
			state.purgeByTuple(t1, overall_min);
			int count = 0;
			int joincount = 0;
			
			for(int j=0; j<stateTuples.size(); j++) 
			{
				XATTuple t2 = (XATTuple)stateTuples.get(j); // stream tuple in join state
				
				if (joinable(t1, t2)) 
				{
					count++;
					if (rand.nextDouble() < selectivity) 
					{
						XATTuple joinTuple = join(t1, t2);
						// Each result is enqueued downstream as soon as it is made, and it is also
						// returned to the caller.
						getOutputQueue().enqueue(joinTuple, this);
						joinedTuples.add(joinTuple);
						joincount++;
					}
										
				}else 
				{
					System.out.println("Not joinable");
				}
			} // for
			
		}

		tuples = null;
return joinedTuples;
		
	}
	
	public void setProbeSequences(int[][] sequences, double[][] probeselectivities)
	{
		probeSequence = sequences;
		printProbeSequence();
		
		// compute the probe selectivities when none are given
		if(probeselectivities == null)
			computeProbeSelectivityMatrix();
		else{
				probeSelectivityMatrix = probeselectivities;
		}
			
		printProbeSelectivityMatrix();
	}
}
