/*
 * Tests the stream client end to end. EngineRun starts a generator from a sample config,
 * clientConfig writes an XML naming that server and the wanted streams, and a StreamClient built
 * from that file subscribes to them. A listener's latch waits for the end of the streams before
 * any queue is read. Other cases check that StreamFeeder drains a PacketPool, and the errors
 * raised for an unknown stream, for a server that closes without answering, and when no server is
 * listening.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.Packet;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.EngineRun;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The stream client (StreamTester, StreamClient) against XATStreamGenerator, and the line protocol
 * between them.
 */
public class StreamClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void dataModel() {
        // This runs once before any test, so every client built in this class sees the same
        // DATA_MODEL value.
        System.setProperty("DATA_MODEL", "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp");
    }

    private File clientConfig(EngineRun run, String... streams) throws Exception {
        StringBuffer xml = new StringBuffer("<streamconfig><servers><server name=\"S\" ip_address=\"127.0.0.1\" port=\""
                + run.port + "\"/></servers><streams>");
        for (int i = 0; i < streams.length; i++)
            xml.append("<stream name=\"" + streams[i] + "\" server=\"S\"/>");
        xml.append("</streams></streamconfig>");
        // The config is written into the run's own folder, next to the generator's files.
        File f = new File(run.dir, "client.xml");
        Files.write(f.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * StreamTester's run: every tuple of the subscribed streams arrives in its stream's queue, with
     * the schema and the timestamps of the fixed inter-arrival (100 ms), paced by the generator,
     * and the end of the streams is reported.
     */
    @Test(timeout = 30000)
    public void receivesEveryStreamPacedToItsEnd() throws Exception {
        EngineRun run = new EngineRun(folder.getRoot());
        run.startGenerator("server.xml");
        XATStreamController client = new StreamClient(clientConfig(run, "A", "B", "C").getPath());
        // The count of 1 is released by the first endOfStream call.
        final CountDownLatch ended = new CountDownLatch(1);
        client.addListener(new Listener() {
            public void endOfStream() {
                ended.countDown();
            }
        });
        // The start time is taken before startGeneratingStreams, so the elapsed time covers the
        // whole send.
        long start = System.currentTimeMillis();
        client.startGeneratingStreams();
        assertTrue(ended.await(20, TimeUnit.SECONDS));
        // 20 tuples 100 ms apart take about 2 s to send
        assertTrue(System.currentTimeMillis() - start >= 1800);

        XATQueue a = client.getQueue("A");
        List tuples = a.getContents();
        // Stream A's tuples carry the stamps 100, 200, …, 2000: tuple i has 100 * (i + 1).
        assertEquals(20, tuples.size());
        assertEquals("[Col1, aval]", a.getSchema().getColNames().toString());
        for (int i = 0; i < 20; i++)
            assertEquals(100 * (i + 1), ((XATTuple) tuples.get(i)).getMaxTimeStamp());
        assertEquals(20, client.getQueue("B").getContents().size());
        assertEquals(20, client.getQueue("C").getContents().size());
    }

    /**
     * Each inter-arrival form of samples/engine/server-distributions.xml gives a stream whose
     * timestamps follow it.
     */
    @Test(timeout = 30000)
    public void timestampsFollowEachInterArrivalForm() throws Exception {
        EngineRun run = new EngineRun(folder.getRoot());
        run.startGenerator("server-distributions.xml");
        String[] names = {"Fixed", "Poisson", "Gaussian", "Pareto", "Erlang", "Column"};
        XATStreamController client = new StreamClient(clientConfig(run, names).getPath());
        final CountDownLatch ended = new CountDownLatch(1);
        client.addListener(new Listener() {
            public void endOfStream() {
                ended.countDown();
            }
        });
        client.startGeneratingStreams();
        assertTrue(ended.await(20, TimeUnit.SECONDS));
        for (int s = 0; s < names.length; s++) {
            List tuples = client.getQueue(names[s]).getContents();
            assertEquals(names[s], 10, tuples.size());
            // For the first tuple, previous is 0, so Pareto's first stamp must itself be at least
            // 50.
            long previous = 0;
            for (int i = 0; i < 10; i++) {
                long ts = ((XATTuple) tuples.get(i)).getMaxTimeStamp();
                // Fixed and Column are checked exactly: for i = 2, Fixed gives 300 and Column
                // gives 450. Pareto gaps must be at least 50, and the other forms only have to
                // keep their stamps from going down.
                if (names[s].equals("Fixed"))
                    assertEquals(100 * (i + 1), ts);
                else if (names[s].equals("Column"))
                    assertEquals(150 * (i + 1), ts);
                else if (names[s].equals("Pareto"))
                    assertTrue(ts - previous >= 50);
                else
                    assertTrue(names[s], ts >= previous);
                previous = ts;
            }
        }
    }

    /**
     * At the end of the streams the feeder is disabled; it returns once the packets left in the
     * pool are in their queue, so the end is told after the last tuples.
     */
    @Test(timeout = 30000)
    public void feederHandsOnThePacketsLeftBeforeDisableReturns() {
        PacketPool pool = new PacketPool();
        HashMap table = new HashMap();
        Stream a = new Stream("A");
        table.put("A", a);
        XATTuple t = new XATTupleImp(new XATDataValueImp[] {new XATDataValueImp("1")});
        // All 10000 packets sit in the pool before the feeder starts, so nearly all of them are
        // still waiting when disable is called.
        for (int i = 0; i < 10000; i++)
            pool.addPacket(new Packet("A", t, "tuple"));
        StreamFeeder feeder = new StreamFeeder(table, pool);
        feeder.start();
        // disable is called straight after start, so the count below holds only if disable waits
        // for the pool to empty.
        feeder.disable();
        assertEquals(10000, a.getStreamQueue().getContents().size());
    }

    /** A stream the generator does not serve is refused, and the client is told why. */
    @Test(timeout = 30000)
    public void refusesAnUnknownStream() throws Exception {
        EngineRun run = new EngineRun(folder.getRoot());
        run.startGenerator("server.xml");
        try {
            new StreamClient(clientConfig(run, "A", "Z").getPath());
            fail();
        } catch (CannotServeStreamException e) {
            assertEquals("No such stream: Z\n", e.getMessage());
        }
    }

    /** A server that closes the connection without answering refuses the streams. */
    @Test(timeout = 30000)
    public void refusesWhenTheServerClosesWithoutAnswer() throws Exception {
        EngineRun run = new EngineRun(folder.getRoot());
        // A bare socket takes the generator's port, and no generator is started.
        final ServerSocket server = new ServerSocket(run.port);
        new Thread() {
            public void run() {
                try {
                    Socket s = server.accept();
                    // Reads the client's request up to its newline, then closes without sending a
                    // reply.
                    while (s.getInputStream().read() != '\n')
                        ;
                    s.close();
                } catch (IOException e) {
                }
            }
        }.start();
        try {
            new StreamClient(clientConfig(run, "A").getPath());
            fail();
        } catch (CannotServeStreamException e) {
            // With no reply at all, the refusal carries an empty message.
            assertEquals("", e.getMessage());
        } finally {
            // The socket is closed in finally, so the port is freed even when the test fails.
            server.close();
        }
    }

    /** A server that is not running cannot be connected to. */
    @Test(timeout = 30000)
    public void reportsAServerThatIsNotThere() throws Exception {
        // No generator and no socket is started on this port, so the connection fails and the
        // exception names the server, S.
        EngineRun run = new EngineRun(folder.getRoot());
        try {
            new StreamClient(clientConfig(run, "A").getPath());
            fail();
        } catch (ServerNotFoundException e) {
            assertEquals("S", e.getMessage());
        }
    }
}
