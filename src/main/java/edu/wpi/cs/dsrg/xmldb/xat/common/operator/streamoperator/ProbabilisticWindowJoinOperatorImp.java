package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WOperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/** Provides a base class for a window join operator.
 *
 */
public class ProbabilisticWindowJoinOperatorImp extends ProbabilisticMultiStreamOperatorImp
{
	private double delay;					// how much to delay processing (to artificially affect speed)
	private boolean isOldBoxLeaf = false;	// is this operator a leaf in an old box?
	private boolean isOldBoxRoot = false;	// is this operator a root in an old box
	private boolean isOldOperator = false;	// is this operator from the old box, or from the new box?
	private Random rand;					// randomizer, used to randomly assess output tuples based on selectivity
	private double selectivity;				// probability that an output tuple is produced from a pair of input tuples
    long timeWindow;                        // window size for the join operator
    
    /**
     * Copies settings from oldop. The Random instance is shared with it, and the old-box flags
     * start false.
     */
    public ProbabilisticWindowJoinOperatorImp(ProbabilisticWindowJoinOperatorImp oldop, XATNode newnode)
	{
		super(oldop, newnode);
		delay = oldop.delay;
		rand = oldop.rand;
		selectivity = oldop.selectivity;
        timeWindow = oldop.timeWindow;
	}

