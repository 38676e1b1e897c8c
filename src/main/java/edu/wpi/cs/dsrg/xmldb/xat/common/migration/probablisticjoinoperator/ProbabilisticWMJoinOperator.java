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

/**
 * Multi-way sliding-window join. Each input's batch probes the other inputs' states in the order
 * given by probeSequence, and a random draw against a selectivity stands in for the join
 * predicate.
 */
public class ProbabilisticWMJoinOperator extends ProbabilisticMultiStreamOperatorImp{

	/** the result delay */
	private double delay;
	private JoinGraph joinGraph = null; // compute the probe sequence	
	private boolean isOldBoxLeaf = false;
	private boolean isOldBoxRoot = false;
	private boolean isOldOperator = false;
	private boolean isRoot = false;
	
	int stats_total_output_tuples = 0;  // for debugging
	int stats_output_tuple_count = 0; // for debugging 
	StringBuffer stats_string;
	StringBuffer stats_output_tuples;
	int[] totalTuplesDequeued;
	long stats_start_time;
	private String runningMode;
	private boolean cartesionProductStatus = false;
	private boolean updateSelectivityStatus = false; 
	private Random rand;  // the random number generator for join predicate evaluation
	long timeWindow;  // for time-based MJOIN
	
	private int[][] probeSequence;
	private double[][] probeSelectivityMatrix;
	int numOfInputs = 0;
	private double[][] selectivityMatrix;  //symetric matrix of size numOfInputs*numOfInputs
	private double[] arrivalRates;
	
	
	/**
	 * Summary:
	 *   Creates a copy of an existing operator for a new node.
	 * @param oldop the operator to be copied
	 * @param newnode  the temporal node created for the operator
	 */
	public ProbabilisticWMJoinOperator(ProbabilisticWMJoinOperator oldop, XATNode newnode){
		// The copy shares the Random, the selectivity matrix and the join graph with oldop, so
		// random draws and matrix changes affect both operators.
		super(oldop, newnode);		
		this.delay = oldop.delay;
		this.rand = oldop.rand;
		this.selectivityMatrix = oldop.selectivityMatrix;
		this.timeWindow = oldop.timeWindow;
		this.joinGraph = oldop.joinGraph;
	}
	
	
	/**
	 * Summary:
	 *   create the XATOpertor to match an XATNode
	 * @param n the node matched to constructed operator
	 */
	public ProbabilisticWMJoinOperator(XATNode n){
		super(n);	
		this.delay = -1;
		this.rand = new Random();		
		// A fixed seed of 0 makes the random join outcomes repeat identically from run to run.
		rand.setSeed(0);
	}
	
	
	/**
	 * numOfInputs and timeWindow must be set before this is called. Any failure is only printed,
	 * which can leave some states null.
	 */
	public void setupStates(){
		String statetype = getProperty("STATE_TYPE");
		try {
			this.states = new WOperatorState[numOfInputs];
			for (int i = 0; i < this.numOfInputs; i++){
				this.states[i] = (WOperatorState) Class.forName(statetype).newInstance();
				this.states[i].setOperator(this);
				((WOperatorState) this.states[i]).setTimeWindow(timeWindow);
			}
		}catch(Exception e){e.printStackTrace();}	
	}
	
	
	public void computeProbeSequence(){
		// Probe orders are built only in "mjoin" mode (case-insensitive). runningMode must be
		// non-null, and selectivityMatrix and arrivalRates must already be set.
		if (runningMode.compareToIgnoreCase("mjoin") == 0 ){
			this.probeSequence = new int[numOfInputs][numOfInputs-1];
			joinGraph = new JoinGraph(selectivityMatrix, arrivalRates, updateSelectivityStatus);
			joinGraph.setTimeWindow(timeWindow);
			for (int i = 0; i < numOfInputs; i++){
				probeSequence[i] = joinGraph.computeIthJoinOrder(i);
			}
			
			printProbeSequence();
			computeProbeSelectivityMatrix();
			printProbeSelectivityMatrix();
		}
	}
	
