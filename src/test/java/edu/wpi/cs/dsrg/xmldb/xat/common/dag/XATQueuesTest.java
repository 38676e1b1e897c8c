/*
 * Tests XATSimpleQueueImp and XATPersistentQueueImp with their customers, and TypeCastTest. Each
 * tuple carries the value i and the time stamp 1000 plus i, so assertInOrder checks both content
 * and stamps on every read. The persistent queue reports its layout through getQueueLayout, in
 * which the test messages read T segments as memory and PH as disk. Each persistent test deletes
 * queue_history.txt afterwards unless the file existed before.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import static org.junit.Assert.*;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.queuemanager.XATQueueManager;
import java.io.File;
import org.junit.Test;

/**
 * The simple and persistent queues with their customers, and TypeCastTest's pick of a queue class
 * by DATA_MODEL.
 */
public class XATQueuesTest {
    private static XATTuple stamped(int i) {
        XATTupleImp t = new XATTupleImp(new XATDataValueImp[] {new XATDataValueImp("" + i)});
        // assertInOrder reads this stamp both as the first entry of getTimeStamp and as
        // getMaxTimeStamp.
        t.setUniTimeStamp(1000 + i);
        return t;
    }

    /** The count tuples come in order from first on, each with its own value and time stamp. */
    private static void assertInOrder(int first, int count, XATTuple[] tuples) {
        assertEquals(count, tuples.length);
        for (int i = 0; i < tuples.length; i++) {
            assertEquals("" + (first + i), tuples[i].getCell(0).toString());
            assertEquals(1000 + first + i, tuples[i].getTimeStamp()[0]);
            assertEquals(1000 + first + i, tuples[i].getMaxTimeStamp());
        }
    }

    @Test
    public void typeCastTestPicksTheQueueClassNamedByDataModel() {
        // The property is restored or cleared in finally, so later tests in the same JVM see it
        // unchanged.
        String old = System.getProperty("DATA_MODEL");
        try {
            // TypeCastTest runs once per queue class; the test only requires that both runs
            // complete without an exception.
            System.setProperty("DATA_MODEL", XATMemoryQueueImp.class.getName());
            TypeCastTest.main(new String[0]);
            System.setProperty("DATA_MODEL", XATPersistentQueueImp.class.getName());
            TypeCastTest.main(new String[0]);
        } finally {
            if (old == null)
                System.clearProperty("DATA_MODEL");
            else
                System.setProperty("DATA_MODEL", old);
        }
    }

    @Test
    public void simpleQueueServesItsOneCustomerAndANewOneReadsFromTheFront() {
        XATQueue q = new XATSimpleQueueImp("producer");
        Object a = "a", b = "b";
        for (int i = 0; i < 5; i++)
            q.enqueue(stamped(i), "producer");
        q.register(a);
        assertInOrder(0, 2, q.dequeue(2, a));
        // 5 tuples minus the 2 read leaves 3.
        assertEquals("dequeued tuples are released at once", 3, q.size());
        q.skip(a);
        q.register(b);
        assertFalse("a second customer replaces the first", q.isRegistered(a));
        // b starts at the front of what remains, tuples 2, 3 and 4.
        assertEquals("the skipped tuple was not cleaned, so b reads it", 3, q.getQueueSize(b));
        assertInOrder(2, 3, q.dequeue(3, b));
    }

    @Test
    public void persistentQueueSpillsToDiskAndServesTwoCustomersInOrder() {
        File history = new File("queue_history.txt");
        boolean hadHistory = history.exists();
        try {
            XATPersistentQueueImp q = new XATPersistentQueueImp("producer");
            Object a = "a", b = "b";
            // Both customers are registered before the tuples arrive.
            q.register(a);
            q.register(b);
            for (int i = 0; i < 150; i++)
                q.enqueue(stamped(i), "producer");
            assertEquals("every tuple went to disk", "|T->0|PH->150|T->0|", q.getQueueLayout());
            assertInOrder(0, 120, q.dequeue(120, a));
            assertEquals("read tuples come back to memory", "|T->120|PH->30|T->0|", q.getQueueLayout());
            assertInOrder(0, 110, q.dequeue(110, b));
            q.enqueue(new XATTuple[] {stamped(150), stamped(151)}, "producer");
            // b is at 110 of 152, so a request for 50 yields only the 42 that remain.
            assertInOrder(110, 42, q.dequeue(50, b));
            // a resumes at 120 and reads 120 through 151.
            assertInOrder(120, 32, q.dequeue(32, a));
            assertEquals(0, q.getQueueSize(a));
            // 152 enqueued minus the 110 that both customers passed.
            assertEquals("both customers had passed the first 110, so they were dropped", 42, q.size());
        } finally {
            if (!hadHistory)
                history.delete();
        }
    }

    /** With a memory threshold below the free memory, enqueued tuples stay in memory. */
    @Test
    public void persistentQueueKeepsTuplesInMemoryUnderASetThreshold() {
        File history = new File("queue_history.txt");
        boolean hadHistory = history.exists();
        XATQueueManager manager = XATQueueManager.getQueueManager();
        try {
            manager.setMemoryThreshold(0);
            XATPersistentQueueImp q = new XATPersistentQueueImp("producer");
            q.enqueue(stamped(0), "producer");
            q.enqueue(new XATTuple[] {stamped(1), stamped(2)}, "producer");
            // One single enqueue and one batch of two land in a single memory segment of 3.
            assertEquals("|T->3|", q.getQueueLayout());
            assertInOrder(0, 3, q.dequeue(3, "a"));
        } finally {
            // The threshold is recomputed in finally so that later tests do not run with 0.
            manager.updateMemoryThreshold();
            if (!hadHistory)
                history.delete();
        }
    }

    /**
     * The stream feeder goes on handing tuples to the queues after its interrupt: an empty enqueue
     * (a join's empty result) and a write from an interrupted thread both leave the queue whole.
     */
    @Test
    public void persistentQueueTakesAnEmptyEnqueueAndAWriteAfterAnInterrupt() {
        File history = new File("queue_history.txt");
        boolean hadHistory = history.exists();
        try {
            XATPersistentQueueImp q = new XATPersistentQueueImp("producer");
            // A zero-length batch leaves an empty memory segment and no disk segment.
            q.enqueue(new XATTuple[0], "producer");
            assertEquals("|T->0|", q.getQueueLayout());
            q.enqueue(stamped(0), "producer");
            Thread.currentThread().interrupt();
            q.enqueue(stamped(1), "producer");
            // The interrupt flag must survive the enqueue; Thread.interrupted also clears it so
            // later tests start uninterrupted.
            assertTrue(Thread.interrupted());
            assertInOrder(0, 2, q.dequeue(2, "a"));
        } finally {
            if (!hadHistory)
                history.delete();
        }
    }
}
