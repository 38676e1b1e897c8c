package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WEquiJoinStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamSelectOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.DistributionConfiguration;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationcontroller.SubPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.RequestedState;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.SendOperatorsToFillStates;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.SendStateToMachine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.PacketPool;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.TupleFeeder;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.AddMachineToInput;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.RemoveMachineFromInput;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedExecutionController;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.RuntimeDecisionTreeTest;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The processor side of the connection protocol: what the manager and the stream servers send to
 * a processor's connection listener, and how the tuple feeder routes what arrives by the
 * in-connection table.
 */
public class ConnectionProtocolTest {

	private ConnectionTable in;

	private ConnectionTable out;

	private ConnectionListener listener;

	private int port;

	private XATStreamOperator op;

	private final Properties saved = (Properties) System.getProperties().clone();

	// a controller's statistics printer numbers its files through this file in the working folder
	private final File sequence = new File("printer_sequence_num");

	private final boolean hadSequence = sequence.exists();

	@Before
	public void setUp() throws Exception {
		// what a processor has once it copied the manager's configuration into its properties
		System.setProperty("DATA_MODEL", "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp");
		System.setProperty("AVERAGE_WEIGHT", "1");
		XATNodeImp node = new XATNodeImp();
		op = new StreamSelectOperatorImp(node);
		node.setOperator(op);
		op.addInputQueue(new XATMemoryQueueImp(op));
		op.setProperty("OBJECT_ID", "907");
		op.setOperatorID(907);
		StatisticsGatherer.getStatisticsGather().addNewQueryObject(op);

		in = new ConnectionTable();
		out = new ConnectionTable();
		listen(null);
	}