	/**
	 * Entry [i][j] is sel(i, p_j) times sel(p_j, p_k) for every earlier k in input i's probe order
	 * p. For example, with order 1,2 for input 0, s01=0.5, s02=0.4 and s12=0.5, the row is [0.5,
	 * 0.4*0.5=0.2].
	 */
	private void computeProbeSelectivityMatrix(){

		probeSelectivityMatrix = new double[numOfInputs][numOfInputs-1];
		for (int i = 0; i < numOfInputs; i++){
			int index0 = probeSequence[i][0];
			probeSelectivityMatrix[i][0] = selectivityMatrix[i][index0];
			for (int j = 1; j < numOfInputs-1; j++){
				int indexj = probeSequence[i][j];
				probeSelectivityMatrix[i][j] = selectivityMatrix[i][indexj];
				for (int k = 0; k < j; k++){
					int indexk = probeSequence[i][k];
					probeSelectivityMatrix[i][j] = probeSelectivityMatrix[i][j] * selectivityMatrix[indexj][indexk];
				}
			}	
		}		
	}
	
	
	/** for debugging */
	private void printProbeSequence(){
		for (int i = 0; i < numOfInputs; i++){
			System.out.print("join order for input " + i + ": ");
			for (int k = 0; k < numOfInputs-1; k++){
				System.out.print(" -> " + this.probeSequence[i][k]);
			}
			System.out.println();
		}
	}
	
	
	private void printProbeSelectivityMatrix(){
		for (int i = 0; i < numOfInputs; i++){
			System.out.print("join selectivity for input " + i + ": ");
			for (int k = 0; k < numOfInputs-1; k++){
				System.out.print(" -> " + this.probeSelectivityMatrix[i][k]);
			}
			System.out.println();
		}
	}
	
	
	private void printStatsToFile(){

		// Only the root writes. The name includes the current time, so each call writes a new
		// file.
		if (this.isRoot){
			try{
				String fileName = new String(runningMode + "_" + System.currentTimeMillis() + ".txt");
				FileWriter out = new FileWriter(fileName, true);
				out.write(stats_string.toString());
				out.close();
			}catch (IOException e){
				System.out.println(e.toString());
			}
		}		
	}
	
		
	/**Summary:
	 * Evaluate a tuple with the tuples in the state. Find all successful join 
	 * in a test/simple condition. 
	 * @param tuples the array of tuples to be probed in the state
	 * @param state
	 * @param realSelectivity real join selectivity
	 * @param overall_min the oldest timestamp among the tuples 
	 * 			in all other states
	 * @return
	 */
	private XATTuple[] execOperator(XATTuple[] tuples,
			WOperatorState state, double realSelectivity, long overall_min) {

		// Returns null when the probed state is empty, and run stops probing further states for
		// that batch.
		if (state.getStateSize() ==0) return null;		
		ArrayList joinedTuples = new ArrayList();
		ArrayList stateTuples = state.getStateTuples();
		
		
		for (int i = 0; i < tuples.length; i++) {
			
			XATTuple t1 = tuples[i];

			// An overall_min of 0 means some other input has nothing queued yet, so purging is
			// skipped to keep tuples that input may still need.
			if (overall_min != 0)
				state.purgeByTuple(t1, overall_min);  // purge the current state

			// join the tuple with all the tuples in the state
			int count = 0; // for debugging
			int joincount = 0; // for debugging
			for (int j = 0; j < stateTuples.size(); j++) {
				XATTuple t2 = (XATTuple) stateTuples.get(j);
				if (joinable(t1, t2)){ 
					count++; 
					
					// evaluate the join predicate 
					if (rand.nextDouble() < realSelectivity){
						XATTuple joinTuple = join(t1, t2);
						joinedTuples.add(joinTuple);
						joincount++;							
					}
				}				
			}	
		}		
		
		XATTuple[] outputTuples = (XATTuple[]) joinedTuples.toArray(new XATTuple[0]);
		joinedTuples = null;
		return outputTuples;		
	}
  
	
	/**
	 * Summary:
	 *   get the size of the state
	 * @return the number of tuples in the state
	 */
	@Override
	public int getStateSize(){
		int totalsize = 0;
		for (int i = 0; i < states.length; i++){
			totalsize += states[i].getStateSize();
		}
		return totalsize;
	}
	
	
	public long getTimeWindow(){
		return timeWindow;
	}
	
	public String getRunningMode(){
		return runningMode;
	}
	
