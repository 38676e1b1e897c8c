/*
 * Checks a replicated selection that works only while this machine holds the stream's token. The
 * test names this machine "Machine 1" through the NAME property and feeds S(k, v). It puts a token
 * message for Machine 2 into the input between the second and third tuples. The earlier NAME value
 * is restored after the test, and cleared if there was none.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire;

import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATCommandMsg;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATCommandMsgImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.PlanHarness;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

public class SpreadfirePlanTest {

    private final String name = System.getProperty("NAME");

    @After
    public void restoreName() {
        if (name == null)
            System.clearProperty("NAME");
        else
            System.setProperty("NAME", name);
    }

    @Test
    public void replicaSelectsOnlyWhileItHoldsTheToken() throws Exception {
        // Machine 1 holds the token at the start, so tuples before the token message are processed
        // here.
        System.setProperty("NAME", "Machine 1");
        PlanHarness h = new PlanHarness("plans/spreadfire-select.xml");
        PlanHarness.Input in = h.feed(1, "S", "S.k:int", "S.v:int").add(1, "1,9").add(2, "2,3");
        // a token message as ReplicatedStreamSplitOperatorImp.generateTokenPassingMessage makes it
        XATCommandMsgImp token = new XATCommandMsgImp();
        token.setCommandTypeArray(new int[1]);
        token.setCommandArgsArray(new XATDataValue[1]);
        token.setCommand(0, XATCommandMsg.PASS_TOKEN, new XATDataValueImp("Machine 2"));
        // The token is enqueued directly into the input queue, after 2,3 and before 3,8.
        in.queue.enqueue(token, null);
        in.add(3, "3,8");
        // Of the tuples before the token, only 1,9 comes out, so the plan's selection drops 2,3 by
        // itself.
        h.run(1);
        // tuple 3 comes after the token went to Machine 2
        assertEquals(Arrays.asList(Arrays.asList("1", "9")), PlanHarness.rows(h.output(1)));
    }
}