	public ProbabilisticWindowJoinOperatorImp(XATNode node)
	{
		super(node);

		// -1 marks selectivity as not yet read; evalJoinPredicate loads REAL_SELECTIVITY on its
		// first call.
		selectivity = -1;
		delay = -1;
		
		rand = new Random();
		
		// STATE_TYPE names a WOperatorState class built with its no-argument constructor.
		// states[0] holds left tuples and states[1] right tuples, each its own instance.
		String statetype = this.getProperty("STATE_TYPE");
		try {
			states = new WOperatorState[2]; 
			states[0] = (WOperatorState)Class.forName(statetype).newInstance();
			states[1] = (WOperatorState)Class.forName(statetype).newInstance();
			states[0].setOperator(this);
			states[1].setOperator(this);
			
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	/** Depending on the selectivity parameter value, generates
	 * a boolean value indicating whether the join was successful.
	 * 
	 * <p><b>Note:</b> This is not predictive selectivity -- this
	 * primarily exists to model, e.g., a select on top of the join.
	 */
	public boolean evalJoinPredicate() {

		// Read the property value once to save time on
		// subsequent reads for this property
		if (selectivity == -1)
			selectivity = Double.parseDouble(this.getProperty("REAL_SELECTIVITY"));

		// nextDouble lies in [0, 1), so a selectivity of 0 rejects every pair and 1 or more
		// accepts every pair. The value is cached on first use, so later property changes do not
		// reach it.
		if (rand.nextDouble() < selectivity)
			return true;

		return false;
	}

	/** Performs the per-tuple pair execution.
	 *
	 * @param tuples collection of input tuples
	 * @param state state to join with
	 * @param left are we joining the left tuples with the right state
	 * (decides the column order of the joined tuple)
	 */
    public int execOperator(XATTuple[] tuples, WOperatorState state, boolean left) {
		
		// With an empty opposite state nothing can match, so the batch is skipped without purging;
		// its sync tuples are still processed.
		if (state.getStateSize() == 0) {
			for (int i = 0; tuples != null && i < tuples.length; i++) {
				if (tuples[i].getMaxTimeStamp() == -1) processSyncTuple();
			}
			return 0;
		}
		
		int count = 0;
		if (tuples == null || tuples.length < 1)
			return 0;
		
		for (int i = 0; i < tuples.length; i++) {
			XATTuple t1 = tuples[i];
			
			// Consistently expire the old tuples
			state.purgeByTuple(t1);
			
			// The snapshot is taken after purging, so expired tuples are never paired with t1.
			XATTuple [] stateTuples = state.getAllStateTuples();
			
			// Do we have a sync tuple? If so, process it -- don't output results
			if (t1.getMaxTimeStamp() != -1) {
    			for (int j = 0; j < stateTuples.length; j++) {
    				XATTuple t2 = stateTuples[j];
    				
    				// Is this pair of tuples joinable using the window join predicate?
    				if (joinable(t1, t2) == true) {
    			
    					// Does it pass the join predicate?
    					if (evalJoinPredicate() == true)
    					{
    						XATTuple joinTuple;
    						// Left columns always come first in the joined tuple, whichever side
    						// is probing.
    						if (left == true)
    							joinTuple = join(t1, t2);
    						else
    							joinTuple = join(t2, t1);
    						
    						getOutputQueue().enqueue(joinTuple, this);
    						count++;
    					}
    				}
    			}
			} else {
				processSyncTuple();
			}
		}
		// Counts only enqueued joined tuples, not sync tuples.
		return count;
	}

	public OperatorState getLeftState() {
		return states[0];
	}

	public OperatorState getRightState() {
		return states[1];
	}	
	
	@Override
    public int getStateSize() {
		return states[0].getStateSize() + states[1].getStateSize();
	}

	/**
	 * @return Returns the timeWindow.
	 */
	public long getTimeWindow()
	{
		return timeWindow;
	}

	/**
	 * Output columns are the left ones then the right ones. A 2-column and a 3-column tuple give a
	 * 5-column tuple with combined timestamps.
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
		for (int i = 0; i < size2; i++){
			newData.add(data2[i]);
		}
		XATTuple newTuple = new XATTupleImp((XATDataValue[]) newData.toArray(new XATDataValue[0]));

        newTuple.combineTimeStamps(lTuple, rTuple);
		return newTuple;
	}

	/**
	 * 
	 * @param tuple1 The first tuple.
	 * @param tuple2 The second tuple.
	 * @return
	 * True if joining the two tuples would not violate the window
	 * size; false otherwise.
	 */
	public boolean joinable (XATTuple tuple1, XATTuple tuple2) {
		// Both spans must fit inside the window, checked in each direction. With window 10, tuple1
		// spanning 3..10 and tuple2 spanning 5..8 give 10-5=5 and 8-3=5, both below 10, so they
		// join. A difference of exactly 10 does not join. A null tuple, a null timestamp or any
		// exception yields false.
		try {
			if (tuple1 == null || tuple1.getTimeStamp() == null) return false;
			if (tuple2 == null || tuple2.getTimeStamp() == null) return false;

			if (tuple1.getMaxTimeStamp() - tuple2.getMinTimeStamp() >= this.timeWindow)
				return false;

			if (tuple2.getMaxTimeStamp() - tuple1.getMinTimeStamp() < this.timeWindow)
				return true;

			return false;
		} catch (Exception e) {
			System.out.println(e);
			return false;
		}
	}
	
	@Override
    public boolean run() {
    	
    	// Can we read from any of the input queues?
    	XATQueue q;
    	// Stays idle until every input queue has a schema.
    	for (Iterator i = this.getInputQueues(); i.hasNext()==true;) {
			q = (XATQueue) i.next();
			if (q.getSchema() == null)
				return false;
    	}
    	
		try {
    		if (this.getOutputQueue().getSchema() == null)
    			this.init();
		}
		catch (Exception e) {
			System.out.println("\nCurrentOperator = " + this);
			System.out.println("Parents are " +  this.getNode().getParent());
			System.out.println("Children are " + this.getNode().getChildren());
		}

		int tuplesInLeft = this.getLeftInputQueue().getQueueSize(this);
		int tuplesInRight = this.getRightInputQueue().getQueueSize(this);
		
		this.getLeftState().getStateSize();
		this.getRightState().getStateSize();

        XATTuple [] leftTuples;
        XATTuple [] rightTuples;
        
		int leftOutput = 0;
		int rightOutput = 0;
		
		// First process the left tuples
		if (tuplesInLeft > 0) {
			leftTuples = this.getLeftInputQueue().dequeue(tuplesInLeft, this);
			leftOutput = execOperator(leftTuples, ((WOperatorState)this.getRightState()), true);
			((WOperatorState)this.getLeftState()).insertTuple(leftTuples);
		}
			
		// Then process the right tuples
		if (tuplesInRight > 0) {
			rightTuples = this.getRightInputQueue().dequeue(tuplesInRight, this);
			rightOutput = execOperator(rightTuples, ((WOperatorState)this.getLeftState()), false);
			((WOperatorState)this.getRightState()).insertTuple(rightTuples);
		}
		
		int totalOutput = leftOutput + rightOutput;
		return true;
	}

	/**
	 * Marks this window join operator as the leaf in the old (old) query box.
	 */
	public void setAsBoxLeaf()
	{
		isOldBoxLeaf = true;
	}

	/**
	 * Marks this window join operator as the root in the old (old) query box.
	 */
	public void setAsBoxRoot()
	{
		isOldBoxRoot = true;
	}

	/**
	 * Marks this object as the object form the old query box.
	 */
	@Override
    public void setAsOldOperator()
	{
		isOldOperator = true;
	}
	
	@Override
    protected void setDefaultProperties() {
		super.setDefaultProperties();
		
		this.addProperty("RESULT_DELAY", "100");
		this.addProperty("REAL_SELECTIVITY", ".5");
		this.addProperty("STATE_TYPE", "edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WFIFOState");
	}

	@Override
    public void setProperty(String name, String value) throws Exception {
		// Accepts 0 to 2 inclusive. Parse failures and out-of-range values raise the same message.
		if (isValidPropertyName(name) == true) {
			if (name.equals("REAL_SELECTIVITY") == true) {
				try {
					double selectivity = Double.parseDouble(value);
					if (selectivity >= 0
							&& selectivity <= 2)
						setNewPropertyValue(name, value);
					else
						throw new NumberFormatException("The property named " + name +
								" requires a double value between 0 and 2 (inclusive)");
				} catch (NumberFormatException e) {
					throw new NumberFormatException("The property named " + name + 
							" requires a double value between 0 and 2 (inclusive)");
				}
			} else
				super.setProperty(name, value);
		} else
			throw new Exception("The DummyOperator does not support " +
					"the property named " + name);
	}

	/**
	 * @param newWindow The timeWindow to set.
	 */
	public void setTimeWindow(long newWindow)
	{
		// joinable reads this field while the states purge with their own copy, so both are
		// updated together.
		this.timeWindow = newWindow;
        
		((WOperatorState)states[0]).setTimeWindow(newWindow);
		((WOperatorState)states[1]).setTimeWindow(newWindow);
	}

	@Override
    public String toToolTipString()
	{
		String rs = new String();

		// Print the class name (without the package prefix)
		String sName = this.getClass().getName();
		int index = 0;
		// Scans back to the last '.'. With no dot, index ends at -1 and the whole name is kept.
		for (index = sName.length() - 1; index >= 0 && sName.charAt(index) != '.'; index--);
		
		rs = sName.substring(index + 1) + " ";

		// Print the ID
		String id = this.getProperty("OBJECT_ID");
		// An OBJECT_ID of "-1" is shown as the hash code instead.
		if ("-1".equals(id))
			rs += this.hashCode();
		else
			rs += id;

		// Is this operator active?
		if (isActive() == true)
			rs += " ACTIVE ";
		else
			rs += " INACTIVE ";
		
		rs += "\n";
		rs += "window size = " + getTimeWindow() + "\n";
		rs += "state size = " + getStateSize() + "\n";
		
		return rs;
	}
}
