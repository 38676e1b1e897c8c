/*
 * Holds the pieces of one sub-join under a ProbabilisticWMJoinOperator. It keeps one window state
 * per input, built by reflection from the super operator's STATE_TYPE property, along with input
 * and output queues, parent and child links, a probe sequence, a selectivity matrix and a time
 * window, all supplied through setters. A join predicate is decided by a random draw against a
 * selectivity.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WOperatorState;

import java.io.Serializable;
import java.util.Random;

/*
 * TBD: We may modify to use AA abstraction to enhance the reusabilty
 * 
 *  Make Mjoin abstract to be stateless with respect to selectivity and arrival rates
 */
public class SubWMJoinOperator implements Serializable{

	private ProbabilisticWMJoinOperator 	superOperator= null;
	private XATQueue[] 						inputQ= null;
	private XATQueue 						outputQ= null;
	private SubWMJoinOperator[] 			children= null;
	private SubWMJoinOperator				parent= null;
	
	private Random 		rand;
	long	 			timeWindow;

	private WOperatorState	[] states;  /** the states for each input */
	int numOfInputs = 0;		
	private int[][] probeSequence;
	private double[][] selectivities;


	public SubWMJoinOperator(ProbabilisticWMJoinOperator superOp, int nway){
		superOperator = superOp;
		numOfInputs = nway;
		// Unseeded, unlike the super operator's Random seeded with 0, so draws differ between
		// runs.
		rand = new Random();
		
		String statetype = superOp.getProperty("STATE_TYPE"); // type of state
		
		
		try{
			this.states = new WOperatorState[numOfInputs];
			for (int i = 0; i < numOfInputs; i++){
				this.states[i] = (WOperatorState) Class.forName(statetype).newInstance();
				this.states[i].setOperator(superOperator);
				}
		}catch(Exception e){
			// Any reflective failure (unknown class, no no-arg constructor, or a class that is not
			// a WOperatorState) surfaces as IllegalStateException with the cause kept.
			throw new IllegalStateException("Cannot create state of type " + statetype, e);
		}

	}

	
	public void run(){
		
	}
	
	/**
	 * Returns true with probability equal to selectivity: 0.3 passes about 30% of draws, 0 never
	 * and 1 always; -1 marks an unset value and yields false.
	 */
	private boolean	evalJoinPredicate(double selectivity){

		if (selectivity == -1){
			System.out.println("Something is wrong. Trying to use a selectivity that is not initialized");
			return false;
		}
		
		if (rand.nextDouble() < selectivity)
			return true;
		
		return false;		
	}
	
	/**
	 * Loops to numOfInputs, so the states array must be at least that long; call initStates after
	 * raising it.
	 */
	public int	getNumberofTuplesInState(){
		int total = 0;
		for (int i = 0; i < this.numOfInputs ; i++){
			total += this.states[i].getStateSize();
		}
		
		return total;
	}
	
	public void computeSubProbeSequence(){
		
		
	}
	
	public void setSubProbeSequence(int[][] probe){
		probeSequence = probe;
	}
	
	public void setNumOfInputs(int n){
		numOfInputs = n;
	}
	
	public void setInputQs(XATQueue[] inputQs){
		this.inputQ = inputQs;
	}
	
	public void setOutputQ(XATQueue outputQ){
		this.outputQ = outputQ;
	}
	
	public void setChildren(SubWMJoinOperator[] operators){
		children = operators;
	}
	
	public SubWMJoinOperator[] getChildren(){
		return children;
	}
	
	public void setParent(SubWMJoinOperator operator){
		parent = operator;
	}
	
	public void setSelectivities(double[][] s){
		selectivities = s;		
	}
	
	public void setTimeWindow(long w){
		timeWindow = w;
	}
	
	
	/**
	 * Replaces every state and drops the tuples they held, using the current numOfInputs and
	 * timeWindow; call it after setNumOfInputs and setTimeWindow, since the constructor's states
	 * get no window.
	 */
	public void initStates(){
		
		String statetype = superOperator.getProperty("STATE_TYPE"); // type of state
		try{
			this.states = new WOperatorState[numOfInputs];
			for (int i = 0; i < numOfInputs; i++){
				this.states[i] = (WOperatorState) Class.forName(statetype).newInstance();
				this.states[i].setOperator(superOperator);
				this.states[i].setTimeWindow(this.timeWindow);
				}
		}catch(Exception e){
			throw new IllegalStateException("Cannot create state of type " + statetype, e);
		}
	}
	
	
} // end of class
