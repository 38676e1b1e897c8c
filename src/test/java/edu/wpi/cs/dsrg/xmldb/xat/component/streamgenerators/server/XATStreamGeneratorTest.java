/*
 * Tests XATStreamGenerator. In the distributed protocol, a manager socket sends a Packet holding a
 * SendStream that names a Machine. The generator then sends a connect Packet with a ReceiveStream
 * to that machine's connection port, and streams NetworkPackets of tuples to its tuple port until
 * it closes the socket. Other cases check the Erlang and Pareto gap generators against their
 * expected averages and median, the parsing of a security punctuation, streams that end on an
 * empty file or on a record that does not parse, and shutdown on interrupt.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.AccessControlModel;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.XATSecPunctImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.ReceiveStream;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.SendStream;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.NetworkPacket;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.EngineRun;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The generator's protocol for the distributed engine (SendStream connections in, NetworkPackets
 * out), next to the line protocol of StreamClient.
 */
public class XATStreamGeneratorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 30000)
    public void sendsAStreamToTheMachineASendStreamNames() throws Exception {
        EngineRun run = new EngineRun(folder.getRoot());
        run.startGenerator("server.xml");
        // Port 0 lets the system pick free ports, which are then given to the Machine as its
        // receiver and listener ports.
        ServerSocket tuples = new ServerSocket(0);
        ServerSocket connections = new ServerSocket(0);
        Machine machine = new Machine();
        machine.setProperty("TUPLE_RECEIVER_PORT", "" + tuples.getLocalPort());
        machine.setProperty("CONNECTION_LISTENER_PORT", "" + connections.getLocalPort());

        Socket manager = new Socket("127.0.0.1", run.port);
        ObjectOutputStream out = new ObjectOutputStream(manager.getOutputStream());
        // The operator id "7" given here must come back as the target of the ReceiveStream in the
        // connect packet.
        out.writeObject(new Packet("A", new SendStream("A", 60000, machine, "7", 1)));
        out.flush();

        Socket tupleSocket = tuples.accept();
        Packet connect = (Packet) new ObjectInputStream(connections.accept().getInputStream()).readObject();
        assertEquals("connect", connect.getIdentifier());
        ReceiveStream receive = (ReceiveStream) connect.getObject();
        assertEquals("7", receive.getToOperator());
        // Every packet on the tuple socket must carry this identifier, which the generator builds
        // from the stream name.
        String identifier = receive.getStreamName();
        assertTrue(identifier, identifier.startsWith("A"));

        // ObjectInputStream throws EOFException when the generator closes the tuple socket, and
        // that ends the loop below.
        ObjectInputStream in = new ObjectInputStream(tupleSocket.getInputStream());
        int count = 0;
        boolean schema = false;
        try {
            while (true) {
                NetworkPacket np = (NetworkPacket) in.readObject();
                for (int i = 0; i < np.size(); i++) {
                    Packet p = np.getPacket(i);
                    assertEquals(identifier, p.getIdentifier());
                    // Schema packets are only noted; the k-th tuple packet must carry the stamp
                    // 100 * k, so the 20th carries 2000.
                    if (p.getObject() instanceof XATQueueSchema) {
                        schema = true;
                    } else {
                        count++;
                        assertEquals(100 * count, ((XATTuple) p.getObject()).getMaxTimeStamp());
                    }
                }
            }
        } catch (EOFException endOfStream) {
        }
        assertTrue(schema);
        assertEquals(20, count);
        manager.close();
        tuples.close();
        connections.close();
    }

    /** Erlang gaps of shape 2 and rate 1 average 2 (shape over rate). */
    @Test
    public void erlangGapsAverageTheShapeOverTheRate() {
        // Erlang with shape 2 and rate 1 has standard deviation √2 ≈ 1.41. The mean of 10000 draws
        // then varies by about 0.014, so the 0.1 tolerance is about seven of those.
        ErlangRandomGenerator erlang = new ErlangRandomGenerator(new ArrayList(), 2, 1, 7);
        double sum = 0;
        for (int i = 0; i < 10000; i++)
            sum += erlang.generateRandom(0);
        assertEquals(2.0, sum / 10000, 0.1);
    }

    /** Erlang gaps drawn without a given shape and rate average 1 (shape 1, rate 1). */
    @Test
    public void erlangGapsWithoutShapeAndRateAverageOne() {
        // With shape 1 and rate 1, the standard deviation is 1 and the mean of 10000 draws varies
        // by about 0.01.
        ErlangRandomGenerator erlang = new ErlangRandomGenerator(new ArrayList(), 7);
        double sum = 0;
        for (int i = 0; i < 10000; i++)
            sum += erlang.generateRandom(0);
        assertEquals(1.0, sum / 10000, 0.1);
    }

    /** Pareto gaps drawn without a given alpha and beta are at least 1, half of them below 2 (alpha 1, beta 1). */
    @Test
    public void paretoGapsWithoutAlphaAndBetaHaveMinimumOneAndMedianTwo() {
        // With alpha 1 and beta 1, P(gap < 2) = 1 − (1/2)¹ = 0.5. Over 10000 draws the count below
        // 2 varies by √(10000·0.25) = 50, so the tolerance of 200 is four of those.
        ParetoRandomGenerator pareto = new ParetoRandomGenerator(new ArrayList(), 7);
        int belowTwo = 0;
        for (int i = 0; i < 10000; i++) {
            double gap = pareto.generateRandom(0);
            assertTrue("" + gap, gap >= 1.0);
            if (gap < 2.0)
                belowTwo++;
        }
        assertEquals(5000, belowTwo, 200);
    }

    /** The dac and mac entries of a security punctuation keep their whole group names. */
    @Test
    public void securityPunctuationKeepsDacAndMacGroupNames() throws Exception {
        Schema schema = new Schema("S");
        schema.addColumn("id", "int");
        schema.addColumn("v", "string");
        // The punctuation is parsed with the same "," separator as a record; the models come back
        // in the order dac, then mac.
        XATSecPunctImp sp = (XATSecPunctImp) schema.parse("%%*,*%dsp%dac:{doctor},mac:{nurse}%+%I%0", ",");
        AccessControlModel[] models = sp.getAccessControlModels();
        assertEquals("{doctor}", models[0].getACMValue());
        assertEquals("{nurse}", models[1].getACMValue());
    }

    /** A stream whose file is empty ends, also when the files repeat. */
    @Test(timeout = 10000)
    public void anEmptyFileEndsWhenFilesRepeat() throws Exception {
        // The property stays set for the rest of the JVM, so later tests in the same run see files
        // repeating.
        System.setProperty("REPEAT_FILE", "TRUE");
        Schema schema = new Schema("E");
        schema.addColumn("id", "int");
        // newFile creates the file empty.
        String[] files = {folder.newFile("E.txt").getPath()};
        StreamTupleReader reader = new StreamTupleReaderDistImp("E", files, ",", '\n', schema, new FixedRandomGenerator(new ArrayList()));
        try {
            // The call must end with EOFException; if repeating kept reading the empty file
            // forever, the 10 s timeout would fail the test.
            reader.getNextTuple(0);
            fail();
        } catch (EOFException endOfStream) {
        }
    }

    /** A stream whose file is empty from the start ends for the client that subscribes to it. */
    @Test(timeout = 10000)
    public void aStreamEmptyFromTheStartEndsForItsClient() throws Exception {
        EngineRun run = runReading("data/A.txt", folder.newFile("A.txt"));
        run.startGenerator("server.xml");
        Socket client = new Socket("127.0.0.1", run.port);
        // In the line protocol, the client sends the stream name and a newline, then skips the
        // reply line before the object stream begins.
        client.getOutputStream().write("A\n".getBytes());
        while (client.getInputStream().read() != '\n')
            ;
        ObjectInputStream in = new ObjectInputStream(client.getInputStream());
        // The first object is skipped; the packet after it must be the end control message.
        in.readObject();
        // Packet is fully qualified here because the imported Packet is the distribution one.
        assertEquals("end", ((edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.Packet) in.readObject()).getControlMessage());
        client.close();
    }

    /** A stream ends for its client at a record whose timestamp does not parse. */
    @Test(timeout = 10000)
    public void aStreamEndsForItsClientAtARecordThatDoesNotParse() throws Exception {
        File data = folder.newFile("T.txt");
        // The second record's timestamp, abc, does not parse, so the stream must reach end; if it
        // never did, the 10 s timeout would fail the test.
        Files.write(data.toPath(), "1,150\n2,abc\n3,450\n".getBytes());
        EngineRun run = runReading("data/T.txt", data);
        run.startGenerator("server-distributions.xml");
        Socket client = new Socket("127.0.0.1", run.port);
        client.getOutputStream().write("Column\n".getBytes());
        while (client.getInputStream().read() != '\n')
            ;
        ObjectInputStream in = new ObjectInputStream(client.getInputStream());
        while (!"end".equals(((edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.Packet) in.readObject()).getControlMessage()))
            ;
        client.close();
    }

    /** An EngineRun whose copies of the sample configs read file in place of the sample data file. */
    private EngineRun runReading(final String dataSample, final File file) throws IOException {
        // Only copy is overridden: each copied config has the sample data path replaced by file's
        // path, so the generator reads the test's file.
        return new EngineRun(folder.getRoot()) {
            public File copy(String sample) throws IOException {
                File copy = super.copy(sample);
                String text = new String(Files.readAllBytes(copy.toPath()));
                Files.write(copy.toPath(), text.replace(new File(SAMPLES, dataSample).getPath(), file.getPath()).getBytes());
                return copy;
            }
        };
    }

    /** An interrupted generator stops while it sends a stream, and closes its clients. */
    @Test(timeout = 30000)
    public void stopsAndClosesItsClientsWhenInterrupted() throws Exception {
        EngineRun run = new EngineRun(folder.getRoot());
        // The generator runs on its own thread, so it can be interrupted and joined.
        Thread generator = run.startGenerator("server-repeat.xml");
        Socket client = new Socket("127.0.0.1", run.port);
        client.getOutputStream().write("A\n".getBytes());
        while (client.getInputStream().read() != '\n')
            ;
        ObjectInputStream in = new ObjectInputStream(client.getInputStream());
        // Two objects are read, so the generator is already sending when the interrupt arrives.
        in.readObject();
        in.readObject();
        generator.interrupt();
        // The join waits up to 10 s, and the thread must then be dead.
        generator.join(10000);
        assertFalse(generator.isAlive());
        // Reading on until EOFException shows the generator closed the client's socket.
        try {
            while (true)
                in.readObject();
        } catch (EOFException closed) {
        }
        client.close();
    }
}
