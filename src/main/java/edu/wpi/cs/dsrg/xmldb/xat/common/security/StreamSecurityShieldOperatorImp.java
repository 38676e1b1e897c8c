/*
 * Filters one input stream by security punctuations. Each punctuation's access-control models are
 * checked against the settings table configured for this operator, and the result decides whether
 * the data tuples after it are forwarded to output queue 0 or dropped. run drains everything
 * queued and walks it in order, so a punctuation governs every later data tuple until the next
 * punctuation arrives, even across calls, because the match flag is a field. Synchronization
 * tuples go to processSyncTuple, and per-call counts are printed and then reset. The setters
 * supply the propagation flag and the ACM table that run reads.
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

public class StreamSecurityShieldOperatorImp extends
		XATSingleQueueStreamOperatorImp implements
		StreamSecurityShieldOperator {
	/**
	 * Decides whether a matching security punctuation is itself enqueued on output queue 0; a
	 * punctuation that matches nothing is never forwarded whatever this flag says.
	 */
	protected boolean propagateFlagFurther = true;// by default, propagate
													// further
	protected Hashtable accessControlModelsTable = new Hashtable();// needed in
																	// case of
																	// association
																	// of ACM
																	// model from
																	// edge
																	// information
																	// to this
																	// object
	protected Hashtable apOperatorsTable = new Hashtable();// contains APmodels
															// defined for this
															// operator
	private XATSecPunctImp activeSP = null;
	/**
	 * Set by each security punctuation and read by every later data tuple; being a field, it
	 * survives between run calls, so tuples at the head of a batch follow the last punctuation of
	 * the previous batch. It starts false, so data tuples seen before any punctuation are dropped.
	 */
	private boolean matchFound = false;

	/**
	 * Per-call statistics, printed and then zeroed at the end of each run.
	 */
	private int totalTuples = 0;
	private int tuplesPassed = 0;
	private int tuplesDropped = 0;
	private int numSecPunct = 0;

	static int titleHelper = 1;

	private ExpressionStr securityExpression;

	public StreamSecurityShieldOperatorImp(XATNode init) {
		super(init);
		tuplesPassed = 0;
		tuplesDropped = 0;
		numSecPunct = 0;
		totalTuples = 0;
	}

	@Override
	public boolean run() throws Exception {
		double timeOverallStart = System.nanoTime();

		XATQueueSchema inSchema;
		// Without an input schema nothing is dequeued and run reports false.
		if ((inSchema = getInputQueue().getSchema()) == null) {
			return false;
		}
		int inLength = inSchema.getLength();

		for (int i = 0; i < getOutputQueueCount(); i++)
			if (getOutputQueue(i).getSchema() == null)
				init(i);

		// Uses the queue's current size so that one call drains every tuple present now; tuples
		// arriving later wait for the next call.
		int qTotalHowMany = getInputQueue().getQueueSize();
		XATTuple[] tuples = getInputQueue().dequeue(qTotalHowMany, this);

		Vector accumulatedArgs = new Vector();
		for (int i = 0; i < tuples.length; i++) {

			// A max timestamp of -1 marks a synchronization tuple; it is not counted and does not
			// change matchFound.
			if (tuples[i].getMaxTimeStamp() == -1)// synchronization tuple
			{
				processSyncTuple();
			} else if (tuples[i].isSecPunct()) {
				numSecPunct++;
				totalTuples++;

				// compare the ACMs of the security punctuation with the ACMs
				// configured for this operator
				activeSP = (XATSecPunctImp) tuples[i];
				AccessControlModel[] spAcmModels = activeSP
						.getAccessControlModels();

				// Each punctuation decides the flag afresh, so a punctuation with no matching
				// model blocks the data after it even if the previous one allowed it.
				matchFound = false;
				for (int m = 0; m < spAcmModels.length; m++) {
					String strAcmModel = spAcmModels[m].getACMTypeString()
							.toUpperCase();
					// Drops the first and last characters, so a value written as {doctor} is
					// compared as doctor; a value shorter than two characters makes substring
					// throw.
					String valueList = spAcmModels[m].value.substring(1,
							spAcmModels[m].value.length() - 1);
					valueList = valueList.trim();
					// retrieve it from the hashtable

					Vector acmElements = (Vector) accessControlModelsTable
							.get(new String(strAcmModel));

					// The lookup key is the ACM type string in upper case, so the configured table
					// must use upper-case keys; a type absent from the table is skipped.
					if (acmElements != null) {
						for (int n = 0; n < acmElements.size(); n++) {
							StreamSecurityShieldOperatorACMSettings ssSettings = (StreamSecurityShieldOperatorACMSettings) acmElements
									.get(n);
							// for each acmElement, loop over all acm values and
							// see if there is a match
							if (valueList.equals(ssSettings.value)) {
								// The whole trimmed value list must equal one setting's value
								// exactly and case-sensitively, e.g. doctor,nurse matches a
								// setting of doctor,nurse but not nurse,doctor.
								matchFound = true;
								if (propagateFlagFurther == true) {
									getOutputQueue(0).enqueue(activeSP, this);
								}
								break;
							} else {
								// Nulling the slot after the last setting fails only clears this
								// local array entry.
								if (n == acmElements.size() - 1) {
									tuples[i] = null; // it has to be null
								}
							}
						}
					}
					// at least one acm match was found, so let data tuples fly
					if (matchFound == true) {
						// The first matching model ends the search; later models of the
						// punctuation are not examined.
						break;
					}

				}
			} else if (matchFound == true) {
				// A data tuple under a matching punctuation is forwarded unchanged to output queue
				// 0.
				getOutputQueue(0).enqueue(tuples[i], this);
				tuplesPassed++;
				totalTuples++;
			} else {
				// No matching punctuation is in force, so the tuple is discarded.
				tuples[i] = null;
				tuplesDropped++;
				totalTuples++;
			}
		}

		double timeOverallEnd = System.nanoTime();
		// Elapsed nanoseconds divided by 1,000,000 gives milliseconds, e.g. 2,500,000 ns is 2.5
		// ms.
		double timeOverallMilliseconds = (timeOverallEnd - timeOverallStart) / 1000000;
		double timeOverallNanoseconds = timeOverallEnd - timeOverallStart;
		if (titleHelper == 1) {
			String strTitle = "Time Overall(nanoseconds)\tTime Overall(milliseconds)\tNumber of SPs\tNumber of Tuples Forwarded\tNumber of Tuples Dropped\tTotal Number of Elements Processed (tuples + SPs)";
			titleHelper++;
		}
		String strStats = "SECURITY SHIELD: " + "timeOverallMilliseconds = "
				+ timeOverallMilliseconds + ", "
				+ "numSecPunct = " + numSecPunct + ", " + "tuplesPassed = "
				+ tuplesPassed + ", " + "tuplesDropped = " + tuplesDropped
				+ ", " + "totalTuples = " + totalTuples;
		System.out.println(strStats + "\n");
		resetStatisticsVariables();
		return true;
	}

	private void resetStatisticsVariables() {
		numSecPunct = 0;
		tuplesPassed = 0;
		tuplesDropped = 0;
		totalTuples = 0;
	}

	/**
	 * Gives output queue i the input schema when it has none or an empty one, then computes the
	 * output positions. It returns early without marking init done when the input schema is
	 * missing or empty, so run retries on its next call.
	 */
	public void init(int i) {
		XATQueueSchema inSchema;
		if ((inSchema = getInputQueue().getSchema()) == null) {
			return;
		}
		if (inSchema.getLength() == 0)
			return;

		XATQueueSchema outSchema;
		if ((outSchema = getOutputQueue(i).getSchema()) == null
				|| outSchema.getLength() == 0) {
			getOutputQueue(i).setSchema(inSchema); // no projection
		}

		computeOutputPositions();
		numOutputColumns = outputPositions[0].length;

		setHasInit(true);
	}

	public String toToolTipString() {
		return "Security Shield";
	}

	public ExpressionStr getExpression() {
		return securityExpression;
	}

	public void setExpression(ExpressionStr expression) {
		this.securityExpression = expression;
	}

	/**
	 * If set incoming security punctuation gets propagated to the next
	 * operator...
	 */
	public void setPropagateSPFurtherFlag(String value) {
		// Checks for true before false, so any text containing true wins and text containing
		// neither leaves propagation on; e.g. FALSE disables it and Yes enables it.
		if (value.toLowerCase().contains("true")) {
			propagateFlagFurther = true;
		} else if (value.toLowerCase().contains("false")) {
			propagateFlagFurther = false;
		} else {
			propagateFlagFurther = true;
		}
	}

	/**
	 * The operator keeps no tuple buffers, so these state hooks report success or no state without
	 * doing any work.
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

	@Override
	public int setStateID(int nextid) {
		return nextid;
	}

	public boolean finalizeOperation() {
		return true;
	}

	public void setAssociatedProcessingOperators(Hashtable newApOperatorsTable) {
		apOperatorsTable = newApOperatorsTable;
	}

	/**
	 * Stores the caller's table by reference; run expects it to map upper-case ACM type strings to
	 * Vectors of StreamSecurityShieldOperatorACMSettings.
	 */
	public void setAssociatedAccessControlModels(
			Hashtable newAccessControlModels) {
		this.accessControlModelsTable = newAccessControlModels;
	}

	@Override
	public String toShortString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nSS state: \n");
		sb.append("propagate flag further: "
				+ this.propagateFlagFurther + "\n");
		// Lists each ACM type key, followed by the name, type and value of every setting under it.
		for (Iterator it = this.accessControlModelsTable.entrySet().iterator(); it
				.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			sb.append(e.getKey() + "=> " + "\n");
			Vector acmVector = (Vector) e.getValue();
			for (int i = 0; i < acmVector.size(); i++) {
				StreamSecurityShieldOperatorACMSettings acm = (StreamSecurityShieldOperatorACMSettings) acmVector
						.get(i);
				sb.append("\t" + i + ":\n");
				sb.append("\t\t" + "name: " + acm.name + "\n");
				sb.append("\t\t" + "type: " + acm.type + "\n");
				sb.append("\t\t" + "value: " + acm.value + "\n");
			}
			sb.append("\n");
		}
		return sb.toString();
	}

}
