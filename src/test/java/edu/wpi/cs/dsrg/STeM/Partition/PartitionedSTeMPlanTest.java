package edu.wpi.cs.dsrg.STeM.Partition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyBatchTuple;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyTuple;
import edu.wpi.cs.dsrg.eddyBatch.operator.EddyPartitionOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.PlanHarness;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;

/**
 * The batch eddy joining A and B on k through partitioned multi-stream STeMs
 * (plans/stem-partition-eddy.xml), with one store per STeM or with partitions.
 */
public class PartitionedSTeMPlanTest {

    private PlanHarness h;
    private EddyPartitionOperatorImp eddy;

    /** Builds the plan (UsePartitions as given) and its STeMs as EddyPartitionExecutionController does. */
    private void build(boolean partitions) throws Exception {
        String plan = new String(Files.readAllBytes(PlanHarness.sample("plans/stem-partition-eddy.xml").toPath()), "UTF-8")
                .replace("name=\"UsePartitions\" value=\"false\"", "name=\"UsePartitions\" value=\"" + partitions + "\"");
        File planFile = File.createTempFile("stem-partition", ".xml");
        planFile.deleteOnExit();
        Files.write(planFile.toPath(), plan.getBytes("UTF-8"));
        h = new PlanHarness(planFile, "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp", true);
        eddy = (EddyPartitionOperatorImp) h.op(10);
        eddy.InitializeVariables();
        HashMap<Integer, STeMPartitionData> stems = new HashMap<Integer, STeMPartitionData>();
        for (int id : new int[] {11, 12}) {
            STeMMultiStreamPartitionJoinProbeOperatorImp probe = (STeMMultiStreamPartitionJoinProbeOperatorImp) h.op(id);
            STeMPartitionData sd = new STeMPartitionData();
            sd.setMaxPartitionSize(eddy.getMaxPartitionSize());
            sd.setMaxPartitionWindowSize(eddy.getMaxPartitionWindowSize());
            sd.setIsPartitioned(eddy.getIsPartitioned());
            sd.setUseIMPIndex(eddy.getUseIMPIndex());
            sd.setNumLimitedIndices(eddy.getNumLimitedIndices());
            sd.setNumCols(eddy.getNumJoinAttribs());
            sd.init(probe.getDataSTREAMId(), probe.getHashKeyIndex());
            stems.put(probe.getDataSTREAMId(), sd);
            probe.setSTeMStreamData(sd);
            probe.setPreFilledPerStream(eddy.getPreFilledPerStream());
        }
        eddy.setSTeMStreamData(stems);
    }

    /** The answers on the eddy's last output queue, as "[k, n, partition] [k, n, partition]", sorted. */
    private List<String> answers() {
        XATQueue done = eddy.getOutputQueue(2);
        List<String> rows = new ArrayList<String>();
        for (XATTuple t : done.dequeue(done.getQueueSize(this), this))
            if (t instanceof EddyTuple) // one answer each
                rows.add(PlanHarness.values(((EddyTuple) t).getTuple(0)) + " " + PlanHarness.values(((EddyTuple) t).getTuple(1)));
            else if (t instanceof EddyBatchTuple) // the first answer of a batch
                rows.add(PlanHarness.values(((EddyBatchTuple) t).getTuple(0)) + " " + PlanHarness.values(((EddyBatchTuple) t).getTuple(1)));
        Collections.sort(rows);
        return rows;
    }

    /**
     * A(1), A(2), A(1) and B(1), B(2), B(3): the eddy numbers each stream's tuples (column n) and
     * appends the partition (a new one every 4 tuples of both streams, so the last A and the last
     * two B go to partition 2).
     */
    private List<String> run(boolean partitions) throws Exception {
        build(partitions);
        h.stream(10, "A", "A.k:int", "A.n:int").add(1, "1,0").add(2, "2,0").add(3, "1,0");
        h.stream(10, "B", "B.k:int", "B.n:int").add(4, "1,0").add(5, "2,0").add(6, "3,0");
        h.run(8);
        return answers();
    }

    /** Each pair once: found by the probe of whichever of its tuples was built last. */
    private static final List<String> PAIRS = Arrays.asList("[1, 1, 1] [1, 1, 1]", "[1, 3, 2] [1, 1, 1]",
            "[2, 2, 1] [2, 2, 2]");

    @Test(timeout = 60000)
    public void oneStorePerSTeMAnswersEveryPairOnce() throws Exception {
        assertEquals(PAIRS, run(false));
    }

    @Test(timeout = 60000)
    public void partitionedSTeMsAnswerEveryPairOnce() throws Exception {
        assertEquals(PAIRS, run(true));
    }

    /** With eddy mode off (the default) no tuple carries a B part to check: A(1) and A(2) are probes. */
    @Test(timeout = 60000)
    public void withoutEddyModeAPartitionedProbeTakesEachTupleAsAProbe() throws Exception {
        System.setProperty("DATA_MODEL", "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp");
        STeMPartitionJoinProbeOperatorImp probe = new STeMPartitionJoinProbeOperatorImp(new DagNodeImp());
        probe.SetNumTupleIndex("0");
        probe.SetNumSTeMIndex("0");
        XATQueue in = new XATMemoryQueueImp(), out = new XATMemoryQueueImp();
        XATQueueSchema schema = new XATQueueSchema();
        schema.addColumn("A.k");
        in.setSchema(schema);
        out.setSchema(schema);
        probe.addInputQueue(in);
        probe.addOutputQueue(out);
        for (int k = 1; k <= 2; k++)
            in.enqueue(new XATTupleImp(new XATDataValue[] {new XATDataValueImp(Integer.valueOf(k))}), null);
        assertTrue(probe.run());
        assertEquals(0, in.getQueueSize(probe));
        assertEquals(0, out.getQueueSize());
    }
}
