/*
 * Simulates a single-input stream filter. Each run dequeues up to NUMBER_OF_TUPLES_TO_DEQUEUE
 * tuples and forwards the first REAL_SELECTIVITY share of them, in order, to the output queue. A
 * tuple whose max timestamp is -1 triggers processSyncTuple first. The clean methods drain the
 * whole input with the same share rule. The time window feeds joinable and both window states, and
 * the leaf flag and stream name only affect toString.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WOperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class ProbabilisticSingleStreamOperatorImp extends
		XATSingleQueueStreamOperatorImp implements
		ProbabilisticSingleStreamOperator {

	/**
	 * When true, toString appends the stream name.
	 */
	private boolean leaf = false;
	private String streamName;

	/**
	 * Tuples must lie closer than this for joinable to accept them. setTimeWindow also pushes it
	 * into both state objects.
	 */
	long timeWindow;
	private double extraTuples = 0;

	public long getTimeWindow() {
		return timeWindow;
	}

	/**
	 * Assumes states holds WOperatorState objects in slots 0 and 1; otherwise the casts or the
	 * indexing throw.
	 */
	public void setTimeWindow(long newWindow) {
		timeWindow = newWindow;
		((WOperatorState) states[0]).setTimeWindow(newWindow);
		((WOperatorState) states[1]).setTimeWindow(newWindow);
	}

	/*
	 * Two tuples are joinable when their time stamps lie within the time
	 * window of each other.
	 */
	public boolean joinable(XATTuple tuple1, XATTuple tuple2) {
		try {
			// A missing tuple or timestamp is never joinable.
			if (tuple1 == null || tuple1.getTimeStamp() == null
					|| tuple2 == null || tuple2.getTimeStamp() == null)
				return false;
			// Example, window 10: tuple1 spans 20..22 and tuple2 spans 15..18. Then 22-15=7 and
			// 18-20=-2 are both under 10, so the result is true. If tuple1 max were 25, 25-15=10
			// >= 10 would give false.
			if (((tuple1.getMaxTimeStamp() - tuple2.getMinTimeStamp()) >= timeWindow))
				return false;
			else if (((tuple2.getMaxTimeStamp() - tuple1.getMinTimeStamp()) < timeWindow))
				return true;
			return false;
		} catch (Exception e) {
			// Errors from the timestamp getters are printed and count as not joinable.
			System.out.println(e);
		}
		return false;
	}

	public ProbabilisticSingleStreamOperatorImp(XATNode node) {
		super(node);
	}

	public String getStreamName() {
		return streamName;
	}

	/**
	 * @return Returns the leaf.
	 */
	public boolean isLeaf() {
		return leaf;
	}

	/**
	 * Returns false without dequeuing while the input schema is unknown.
	 */
	public boolean run() {
			if(this.getInputQueue().getSchema() == null)
			return false;
			
			// The output schema is set up lazily on the first run.
			if(this.getOutputQueue().getSchema() == null)
				this.init();
			
			//get the number of tuples to dequeue
			int howMany = Integer.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
			double selectivity = Double.parseDouble(this.getProperty("REAL_SELECTIVITY"));
			double delay = Double.parseDouble(this.getProperty("RESULT_DELAY"));
			
			XATTuple[] tuples = this.getInputQueue().dequeue(howMany, this);
			
			// Example: selectivity .5 with 7 tuples gives 3.5, which intValue truncates to 3, so
			// tuples 0..2 are kept.
			double dHowManyToKeep = (selectivity) * (tuples.length);
			int howManyToKeep = new Double(dHowManyToKeep).intValue();
			
			Double simDelay = new Double(delay * 1000);
			
			//First check for a sync tuple.  If one is received, call "processSyncTuple".
			
	    	for(int i = 0; i < tuples.length; i++) {
	    		// A max timestamp of -1 marks a sync tuple. processSyncTuple runs at most once per
	    		// batch because of the break, and the sync tuple is still forwarded if it falls in
	    		// the kept prefix.
	    		if(tuples[i].getMaxTimeStamp() == -1) {
	    			this.processSyncTuple();
	    			break;
	    		}
	    	}

			// Only a prefix survives; later tuples in the batch are dropped, not requeued.
			XATTuple[] kept = new XATTuple[howManyToKeep];
			for(int i = 0; i < howManyToKeep; i++) 
				kept[i] = tuples[i];
		
			this.getOutputQueue().enqueue(kept, this);
			return true;		
	}

	protected void setDefaultProperties() {
		super.setDefaultProperties();
		// By default there is no delay and half of each batch is forwarded.
		this.addProperty("RESULT_DELAY", "0");
		this.addProperty("REAL_SELECTIVITY", ".5");
	}

	/**
	 * @param newLeaf
	 *            The leaf to set.
	 */
	public void setLeaf(boolean newLeaf) {
		leaf = newLeaf;
	}

	public void setProperty(String name, String value) throws Exception {
		if (isValidPropertyName(name)) {
			if (name.equals("REAL_SELECTIVITY")) {
				try {
					double selectivity = Double.parseDouble(value);
					// The upper bound of 1 keeps howManyToKeep within tuples.length, so filling
					// kept cannot index past the batch.
					if (selectivity >= 0.00 && selectivity <= 1.00)
						this.setNewPropertyValue(name, value);
					else
						throw new NumberFormatException(
								"The property named "
										+ name
										+ " requires a double value between 0 and 1 (inclusive)");
				} catch (NumberFormatException e) {
					// Bad syntax and out-of-range values both surface with the same message.
					throw new NumberFormatException(
							"The property named "
									+ name
									+ " requires a double value between 0 and 1 (inclusive)");
				}
			} else
				super.setProperty(name, value);
		} else
			throw new Exception(
					"The Probabilistic Operator does not support the property named "
							+ name);
	}

	public void setStreamName(String newStreamName) {
		streamName = newStreamName;
	}

	public String toString() {

		String s = super.toString();

		if (isLeaf()) {
			s += " LEAF" + " Stream: " + getStreamName();
		}
		return s;
	}

	public String toToolTipString() {
		String rs = new String();
		String sName = this.getClass().getName();
		int index = 0;

		// just display the name of the operator and not the name of the class
		// that it is in
		for (index = sName.length() - 1; index >= 0 && sName.charAt(index) != '.'; index--);

		// The loop stops on the last '.', or at -1 if there is none. So "a.b.C" gives index 3 and
		// the simple name "C".
		rs = sName.substring(index + 1) + " ";

		String id = this.getProperty("OBJECT_ID");
		// When OBJECT_ID is "-1", the object's hash code identifies it instead.
		if ("-1".equals(id))
			rs += hashCode();
		else
			rs += id;

		if (this.isActive())
			rs += " ACTIVE ";
		else
			rs += " INACTIVE ";

		rs += "\n";

		return rs;
	}

	/**
	 * Ignores maxtimestamp and drains the whole input count with the same prefix rule, but does
	 * not check for sync tuples.
	 */
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		if(this.getInputQueue().getSchema() == null)
			return false;
		
		if(this.getOutputQueue().getSchema() == null)
			this.init();
		
		int howMany = this.getInputQueueCount();
		double selectivity = Double.parseDouble(this.getProperty("REAL_SELECTIVITY"));
		double delay = Double.parseDouble(this.getProperty("RESULT_DELAY"));
		
		XATTuple[] tuples = this.getInputQueue().dequeue(howMany, this);
		
		double dHowManyToKeep = (selectivity) * (tuples.length);
		int howManyToKeep = new Double(dHowManyToKeep).intValue();
		
		XATTuple[] kept = new XATTuple[howManyToKeep];
		for(int i = 0; i < howManyToKeep; i++) 
			kept[i] = tuples[i];
	
		this.getOutputQueue().enqueue(kept, this);
		return true;
	}
	
	/**
	 * Same drain as cleanAccumulatedTuples.
	 */
	public boolean cleanAllAccumulatedTuples() {
		if(this.getInputQueue().getSchema() == null)
			return false;
		
		if(this.getOutputQueue().getSchema() == null)
			this.init();
		
		int howMany = this.getInputQueueCount();
		double selectivity = Double.parseDouble(this.getProperty("REAL_SELECTIVITY"));
		double delay = Double.parseDouble(this.getProperty("RESULT_DELAY"));
		
		XATTuple[] tuples = this.getInputQueue().dequeue(howMany, this);
		
		double dHowManyToKeep = (selectivity) * (tuples.length);
		int howManyToKeep = new Double(dHowManyToKeep).intValue();
		
		XATTuple[] kept = new XATTuple[howManyToKeep];
		for(int i = 0; i < howManyToKeep; i++) 
			kept[i] = tuples[i];
	
		this.getOutputQueue().enqueue(kept, this);
		return true;
	}
	
	/* State matching is not supported by this operator.
	 */
	public boolean hasUnmatchedState() {
		// Keeps no state, so nothing can be unmatched.
		return false;
	}
	
	public boolean matchStates(XATStreamOperator op) {
		return false;
	}
	
	/**
	 * Nothing to recompute, so it reports success.
	 */
	public boolean recomputeUnmatchedState() {
		return true;
	}
	/**
	 * Uses no state IDs and hands nextid back unchanged.
	 */
	public int setStateID(int nextid){
		return nextid;
	}
	/**
	 * No buffered work remains, so finalizing always succeeds.
	 */
	public boolean finalizeOperation(){
		return true;
	}
}
