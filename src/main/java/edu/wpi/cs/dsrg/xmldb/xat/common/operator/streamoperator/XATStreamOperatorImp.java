package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPersistentQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATSimpleQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataSource;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class defines the basic structure for a XATStreamOperator (which means that the datamodel is a Stream).
 * The actual data model is the XATQueue; but it is the Operator structure responsibility of holding those queues.
 *
 */
public abstract class XATStreamOperatorImp extends XATOperatorImp implements XATStreamOperator {

    protected Hashtable outputQueueIdFromChildren = new Hashtable();
    /**
     * Counts output queues separately from the outputQueue list. It starts at 1 for the queue made
     * in the constructor, and only addNewOutputQueue and setNumberOfOutputQueue change it.
     */
    protected int numberOfOutputQueue = 1;

    /**
     * Asks the operator if it has been <code>Init()</code>ed or not
     */
    protected boolean hasInit = false;

    public XATStreamOperatorImp(XATNode node) {
        super(node);

        // Both lists must exist before setOutputQueue below, which clears outputQueue and then
        // adds to it.
        inputQueue = new ArrayList();
        outputQueue = new ArrayList();

        // the output queue type is chosen by the DATA_MODEL system property
        String s = System.getProperty("DATA_MODEL");
        System.out.println("DATA_MODEL" + s);
        // DATA_MODEL is matched by suffix, so any value ending in one of the three class names
        // selects that queue type. Any other value ends the whole process with status -1.
        if (s != null && s.endsWith("XATMemoryQueueImp")) {
            setOutputQueue(new XATMemoryQueueImp(this));
        } else if (s != null && s.endsWith("XATPersistentQueueImp")) {
            setOutputQueue(new XATPersistentQueueImp(this));
        } else if (s != null && s.endsWith("XATSimpleQueueImp")) {
            setOutputQueue(new XATSimpleQueueImp(this));
        } else {
            System.out.println("!!! Error: Unknow type of DATA_MODEL !!!");
            System.exit(-1);
        }
        active = false;
        running = false;
        states = null;
    }

    /**
     * Constructor used in cloning; it does not attach input and output queues from old operator to this
     * (constructor doesn't know how to clone);
     *
     * @param oldop
     * @param newnode
     */
    public XATStreamOperatorImp(XATStreamOperatorImp oldop, XATNode newnode) {
        // Delegating builds a fresh output queue of the DATA_MODEL type and an empty input list;
        // the old operator's queues are not carried over.
        this(newnode);

        // These fields are assigned from the old operator, not rebuilt, so object-valued ones
        // refer to the same instances in both operators.
        active = oldop.active;
        columnsFiltered = oldop.columnsFiltered;
        debugFlag = oldop.debugFlag;
        operatorID = oldop.operatorID;
        outputColumnName = oldop.outputColumnName;
        properties = oldop.properties;
        statistics = oldop.statistics;

        if (oldop.states != null) {
            states = new OperatorState[oldop.states.length];

            // copy each state through its (state, operator) constructor
            Class[] c = new Class[2];
            c[1] = XATStreamOperator.class;
            try {
                for (int i = 0; i < oldop.states.length; i++) {
                    c[0] = oldop.states[i].getClass();
                    Constructor construct = oldop.states[i].getClass().getConstructor(c);
                    states[i] = (OperatorState)construct.newInstance(oldop.states[i], this);
                }
            } catch (Exception e) {
                // If any state lacks that constructor or it throws, copying stops and that entry
                // and all later ones stay null.
                e.printStackTrace();
            }
        }

        stats = oldop.stats;
        statsPresent = oldop.statsPresent;

    }


    /**
     * Same as the cloning constructor above, taking the old operator as a XATStreamOperator
     *
     * @param oldop
     * @param newnode
     */
    public XATStreamOperatorImp(XATStreamOperator oldop, XATNode newnode) {
        // The cast requires oldop to be an XATStreamOperatorImp; any other implementation fails
        // with ClassCastException.
        this((XATStreamOperatorImp) oldop, newnode);

    }

