/*
 * Filters a stream with a boolean expression, but only while this machine holds the token. On the
 * first run the machine name is read from the system property NAME, and only "Machine 1" starts
 * with the token. A token-passing command message in the input gives the token to this machine
 * when it names it and takes it away otherwise. Command messages are never forwarded, and data
 * tuples that arrive while the token is elsewhere are dropped.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATCommandMsg;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamSelectOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.GregorianCalendar;
import java.util.Vector;

public class ReplicationAwareStreamSelectOperatorImp extends StreamSelectOperatorImp
implements ReplicationAwareStreamSelectOperator {
	private ExpressionStr expression;
	boolean hastoken = false;
	boolean firstrun = true;
	String MachineName;

	public ReplicationAwareStreamSelectOperatorImp(XATNode init) {
		super(init);

	}

	@Override
	public boolean run() throws Exception {
		XATQueueSchema inSchema;
		
		if(firstrun){
			// A missing NAME property leaves MachineName null, and compareTo then throws
			// NullPointerException.
			MachineName = System.getProperty("NAME");
			if(MachineName.compareTo("Machine 1")==0){
				hastoken = true;
			}
			else{hastoken = false;}
			firstrun = false;
		}
		
		
		// The first-run token setup happens before this schema check, so it runs once even if the
		// schema is not yet set.
		if((inSchema = getInputQueue().getSchema())==null)
			return false;
		int nCol =  inSchema.getLength();
		
		if(getOutputQueue().getSchema() == null){
			init();
		}
		
		int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		XATTuple[] tuples = getInputQueue().dequeue(howMany, this);
						
		Vector tupleList = new Vector();
		for(int i = 0; i<tuples.length; i++){
			// type 208: command message; command type 1: token passing
			if(tuples[i].getObjTypeID()==208){
				if(((XATCommandMsg)tuples[i]).getCommandType(0) == 1){
					XATDataValue argsValue = ((XATCommandMsg)tuples[i]).getCommandArgs(0);
					String tokenMachineName = argsValue.convertToString();
					if(MachineName.equals(tokenMachineName)){
						hastoken = true;
						GregorianCalendar Cal = new GregorianCalendar();
						System.out.println("I got the token at time "+Cal.get(GregorianCalendar.HOUR_OF_DAY)+":"+Cal.get(GregorianCalendar.MINUTE)+":"+Cal.get(GregorianCalendar.SECOND));
					}
					else{hastoken=false;}
				}
			}
			else if(hastoken){
				// Insertion at index 0 puts the current tuple first, with the tuples already
				// evaluated in this batch behind it.
				tupleList.add(0, tuples[i]);
				Object out = expression.eval(tupleList, this);
	
				// A result that is not Boolean drops the tuple just as false does.
				if(out instanceof Boolean) {
					if(((Boolean)out).booleanValue())
						getOutputQueue().enqueue(tuples[i], this);
				}
			}
		}

		return true;
	}

	@Override
	public String toToolTipString() {
		return "Select";
	}

	@Override
	public ExpressionStr getExpression() {
		return expression;
	}
	
	@Override
	public void setExpression(ExpressionStr expression) {
		this.expression = expression; 
	}

	/* 
	 * 
	 * (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator#cleanAccumulatedTuples(long)
	 * Does nothing, returns true
	 */
	@Override
	public boolean cleanAccumulatedTuples(long maxTimeStamp) {
		return true;
	}

	/* 
	 * The same as cleanAccumulatedTuples
	 */
	@Override
	public boolean cleanAllAccumulatedTuples() {
		return true;
	}

	/*
	 * Spurious method, always return false
	 */
	@Override
	public boolean hasUnmatchedState() {
		return false;
	}

	/*
	 * Spurious method, always return false
	 */
	@Override
	public boolean matchStates(XATStreamOperator groundstate) {
		return false;
	}

	/*
	 * Spurious method, always return true
	 */
	@Override
	public boolean recomputeUnmatchedState() {
		return true;
	}

	/*
	 * Spurious method, always return initial id.
	 */
	@Override
	public int setStateID(int stateid) {
		return stateid;
	}
	
	@Override
	public boolean finalizeOperation(){
		return true;
	}
}
