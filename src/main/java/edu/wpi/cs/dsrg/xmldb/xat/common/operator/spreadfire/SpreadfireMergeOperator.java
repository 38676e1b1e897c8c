/*
 * Merges several input queues into one output queue. Each run peeks a batch from every input,
 * passes runs of data tuples to the strategy picked by mergetype and applies command messages at
 * their place in the stream; a type 4 command switches the strategy for the tuples that follow.
 * Only union is carried out; the other known strategies throw an exception that processTuples
 * catches and prints. finalizeOperation makes one more pass over the inputs.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATCommandMsg;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Iterator;

public class SpreadfireMergeOperator extends XATStreamOperatorImp implements SpreadfireSupportOperator {
	public class SpreadfireMergeTypeNotImplementedException extends Exception { }
	public class SpreadfireMergeTypeNotSupportedException extends Exception { }
	
	public static final int DISCARD_ALL_INPUT = -1;
	public static final int STORE_AND_WAIT = -2;
	
	public static final int UNION_TYPE = 0;
	public static final int SUM_TYPE = 1;
	public static final int INTERSECT_TYPE = 2;
	public static final int UNIQUE_TYPE = 3;
	
	protected int mergetype = UNION_TYPE; // Defaults to union. 
	protected XATDataValueImp[] mergeoptions = null; 
	
	public SpreadfireMergeOperator(XATNode init) {
		super(init);
	}

    public SpreadfireMergeOperator(XATStreamOperatorImp oldop, XATNode newnode) {
    	super(oldop, newnode);
    }

    public SpreadfireMergeOperator(XATStreamOperator oldop, XATNode newnode) {
    	super(oldop, newnode);
    }

	@Override
	public void init() {
		// The output schema copies only the first input's name and columns, e.g. first input A(x,
		// y) gives "#A" with x, y; later inputs are not consulted. With no inputs the name stays
		// empty and there are no columns.
		Iterator i = getInputQueues();
		String schemaName = new String();
		XATQueueSchema outSchema = new XATQueueSchema();
		if(i.hasNext()) {
			XATQueueSchema s = ((XATQueue)i.next()).getSchema();
			schemaName += "#" + s.getName();
		
			Iterator j = s.getColNames().iterator();
			while(j.hasNext()) 
				outSchema.addColumn((String)j.next());
		}
		outSchema.setName(schemaName);
		getOutputQueue().setSchema(outSchema);
		
		computeOutputPositions();
		
		hasInit = true;
	}

	@Override
	public boolean run() throws Exception {
		XATQueueSchema inSchema;
		if((inSchema = getInputQueue().getSchema())==null)
			return false;
		int nCol =  inSchema.getLength();
		
		if(getOutputQueue().getSchema() == null){
			init();
		}
		
		Iterator it = getInputQueues();
		while(it.hasNext()) {
			XATQueue next = (XATQueue)it.next();
			// Peeking leaves the tuples in place, so the dequeue calls below remove exactly the
			// tuples seen here, in the same order.
			XATTuple[] tuples = next.peek(Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE")), this);
			
			int lasti = 0;
			for(int i = 0; i < tuples.length; i++) {
				// type 208: command message
				if(tuples[i].getObjTypeID()==208) {
					// Example: peeked [d, d, C, d] dequeues two data tuples, then C alone, setting
					// lasti to 3; after the loop dequeue(1) takes the last d.
					processTuples(next.dequeue(i - lasti, this));
					// The command message is consumed here and never reaches the output queue.
					processXATCommandMsg((XATCommandMsg) next.dequeue(this));
					lasti = i + 1;
				}
					
			}
			// Takes the data after the last command; the count is zero when the batch ended on a
			// command.
			processTuples(next.dequeue(tuples.length - lasti, this));
		}
		
		return true;
	}

	protected void processTuples(XATTuple[] tuples) {
		try {
			// A mergetype with no case, such as a type 4 argument of 7, throws the not-supported
			// exception, which is caught and printed below.
			switch(this.mergetype) {
			case UNION_TYPE:
				unionAllTuples(tuples);
				break;
			case SUM_TYPE:
				sumNumericTuples(tuples);
				break;
			case INTERSECT_TYPE:
				windowedIntersection(tuples);
				break;
			case UNIQUE_TYPE:
				findUniqueWindowed(tuples);
				break;
			default:
				throw new SpreadfireMergeTypeNotSupportedException();
			}
		} catch(SpreadfireMergeTypeNotImplementedException e) {
			e.printStackTrace();
		} catch(SpreadfireMergeTypeNotSupportedException e) {
			e.printStackTrace();
		}
		
	}
	protected void processXATCommandMsg(XATCommandMsg msg) {
		int[] commands = msg.getCommandTypeArray();
		// Every type 4 command in the message is applied in order, so the last one wins.
		for(int i =0; i < commands.length; i++) {
			// command type 4: merge type suggestion
			if(commands[i] == 4) {
				// Reads this command's argument, truncating the double; 2.0 selects INTERSECT_TYPE.
				mergetype = msg.getCommandArgs(i).convertToDouble().intValue();
			}
		}
	}

	protected void unionAllTuples(XATTuple[] tuples) {
		getOutputQueue().enqueue(tuples, this);
	}
	
	/**
	 * Throws at once; processTuples catches and prints it.
	 */
	protected void windowedIntersection(XATTuple[] tuples) throws SpreadfireMergeTypeNotImplementedException { throw new SpreadfireMergeTypeNotImplementedException(); }

	protected void findUniqueWindowed(XATTuple[] tuples) throws SpreadfireMergeTypeNotImplementedException { throw new SpreadfireMergeTypeNotImplementedException(); }
	
	protected void sumNumericTuples(XATTuple[] tuples) throws SpreadfireMergeTypeNotImplementedException { throw new SpreadfireMergeTypeNotImplementedException(); }
	

	public boolean cleanAccumulatedTuples(long maxTimeStamp) {
		return false;
	}

	public boolean cleanAllAccumulatedTuples() {
		return false;
	}

	public boolean matchStates(XATStreamOperator groundstate) {
		return false;
	}

	public boolean hasUnmatchedState() {
		return false;
	}

	public boolean recomputeUnmatchedState() {
		return false;
	}

	@Override
	public int setStateID(int stateid) {
		return 0;
	}

	public String toToolTipString() {
		return null;
	}

	/**
	 * Runs one last pass over the queued input; any exception is printed and true is still
	 * returned.
	 */
	public boolean finalizeOperation() {
		try {
			this.run();
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return true;
	}

}
