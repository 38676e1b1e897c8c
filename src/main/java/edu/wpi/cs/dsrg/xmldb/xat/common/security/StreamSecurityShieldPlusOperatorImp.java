/*
 * Guards several input streams at once: every queue but the last carries data tuples and data
 * security punctuations, and the last carries query security punctuations. run dequeues a bounded
 * batch from each queue in index order. Punctuations update per-stream buffers and, for each data
 * stream, the set of roles shared by its data punctuation and the buffered query punctuation. A
 * data tuple is forwarded to the default output queue only when its stream's role set is
 * non-empty. A data punctuation recomputes its own stream's set, and a query punctuation rebuilds
 * the sets of all data streams. Because the query queue is read last, data in a call is judged by
 * query punctuations from earlier calls.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATSingleQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class StreamSecurityShieldPlusOperatorImp extends
		XATSingleQueueStreamOperatorImp implements
		StreamSecurityShieldOperator {
	/**
	 * Set by setPropagateSPFurtherFlag and shown by toShortString; this operator never enqueues
	 * punctuations, only data tuples.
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
	private static XATSecPunctImp activeSP = null;
	private static boolean matchFound = false;

	private int totalTuples = 0;
	private int tuplesPassed = 0;
	private int tuplesDropped = 0;
	private int numDataSecPunct = 0;

	static int titleHelper = 1;

	private ExpressionStr securityExpression;

	/**
	 * Keyed by stream index as a decimal string. Each list holds the latest data (here) or query
	 * (next field) punctuation of that stream, because a new one clears the list before it is
	 * added.
	 */
	Hashtable<String, ArrayList> hashBufferDspsForStreams = new Hashtable<String, ArrayList>();
	Hashtable<String, ArrayList> hashBufferQspsForStreams = new Hashtable<String, ArrayList>();

	/**
	 * Maps each data stream's index string to a Hashtable whose keys are the roles found in both
	 * its data punctuation and the buffered query punctuation; evaluateSSPlusOperator reads it for
	 * every tuple.
	 */
	Hashtable<String, Hashtable> hashRolesInDspQspIntersectionForStreams = new Hashtable<String, Hashtable>();

	public StreamSecurityShieldPlusOperatorImp(XATNode init) {
		super(init);
		tuplesPassed = 0;
		tuplesDropped = 0;
		numDataSecPunct = 0;
		totalTuples = 0;
	}

	@Override
	public boolean run() throws Exception {
		double timeOverallStart = System.nanoTime();

		XATQueueSchema inSchema;
		if ((inSchema = getInputQueue().getSchema()) == null) {
			return false;
		}
		int inLength = inSchema.getLength();

		for (int i = 0; i < getOutputQueueCount(); i++)
			if (getOutputQueue(i).getSchema() == null)
				init(i);

		// the last input queue carries the query security punctuations
		for (int i = 0; i < this.inputQueue.size(); i++) {
			// Requests up to 30 tuples from each data queue per call but only one from the query
			// queue, so at most one query punctuation is applied per call.
			int qTotalHowMany = 30;
			if (i == (this.inputQueue.size() - 1)) {
				qTotalHowMany = 1;
			}
			XATTuple[] tuples = getInputQueue(i).dequeue(qTotalHowMany, this);
			String banner = "Stream [" + i + "] dequeued ["
					+ tuples.length + "] tuples";
			System.out.println(banner);

			int numResultTuples = 0;
			for (int p = 0; p < tuples.length; p++) {
				XATTuple currTuple = tuples[p];
				// Punctuations and data tuples both count toward totalTuples.
				totalTuples++;
				if (currTuple.isSecPunct()) {
					numDataSecPunct++;
					// Stream ids are decimal strings of the queue index; the query stream id is
					// always the last index.
					String streamId = i + "";
					String qspStreamId = (this.inputQueue.size() - 1) + "";
					SFA_processSecPunct(currTuple, streamId, qspStreamId);
				} else {
					boolean result = SFA_processTuple(currTuple, i);
					if (result) {
						numResultTuples++;
						tuplesPassed++;
					} else {
						tuplesDropped++;
					}
				}
			}

			System.out.println("Stream [" + i + "] enqueued ["
					+ numResultTuples + "] tuples\n");
		}

		double timeOverallEnd = System.nanoTime();
		double timeOverallMilliseconds = (timeOverallEnd - timeOverallStart) / 1000000;
		double timeOverallNanoseconds = timeOverallEnd - timeOverallStart;
		if (titleHelper == 1) {
			String strTitle = "Time Overall(nanoseconds)\tTime Overall(milliseconds)\tNumber of SPs\tNumber of Tuples Forwarded\tNumber of Tuples Dropped\tTotal Number of Elements Processed (tuples + SPs)";
			titleHelper++;
		}
		String strStats = "SECURITY SHIELD PLUS: "
				+ "timeOverallMilliseconds = " + timeOverallMilliseconds + ", "
				+ "numDataSecPunct = " + numDataSecPunct + ", "
				+ "tuplesPassed = " + tuplesPassed + ", " + "tuplesDropped = "
				+ tuplesDropped + ", " + "totalTuples = " + totalTuples;
		System.out.println(strStats + "\n");
		resetStatisticsVariables();
		System.gc();
		return true;
	}

	private void resetStatisticsVariables() {
		numDataSecPunct = 0;
		tuplesPassed = 0;
		tuplesDropped = 0;
		totalTuples = 0;
	}

	/**
	 * Gives output queue i the input schema when it has none or an empty one; returns without
	 * marking init done when the input schema is missing or empty, so run retries later.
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
		return "Security Shield Plus";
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
		// Text containing true wins over false, and text containing neither leaves the flag true.
		if (value.toLowerCase().contains("true")) {
			propagateFlagFurther = true;
		} else if (value.toLowerCase().contains("false")) {
			propagateFlagFurther = false;
		} else {
			propagateFlagFurther = true;
		}
	}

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

	/**
	 * A data punctuation replaces its stream's buffered one and refreshes only that stream's role
	 * set. A query punctuation replaces the buffered one and rebuilds the role sets of all data
	 * streams. Punctuations of any other type are ignored.
	 */
	private void SFA_processSecPunct(XATTuple currTuple, String streamId,
			String qspStreamId) {
		if (currTuple.isSecPunct()) {
			XATSecPunctImp currentSp = (XATSecPunctImp) currTuple;

			// add to buffer for this stream (empty first)
			if (currentSp.getSecPunctType() == XATSecPunctImp.SEC_PUNCT_TYPE.DATA_SP) {
				emptySpFromBufferByStream(streamId, currentSp
						.getSecPunctType());
				addSpToBufferByStream(streamId, currentSp);
				Hashtable hashRolesInDspQspIntersectionForStream = intersectDspWithQsp(
						currentSp, qspStreamId);
				hashRolesInDspQspIntersectionForStreams.put(streamId,
						hashRolesInDspQspIntersectionForStream);
			} else if (currentSp.getSecPunctType() == XATSecPunctImp.SEC_PUNCT_TYPE.QUERY_SP) {
				emptySpFromBufferByStream(streamId, currentSp
						.getSecPunctType());
				addSpToBufferByStream(streamId, currentSp);
				Hashtable hashRolesInDspQspIntersectionForStream = intersectQspWithDsp(
						currentSp, streamId);
				// The whole map is replaced, so a data stream with no buffered data punctuation
				// gets an empty role set and its tuples are dropped until one arrives.
				hashRolesInDspQspIntersectionForStreams = hashRolesInDspQspIntersectionForStream;
			}
		}
	}

	/**
	 * Clears the list rather than removing it, so addSpToBufferByStream reuses it; a missing list
	 * stays missing.
	 */
	private void emptySpFromBufferByStream(String streamId,
			XATSecPunctImp.SEC_PUNCT_TYPE spType) {
		ArrayList arrBuffer = null;
		if (spType == XATSecPunctImp.SEC_PUNCT_TYPE.DATA_SP) {
			arrBuffer = hashBufferDspsForStreams.get(streamId);
		} else if (spType == XATSecPunctImp.SEC_PUNCT_TYPE.QUERY_SP) {
			arrBuffer = hashBufferQspsForStreams.get(streamId);
		}
		if (arrBuffer != null && arrBuffer.size() > 0) {
			arrBuffer.clear();
		}
	}

	private void addSpToBufferByStream(String streamId, XATSecPunctImp sp) {
		ArrayList arrBuffer = null;
		if (sp.getSecPunctType() == XATSecPunctImp.SEC_PUNCT_TYPE.DATA_SP) {
			arrBuffer = hashBufferDspsForStreams.get(streamId);
			if (arrBuffer == null) {
				arrBuffer = new ArrayList();
				hashBufferDspsForStreams.put(streamId, arrBuffer);
			}
		} else if (sp.getSecPunctType() == XATSecPunctImp.SEC_PUNCT_TYPE.QUERY_SP) {
			arrBuffer = hashBufferQspsForStreams.get(streamId);
			if (arrBuffer == null) {
				arrBuffer = new ArrayList();
				hashBufferQspsForStreams.put(streamId, arrBuffer);
			}
		}
		// Callers must pass a data or query punctuation, because any other type leaves arrBuffer
		// null.
		arrBuffer.add(sp);
	}

	/**
	 * do a visit over the whole buffer of qsps and intersect;
	 * 
	 * @param dsp
	 * @param qspStreamId
	 * @return the roles shared by the dsp and the buffered qsps
	 */
	private Hashtable intersectDspWithQsp(XATSecPunctImp dsp, String qspStreamId) {
		// Starts empty, so the result holds only roles shared with the buffered qsps; when no qsp
		// is buffered the empty table blocks that stream's tuples.
		Hashtable hashRolesInIntersection = new Hashtable();
		AccessControlModel[] dspAcmModels = dsp.getAccessControlModels();
		ArrayList arrBufferQsps = hashBufferQspsForStreams
				.get(qspStreamId);
		if (arrBufferQsps != null) {
			for (int i = 0; i < arrBufferQsps.size(); i++) {
				XATSecPunctImp qsp = (XATSecPunctImp) arrBufferQsps.get(i);
				AccessControlModel[] qspAcmModels = qsp
						.getAccessControlModels();
				hashRolesInIntersection = intersectRolesInAcm(dspAcmModels,
						qspAcmModels, hashRolesInIntersection);
			}
			return hashRolesInIntersection;
		} else {
			return hashRolesInIntersection;
		}
	}

	/**
	 * do a visit over the whole buffer of dsps of each data stream and
	 * intersect;
	 * 
	 * @param qsp
	 * @param streamId
	 * @return the intersected roles, keyed by data stream id
	 */
	private Hashtable intersectQspWithDsp(XATSecPunctImp qsp, String streamId) {
		Hashtable hashRolesInDspQspIntersectionForStream = new Hashtable();// the
																			// roles
																			// between
																			// the
																			// dsp
																			// and
																			// qsp
																			// for
																			// streams

		// ACMs of the query security punctuation
		AccessControlModel[] qspAcmModels = qsp.getAccessControlModels();

		// the data streams are the ones before the qsp stream
		int streamsCount = Integer.parseInt(streamId);
		// streamId is the query stream's index, so parsing it gives the number of data streams;
		// e.g. with four queues the qsp arrives on 3 and streams 0, 1 and 2 are recomputed.
		for (int k = 0; k < streamsCount; k++) {
			Hashtable hashRolesInIntersection = new Hashtable();
			String dataStreamId = k + "";
			// This list is read from the data punctuation buffer of stream k.
			ArrayList arrBufferQsps = hashBufferDspsForStreams
					.get(dataStreamId);
			// do the intersection between this group of dsps and the qsp
			if (arrBufferQsps != null) {
				for (int i = 0; i < arrBufferQsps.size(); i++) {
					XATSecPunctImp dsp = (XATSecPunctImp) arrBufferQsps.get(i);
					AccessControlModel[] dspAcmModels = dsp.getAccessControlModels();
					hashRolesInIntersection = intersectRolesInAcm(dspAcmModels,
							qspAcmModels, hashRolesInIntersection);
				}
			}

			hashRolesInDspQspIntersectionForStream.put(dataStreamId,
					hashRolesInIntersection);
		}
		return hashRolesInDspQspIntersectionForStream;
	}

	/**
	 * Compares every role of every model in the first array with every role of every model in the
	 * second, whatever the model types, and adds each case-insensitive match to the passed table,
	 * which is modified and returned. Braces are removed and values split on commas without
	 * trimming: {a,b} against {B,c} yields the key B, taken from the second array, while {a, b}
	 * yields the role " b", which does not equal b.
	 */
	Hashtable intersectRolesInAcm(AccessControlModel[] arrOneAcm,
			AccessControlModel[] arrTwoAcm, Hashtable hashRolesInIntersection) {
		Hashtable hashNewRolesInIntersection = new Hashtable();

		for (int i = 0; i < arrOneAcm.length; i++) {
			AccessControlModel oneAcm = arrOneAcm[i];
			String oneRoles = oneAcm.getACMValue();
			oneRoles = oneRoles.replace("{", "");
			oneRoles = oneRoles.replace("}", "");
			String oneRoleArr[] = oneRoles.split(",");
			for (int j = 0; j < arrTwoAcm.length; j++) {
				AccessControlModel twoAcm = arrTwoAcm[j];
				String twoRoles = twoAcm.getACMValue();
				twoRoles = twoRoles.replace("{", "");
				twoRoles = twoRoles.replace("}", "");
				String twoRoleArr[] = twoRoles.split(",");

				for (int p = 0; p < twoRoleArr.length; p++) {
					for (int q = 0; q < oneRoleArr.length; q++) {
						if (twoRoleArr[p].equalsIgnoreCase(oneRoleArr[q])) {
							// intersecting roles
							String intersectingRoles = twoRoleArr[p];
							// Table keys are case-sensitive, so B and b from different pairs can
							// both be stored.
							if (!hashRolesInIntersection
									.containsKey(intersectingRoles)) {
								hashRolesInIntersection.put(intersectingRoles,
										intersectingRoles);
							}
						}
					}
				}
			}

		}
		hashNewRolesInIntersection = hashRolesInIntersection;
		return hashNewRolesInIntersection;
	}

	/**
	 * Sends an admitted tuple to the default output queue and returns whether it passed; run uses
	 * the result for its counters. Setting currTuple to null only clears the parameter.
	 */
	private boolean SFA_processTuple(XATTuple currTuple, int streamId) {
		boolean result = false;

		if (!currTuple.isSecPunct()) { // don't send the security punctuation
										// tuples further. we only need them
										// for caching purposes
			if (evaluateSSPlusOperator(streamId) == true) {
				result = true;
				getOutputQueue().enqueue(currTuple, this);
			} else {
				currTuple = null;
			}
		}
		return result;
	}

	boolean evaluateSSPlusOperator(int streamId) {
		boolean canAccessTuple = false;

		// look up the roles intersected for this stream
		Hashtable hashRolesInDspQspIntersectionForStream = hashRolesInDspQspIntersectionForStreams
				.get(streamId + "");
		// No entry for the stream means no role set has been computed for it yet, so the tuple is
		// blocked.
		if (hashRolesInDspQspIntersectionForStream == null) {// if there is no
																// pair there
																// than no rules
																// exist
			canAccessTuple = false;
		} else {
			// Any shared role admits the tuple; which role it is does not matter.
			if (hashRolesInDspQspIntersectionForStream.size() > 0) {
				canAccessTuple = true;
			} else {
				canAccessTuple = false;

			}
		}

		return canAccessTuple;
	}

}