    /**
     * the input queue is attached at the end of inputQueue list
     *
     * @param newInputQueue input source (XATQueue)
     */
    public synchronized void addInputQueue(XATQueue newInputQueue) throws XATQueueException {
        try {
            // Registration comes first, so a queue whose register throws is never added. The queue
            // number is its index; indexOf returns the first match, so a queue added twice is
            // numbered by its first position.
            newInputQueue.register(this);
            inputQueue.add(newInputQueue);
            newInputQueue.setQueueNumber(inputQueue.indexOf(newInputQueue));
        } catch (XATQueueException e) {
            throw e;
        }
    }

    /**
     * Inserts the input queue at the given position and renumbers the queues after it
     *
     * @param newInputQueue The input queue to be added
     * @param position      The position of the input queue associated with the position of output queue
     * @throws edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException
     */
    public synchronized void addInputQueue(XATQueue newInputQueue, int position) throws XATQueueException {
        try {
            newInputQueue.register(this);
            inputQueue.add(position, newInputQueue);
            // Insertion shifts every later queue up by one, so all numbers from position on are
            // rewritten to match their new index. position must be between 0 and the list size.
            for (int i = position; i < inputQueue.size(); i++)
                ((XATQueue) inputQueue.get(i)).setQueueNumber(i);

        } catch (XATQueueException e) {
            throw e;
        }

    }

    /* the output queue is added at a certain position in the output queue list
     */

    public synchronized void addOutputQueue(XATQueue newOutputQueue, int position) throws XATQueueException {
        try {

            outputQueue.add(position, newOutputQueue);
            // Same renumbering after insertion as for input queues.
            for (int i = position; i < outputQueue.size(); i++)
                ((XATQueue) outputQueue.get(i)).setQueueNumber(i);

        } catch (XATQueueException e) {
            throw e;
        }
    }

    /* a new output queue of the DATA_MODEL type is added at a certain position in the output queue list
    */

    public synchronized void addOutputQueue(int position) throws XATQueueException {
        // Same suffix rule on DATA_MODEL as the constructor, with the same process exit on an
        // unknown value. numberOfOutputQueue is left unchanged here.
        try {
            XATQueue newQueue = null;
            if (System.getProperty("DATA_MODEL").endsWith("XATMemoryQueueImp")) {
                newQueue = new XATMemoryQueueImp(this);
            } else if (System.getProperty("DATA_MODEL").endsWith("XATPersistentQueueImp")) {
                newQueue = new XATPersistentQueueImp(this);
            } else if (System.getProperty("DATA_MODEL").endsWith("XATSimpleQueueImp")) {
                newQueue = new XATSimpleQueueImp(this);
            } else {
                System.out.println("!!! Error: Unknow type of DATA_MODEL !!!");
                System.exit(-1);
            }


            outputQueue.add(position, newQueue);
            for (int i = position; i < outputQueue.size(); i++)
                ((XATQueue) outputQueue.get(i)).setQueueNumber(i);

        } catch (XATQueueException e) {
            throw e;
        }
    }

    /**
     * add a new simple output queue at the end of the output queue list
     *
     * @throws edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException
     */
    public synchronized void addNewOutputQueue() throws XATQueueException {
        try {
            XATQueue newQueue = null;
            // Always a simple queue, whatever DATA_MODEL says.
            newQueue = new XATSimpleQueueImp(this);

            int i = outputQueue.size();
            outputQueue.add(i, newQueue);
            ((XATQueue) outputQueue.get(i)).setQueueNumber(i);
            // Only this add method keeps numberOfOutputQueue in step with the list.
            numberOfOutputQueue++;
        } catch (XATQueueException e) {
            throw e;
        }

    }

    /**
     * removes all tuples by calling <code>removeAllTuples()</code> on all the queues connected to this operator
     */
    public synchronized void clearAllTuples() {
        for (int i = 0; i < inputQueue.size(); i++) {
            XATQueue queue = (XATQueue) inputQueue.get(i);
            queue.removeAllTuples();
        }
        for (int i = 0; i < outputQueue.size(); i++) {
            XATQueue queue = (XATQueue) outputQueue.get(i);
            queue.removeAllTuples();
        }
    }

