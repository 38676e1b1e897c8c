/*
 * Filters a stream by a policy carried in each tuple. Every run drains the input queue in one
 * batch, sends sync tuples to processSyncTuple and reports security punctuations on standard
 * output without forwarding them. Of the normal tuples, only those whose last cell reads R1 go to
 * output queue 0. Output schemas are copied lazily from the input through init. The tables,
 * expression and flag are only stored, toShortString dumps the flag and access control table, and
 * the state hooks return fixed answers since no tuples are held between runs.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATSingleQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class StreamSecurityProbeEmbeddedPoliciesOperatorImp extends
		XATSingleQueueStreamOperatorImp implements StreamSecurityShieldOperator {

	protected boolean propagateFlagFurther = true;

	/**
	 * Each value is a Vector of StreamSecurityShieldOperatorACMSettings, as toShortString casts
	 * it; the setter replaces the whole table by reference.
	 */
	protected Hashtable accessControlModelsTable = new Hashtable();
	protected Hashtable apOperatorsTable = new Hashtable();

	private ExpressionStr securityExpression;

	/**
	 * Static, so one flag is shared by every instance of this class; run resets it before each
	 * normal tuple.
	 */
	private static boolean matchFound = false;

	private int totalTuples = 0;
	private int tuplesPassed = 0;
	private int tuplesDropped = 0;
	private int numSecPunct = 0;

	static int titleHelper = 1;

	public StreamSecurityProbeEmbeddedPoliciesOperatorImp(XATNode init) {
		super(init);
		this.tuplesPassed = 0;
		this.tuplesDropped = 0;
		this.numSecPunct = 0;
		this.totalTuples = 0;
	}

	public boolean run() throws Exception {

		double timeOverallStart = System.nanoTime();

		XATQueueSchema inSchema = getInputQueue().getSchema();

		// Without an input schema the run does nothing and reports false; every other path returns
		// true.
		if (inSchema == null)
			return false;
		int length = inSchema.getLength();

		// Output schemas are filled lazily; init leaves one null while the input schema is empty,
		// so it is retried on the next run.
		for (int i = 0; i < getOutputQueueCount(); i++) {
			if (getOutputQueue(i).getSchema() == null) {
				init(i);
			}
		}

		// Takes a snapshot of the queue size and dequeues exactly that many, so tuples arriving
		// during this run wait for the next one.
		int qTotalHowMany = getInputQueue().getQueueSize();

		XATTuple[] tuples = getInputQueue().dequeue(qTotalHowMany, this);

		Vector secPunctuationArray = new Vector();

		for (int i = 0; i < tuples.length; i++) {

			if (tuples[i].getMaxTimeStamp() == -1) {
				processSyncTuple();
			}

			else if (tuples[i].isSecPunct() == true) {

				System.out.print("ERROR! We shoudn't see any security punctuations at this point!");

			}

			else { // normal tuple


				// The policy is the text of the last cell, compared case-sensitively: a cell of R1
				// is forwarded, r1 is dropped.
				String tuple_policy = tuples[i].getCell(tuples[i].getLength() - 1).toString();
				matchFound = false;

				if (tuple_policy.equals("R1")) {
					matchFound = true;
					// forward the tuple
					getOutputQueue(0).enqueue(tuples[i], this);
					// go to get the next tuple.
					continue;
				}
				

				if (matchFound) {
					break;
				}
			}// end secPunct

		}

		// TODO: for Latency we should keep track of the tuple arrival to the
		// output queue.

		double timeOverallEnd = System.nanoTime();
		// nanoTime differences are in nanoseconds; dividing by 1,000,000 gives milliseconds, so
		// 2,500,000 ns becomes 2.5 ms.
		double timeOverallMilliseconds = (timeOverallEnd - timeOverallStart) / 1000000.0;
		double timeOverallNanoseconds = (timeOverallEnd - timeOverallStart);
		
		String statisticsResultsInOneLine = timeOverallNanoseconds + "\t"
				+ timeOverallMilliseconds + "\t" + this.numSecPunct + "\t"
				+ tuplesPassed + "\t" + tuplesDropped + "\t" + totalTuples;
		
		// reset the variables to compute the statistics again.
		this.resetStatisticsVariables();

		return true;
	}

	private void resetStatisticsVariables() {
		this.numSecPunct = 0;
		this.tuplesPassed = 0;
		this.tuplesDropped = 0;
		this.totalTuples = 0;

	}

	public void init(int i) {

		XATQueueSchema inSchema = getInputQueue().getSchema();
		if (inSchema == null)
			return;
		if (inSchema.getLength() == 0)
			return;

		XATQueueSchema outSchema = getOutputQueue(i).getSchema();
		if ((outSchema == null) || (outSchema.getLength() == 0)) {
			getOutputQueue(i).setSchema(inSchema);
		}

		computeOutputPositions();
		numOutputColumns = outputPositions[0].length;

		setHasInit(true);
	}

	public String toToolTipString() {
		return "ProbePoliciesOp";
	}

	public ExpressionStr getExpression() {
		return this.securityExpression;
	}

	public void setExpression(ExpressionStr expression) {
		this.securityExpression = expression;

	}

	/**
	 * Matches by substring on the lowercased text, testing true first: TRUE sets true, notFalse
	 * sets false, text holding both sets true, and any other text defaults to true; a null value
	 * throws NullPointerException.
	 */
	public void setPropagateSPFurtherFlag(String value) {
		if (value.toLowerCase().contains("true")) {
			this.propagateFlagFurther = true;
		} else if (value.toLowerCase().contains("false")) {
			this.propagateFlagFurther = false;
		} else {
			this.propagateFlagFurther = true;
		}

	}

	/**
	 * No tuples are held between runs, so this and the following state hooks do no work and return
	 * fixed answers.
	 */
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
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

	public int setStateID(int nextid) {
		return nextid;
	}

	public boolean finalizeOperation() {
		return true;
	}

	public void setAssociatedProcessingOperators(Hashtable newApOperatorsTable) {
		this.apOperatorsTable = newApOperatorsTable;
	}

	public void setAssociatedAccessControlModels(Hashtable newAccessControlModels) {
		this.accessControlModelsTable = newAccessControlModels;

	}

	public String toShortString() {
		StringBuffer sb = new StringBuffer();

		sb.append("\nSS state: " + "\n");
		sb.append("propagate flag further: " + this.propagateFlagFurther + "\n");
		// Each entry prints its key, then each setting with its index, name, type and value;
		// Hashtable iteration order is unspecified.
		Iterator it = this.accessControlModelsTable.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			sb.append(e.getKey() + "=> " + "\n");
			Vector acmVector = (Vector) e.getValue();
			for (int i = 0; i < acmVector.size(); i++) {
				StreamSecurityShieldOperatorACMSettings acm = (StreamSecurityShieldOperatorACMSettings) acmVector.get(i);
				sb.append("\t" + i + ":" + "\n");
				sb.append("\t\t" + "name: " + acm.name + "\n");
				sb.append("\t\t" + "type: " + acm.type + "\n");
				sb.append("\t\t" + "value: " + acm.value + "\n");
			}
			sb.append("\n");
		}

		return sb.toString();
	}

}
