package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Iterator;
import java.util.Vector;

/**
 * Base for windowed set operators. The output has the same columns as the first input, and init
 * maps them by name.
 */
public class WStreamSetOperatorImp extends XATMultiQueueWindowStreamOperatorImp {

	public WStreamSetOperatorImp(XATNode init) {
		super(init);
	}

	@Override
	public boolean run() throws Exception {
		// TODO: implement this
		return false;
	}

    public boolean cleanAccumulatedTuples(long maxtimestamp) {
        return false;
    }
    public boolean cleanAllAccumulatedTuples() {
        return false;
    }
    public boolean matchStates(XATStreamOperator op) {
        return false;
    }
    public boolean hasUnmatchedState() {
        return false;
    }
    public boolean recomputeUnmatchedState() {
        return false;
    }
    public int setStateID(int startID) {
        return 0;
    }
    public String toToolTipString() {
        return null;
    }
    public boolean finalizeOperation() {
        return false;
    }
	/**
	 * Every input queue needs a non-empty schema. If one is missing, init returns without
	 * setHasInit so it can be retried.
	 */
	@Override
	public void init() {
        // first check the schemas of the input queues
        Iterator it = getInputQueues();

        XATQueue inQueue;
        XATQueueSchema inSchema;

        while (it.hasNext()) {
            inQueue = (XATQueue)it.next();
            inSchema = inQueue.getSchema(); // schema may be lazily set
            if ((inSchema == null) || (inSchema.getLength() == 0)) {
                // we can't init yet
                return;
            }
        }

        // now get the output schema, if available
        XATQueueSchema outSchema = getOutputQueue().getSchema();
        // A preset output schema is kept. Otherwise the first input's schema is used, so the other
        // inputs are not consulted for column names.
        if ((outSchema == null) || (outSchema.getLength() == 0)) {
            // schema is lazily set - the OUTPUT schema is the SAME as the FIRST INPUT schema
            getOutputQueue().setSchema(getInputQueue(0).getSchema());
        }

        // calculate numOutputColumns and outputPositions
        Vector outColNames = getOutputQueue().getSchema().getColNames();
        numOutputColumns = outColNames.size();

        int[] outputPos = new int[numOutputColumns];
        // the output schema is just a copy of the FIRST input schema
        Vector inColNames = getInputQueue(0).getSchema().getColNames();
        for (int i = 0; i < outColNames.size(); i++) {
            // Each output column is looked up by name in the first input. When the schema came
            // from that input, positions are the identity, e.g. columns a,b,c give 0,1,2.
            outputPos[i] = inColNames.indexOf(outColNames.get(i));
        }

        setOutputPositions(0, outputPos);
        setHasInit(true);

	}

}
