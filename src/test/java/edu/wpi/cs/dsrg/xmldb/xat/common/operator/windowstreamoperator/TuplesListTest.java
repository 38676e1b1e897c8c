/*
 * Checks TuplesList, the tuple store of the window operators. The first test runs its main
 * self-test and reads the sizes printed after each deletion from the captured standard output. It
 * also scans the captured error output for failed lookups. The second test removes a tuple the
 * list doesn't hold and checks that one sharing its leading field stays.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class TuplesListTest {

    @Test
    public void selfTestDeletesByTimestampThenByCountAndFindsEveryTupleLeft() throws Exception {
        PrintStream out = System.out, err = System.err;
        // Standard output carries the size reports and standard error any failed lookup, so both
        // are captured and restored in the finally block.
        ByteArrayOutputStream buf = new ByteArrayOutputStream(), errBuf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        System.setErr(new PrintStream(errBuf));
        try {
            TuplesList.main(new String[0]);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        String s = buf.toString();
        // 20000 tuples; the 10 before time 101000 go, then 100 more, then the last one
        assertTrue(s, s.contains("Added 20000 tuples"));
        // 20000 minus the 10 tuples before time 101000 leaves 19990; 100 more go for 19890, then
        // one for 19889.
        assertTrue(s, s.contains("New size is 19990"));
        assertTrue(s, s.contains("New size is 19890"));
        assertTrue(s, s.contains("New size is 19889"));
        // main reports a tuple it cannot find on standard error with "Did not find".
        assertFalse(errBuf.toString(), errBuf.toString().contains("Did not find"));
    }

    private static XATTupleImp tuple(String k, String v) {
        XATTupleImp t = new XATTupleImp();
        t.addCell(new XATDataValueImp(k));
        t.addCell(new XATDataValueImp(v));
        return t;
    }

    @Test
    public void removingATupleNotHeldKeepsTheOneWithTheSameLeadingField() {
        XATQueueSchema schema = new XATQueueSchema();
        schema.addColumn("k");
        schema.addColumn("v");
        // The list is built over the two-column schema k, v with "timestamp" as its second
        // argument.
        TuplesList tl = new TuplesList(schema, "timestamp");
        tl.addToEnd(tuple("1", "a"));
        // ("1","b") was never added; the held ("1","a") has the same leading field but must not be
        // removed in its place.
        tl.remove(tuple("1", "b"));
        assertTrue(tl.hasTuple(tuple("1", "a")));
    }
}
