/*
 * Checks that the join operators of this package reach their end. The first test runs
 * OperatorTester's main with standard output captured, then looks for "done." in the output. The
 * second builds a ChangingWBJoinOperatorImp by hand with two input queues and one output queue. It
 * puts a sync tuple on each input and expects exactly that one sync to come out. Both tests put
 * back a DATA_MODEL value that was set before they ran.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATSimpleQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class OperatorTesterTest {

    @Test
    public void testerJoinsItsTwoQueuesAndFinishes() {
        String model = System.getProperty("DATA_MODEL");
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Standard output goes to a buffer so the assertion can search what main prints, and the
        // finally block restores it even when main throws.
        System.setOut(new PrintStream(buf));
        try {
            OperatorTester.main(new String[0]);
        } finally {
            System.setOut(out);
            if (model != null)
                System.setProperty("DATA_MODEL", model);
        }
        // The whole captured output is the failure message, so a failing run shows what the tester
        // printed.
        assertTrue(buf.toString(), buf.toString().contains("done."));
    }

    /** A sync tuple on each input, the left one probing the still empty right state. */
    @Test
    public void changingJoinPassesOnTheSyncOnceBothInputsSentOne() {
        String model = System.getProperty("DATA_MODEL");
        // The property holds this value only while the constructor runs, and a previous value is
        // put back right after.
        System.setProperty("DATA_MODEL", "XATSimpleQueueImp");
        ChangingWBJoinOperatorImp operator = new ChangingWBJoinOperatorImp(new DagNodeImp());
        if (model != null)
            System.setProperty("DATA_MODEL", model);
        operator.setTimeWindow(100000L);
        XATQueue left = new XATSimpleQueueImp(), right = new XATSimpleQueueImp(), out = new XATSimpleQueueImp();
        operator.addInputQueue(left);
        operator.addInputQueue(right);
        operator.addOutputQueue(out);
        for (XATQueue q : new XATQueue[] {left, right}) {
            XATTuple sync = new XATTupleImp();
            // A maximum timestamp of -1 marks the tuple as a sync tuple, and the assertion at the
            // end reads it back the same way.
            sync.setMaxTimeStamp(-1);
            q.enqueue(sync, null);
        }
        operator.run();
        // Two syncs went in, one on each input, but only one comes out once the operator has seen
        // both.
        assertEquals(1, out.getQueueSize());
        assertEquals(-1, out.dequeue(1, null)[0].getMaxTimeStamp());
    }
}