	public boolean getUpdateSelectivityStatus(){
		return updateSelectivityStatus;
	}
	
	public double[][] getSelectivityMatrix(){
		return selectivityMatrix;
	}
	
	public double[] getArrivalRates(){
		return arrivalRates;
	}

	
	/**
	 * Summary:
	 *   join two tuples
	 * @param lTuple
	 * @param rTuple
	 * @return the joint XATTuple of lTuple and rTuple
	 */
	public XATTuple join(XATTuple lTuple, XATTuple rTuple){
		
		XATDataValue[] data1 = lTuple.getArrayData();
		XATDataValue[] data2 = rTuple.getArrayData();
		
		int size1 = data1.length;
		int size2 = data2.length;
		
		ArrayList newData = new ArrayList();
		
		for (int i = 0; i < size1; i++){
			newData.add(data1[i]);
		}
		
		for (int i = 0; i < size2; i++){
			newData.add(data2[i]);
		}
		
		XATTuple newTuple = new XATTupleImp((XATDataValue[])
				newData.toArray(new XATDataValue[0]));
		
		// Attributes come out left then right, so argument order fixes the column layout.
		newTuple.combineTimeStamps(lTuple, rTuple);
		
		return newTuple;
	}
	
	
	/** 
	 * Summary:
	 * 	if two tuples are joinable
	 * @param newtuple, tuple in the input queue
	 * @param statetuple, tuple in the state
	 * @return 
	 * 
	 * 
	 * |W|: window size
		T1.tsMax: newly generated tuple 's max timestamp 
		T2.tsMin: state tuple tsMin
		that satisfy	 
		 T1.tsMax-T2.tsMin<=W
		 AND
		 T2.tsMax-T1.tsMin<=W
		 
		Essentially, two tuples should fall in a window in order to be qualified for join 
	 */
	public boolean joinable(XATTuple newtuple, XATTuple statetuple){
		
		// Both spans must be at most timeWindow. With W=10, a new tuple [15,20] and a state tuple
		// [8,12] give 20-8=12>10, so they are not joinable. Any exception is printed and counts as
		// not joinable.
		try{

			// here we say >W as it is the definition of ''time-based'' window

			if (newtuple.getMaxTimeStamp() - statetuple.getMinTimeStamp() > timeWindow)
				return false;
			
			if (statetuple.getMaxTimeStamp() - newtuple.getMinTimeStamp() > timeWindow)
				return false;
			
			return true;
		}catch (Exception e){
			System.out.println(e);
		}
		return false;
	}


