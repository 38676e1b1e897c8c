/*
 * Tests XATMemoryQueueImp's per-customer cursors. Each consumer object reads from its own
 * position, an unknown customer counts as having read nothing, and tuples that every registered
 * customer has read are dropped once enough have been consumed. Further tests cover the
 * current-result text, the schema carried through DeepCopyMaker, and DeepCopyMaker returning null
 * for an object it cannot copy.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import static org.junit.Assert.*;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils.DeepCopyMaker;
import java.util.Vector;
import org.junit.Test;

public class XATMemoryQueueImpTest {
    /**
     * A single cell holding i as text, so every read can be checked against its position.
     */
    private static XATTuple tuple(int i) {
        return new XATTupleImp(new XATDataValueImp[] {new XATDataValueImp("" + i)});
    }

    private static XATQueue filled(int n) {
        // The name given here is the owner that isOwner reports.
        XATQueue q = new XATMemoryQueueImp("producer");
        for (int i = 0; i < n; i++)
            q.enqueue(tuple(i), "producer");
        return q;
    }

    @Test
    public void consumerReadsInOrderAndOthersSeeEverything() {
        XATQueue q = filled(5);
        Object consumer = new Object();
        assertEquals("an unknown customer has read nothing", 5, q.getQueueSize(consumer));
        XATTuple[] first = q.dequeue(2, consumer);
        assertEquals("0", first[0].getCell(0).toString());
        assertEquals("1", first[1].getCell(0).toString());
        // 5 tuples minus the 2 read leaves 3 for this consumer.
        assertEquals(3, q.getQueueSize(consumer));
        assertEquals("2", q.dequeue(consumer).getCell(0).toString());
        assertTrue(q.isOwner("producer"));
    }

    @Test
    public void cleaningPastTheThresholdKeepsTheUnreadTuples() {
        XATQueue q = filled(150);
        Object consumer = new Object();
        // Reading 120 of 150 passes the cleaning threshold, so the queue keeps only the 30 unread
        // tuples.
        q.dequeue(120, consumer);
        assertEquals("consumed tuples are dropped", 30, q.size());
        assertEquals(30, q.getQueueSize(consumer));
        // After cleaning, the cursor still points at tuple 120 even though the tuples before it
        // are gone.
        assertEquals("120", q.dequeue(consumer).getCell(0).toString());
    }

    @Test
    public void secondCustomerKeepsItsOwnCursor() {
        XATQueue q = filled(4);
        Object a = new Object(), b = new Object();
        q.register(a);
        q.register(b);
        // Moving b to 3 of 4 leaves it 1 tuple, while a's cursor stays at 0.
        q.setCursor(b, 3);
        assertEquals(0, q.getCursor(a));
        assertEquals(1, q.getQueueSize(b));
        q.unregister(b);
        assertFalse(q.isRegistered(b));
        try {
            q.unregister(b);
            fail("unregistering an unknown customer must fail");
        } catch (XATQueueException expected) {
        }
    }

    @Test
    public void cleaningKeepsWhatTheSlowerOfTwoCustomersHasNotRead() {
        XATQueue q = filled(150);
        Object a = new Object(), b = new Object();
        q.register(a);
        q.register(b);
        q.dequeue(120, a);
        // Cleaning follows the slower customer, and b's cursor at 0 holds everything.
        assertEquals("b has read nothing yet", 150, q.size());
        q.dequeue(111, b);
        // Once b reaches 111, the first 111 are dropped: 150 minus 111 is 39.
        assertEquals("the first 111 are dropped", 39, q.size());
        assertEquals("111", q.dequeue(b).getCell(0).toString());
        // a resumes at tuple 120 although the queue dropped 111 tuples ahead of it.
        assertEquals("120", q.dequeue(a).getCell(0).toString());
        q.unregister(a);
        assertEquals("112", q.dequeue(b).getCell(0).toString());
        // b has read 113 of 150 (111, then tuples 111 and 112), so 37 remain.
        assertEquals("b keeps its unread tuples when a leaves", 37, q.getQueueSize(b));
    }

    @Test
    public void currentResultShowsWhatArrivedSinceTheLastClear() {
        XATQueue q = filled(2);
        // Each tuple's text is followed by a newline, in arrival order.
        assertEquals(tuple(0) + "\n" + tuple(1) + "\n", q.getCurrentResult());
        q.clearCurrentResult();
        assertEquals("", q.getCurrentResult());
        q.enqueue(tuple(7), "producer");
        assertEquals(tuple(7) + "\n", q.getCurrentResult());
    }

    @Test
    public void schemaTravelsWithADeepCopyOfTheQueue() {
        XATQueueSchema schema = new XATQueueSchema(new Vector());
        schema.setName("A#B");
        schema.addColumn("id");
        schema.addColumn("timestamp");
        XATQueue q = filled(1);
        q.setSchema(schema);
        // setSchema does not add to getSchemas.
        assertTrue("the schema list is never null", q.getSchemas().isEmpty());
        XATQueue copy = (XATQueue) DeepCopyMaker.makeDeepCopy(q);
        assertEquals("A#B", copy.getSchema().getName());
        assertEquals(1, copy.getSchema().getPos("timestamp"));
        // timestamp is at index 1 after id, and an absent column gives -1.
        assertEquals(-1, copy.getSchema().getPos("missing"));
        assertEquals(1, copy.size());
        assertNull("a copy that cannot be made is null", DeepCopyMaker.makeDeepCopy(new Object()));
    }
}
