/*
 * Filters a stream against access control policies looked up by index. Each run drains the input
 * queue in one batch, sends sync tuples to processSyncTuple and reports security punctuations on
 * standard output without forwarding them. For each normal tuple it reads a policy index from cell
 * 3 and fetches that policy's AccessControlModel array from the first AccessControlPolicyStore in
 * shared_states. It forwards the tuple to output queue 0 once if any model's type and value match
 * a setting in accessControlModelsTable, and drops it otherwise. Output schemas are copied lazily
 * from the input through init.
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

public class StreamSecurityProbePoliciesOperatorImp extends
		XATSingleQueueStreamOperatorImp implements StreamSecurityShieldOperator {

	protected boolean propagateFlagFurther = true;

	protected Hashtable accessControlModelsTable = new Hashtable();
	protected Hashtable apOperatorsTable = new Hashtable();

	private ExpressionStr securityExpression;

	/**
	 * Static, so one flag is shared by every instance; it is reset before each normal tuple and
	 * ends the model loop once a tuple is forwarded.
	 */
	private static boolean matchFound = false;

	private int totalTuples = 0;
	private int tuplesPassed = 0;
	private int tuplesDropped = 0;
	private int numSecPunct = 0;

	static int titleHelper = 1;
	
	/**
	 * run reads only the first store, so index 0 must exist when a normal tuple arrives.
	 */
	private AccessControlPolicyStore []shared_states;
	
	public StreamSecurityProbePoliciesOperatorImp(XATNode init) {
		super(init);
		this.tuplesPassed = 0;
		this.tuplesDropped = 0;
		this.numSecPunct = 0;
		this.totalTuples = 0;
	}

	public boolean run() throws Exception {

		double timeOverallStart = System.nanoTime();

		XATQueueSchema inSchema = getInputQueue().getSchema();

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

		// Dequeues exactly the size seen now, so tuples arriving during this run wait for the next
		// one.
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

				// The policy index is cell 3 converted to a double and truncated by intValue, so
				// 2.9 becomes 2.
				int policy_index = tuples[i].getCell(3).convertToDouble().intValue();
				
				//retrieve the access control model information from the state
				AccessControlPolicyStore policyTable = this.shared_states[0];
				AccessControlModel[] spAcmModels = (AccessControlModel[]) policyTable.retrieveExistingPolicy(policy_index);
				
				matchFound = false;
				
				//then for each ACM, check with the one specified by the query
				for(int m=0; m<spAcmModels.length; m++)
				{
					// The uppercased type string is the key into accessControlModelsTable; a type
					// with no entry there matches nothing.
					String strAcmModel = spAcmModels[m].getACMTypeString().toUpperCase();
					// Drops the first and last characters before trimming, so (abc) becomes abc
					// and [ x ] becomes x; a value shorter than two characters throws
					// StringIndexOutOfBoundsException.
					String valueList = (spAcmModels[m].value).substring(1, spAcmModels[m].value.length()-1);
					valueList = valueList.trim();


					Vector acmElements = (Vector) this.accessControlModelsTable.get(new String(strAcmModel));
					if(acmElements != null)
					{
						for(int n=0; n< acmElements.size();n++)
						{
							StreamSecurityShieldOperatorACMSettings ssSettings = (StreamSecurityShieldOperatorACMSettings) acmElements.get(n);
							
							// Exact, case-sensitive comparison with each configured value; the
							// first hit enqueues the tuple and stops both loops, so a tuple is
							// forwarded at most once.
							if(valueList.equals(ssSettings.value))
							{
								matchFound = true;
								this.getOutputQueue(0).enqueue(tuples[i], this);						
								break;
							}
							
						}
						
						
					}
					
					
					if(matchFound) break;
				}//end spAcmModels' for
				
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
