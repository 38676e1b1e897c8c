package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Iterator;

/**
 * Two-input operator that drains both input queues in full. It emits a number of combined tuples
 * set by REAL_SELECTIVITY rather than by any join predicate.
 */
public class ProbabilisticMultiStreamOperatorImp extends XATMultiQueueStreamOperatorImp implements
		ProbabilisticMultiStreamOperator {

	public ProbabilisticMultiStreamOperatorImp(ProbabilisticMultiStreamOperatorImp oldop, XATNode newnode) {
		super(oldop, newnode);	
	}
	
	public ProbabilisticMultiStreamOperatorImp(XATNode init) {
		super(init);
	}
	
	/**
	 * Does the same drain-and-combine step as run and does not consult maxtimestamp.
	 */
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		// get the input queues
		XATQueue q;
		// Nothing runs until every input queue has a schema, because init builds the output schema
		// from them.
		Iterator i = this.getInputQueues();
		while(i.hasNext()) {
			q = (XATQueue) i.next();
			if(q.getSchema() == null)
				return false;
		}
		
		if(this.getOutputQueue().getSchema() == null)
			this.init();
		
		double selectivity = Double.parseDouble(this.getProperty("REAL_SELECTIVITY"));
		double delay = Double.parseDouble(this.getProperty("RESULT_DELAY"));
		
		// Sizes are read with this operator as the consumer, so they count only tuples it has not
		// yet dequeued.
		int tuplesInLeft = this.getLeftInputQueue().getQueueSize(this);
		int tuplesInRight =this.getRightInputQueue().getQueueSize(this);
		
		// With either side empty there is nothing to pair, so both queues are left untouched.
		if(tuplesInLeft == 0 || tuplesInRight == 0)
			return false;
		
		try {
			XATTuple[] left = this.getLeftInputQueue().dequeue(tuplesInLeft, this);
			XATTuple[] right = this.getRightInputQueue().dequeue(tuplesInRight, this);

			
			// The count is truncated toward zero: selectivity 0.5 with 3 left and 5 right tuples
			// gives (int)(0.5 * 8) = 4 output tuples. Because selectivity can go up to 2, the
			// output can exceed the input count.
			int numberToOutput = (int) (selectivity * (left.length +right.length));
			
			//make an array of the tuples to output and return it in the enqueue()
			XATTuple[] output;
			int counter = 0;
			int counter2 = 0;
			output = new XATTuple[numberToOutput];
			
			
			//joins left input queue with right input queue 1-to-Many
			for(int j = 0; j < numberToOutput; j++) {
				// Keeps the left index inside the array, so left tuples are reused in a cycle when
				// more outputs are wanted than there are left tuples.
				if(counter2 >= left.length)
					counter2 = 0;
				
				
				//add the left tuple to the output
				output[counter] = new XATTupleImp(left[counter2].getArrayData());
				
				//append the right tuple to the output 
				XATDataValue[] rightData = right[0].getArrayData();
				// Every output tuple gets the cells of the first right tuple only. The other
				// dequeued right tuples are consumed but not copied.
				for(int m = 0; m < rightData.length; m++) {
					output[counter].addCell(rightData[m]);	
					//handle the time stamp
					output[counter].combineTimeStamps(left[counter2], right[0]);
				}
				
				//get the next tuple
				counter++;
				counter2++;
			}
			
			Double simDelay = new Double(delay * 1000);
									
			
			this.getOutputQueue().enqueue(output, this);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}
	

	/**
	 * Dequeues everything queued on both inputs, whatever NUMBER_OF_TUPLES_TO_DEQUEUE holds.
	 */
	public boolean run() {
		// get the input queues
		XATQueue q;
		Iterator i = this.getInputQueues();
		while (i.hasNext()) {
			q = (XATQueue) i.next();
			if (q.getSchema() == null)
				return false;
		}

		if (this.getOutputQueue().getSchema() == null)
			this.init();

		// The property must still hold an integer string, or a NumberFormatException escapes run.
		int howMany = Integer.parseInt(this
				.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		double selectivity = Double.parseDouble(this
				.getProperty("REAL_SELECTIVITY"));
		double delay = Double.parseDouble(this
				.getProperty("RESULT_DELAY"));

		int tuplesInLeft = this.getLeftInputQueue().getQueueSize(this);
		int tuplesInRight = this.getRightInputQueue().getQueueSize(this);

		if (tuplesInLeft == 0 || tuplesInRight == 0)
			return false;

		try {
			XATTuple[] left = this.getLeftInputQueue().dequeue(tuplesInLeft,
					this);
			XATTuple[] right = this.getRightInputQueue().dequeue(tuplesInRight,
					this);

			// Uses the same truncating count as cleanAccumulatedTuples.
			int numberToOutput = (int) (selectivity * (left.length + right.length));

			// make an array of the tuples to output and return it in the
			// enqueue()
			XATTuple[] output;
			int counter = 0;
			int counter2 = 0;
			output = new XATTuple[numberToOutput];

			// joins left input queue with right input queue 1-to-Many
			for (int j = 0; j < numberToOutput; j++) {
				if (counter2 >= left.length)
					counter2 = 0;

				// add the left tuple to the output
				output[counter] = new XATTupleImp(left[counter2].getArrayData());

				// append the right tuple to the output
				XATDataValue[] rightData = right[0].getArrayData();
				for (int m = 0; m < rightData.length; m++) {
					output[counter].addCell(rightData[m]);
					// handle the time stamp
					output[counter].combineTimeStamps(left[counter2], right[0]);
				}

				// get the next tuple
				counter++;
				counter2++;
			}

			Double simDelay = new Double(delay * 1000);

			// The whole batch is enqueued at once; a count of 0 enqueues an empty array.
			this.getOutputQueue().enqueue(output, this);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Both defaults are read back with Double.parseDouble, so any replacement must stay a numeric
	 * string.
	 */
	protected void setDefaultProperties() {
		super.setDefaultProperties();
		this.addProperty("RESULT_DELAY", "100");
		this.addProperty("REAL_SELECTIVITY", ".5");
	}

	/**
	 * REAL_SELECTIVITY accepts 0 to 2 inclusive. An out-of-range or unparsable value raises
	 * NumberFormatException and leaves the stored value unchanged. Other known names go to the
	 * superclass, and unknown names throw.
	 */
	public void setProperty(String name, String value) throws Exception {
		if (isValidPropertyName(name)) {
			if (name.equals("REAL_SELECTIVITY")) {
				try {
					double selectivity = Double.parseDouble(value);
					if (selectivity >= 0 && selectivity <= 2)
						this.setNewPropertyValue(name, value);
					else
						throw new NumberFormatException(
								"The property named "
										+ name
										+ " requires a double value between 0 and 2 (inclusive)");
				} catch (NumberFormatException e) {
					throw new NumberFormatException(
							"The property named "
									+ name
									+ " requires a double value between 0 and 2 (inclusive)");
				}
			} else
				super.setProperty(name, value);
		} else
			throw new Exception(
					"The DummyOperator does not support the property named "
							+ name);
	}

	public String toToolTipString() {
		String rs = new String();
		String sName = this.getClass().getName();
		int index = 0;

		// just display the name of the operator and not the name of the class
		// that it is in
		for (index = sName.length() - 1; index >= 0 && sName.charAt(index) != '.'; index--);

		rs = sName.substring(index + 1) + " ";

		String id = this.getProperty("OBJECT_ID");
		// For an OBJECT_ID of "-1" the hash code is shown instead.
		if ("-1".equals(id))
			rs += hashCode();
		else
			rs += id;

		if (this.isActive())
			rs += " ACTIVE ";
		else
			rs += " INACTIVE ";

		rs += "\n";
		rs += "Properties: " + "\n";

		rs += "RESULT_DELAY = " + this.getProperty("RESULT_DELAY") + "\n";
		rs += "REAL_SELECTIVITY = " + this.getProperty("REAL_SELECTIVITY")
				+ "\n";

		return rs;
	}
	
	public void setLeftInputQueue(XATQueue newQueue) throws XATQueueException {
		super.setLeftInputQueue(newQueue);
	}
	
	public void setLeftOutputQueue(XATQueue newQueue) throws XATQueueException {
		super.setLeftOutputQueue(newQueue);
	}
		
	/**
	 * Keeps no state between runs, because every batch is combined and then dropped.
	 */
	public boolean hasState() {
		return false;
	}

	public int getStateSize() {
		return 0;
	}
	
	/**
	 * Runs the identical drain-and-combine step to flush whatever is left in the inputs.
	 */
	public boolean cleanAllAccumulatedTuples() {
		// get the input queues
		XATQueue q;
		Iterator i = this.getInputQueues();
		while(i.hasNext()) {
			q = (XATQueue) i.next();
			if(q.getSchema() == null)
				return false;
		}
		
		if(this.getOutputQueue().getSchema() == null)
			this.init();
		
		double selectivity = Double.parseDouble(this.getProperty("REAL_SELECTIVITY"));
		double delay = Double.parseDouble(this.getProperty("RESULT_DELAY"));
		
		int tuplesInLeft = this.getLeftInputQueue().getQueueSize(this);
		int tuplesInRight =this.getRightInputQueue().getQueueSize(this);
		
		if(tuplesInLeft == 0 || tuplesInRight == 0)
			return false;
		
		try {
			XATTuple[] left = this.getLeftInputQueue().dequeue(tuplesInLeft, this);
			XATTuple[] right = this.getRightInputQueue().dequeue(tuplesInRight, this);

			
			int numberToOutput = (int) (selectivity * (left.length +right.length));
			
			//make an array of the tuples to output and return it in the enqueue()
			XATTuple[] output;
			int counter = 0;
			int counter2 = 0;
			output = new XATTuple[numberToOutput];
			
			
			//joins left input queue with right input queue 1-to-Many
			for(int j = 0; j < numberToOutput; j++) {
				if(counter2 >= left.length)
					counter2 = 0;
				
				
				//add the left tuple to the output
				output[counter] = new XATTupleImp(left[counter2].getArrayData());
				
				//append the right tuple to the output 
				XATDataValue[] rightData = right[0].getArrayData();
				for(int m = 0; m < rightData.length; m++) {
					output[counter].addCell(rightData[m]);	
					//handle the time stamp
					output[counter].combineTimeStamps(left[counter2], right[0]);
				}
				
				//get the next tuple
				counter++;
				counter2++;
			}
			
			Double simDelay = new Double(delay * 1000);
									
			
			this.getOutputQueue().enqueue(output, this);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}
	
	/* State matching is not supported by this operator.
	 */
	public boolean matchStates(XATStreamOperator op) {
		return false;
	}
	
	public boolean hasUnmatchedState() {
		return false;
	}
	
	public boolean recomputeUnmatchedState() {
		return true;
	}
	/**
	 * Nothing is buffered, so there is nothing left to emit at the end.
	 */
	public boolean finalizeOperation(){
		return true;
	}

	
}
