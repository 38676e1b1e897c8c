/*
 * Runs the replication-aware window join between its split and merge operators, in two setups. In
 * the first, a plan file names the operators and they run on a single machine. In the second, the
 * distributed plan reader inserts them around the join. Tests set the NAME, HOST_ADDRESS and PORT
 * system properties to make the harness act as one machine. They feed the left input (operator 3)
 * and the right input (operator 4), and check the joined rows. The properties are read when the
 * test object is built and put back after each test, and a property that was absent is cleared.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire;

import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATCommandMsg;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATCommandMsgImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.PlanHarness;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * The replication-aware window join between its split and merge operators: as a plan file names
 * them (single machine), and as the distributed plan reader inserts them around the join.
 */
public class ReplicatedJoinPlansTest {

    private static final String MEMORY_QUEUE = "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp";

    /**
     * Captured before any test sets them, so restoreProperties can bring back the earlier state.
     */
    private final String name = System.getProperty("NAME");
    private final String host = System.getProperty("HOST_ADDRESS");
    private final String port = System.getProperty("PORT");

    @After
    public void restoreProperties() {
        restore("NAME", name);
        restore("HOST_ADDRESS", host);
        restore("PORT", port);
    }

    private static void restore(String key, String value) {
        if (value == null)
            System.clearProperty(key);
        else
            System.setProperty(key, value);
    }

    /** A token message as ReplicatedStreamSplitOperatorImp.generateTokenPassingMessage makes it. */
    private static XATCommandMsg token(String machine) {
        XATCommandMsgImp token = new XATCommandMsgImp();
        // A single-command message carrying PASS_TOKEN with the target machine's name as its
        // argument.
        token.setCommandTypeArray(new int[1]);
        token.setCommandArgsArray(new XATDataValue[1]);
        token.setCommand(0, XATCommandMsg.PASS_TOKEN, new XATDataValueImp(machine));
        return token;
    }

    @Test
    public void joinKeepsStateOnlyForTheInputsWhoseTokenItHolds() throws Exception {
        // NAME makes this replica Machine 1, so a token sent to Machine 2 takes the left input's
        // token away from it.
        System.setProperty("NAME", "Machine 1");
        PlanHarness h = new PlanHarness("plans/spreadfire-join.xml");
        // the splits send each replica the schema and the token ("YOU"); then the left input's
        // token passes to Machine 2, so a2 is probed but no longer stored here
        PlanHarness.Input left = h.feed(3, "WL", "WL.k:int", "WL.a:string").add(1, "1,a1");
        // The token goes straight into the left input queue, between a1 and a2.
        left.queue.enqueue(token("Machine 2"), null);
        left.add(3, "2,a2");
        h.feed(4, "WR", "WR.k:int", "WR.b:string").add(2, "1,b1").add(4, "2,b2");
        h.run(2);
        // a2 is not stored after the token leaves, so b2, which comes later with the same key 2,
        // finds nothing to join. Only a1 with b1 joins.
        assertEquals(Arrays.asList(Arrays.asList("1", "a1", "1", "b1")), PlanHarness.rows(h.output(1)));
    }

    @Test(timeout = 20000)
    public void joinDeactivatesOnceBothSplitsTerminateTheStreamsForThisHost() throws Exception {
        System.setProperty("HOST_ADDRESS", "127.0.0.1");
        System.setProperty("PORT", "33001");
        PlanHarness h = new PlanHarness("plans/spreadfire-join.xml");
        h.feed(3, "WL", "WL.k:int", "WL.a:string").add(1, "1,a1");
        h.feed(4, "WR", "WR.k:int", "WR.b:string").add(2, "1,b1");
        // This run joins a1 with b1 before any termination message exists.
        h.run(2);
        ((ReplicatedStreamSplitOperatorImp) h.op(3)).terminateStream("127.0.0.1:33001", new Hashtable());
        ((ReplicatedStreamSplitOperatorImp) h.op(4)).terminateStream("127.0.0.1:33001", new Hashtable());
        // One more run carries both termination messages to the join.
        h.run(1);
        // returns only when both inputs have seen their termination message
        h.op(2).setActive(false);
        assertEquals(Arrays.asList(Arrays.asList("1", "a1", "1", "b1")), PlanHarness.rows(h.output(1)));
    }

    @Test
    public void distributedReaderPutsSplitsUnderAndAMergeOverTheJoin() throws Exception {
        // The third argument selects the distributed plan reader, which adds the split and merge
        // operators.
        PlanHarness h = new PlanHarness(PlanHarness.sample("plans/spreadfire-join-distributed.xml"), MEMORY_QUEUE, true);
        XATStreamOperator merge = (XATStreamOperator) ((XATNode) h.plan.getRoots().next()).getOperator();
        XATStreamOperator join = h.op(2);
        // The splits inserted by the reader are the join's children; the merge is the plan's root.
        List<XATStreamOperator> splits = h.children(join.getOperatorID());
        assertEquals(SpreadfireMergeOperator.class, merge.getClass());
        assertEquals(2, splits.size());
        // the generated operators take their batch size from the scheduler
        for (XATStreamOperator op : Arrays.asList(merge, splits.get(0), splits.get(1)))
            op.setProperty("NUMBER_OF_TUPLES_TO_DEQUEUE", "100");
        // Input goes into each split's input queue by operator id rather than into fixed ids as in
        // the other tests.
        h.stream(splits.get(0).getOperatorID(), "WL", "WL.k:int", "WL.a:string").add(1, "1,a1").add(2, "2,a2");
        h.stream(splits.get(1).getOperatorID(), "WR", "WR.k:int", "WR.b:string").add(3, "2,b2").add(4, "3,b3");
        h.run(2);
        // Only key 2 appears on both sides, so a2 with b2 is the single row at the merge output.
        assertEquals(Arrays.asList(Arrays.asList("2", "a2", "2", "b2")), PlanHarness.rows(h.output(merge.getOperatorID())));
    }
}