    /**
     * For each input with a schema, this lists where each output column sits in that input, using
     * the first matching name. Output columns the input lacks are skipped, so the array can be
     * shorter than the output schema. Example: output columns [a, b, c] and input columns [c, x,
     * a] give [2, 0].
     */
    public void computeOutputPositions() {
        DagNode node = (DagNode) getNode();
        Vector outColNames = getOutputQueue().getSchema().getColNames();
        int outputColPos = 0;
        Iterator itt = outColNames.iterator();
        while (itt.hasNext()) {
            itt.next();
        }
        int j = 0;
        Iterator inputs = getInputQueues();
        while (inputs.hasNext()) {
            Vector outputPosVec = new Vector();
            XATQueue tempq = (XATQueue) inputs.next();
            // Inputs without a schema are skipped but still advance j, so j matches the input
            // queue position.
            if (tempq.getSchema() == null) {
                j++;
                continue;
            }
            Vector inputColNames = tempq.getSchema().getColNames();
            int k;
            Object outputCol, inputCol;
            Iterator i1 = outColNames.iterator();

            while (i1.hasNext()) {
                outputCol = i1.next();
                for (k = 0; k < inputColNames.size(); k++) {
                    inputCol = inputColNames.get(k);
                    if (outputCol.equals(inputCol)) {
                        outputPosVec.add(new Integer(k));
                        break;
                    }
                }
            }
            // The array is stored through the operator held by this operator's DAG node.
            int[] outputPosArray = new int[outputPosVec.size()];
            for (int count = 0; count < outputPosVec.size(); count++)
                outputPosArray[count] = ((Integer) outputPosVec.get(count)).intValue();
            ((XATStreamOperatorImp) node.getOperator()).setOutputPositions(j, outputPosArray);
            j++;
        }
    }

    /**
     * Receives a XATStreamOperator and returns true if they are the same
     *
     * @param op XATOperator
     */
    public boolean equals(XATStreamOperator op) {
        // This overloads rather than overrides Object.equals, so collections and equals(Object) do
        // not use it. Two operators that both still carry the default OBJECT_ID "-1" compare
        // equal.
        if (getProperty("OBJECT_ID").equals(op.getProperty("OBJECT_ID")))
            return true;
        else
            return false;
    }

    /**
     * @return the input queue
     */
    public synchronized XATQueue getInputQueue() {
        // Throws IndexOutOfBoundsException when no input queue has been added.
        return (XATQueue) inputQueue.get(0);
    }

    public boolean getDebug() {
        return debugFlag;
    }

    /**
     * @param queueNum the position of input queue in the inputQueue property
     * @return input queue at the given position
     */
    public XATQueue getInputQueue(int queueNum) {

        // A negative queueNum passes this check and makes get throw.
        if (inputQueue == null)
            return null;
        if (queueNum < inputQueue.size())
            return (XATQueue) inputQueue.get(queueNum);

        return null;
    }

    /**
     * @param queueName the name of the input queue to get
     * @return the input queue, null if no input queue with specified name
     */
    public XATQueue getInputQueue(String queueName) {

        Iterator i = getInputQueues();
        XATQueue next;

        while (i.hasNext()) {
            next = (XATQueue) i.next();
            if (next.getQueueName().equals(queueName))
                return next;
        }

        return null;

    }

    /**
     * @return the number of input queues
     */
    public synchronized int getInputQueueCount() {
        return inputQueue.size();
    }

    public synchronized Hashtable getOutputQueueIdFromChildren() {
        return outputQueueIdFromChildren;
    }

    public synchronized ArrayList getOutputQueueIdFromChild(int opid) {
        // Returns the live list, or null when no ids were recorded for that child.
        ArrayList ret = (ArrayList) outputQueueIdFromChildren.get(new Integer(opid));
        return ret;
    }

    public synchronized void addOutputQueueIdFromChildren(int opid, int id) {
        // The stored list is changed in place, so lists already returned by
        // getOutputQueueIdFromChild see the new id.
        if (outputQueueIdFromChildren.get(new Integer(opid)) != null) {
            ArrayList tempList = (ArrayList) outputQueueIdFromChildren.get(new Integer(opid));
            tempList.add(new Integer(id));
            outputQueueIdFromChildren.put(new Integer(opid), tempList);
        } else {
            ArrayList tempList = new ArrayList();
            tempList.add(new Integer(id));
            outputQueueIdFromChildren.put(new Integer(opid), tempList);
        }
    }