	/** Starts a connection listener for the controller (none: null) on a free port. */
	private void listen(DistributedExecutionController dExec) throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		listener = new ConnectionListener(port, in, out, dExec);
		Thread t = new Thread(listener);
		t.setDaemon(true);
		t.start();
	}

	@After
	public void tearDown() {
		listener.requestStop();
		StatisticsGatherer.getStatisticsGather().removeQueryObject(op);
		System.setProperties(saved);
		if (!hadSequence)
			sequence.delete();
	}

	/** The manager's packets for one operator, on one connection, in the order it sends them. */
	@Test
	public void activateSendDataAndReceiveStreamWireTheOperator() throws Exception {
		try (ServerSocket parent = new ServerSocket(0)) {
			send(new Packet("local", new Activate("907")),
					new Packet("machines", new SendData("907", 0, "127.0.0.1", parent.getLocalPort())),
					new Packet("connect", new ReceiveStream("A3", "907", 0)));
			Socket accepted = parent.accept();
			await(() -> in.getConnection("A3") != null);
			accepted.close();
		}
		assertTrue(op.isActive());
		OperatorQueue oq = in.getConnection("A3");
		assertSame(op, oq.getOperator());
		assertEquals(0, oq.getQueueNum());
		await(() -> out.getConnection(op) != null);
		assertTrue(out.getConnectionObject(op) instanceof ObjectOutputStream);
	}

	/** ReceiveData routes a sender operator's tuples into one input queue of the receiver. */
	@Test
	public void receiveDataKeysTheInTableBySenderOperator() throws Exception {
		send(new Packet("machines", new ReceiveData("12", "907", 0)));
		await(() -> in.getConnection("12") != null);
		assertSame(op, in.getConnection("12").getOperator());
		assertNull(in.getConnection("907"));
	}

	/** A stream for an operator this processor does not have is not wired to the one named before. */
	@Test
	public void receiveStreamForAnOperatorNotHereIsNotWiredToTheLastOne() throws Exception {
		send(new Packet("local", new Activate("907")),
				new Packet("connect", new ReceiveStream("B5", "999", 0)),
				new Packet("machines", new ReceiveData("12", "907", 0)));
		await(() -> in.getConnection("12") != null);
		assertNull(in.getConnection("B5"));
	}

	/** Removing a replica from an operator's inputs drops that replica's stream only. */
	@Test
	public void removeMachineFromInputDropsThatMachinesStream() throws Exception {
		Hashtable streams = new Hashtable();
		streams.put("10.0.0.58000", "stream of replica 1");
		streams.put("10.0.0.68000", "stream of replica 2");
		in.addConnection(op, streams);
		send(new Packet("remove input", new RemoveMachineFromInput("907", "10.0.0.5", 8000)));
		await(() -> !streams.containsKey("10.0.0.58000"));
		assertTrue(streams.containsKey("10.0.0.68000"));
	}

	/** The remove notice built from a machine drops the stream its add notice keyed. */
	@Test
	public void removeMachineFromInputDropsTheStreamAddedForTheSameMachine() throws Exception {
		Machine m = new Machine();
		Hashtable streams = new Hashtable();
		streams.put(new AddMachineToInput("907", m).getHashCode(), "stream of the machine");
		in.addConnection(op, streams);
		send(new Packet("remove input", new RemoveMachineFromInput("907", m)));
		await(() -> streams.isEmpty());
	}

	/** The feeder puts schema and tuples of a known sender into the operator's queue. */
	@Test
	public void feederRoutesPacketsOfKnownSendersOnly() throws Exception {
		op.setActive(true);
		in.addConnection("A3", new OperatorQueue(op, 0));
		PacketPool pool = new PacketPool();
		TupleFeeder feeder = new TupleFeeder(pool, in);
		Thread t = new Thread(feeder);
		t.setDaemon(true);
		t.start();

		XATQueueSchema schema = new XATQueueSchema();
		schema.setName("A");
		schema.addColumn("id");
		pool.addPacket(new Packet("A3", schema));
		pool.addPacket(new Packet("B9", tuple(1)));
		pool.addPacket(new Packet("A3", tuple(2)));
		await(() -> op.getInputQueue(0).getQueueSize() == 1);
		feeder.requestStop();

		assertSame(schema, op.getInputQueue(0).getSchema());
		assertEquals(2, op.getInputQueue(0).dequeue(this).getCell(0).getValue());
		assertFalse(pool.size() > 0);
	}

	/**
	 * Builds the controller of a query processor on the select plan, as the processor does, and
	 * points the test's packets at a connection listener of that controller.
	 */
	private DistributedExecutionController controllerListening() throws Exception {
		DistributionConfiguration dc = RuntimeDecisionTreeTest.processorConfiguration("samples/distributed/plan-select.xml");
		DistributedExecutionController dExec = new DistributedExecutionController(dc, "client1");

		listener.requestStop();
		listen(dExec);
		return dExec;
	}

	/**
	 * Once the manager's fill-states notice has named the new sub plan's operators, a state that
	 * another machine sends on request fills the waiting state of the same id.
	 */
	@Test
	public void requestedStateAfterFillStatesFillsTheWaitingState() throws Exception {
		DistributedExecutionController dExec = controllerListening();
		WEquiJoinStateImp waiting = new WEquiJoinStateImp();
		waiting.setStateID(31);
		XATNodeImp node = new XATNodeImp();
		XATStreamOperator newOp = new StreamSelectOperatorImp(node) {
			public OperatorState[] getState() {
				return new OperatorState[] { waiting };
			}
		};
		newOp.setProperty("OBJECT_ID", "908");
		SubPlan subplan = new SubPlan();
		subplan.addOperator(newOp);
		dExec.getMigrationkeeper().setSubPlan(subplan);
		WEquiJoinStateImp sent = new WEquiJoinStateImp();
		sent.setStateID(31);
		ArrayList ids = new ArrayList();
		ids.add("908");
		try (ServerSocket manager = new ServerSocket(0)) {
			dExec.sStat = new Socket("127.0.0.1", manager.getLocalPort());
			send(new Packet("migrationprotocol", new SendOperatorsToFillStates(ids)),
					new Packet("migrationprotocol", new RequestedState(sent)));
			await(() -> dExec.stateReceived);
		}
		assertTrue(dExec.migrationkeeper.getOldStates().contains(waiting));
		assertTrue(dExec.migrationkeeper.getStatesToFill().isEmpty());
	}

	/**
	 * After the fill-states notice, a machine that asks for one of the old sub plan's states gets
	 * it sent to its connection listener.
	 */
	@Test
	public void sendStateToMachineAfterFillStatesSendsTheOldState() throws Exception {
		DistributedExecutionController dExec = controllerListening();
		WEquiJoinStateImp old = new WEquiJoinStateImp();
		old.setStateID(32);
		ArrayList oldstates = new ArrayList();
		oldstates.add(old);
		dExec.getMigrationkeeper().setOldStates(oldstates);
		try (ServerSocket manager = new ServerSocket(0); ServerSocket requester = new ServerSocket(0)) {
			dExec.sStat = new Socket("127.0.0.1", manager.getLocalPort());
			Machine m = new Machine();
			m.setProperty("HOST_ADDRESS", "127.0.0.1");
			m.setProperty("CONNECTION_LISTENER_PORT", "" + requester.getLocalPort());
			send(new Packet("migrationprotocol", new SendOperatorsToFillStates(new ArrayList())),
					new Packet("migrationprotocol", new SendStateToMachine(m, 32)));
			requester.setSoTimeout(10000);
			try (Socket s = requester.accept()) {
				Packet p = (Packet) new ObjectInputStream(s.getInputStream()).readObject();
				assertEquals(32, ((RequestedState) p.getObject()).getRequestedState().getStateID());
			}
		}
	}

	private static XATTupleImp tuple(int v) {
		return new XATTupleImp(new XATDataValue[] { new XATDataValueImp(Integer.valueOf(v)) });
	}

	private void send(Packet... packets) throws Exception {
		Socket s = null;
		for (int i = 0; s == null; i++)
			try {
				s = new Socket("127.0.0.1", port);
			} catch (java.io.IOException notYet) {
				assertTrue(i < 100);
				Thread.sleep(50);
			}
		ObjectOutputStream o = new ObjectOutputStream(s.getOutputStream());
		for (Packet p : packets)
			o.writeObject(p);
		o.close();
		s.close();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 200);
			Thread.sleep(50);
		}
	}
}