	@Override
	public boolean run() {
		
		if (!hasInit){ init();}
		// init may fail; the operator then reports that it did not run.
		if (!this.hasInit){ return false;}
		
		if (totalTuplesDequeued == null){
			totalTuplesDequeued = new int[numOfInputs];
		}
		
		System.out.println("\n\nRun operator " + this);
		int[] tuplesToDequeue = new int[numOfInputs];
		
		// overall_min is set once per run and can only fall or drop to 0 while the inputs are
		// processed in turn.
		long overall_min = Long.MAX_VALUE;
		boolean[] visited = new boolean[numOfInputs]; 
		
		// obtain tuplesToDequeue from each queue
		for (int j = 0; j < this.numOfInputs; j++) {
			visited[j] = false;
			// The queue sizes are captured once, so tuples arriving during this run wait for the
			// next one.
			tuplesToDequeue[j] = this.getInputQueue(j).getQueueSize(this);
		}
		
		double selectivity = .0;
		boolean updated = false; // indicate whether new tuples are produced and enqueued to outputQ
		
		// run one input at a time
		int howmany = 0;
		for (int index = 0; index < this.numOfInputs; ++index) {
			
			if (tuplesToDequeue[index] <= 0) {continue;}
			
			visited[index]=true;
			// The batch is capped at a quarter of the arrival rate. For example, a rate of 100
			// with 40 queued dequeues 25. A rate below 4 still dequeues one tuple.
			howmany = (tuplesToDequeue[index] <= this.arrivalRates[index]/4) ? tuplesToDequeue[index] : 
				Math.max(1, (int)(this.arrivalRates[index]/4));  // dequeue at most a quarter of the arrival rate
			
			XATTuple[] tuples = this.getInputQueue(index).dequeue(howmany, this);
			
			totalTuplesDequeued[index] += howmany; // for debugging
			
			int nextprobedstream = probeSequence[index][0];					
			System.out.println("Dequeue "+howmany+" tuples from queue "+index);

			selectivity =probeSelectivityMatrix[index][0];  // selectivity for MJOIN
			
			// compute the overall_min, used for purging state
			for (int i = 0; i < this.numOfInputs; ++i) {
				if (visited[i]) continue;
				// Inputs already dequeued this run, and the input about to be probed, take no part
				// in the purge bound.
				if (i == nextprobedstream) continue; // the next probed input should not participate in the calculation of overall_min

				if (tuplesToDequeue[i] <= 0) { // no tuple has arrived yet
					overall_min = 0;
					break;
				}

				long min_time =
					this.getInputQueue(i).peek(this).getMinTimeStamp();
				if (min_time < overall_min) {
					overall_min = min_time;
				}
			}

			/*output tuples from the first join*/
			XATTuple[] output =			
				execOperator(tuples, (WOperatorState) this.states[nextprobedstream], selectivity, 
						overall_min);

			// insert into state, then probe the remaining states
			((WOperatorState) this.states[index]).insertTuple(tuples);
			tuples = null;

			for (int j = 1; j < this.probeSequence[index].length; ++j) {

				nextprobedstream = probeSequence[index][j];						
				selectivity =probeSelectivityMatrix[index][j]; // selectivity for MJOIN

				// compute the overall_min, used for purging state
				for (int i = 0; i<this.numOfInputs;++i) {
					if (visited[i]) continue;
					if (i == nextprobedstream) continue;
					if (tuplesToDequeue[i] <= 0) { // no tuple has arrived yet
						overall_min = 0;
						break;
					}

					long min_time = this.getInputQueue(i).peek(this).getMinTimeStamp();
					if (min_time < overall_min) {
						overall_min = min_time;
					}
				}

				// A null result means an empty state was reached and the chain stops. An empty
				// array still passes through the remaining probes, producing nothing.
				if (output != null) {
					output = execOperator(output, (WOperatorState) this.states[nextprobedstream], 
							selectivity, overall_min);
				}
				
			} // for each possible join order


			if (output != null && output.length > 0){

				// The root counts its results instead of enqueuing them.
				if (!this.isRoot)
					this.getOutputQueue().enqueue(output, this);
				else{
					this.stats_total_output_tuples += output.length;

				}
				output = null;

				updated = true;
			}

		} // for each input queue 

		visited = null;
		tuplesToDequeue = null;
		
		// A stats row is written only when this run produced output.
		if (isRoot && updated){
			System.out.println(System.currentTimeMillis()-stats_start_time + " # of total output tuples = " + stats_total_output_tuples);
			stats_string.append(System.currentTimeMillis()-stats_start_time + " \t " + stats_total_output_tuples + "\n");
		}
		
		return true;		
	}
	
	public void setAsBoxLeaf(){
		isOldBoxLeaf = true;
	}
	
	public void setAsBoxRoot(){
		isOldBoxRoot = true;
	}
	
	@Override
	public void setAsOldOperator(){
		isOldOperator = true;
	}
	
	/** Summary:
	 * 
	 *   Set the default properties
	 */
	@Override
 	protected void setDefaultProperties()
	{
		super.setDefaultProperties();
		
		addProperty("RESULT_DELAY", "100");
		addProperty("REAL_SELECTIVITY", ".5");
		addProperty("STATE_TYPE", "edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WFIFOState"); // by default, state is FIFO queue
	}
 	
 	
 	public void setRunningMode(String mode){
 		runningMode = mode;
 	}
 	
 	public void setAsRootOperator(){
 		isRoot = true;
 		
 		// for debugging
 		stats_string = new StringBuffer();
 		stats_string.append("time \t output_tuples \n");
 		stats_start_time = System.currentTimeMillis();	
 		 		
 		// for debugging
 		stats_output_tuples = new StringBuffer();
 		stats_output_tuples.append("count \t output_tuple \n");
 	}
 	
 	
 	public void setTimeWindow(long newWindow){
 		timeWindow = newWindow;
 	}
 	
