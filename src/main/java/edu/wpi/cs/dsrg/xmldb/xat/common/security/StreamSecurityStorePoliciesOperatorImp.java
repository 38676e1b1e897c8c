package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATSingleQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Records each new set of access control models from security punctuations in the first shared
 * policy store and stamps every data tuple with the index of the policy in effect. Punctuations
 * and sync tuples are not forwarded.
 */
public class StreamSecurityStorePoliciesOperatorImp extends
		XATSingleQueueStreamOperatorImp implements StreamSecurityShieldOperator {

	/**
	 * set the propagate security punctuation further indicator;
	 */
	protected boolean propagateFlagFurther = true; // default true

	/**
	 * Different access control models that we are supporting;
	 */
	protected Hashtable accessControlModelsTable = new Hashtable(); // <String,
																	// Vector<StreamSecurityShieldOperatorACMSettings>>

	/**
	 * Associated processing operators;
	 */
	protected Hashtable apOperatorsTable = new Hashtable(); // <String, any
															// operator>

	// State
	private static XATSecPunctImp activeSP = null;
	private static boolean matchFound = false;
	private int totalTuples = 0;
	private int tuplesPassed = 0;
	private int tuplesDropped = 0;
	private int numSecPunct = 0;
	static int titleHelper = 1;
	
	// index of the policy currently in effect in the policy store
	private int currentPolicyIndex = 0;

	private ExpressionStr securityExpression;

	// shared policy stores, one to start with
	private AccessControlPolicyStore[] shared_states = { new AccessControlPolicyStore() };

	/**
	 * Constructor
	 * 
	 * @param init
	 */
	public StreamSecurityStorePoliciesOperatorImp(XATNode init) {
		super(init);

		tuplesPassed = 0;
		tuplesDropped = 0;
		numSecPunct = 0;
		totalTuples = 0;
	}

	/**
	 * run
	 */
	@Override
	public boolean run() throws Exception {

		XATQueueSchema inSchemaBefore;
		XATTuple[] dequeuedTuples;

		// System statistics
		double timeOverallStart = System.nanoTime();

		// Returns before dequeuing, so queued tuples wait until the input schema exists.
		if ((inSchemaBefore = getInputQueue().getSchema()) == null) {
			return false; // input schema not available, cannot run
		}

		int columnCount = inSchemaBefore.getLength();

		// Initiate
		for (int i = 0; i < getOutputQueueCount(); i++) {
			// Only output queues still lacking a schema are initialised, so later runs skip this.
			if (getOutputQueue(i).getSchema() == null) {
				init(i);
			}
		}

		// Dequeue tuples
		int qTotalHowMany = getInputQueue().getQueueSize();
		// Takes everything queued at this moment; tuples arriving during the loop wait for the
		// next run.
		dequeuedTuples = getInputQueue().dequeue(qTotalHowMany, this);
		Vector vecOutputTuples = new Vector();

		for (int i = 0; i < dequeuedTuples.length; i++) {
			// A new synchronization tuple arrives
			if (dequeuedTuples[i].getMaxTimeStamp() == -1) {
				// A max timestamp of -1 marks a sync tuple. This test runs before isSecPunct, so a
				// punctuation carrying -1 is handled as sync.
				processSyncTuple();
			}
			// A new security punctuation tuple arrives
			else if (dequeuedTuples[i].isSecPunct()) {
				// statistic to a new security punctuation tuple arrives
				numSecPunct++;

				// increment total tuples
				totalTuples++;

				// If this tuple is a security punctuation, then
				// check if we could save this information for
				// tuples arrives after
				activeSP = (XATSecPunctImp) dequeuedTuples[i];
				// Only store 0 is consulted.
				AccessControlPolicyStore policyTable = shared_states[0];
				// Only model sets not yet in the store are added, and only then does
				// currentPolicyIndex move.
				if (!policyTable.isAlreadyInPolicyStore(activeSP.getAccessControlModels())) {
					if (policyTable.getCurrentKey() > 10)
						System.out.print("shouldn't be here");
					// currentPolicyIndex belongs to this instance, so each operator keeps its
					// own index.
					currentPolicyIndex = policyTable.addNewPolicy(activeSP.getAccessControlModels());
				}
				// Clearing the slot keeps the punctuation out of the output.
				dequeuedTuples[i] = null;
				
			}
			// A new data tuple arrives
			else {
				  // Overwrites column 3, so tuples need at least four columns. Data tuples go only
				  // to output queue 0.
				  dequeuedTuples[i].setCell(3, new XATDataValueImp(Integer.valueOf(currentPolicyIndex)));
			   	  getOutputQueue(0).enqueue(dequeuedTuples[i], this);

			}
		}

		// System statistics
		double timeOverallEnd = System.nanoTime();
		// For example, 2,500,000 ns gives 2.5 ms.
		double timeOverallMilliseconds = (timeOverallEnd - timeOverallStart) / 1e6;
		double timeOverallNanoseconds = (timeOverallEnd - timeOverallStart);

		String s = new Double(timeOverallNanoseconds).toString() + "\t"
				+ timeOverallMilliseconds + "\t" + numSecPunct + "\t"
				+ tuplesPassed + "\t" + tuplesDropped + "\t" + totalTuples;

		// reset counter
		this.resetStatisticsVariables();

		return true;
	}

	/**
	 * reset statistics
	 */
	private void resetStatisticsVariables() {
		// Counters cover a single run only.
		numSecPunct = 0;
		tuplesPassed = 0;
		tuplesDropped = 0;
		totalTuples = 0;
	}

	/*
	 * Initiate the security shield operator;
	 */
	public void init(int i) {
		XATQueueSchema inSchema = null;
		XATQueueSchema outSchema = null;

		inSchema = getInputQueue().getSchema();

		// Returns without setHasInit, so run retries on a later call.
		if (inSchema == null || inSchema.getLength() == 0) {
			return;
		}

		outSchema = getOutputQueue(i).getSchema();
		if (outSchema == null || outSchema.getLength() == 0) {
			// output queue schma is not defined yet
			// just set it to be the same as the input
			getOutputQueue(i).setSchema(inSchema);
		}

		computeOutputPositions();
		// Takes the column count from the first row of positions filled by computeOutputPositions.
		numOutputColumns = outputPositions[0].length;
		setHasInit(true);

		return;
	}

	/**
	 * Return the tooltip for this operator.
	 */
	public String toToolTipString() {

		return "StorePoliciesOp";

	}

	public ExpressionStr getExpression() {
		return this.securityExpression;
	}

	public void setExpression(ExpressionStr expression) {
		this.securityExpression = expression;
	}

	public void setPropagateSPFurtherFlag(String value) {
		// Case-insensitive substring test with "true" checked first, so "true/false" yields true.
		// Any other text falls back to true. A null value throws.
		if (value.toLowerCase().contains("true")) {
			this.propagateFlagFurther = true;
		} else if (value.toLowerCase().contains("false")) {
			this.propagateFlagFurther = false;
		} else {
			// if no proper value set properly, set it to default as true;
			this.propagateFlagFurther = true;
		}
	}

	/**
	 * This operator holds no accumulated tuples, so cleanup always succeeds.
	 */
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		// do nothing; this operator keeps no accumulated tuples
		return true;
	}

	public boolean cleanAllAccumulatedTuples() {
		return true;
	}

	public boolean hasUnmatchedState() {
		return false;
	}

	public boolean matchStates(XATStreamOperator op) {
		return false;
	}

	public boolean recomputeUnmatchedState() {
		return true;
	}

	@Override
	public int setStateID(int nextid) {
		// Allocates no state IDs; the next free id is handed back unchanged.
		return nextid;
	}

	public boolean finalizeOperation() {
		return true;
	}

	/*
	 * Set the Associated Processing Operators;
	 */
	public void setAssociatedProcessingOperators(Hashtable newApOperatorsTable) {
		// The table is kept by reference, so later caller changes show up here.
		this.apOperatorsTable = newApOperatorsTable;

	}

	/*
	 * Set the Associated Access Control Models Here
	 */
	public void setAssociatedAccessControlModels(Hashtable newAccessControlModels) {
		this.accessControlModelsTable = newAccessControlModels;

	}

	/*
	 * print the short string List of the security shield operator
	 */
	@Override
	public String toShortString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nSS state: \n");
		sb.append("propagate flag further: " + this.propagateFlagFurther + "\n");

		// Each value must be a Vector of StreamSecurityShieldOperatorACMSettings, or the casts
		// below throw ClassCastException.
		Iterator it = this.accessControlModelsTable.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			sb.append(e.getKey() + "=> " + "\n");
			Vector acmVector = (Vector) e.getValue();
			for (int i = 0; i < acmVector.size(); i++) {
				StreamSecurityShieldOperatorACMSettings acm = (StreamSecurityShieldOperatorACMSettings) acmVector
						.get(i);
				sb.append("\t" + i + ":\n");
				sb.append("\t\tname: " + acm.name + "\n");
				sb.append("\t\ttype: " + acm.type + "\n");
				sb.append("\t\tvalue: " + acm.value + "\n");
			}
			sb.append("\n");
		}

		return sb.toString();
	}

}