    public void clearOutputQueueIdsFromChildren() {
        outputQueueIdFromChildren.clear();
    }

    public synchronized int getNumberOfOutputQueue() {
        return numberOfOutputQueue;
    }

    public synchronized void setNumberOfOutputQueue(int value) {

        numberOfOutputQueue = value;
    }

    /**
     * @param n position of input queue to retrieve
     * @return the input queue at the given position, null if out of bounds
     */
    public XATQueue getNthInputQueue(int n) {
        // Out-of-range positions, including negative ones, print a stack trace and return null
        // instead of throwing.
        try {
            if (n >= inputQueue.size())
                throw new Exception("inquiring queue position out of input queue boundary");
            return (XATQueue) inputQueue.get(n);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public int getInputQueuePosition(XATQueue queue) {
        return inputQueue.indexOf(queue);
    }

    public synchronized Iterator getInputQueues() {

        return inputQueue.iterator();
    }

    @Override
    public LightWeightQueryObject getLightWeightQueryObject() {
        // OBJECT_ID must parse as an int; the default "-1" does.
        return new LightWeightQueryObject("Op " + getProperty("OBJECT_ID"), Integer.parseInt(getProperty("OBJECT_ID")), getClass().getName(), isActive());
    }

    public OperatorState getNthState(int n) {
        return states[n];
    }

    public int getObjectID() {
        return Integer.parseInt(getProperty("OBJECT_ID"));
    }

    public int getOperatorID() {
        return operatorID;
    }

    @Override
    public synchronized XATDataSource getOutputDataSource() {
        return (XATQueue) outputQueue.get(0);
    }

    /**
     * @returns Iterator of XATDataSource objects (Queues)
     */
    @Override
    public synchronized Iterator getOutputDataSources() {
        return getOutputQueues();
    }

    public synchronized int[][] getOutputPositions() {
        // Computed once, on the first call while outputPositions is null; later schema changes are
        // not picked up. Unlike computeOutputPositions, every input is indexed, so j matches the
        // input queue position.
        if (outputPositions == null) {
            DagNode node = (DagNode) getNode();
            Vector schema = getOutputQueue().getSchema().getColNames();
            int outputColPos = 0;

            for (int j = 0; j < inputQueue.size(); j++) {

                Vector outputPosVec = new Vector();
                Vector childColNames = getInputQueue(j).getSchema().getColNames();

                int k;
                Object outputCol, inputCol;

                Iterator i1 = schema.iterator();
                while (i1.hasNext()) {
                    outputCol = i1.next();
                    for (k = 0; k < childColNames.size(); k++) {
                        inputCol = childColNames.get(k);
                        if (outputCol.equals(inputCol)) {
                            outputPosVec.add(new Integer(k));
                            break;
                        }
                    }
                }

                int[] outputPosArray = new int[outputPosVec.size()];
                for (int count = 0; count < outputPosVec.size(); count++)
                    outputPosArray[count] = ((Integer) outputPosVec.get(count)).intValue();
                ((XATStreamOperatorImp) node.getOperator()).setOutputPositions(j, outputPosArray);
            }

        }
        // The returned array is this instance's field, filled above through the DAG node's
        // operator.
        return outputPositions;
    }


    public synchronized int[] getOutputPositions(int i) {
        return getOutputPositions()[i];
    }

    public synchronized XATQueue getOutputQueue() {

        if (outputQueue == null)
            return null;
        // Throws IndexOutOfBoundsException if every output queue has been removed.
        return (XATQueue) outputQueue.get(0);
    }

    /**
     * Retrieves a specific output queue given the position
     *
     * @return output queue at the given position, null if out of bounds
     */
    public synchronized XATQueue getOutputQueue(int position) {

        if (position < outputQueue.size())
            return (XATQueue) outputQueue.get(position);
        else
            return null;
    }

    public synchronized int getOutputQueueCount() {
        return outputQueue.size();
    }

    public synchronized Iterator getOutputQueues() {

        return outputQueue.iterator();
    }

    /**
     * Returns all states of this operator
     *
     * @return the states array
     */
    public OperatorState[] getState() {
        return states;
    }

    /**
     * Returns false by default.
     *
     * @return true if the Operator is stateful, such as Join, etc
     */
    public boolean hasState() {
        return false;
    }

    /**
     * Initializes the operator; implemented by subclasses.
     */
    public abstract void init();

    public boolean isActive() {
        return active;
    }

    public boolean hasInit() {
        return hasInit;
    }

    public boolean isNewlyActivated() {
        return isNewlyActivated;
    }

    public void setNewlyActivated(boolean is) {
        isNewlyActivated = is;
    }

    public boolean isNewlyDeactivated() {
        return isNewlyDeactivated;
    }

    public void setNewlyDeactivated(boolean is) {
        isNewlyDeactivated = is;
    }


    public synchronized boolean isChanged() {
        return isChanged;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isBoxOperator() {
        return isBoxOperator;
    }

    public boolean isOldBoxLeaf() {
        return isOldBoxLeaf;
    }

    /**
     * replace existing input queue by a new input queue
     *
     * @param existingQueue existing queue
     * @param newQueue      the new queue to replace the existing one
     */
    public void replaceInputQueue(XATQueue existingQueue, XATQueue newQueue) {
        // The new queue is registered before the old one is unregistered. existingQueue must be in
        // the input list; otherwise indexOf gives -1 and set throws.
        newQueue.register(this);
        existingQueue.unregister(this);
        int i = inputQueue.indexOf(existingQueue);
        inputQueue.set(i, newQueue);
        newQueue.setQueueNumber(i);
    }

    private void renumberInputQueues(int from) {
        try {
            for (int i = from; i < inputQueue.size(); i++)
                ((XATQueue) inputQueue.get(i)).setQueueNumber(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract boolean run() throws Exception;

    /**
     * Waits until the operator is no longer running, then sets the flag.
     *
     * @param active sets if the Operator is active and should be scheduled to run nor not
     */
    public void setActive(boolean active) {
        try {
            // Blocks the caller, polling every 500 ms, until whoever runs the operator clears
            // running. An interrupt ends the wait early, and the flag is set anyway.
            while (isRunning())
                Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.active = active;
    }

    public void setHasInit(boolean hasInit) {
        this.hasInit = hasInit;
    }

    public void setAsNewBoxRoot() {
        isNewBoxRoot = true;
    }

    public void setAsOldBoxLeaf() {
        isOldBoxLeaf = true;
    }

    public void setAsOldBoxRoot() {
        isOldBoxRoot = true;
    }

    public void setAsOldOperator() {
        isOldOperator = true;
    }

    public void setBoxOperator(boolean isboxop) {
        isBoxOperator = isboxop;
    }

    public synchronized void setChanged(boolean ischanged) {
        isChanged = ischanged;
    }

    public void setDebug(boolean debug) {
        debugFlag = debug;
    }

    /**
     * In addition it adds the stream operator properties, such as NUMBER_OF_TUPLES_TO_DEQUEUE,
     * the tuple granularities, NUMBER_OF_TUPLES_OUTPUTTED and OBJECT_ID
     *
     * @see XATOperator#setDefaultProperties
     */
    @Override
    protected void setDefaultProperties() {

        super.setDefaultProperties();

        // Property values are strings. OBJECT_ID "-1" means no id is set yet; toString then prints
        // the hash code instead.
        addProperty("NUMBER_OF_TUPLES_TO_DEQUEUE", "0");
        addProperty("OUTPUT_TUPLE_GRANULARITY", "FULL_TUPLE");
        addProperty("INPUT_TUPLE_GRANULARITY", "FULL_TUPLE");
        // by default, all Oept are data driven invoking
        addProperty("DATA_DRIVEN_INVOKING", "1");
        addProperty("PARTITION_DELIMITATION_INVOKING", "0");
        addProperty("DIRECTLY_SCHEDULABLE", "0");
        addProperty("INITIAL_GREEDY_PRIORITY", "1");
        addProperty("QUICK_RESPONSE", "0");

        addProperty("NUMBER_OF_POSSIBLE_OUTPUTS", "0");
        addProperty("NUMBER_OF_TUPLES_OUTPUTTED", "0");

        addProperty("PERFORMANCE_FACTOR", "0");
        addProperty("SELECTIVITY", "0");
        addProperty("REDUCTION_FACTOR", "0");

        addProperty("OBJECT_ID", "-1");
    }

    /**
     * In addition it adds the stream operator statistics, such as NUMBER_OF_TUPLES_DEQUEUED_TOTAL,
     * NUMBER_OF_TUPLES_DEQUEUED, NUMBER_OF_TUPLES_OUTPUTTED_TOTAL, and NUMBER_OF_TUPLES_OUTPUTTED
     *
     * @see XATOperator#setDefaultStatistics
     */
    @Override
    protected void setDefaultStatistics() {

        super.setDefaultStatistics();

        addStatistic("NUMBER_OF_TUPLES_DEQUEUED_TOTAL");
        addStatistic("NUMBER_OF_TUPLES_DEQUEUED");
        addStatistic("NUMBER_OF_POSSIBLE_OUTPUTS");
        addStatistic("NUMBER_OF_TUPLES_OUTPUTTED");
        addStatistic("NUMBER_OF_TUPLES_OUTPUTTED_TOTAL");
        addStatistic("NUMBER_OF_TIMES_RUN");
        addStatistic("LAST_TIME_RUN");
        addStatistic("TIME_TOOK_TO_RUN");
        addStatistic("TIME_TOOK_TO_RUN_TOTAL");
        addStatistic("NUMBER_OF_TUPLES_IN_INPUT_QUEUES");
        addStatistic("NUMBER_OF_TUPLES_IN_OUTPUT_QUEUES");
        addStatistic("NUMBER_OF_TUPLES_IN_STATE");
        addStatistic("NUMBER_OF_TUPLES_IN_EACH_STATE");
        addStatistic("SUM_OF_TUPLES_DEQUEUED_TOTAL");
        addStatistic("SELECTIVITY");
        addStatistic("REDUCTION_FACTOR");
        addStatistic("AVERAGE_TUPLE_PROCESSING_TIME");
        addStatistic("GREEDY_PRIORITY");
        addStatistic("AVERAGE_OUTPUT_RATE");
        addStatistic("TUPLES_IN_LEFT_STATE");
        addStatistic("TUPLES_IN_RIGHT_STATE");
        addStatistic("NUMBER_OF_TUPLES_IN_STREAM_QUEUES");
        addStatistic("THROUGHPUT");

    }

    /**
     * Sets the input queue for the operator---default input position will be zero
     * @param newInputQueue to be set as operator`s input queue
     * @throws XATQueueException
     */
    public synchronized void setInputQueue(XATQueue newInputQueue) throws XATQueueException {
        try {
            newInputQueue.register(this);
            // Replaces the first input, or adds it when there is none; other inputs are untouched.
            newInputQueue.setQueueNumber(0); //this queue can be accessed through getNthInputQueue(0);
            if (inputQueue.size() == 0)
                inputQueue.add(newInputQueue);
            else {
                XATQueue oldQueue = (XATQueue) inputQueue.set(0, newInputQueue);
                if (oldQueue != newInputQueue)
                    oldQueue.unregister(this);
            }
        } catch (XATQueueException e) {
            throw e;
        }
    }

    public void setNthState(OperatorState state, int n) {
        states[n] = state;
    }

    /**
     * Sets the property <code>NUMBER_OF_POSSIBLE_OUTPUTS</code> to the value of
     * <code>NUMBER_OF_TUPLES_TO_DEQUEUE</code>.
     */
    public void setNumberOfPossibleOutputs() {
        // The value is copied as a string; any failure is printed and otherwise ignored.
        try {
            setProperty("NUMBER_OF_POSSIBLE_OUTPUTS", getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public void setOperatorID(int id) {
        operatorID = id;
    }

    @Override
    public void setOutput(XATDataSource output) {
        // Always throws; output must be set with setOutputQueue.
        throw new UnsupportedOperationException("setOutput is not supported by XATStreamOperator, please use setOutputQueue");

    }

    /**
     * Sets the positions of columns in i input that need
     * to be passed to the output queue.
     * <p/>
     * This method assumes the schema is static.
     *
     * @param i                  input number ( starting from 0 )
     * @param ithOutputPositions The positions of columns in i[th] input that
     *                           need to be passed to the output queue.
     */
    public synchronized void setOutputPositions(int i, int[] ithOutputPositions) {
        // The outer array is sized once, by the input count at the first call; i must stay below
        // that length.
        if (outputPositions == null) {
            outputPositions = new int[inputQueue.size()][];
        }
        outputPositions[i] = ithOutputPositions;
    }

    /**
     * Sets the full <code>outputPositions</code> array.
     *
     * @param newOutputPositions the matrix of input/ouput position
     */
    public void setOutputPositions(int[][] newOutputPositions) {
        outputPositions = newOutputPositions;
    }

    public void setOutputQueue(XATQueue newOutputQueue) {

        // Any existing output queues are dropped, leaving newOutputQueue as the only one, at index
        // 0.
        outputQueue.clear();

        outputQueue.add(0, newOutputQueue);

        // be sure to let the Queue know you are its owner
        if (!newOutputQueue.isOwner(this)) {
            newOutputQueue.setQueueOwner(this);
        }

    }

    @Override
    public void setProperty(String name, String value) throws Exception {
        //check if property is valid
        if (isValidPropertyName(name)) {
            if (name.equals("OUTPUT_TUPLE_GRANULARITY") || name.equals("INPUT_TUPLE_GRANULARITY")) {
                try {
                    // Only FULL_TUPLE and SUB_TUPLE are accepted. A null value fails inside the
                    // check and is reported with the same message.
                    if ("FULL_TUPLE".equals(value) || value.equals("SUB_TUPLE")) {
                        setNewPropertyValue(name, value);
                    } else {
                        throw new Exception("The property named " + name + " requires a valid string ");
                    }
                } catch (Exception e) {
                    throw new Exception("The property named " + name + " requires a valid string ");
                }
            } else
                super.setProperty(name, value);

        } else {
            throw new Exception("The XATOperator does not support the property named " + name);
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setState(OperatorState[] state) {
        // Copies as many entries as states holds. states must be non-null and state at least that
        // long; extra entries in state are ignored.
        for (int i = 0; i < states.length; i++) {
            states[i] = state[i];
        }

    }

    /**
     * sets stateID for every state belonging to this Operator, starting with startID
     *
     * @param startID a state's ID to start the count with; i.e.: this is to be used on the "next" stateID
     * @return next startID, which can be used by another Operator
     */
    public int setStateID(int startID) {
        // IDs are handed out consecutively. Example: startID 5 with three states assigns 5, 6 and
        // 7 and returns 8.
        if (states == null) {
            return startID;
        }
        for (int i = 0; i < states.length; i++) {
            states[i].setStateID(startID++);
        }

        return startID;
    }


    public String toShortString() {
        return "Op " + getObjectID();
    }

    @Override
    public String toString() {
        String rs = new String();
        String sName = this.getClass().getName();
        int index = 0;
        // Finds the last dot to strip the package; a name without a dot leaves index at -1 and is
        // used whole.
        for (index = sName.length() - 1; index >= 0
                && sName.charAt(index) != '.'; index--) ; //noop
        rs = sName.substring(index + 1) + " ";
        // The operator ID and then OBJECT_ID (or the hash code) are appended with no separator,
        // e.g. "x.y.Join" with ID 3 and OBJECT_ID 7 gives "Join 37".
        rs = rs + getOperatorID();
        String id = getProperty("OBJECT_ID");
        if ("-1".equals(id)) {
            rs = rs + this.hashCode();
        } else {
            rs = rs + id;
        }
        if (this.isActive()) {
            rs += " ACTIVE ";
        } else {
            rs += " INACTIVE ";
        }
        if (isSubPlanOperator)
            rs += " subplan op";
        return rs;
    }

    public void appendNewStatus(String newStatus) {
        statusBuffer.append(newStatus + "\n");
    }

    public void clearStatus() {
        statusBuffer = new StringBuffer();
    }

    public String getCurrentStatus() {
        return statusBuffer.toString();
    }

    public int getStateSize() {
        int totalNumTuples = 0;
        // Returns 0 when the operator has no states.
        if (states == null)
            return 0;
        for (int i = 0; i < states.length; i++) {
            totalNumTuples += states[i].getStateSize();
        }
        return totalNumTuples;
    }

    //when a sync tuple arrives at an operator, increase the number of sync tuples received
    //if the number received equals to the number of input queues, 
    //send the sync tuple to the next operator
    public void processSyncTuple() {

        // Sync tuples are counted across all inputs; nothing is sent until one has arrived per
        // input queue, e.g. with 2 inputs the first call only counts and the second acts.
        numOfSyncedInputs++;
        if (numOfSyncedInputs == getInputQueueCount()) {
            //if the operator is the sub plan root operator, it's the partition delimiter
            //just set the synced and the new scope can be sent
            //if the operator is not the sub plan root operator, keep sending the sync tuple
            if (!isSubPlanRoot) {
                // One tuple object with max timestamp -1 is made, and the same instance is
                // enqueued on every output queue.
                XATTuple newsynctuple = new XATTupleImp();
                newsynctuple.setMaxTimeStamp(-1);
                Iterator it = getOutputQueues();
                while (it.hasNext()) {
                    ((XATQueue) it.next()).enqueue(newsynctuple, this);
                }
            } else {
                isSynced = true;
            }
            // The counter is reset so the next round of sync tuples starts from zero. Subplan
            // operators are then deactivated by writing active directly, which skips the wait on
            // running that setActive does.
            numOfSyncedInputs = 0;
            //for operator that are in the subplan, after sending the punctuation, just set active to false
            if (isSubPlanOperator)
                active = false;
        }


    }

    public void setIsSubPlanOperator(boolean s) {
        isSubPlanOperator = s;
    }

    public boolean getIsSubPlanOperator() {
        return isSubPlanOperator;
    }

    public void setIsSubPlanRootOperator(boolean s) {
        isSubPlanRoot = s;
    }

    public void setIsSynced(boolean s) {
        isSynced = s;
    }

    public boolean getIsSynced() {
        return isSynced;
    }

    protected OperatorState[] states = null;

    protected boolean isChanged = false;

    public boolean connectQueuesDone = false;

    boolean isSubPlanRoot = false;

    boolean isSubPlanOperator = false;

    protected boolean active;

    protected boolean isNewlyActivated = false;

    protected boolean isNewlyDeactivated = false;

    protected volatile boolean running;

    protected boolean debugFlag = false;

    // outputPositions[k][i] indicates in a parent whose subplanindex is k,
    // specify the columns in the child's output that need to be included in
    // the parent's output.
    protected int[][] outputPositions;

    protected ArrayList inputQueue;

    protected ArrayList outputQueue;

    protected int operatorID = 0;//each operator has an ID 

    protected boolean isBoxOperator = false;
    protected boolean isNewBoxRoot = false; // indicates if the operator is root of new box
    protected boolean isOldBoxLeaf = false;  // indicates if the operator is leaf of an old box
    protected String opName = null;
    protected boolean isOldBoxRoot = false;  // indicates if the operator is root of an old box

    protected boolean isOldOperator = false;

    protected StringBuffer statusBuffer = new StringBuffer();

    protected int numOfSyncedInputs = 0;

    boolean isSynced = false;

    public void removeInputQueue(int position) {
        // Later queues shift down one place and are renumbered to match.
        if (position < inputQueue.size()) {
            inputQueue.remove(position);
            renumberInputQueues(position);
        }
    }

    public void removeInputQueue(XATQueue queue) {
        inputQueue.remove(queue);
    }

    public void removeOutputQueue(XATQueue queue) {
        // Removing by reference also drops this operator as the queue's owner; removing by
        // position does not.
        outputQueue.remove(queue);
        if (queue != null)
            queue.removeOwner(this);
    }

    public void removeOutputQueue(int position) {
        // Only the list entry is removed; later queues keep their old queue numbers.
        if (position < outputQueue.size())
            outputQueue.remove(position);
    }

    public void setOPName(String name) {
        opName = name;
    }

    public String getOPName() {
        return opName;
    }
}