 	public void setCartesianProductStatus(boolean s){
 		cartesionProductStatus = s; 
 	}
 	
 	public void setUpdateSelectivityStatus(boolean s){
 		updateSelectivityStatus = s;
 	}
 	
 	public void setNumOfInputs(int n){
 		this.numOfInputs = n;
 	}
 	
 	public void setOneSelectivity(int i, int j, double s){
 		// The matrix is allocated on first use with the current numOfInputs, so setNumOfInputs
 		// must be called first. Both halves are written to keep it symmetric.
 		if (this.selectivityMatrix == null){
 			this.selectivityMatrix = new double[numOfInputs][numOfInputs]; 
 		}
 		this.selectivityMatrix[i][j] = s;
 		this.selectivityMatrix[j][i] = s;
 	}
 	
 	public void setSelectivityMatrix(double[][] s){
 		selectivityMatrix = s;
 	}
 	
 	public void setArrivalRates(double[] a){
 		arrivalRates = a;
 	}
 	
 	@Override
 	public String toToolTipString()
 	{
 		
 		String rs = new String();
 		String sName = this.getClass().getName();
 		int index = 0;
 		// The scan goes back to the last '.', leaving the simple class name.
 		for (index = sName.length()-1; index>=0 && sName.charAt(index) !='.';--index)
 		{

 		}
 		rs = sName.substring(index+1)+" ";

 		String id = getProperty("OBJECT_ID");
 		// An OBJECT_ID of "-1" shows the hash code instead.
 		if ("-1".equals(id))
 			rs += this.hashCode();
 		else rs += id;
 		if (this.isActive()) rs += " ACTIVE ";
 		else rs += " INACTIVE ";
 		rs += "\n";
 		
 		rs += "window size = " + getTimeWindow() + "\n";
 		rs += "state size = " + getStateSize() + "\n";

 		return rs;
 	}
 	
 	

 	@Override
 	public boolean finalizeOperation(){
 		// totalTuplesDequeued is allocated in run, so before any run no counts are printed.
 		printStatsToFile();	
 		// print out total numbers of tuples dequeued from each queue
 		System.out.println("\n\nTotal numbers of tuples dequeued from each queue:");
 		for (int i = 0; totalTuplesDequeued != null && i < this.numOfInputs; ++i){
 			System.out.println("queue " + i + " = " + totalTuplesDequeued[i]);
 		}
 		return true;
 	}


 	/**Summary:
	 * Evaluate a tuple with the tuples in the state. Find all successful join 
	 * by comparing the join attributes with the tuples, the join attributes are
	 * specified by the XPath Expressions with respect to the tuples.
	 * @param tuples
	 * @param state
	 * @param realSelectivity real join selectivity
	 * @param overall_min the oldest timestamp among the tuples 
	 * 			in all other states
	 * @return
	 */
	private ArrayList execOperator(ArrayList tuples,
			WOperatorState state, double realSelectivity, long overall_min) {

		// Unlike the array version, each result is enqueued to the output queue as soon as it is
		// made and also returned. Purging here happens even when overall_min is 0.
		if (state.getStateSize() ==0) return null;
		
		ArrayList joinedTuples = new ArrayList();
		ArrayList stateTuples = state.getStateTuples();
		for (int i = 0; i < tuples.size(); i++) {
			XATTuple t1 = (XATTuple) tuples.get(i);
			state.purgeByTuple(t1, overall_min);  // purge the current state

			// join the tuple with all the tuples in the state
			int count = 0; // for debugging
			int joincount = 0; // for debugging
			for (int j = 0; j < stateTuples.size(); j++) {
				XATTuple t2 = (XATTuple) stateTuples.get(j);
				if (joinable(t1, t2)){ 
					count++; 
					
					// evaluate the join predicate 
				if (rand.nextDouble() < realSelectivity){

						XATTuple joinTuple = join(t1, t2);
						
						// add the new tuple to the output Queue
				    	this.getOutputQueue().enqueue(joinTuple, this);
						
						joinedTuples.add(joinTuple);
						joincount++;							
				    	}
				}
				else 
					System.out.println("Not joinable");
					
			}	
		}		
		
		tuples = null;
		return joinedTuples;
	}  

} // end of class ProbabilisticWMJoinOperator
