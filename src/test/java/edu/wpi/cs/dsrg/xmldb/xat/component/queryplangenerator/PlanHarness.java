package edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server.Schema;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: builds a query plan from a file under samples/operators through
 * FromXMLFileQueryPlanGenerator (and so ClassVariableVisitor), lets a test feed the leaf operators'
 * input queues, runs the operators children first, and reads the root's output.
 */
public class PlanHarness {

    public final XATTree plan;
    /** operator id to operator, children before parents */
    private final Map<Integer, XATStreamOperator> byId = new LinkedHashMap<Integer, XATStreamOperator>();

    /** The queue class of the operators' outputs and of the fed inputs (the engine's DATA_MODEL). */
    private final String dataModel;

    public PlanHarness(String planName) throws Exception {
        this(sample(planName), "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp");
    }

    public PlanHarness(File planFile, String dataModel) throws Exception {
        this(planFile, dataModel, false);
    }

    /**
     * distributed: read the plan with DistributedFromXMLFileQueryPlanGenerator, the reader of plans
     * with stream children, output queue ids and cycles (eddies, spreadfire).
     */
    public PlanHarness(File planFile, String dataModel, boolean distributed) throws Exception {
        this.dataModel = dataModel;
        System.setProperty("DATA_MODEL", dataModel);
        QueryPlanGeneratorImp generator = distributed ? new DistributedFromXMLFileQueryPlanGenerator()
                : new FromXMLFileQueryPlanGenerator();
        generator.setDataModel(dataModel);
        generator.setProperty("FILE_NAME", planFile.getPath());
        plan = generator.makeQueryPlan();
        for (java.util.Iterator roots = plan.getRoots(); roots.hasNext();)
            collect((XATNode) roots.next());
    }

    /** A file under samples/operators, looked up from the working folder and its parents. */
    public static File sample(String name) {
        File dir = new File("").getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, "samples/operators/" + name);
            if (f.exists())
                return f;
            dir = dir.getParentFile();
        }
        throw new IllegalArgumentException("no sample " + name);
    }

    private final java.util.Set<XATNode> seen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<XATNode, Boolean>());

    private void collect(XATNode node) {
        if (!seen.add(node))
            return;
        XATNode[] children = node.getOpChildren();
        for (int i = 0; i < children.length; i++)
            collect(children[i]);
        if (node.getOperator() instanceof XATStreamOperator) {
            XATStreamOperator op = (XATStreamOperator) node.getOperator();
            if (!byId.containsKey(op.getOperatorID()))
                byId.put(op.getOperatorID(), op);
        }
    }

    public XATStreamOperator op(int id) {
        return byId.get(id);
    }

    /** The operators under the given one, in child order. */
    public List<XATStreamOperator> children(int opId) {
        List<XATStreamOperator> c = new ArrayList<XATStreamOperator>();
        for (XATNode n : op(opId).getNode().getOpChildren())
            if (n.getOperator() instanceof XATStreamOperator)
                c.add((XATStreamOperator) n.getOperator());
        return c;
    }

    /**
     * Gives the operator one more input queue. Columns are "name:type" (types as the stream
     * generator's schemas name them: int, long, double, string); records added to the input are
     * parsed by the stream generator's Schema, so "##" punctuations and "%%" security punctuations
     * take the same form as in stream files.
     */
    public Input feed(int opId, String schemaName, String... columns) throws Exception {
        XATStreamOperator op = op(opId);
        Input in = new Input((XATQueue) Class.forName(dataModel).newInstance(), schemaName, columns);
        if (op instanceof XATMultiQueueStreamOperator)
            ((XATMultiQueueStreamOperator) op).addInputQueue(in.queue);
        else
            op.setInputQueue(in.queue);
        return in;
    }

    /** The input queue that the plan reader made for a stream child of the operator. */
    public Input stream(int opId, String streamName, String... columns) throws Exception {
        return new Input(op(opId).getInputQueue(streamName), streamName, columns);
    }

    public static class Input {
        public final XATQueue queue;
        private final Schema parser;

        Input(XATQueue queue, String schemaName, String... columns) {
            this.queue = queue;
            parser = new Schema(schemaName);
            XATQueueSchema schema = new XATQueueSchema();
            schema.setName(schemaName);
            for (String c : columns) {
                String[] nameType = c.split(":");
                parser.addColumn(nameType[0], nameType[1]);
                schema.addColumn(nameType[0]);
            }
            queue.setSchema(schema);
        }

        /** Parses a comma separated record, stamps it with the time and enqueues it. */
        public Input add(long time, String record) throws Exception {
            XATTuple t = parser.parse(record, ",");
            t.setUniTimeStamp(time);
            queue.enqueue(t, null);
            return this;
        }
    }

    /** Runs every operator, children first, the given number of rounds. */
    public void run(int rounds) throws Exception {
        for (int r = 0; r < rounds; r++)
            for (XATStreamOperator op : byId.values())
                op.run();
    }

    /** Takes everything now in the operator's first output queue. */
    public List<XATTuple> output(int opId) {
        XATQueue out = op(opId).getOutputQueue(0);
        return new ArrayList<XATTuple>(Arrays.asList(out.dequeue(out.getQueueSize(this), this)));
    }

    /** Cell values of a tuple, e.g. [3, b]. */
    public static List<String> values(XATTuple t) {
        List<String> v = new ArrayList<String>();
        for (int i = 0; i < t.getLength(); i++)
            v.add(t.getCell(i).convertToString());
        return v;
    }

    /** values() of each data tuple (punctuations left out). */
    public static List<List<String>> rows(List<XATTuple> tuples) {
        List<List<String>> rows = new ArrayList<List<String>>();
        for (XATTuple t : tuples)
            if (t.getObjTypeID() == 0)
                rows.add(values(t));
        return rows;
    }
}
