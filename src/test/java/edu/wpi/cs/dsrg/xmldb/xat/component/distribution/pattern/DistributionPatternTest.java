/*
 * Each test builds one or more QueryPlans from sample XML files, every one with tree id 1 and
 * operators numbered from 1. It hands them with two or four Machines to a distribution pattern and
 * checks the DistributionTable that comes back: where each node is placed, and whether
 * DistributionValidator accepts the table. The partition test also inspects the per-split
 * partition maps the pattern builds for one skew setting. The last test makes ConnectionManagerImp
 * wire a subplan and reads the packets it sends to a listening socket.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.StreamSplitOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Application;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.SendData;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.DistributedFromXMLFileQueryPlanGenerator;

import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import org.junit.Test;

/** Where the distribution patterns put the operators of the sample plans on two processors. */
public class DistributionPatternTest {

	/**
	 * The asserts compare machines with assertSame, so each test reuses the same Machine instances
	 * it handed to the pattern.
	 */
	private static Machine machine(String ip, int port) {
		Machine m = new Machine();
		m.setIPAddress(ip);
		m.setPort(port);
		return m;
	}

	private final Machine[] machines = { machine("127.0.0.1", 18001), machine("127.0.0.2", 18002) };

	private static QueryPlan plan(String file) throws Exception {
		System.setProperty("DATA_MODEL", "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp");
		// Every plan gets tree id 1, even when a test builds three of them.
		QueryPlan qp = new QueryPlan(1);
		DistributedFromXMLFileQueryPlanGenerator gen = new DistributedFromXMLFileQueryPlanGenerator();
		gen.setDataModel("edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp");
		gen.setProperty("FILE_NAME", file);
		qp.setQueryPlanGenerator(gen);
		qp.generateQueryPlan();
		// Numbering restarts at 1 for each plan, so plans built from the same file carry the same
		// operator ids.
		qp.numberQueryPlanOperators(1);
		return qp;
	}

	@Test
	public void noDistributionPutsTheWholePlanOnTheFirstMachine() throws Exception {
		QueryPlan[] plans = { plan("samples/distributed/plan-select.xml") };
		// NoDistribution must map every node of the plan to machines[0].
		DistributionTable t = new NoDistribution(machines, plans).distribute();
		XATNode[] nodes = plans[0].getQueryPlan().convertToArray();
		for (int i = 0; i < nodes.length; i++)
			assertSame(machines[0], t.getMachine(nodes[i]));
		assertTrue(new DistributionValidator(plans).validate(t));
	}

	@Test
	public void roundRobinPutsNeighbouringOperatorsOnDifferentMachines() throws Exception {
		QueryPlan[] plans = { plan("samples/distributed/plan-select.xml") };
		DistributionTable t = new RoundRobinDistribution(machines, plans).distribute();
		XATNode[] nodes = plans[0].getQueryPlan().convertToArray();
		// The select sample has exactly two nodes, so round robin over two machines has to put
		// them on different machines.
		assertEquals(2, nodes.length);
		assertNotSame(t.getMachine(nodes[0]), t.getMachine(nodes[1]));
		assertTrue(new DistributionValidator(plans).validate(t));
	}

	@Test
	public void groupingPlacesEveryOperatorWhenThereAreMorePlansThanMachines() throws Exception {
		// Three plans on two machines; the only check is that the validator accepts the table.
		QueryPlan[] plans = { plan("samples/distributed/plan-select.xml"), plan("samples/distributed/plan-select.xml"),
				plan("samples/distributed/plan-select.xml") };
		DistributionTable t = new GroupingDistribution(machines, plans).distribute();
		assertTrue(new DistributionValidator(plans).validate(t));
	}

	@Test
	public void weightedGroupingGivesEachPlanItsOwnMachines() throws Exception {
		// Two plans over four machines; the checks below require the machines of the second plan
		// to be disjoint from those of the first.
		Machine[] four = { machines[0], machines[1], machine("127.0.0.3", 18003), machine("127.0.0.4", 18004) };
		QueryPlan[] plans = { plan("samples/distributed/plan-select.xml"), plan("samples/distributed/plan-select.xml") };
		DistributionTable t = new WeightedGroupingDistribution(four, plans).distribute();
		assertTrue(new DistributionValidator(plans).validate(t));
		HashSet first = new HashSet();
		XATNode[] nodes = plans[0].getQueryPlan().convertToArray();
		for (int i = 0; i < nodes.length; i++)
			first.add(t.getMachine(nodes[i]));
		nodes = plans[1].getQueryPlan().convertToArray();
		for (int i = 0; i < nodes.length; i++)
			assertFalse(first.contains(t.getMachine(nodes[i])));
	}

	@Test
	public void partitionDistributionRunsTheJoinEverywhereAndSkewsThePartitions() throws Exception {
		QueryPlan[] plans = { plan("samples/distributed/plan-partitioned.xml") };
		RoundRobinPartitionDistribution pattern = new RoundRobinPartitionDistribution(machines, plans);
		DistributionTable t = pattern.distribute();
		int splits = 0;
		XATNode[] nodes = plans[0].getQueryPlan().convertToArray();
		for (int i = 0; i < nodes.length; i++) {
			// The table holds either a single Machine or, for the join, a Machine array: the join
			// must be on both machines and every other operator on exactly one.
			Object where = t.getObjectByNode(nodes[i]);
			String name = nodes[i].getOperator().getClass().getName();
			if (name.endsWith("WTransitiveHashJoinOperator"))
				assertEquals(2, ((Machine[]) where).length);
			else
				assertTrue(name, where instanceof Machine);
		}

		// Returns a Hashtable from each split operator to a map of partition number to IP string.
		// With partitions 0 to 3 on the first machine and 4 to 9 alternating (4, 6 and 8 on the
		// first, 5, 7 and 9 on the second), the first machine holds 4 + 3 = 7 of the 10.
		Hashtable maps = pattern.skewedMapPartitions(0, 0.45, false);
		for (Enumeration e = maps.keys(); e.hasMoreElements();) {
			StreamSplitOperatorImp split = (StreamSplitOperatorImp) e.nextElement();
			Hashtable map = (Hashtable) maps.get(split);
			splits++;
			assertEquals(10, map.size());
			int onFirst = 0;
			for (int p = 0; p < 10; p++)
				if ("127.0.0.1".equals(map.get(Integer.valueOf(p))))
					onFirst++;
			// partitions 0..3 are hot on the first machine, 4..9 alternate
			assertEquals(7, onFirst);
			assertEquals("127.0.0.1", map.get(Integer.valueOf(3)));
			assertEquals("127.0.0.2", map.get(Integer.valueOf(5)));
		}
		// The partitioned sample holds two split operators, and both must have been checked.
		assertEquals(2, splits);
	}

	/** Wiring a subplan again links its root to the application of its tree, as connect does. */
	@Test
	public void connectSubPlanSendsTheRootsOutputToItsApplication() throws Exception {
		QueryPlan[] plans = { plan("samples/distributed/plan-select.xml") };
		// The loopback socket stands in for the one machine's connection listener; its port goes
		// into CONNECTION_LISTENER_PORT so the connection manager connects to it.
		try (ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			Machine m = machine("127.0.0.1", 18001);
			m.setProperty("CONNECTION_LISTENER_PORT", Integer.toString(listener.getLocalPort()));
			DistributionTable t = new NoDistribution(new Machine[] { m }, plans).distribute();
			XATNode root = plans[0].getQueryPlan().getRoot();
			Application app = new Application();
			app.setPort(16001);
			ArrayList apps = new ArrayList();
			apps.add(app);
			Hashtable appTable = new Hashtable();
			// The application table maps the root's tree id to a list of applications; here the
			// root's output has to go to port 16001.
			appTable.put(root.getTreeID(), apps);
			ArrayList ops = new ArrayList();
			ops.add(root.getStreamOperator());
			// connectSubPlan is given only the root operator and must report success.
			assertTrue(new ConnectionManagerImp(t, new Hashtable(), appTable, 0).connectSubPlan(ops));

			try (Socket s = listener.accept(); ObjectInputStream in = new ObjectInputStream(s.getInputStream())) {
				// The first packet is the "local" one, then comes "connect", whose SendData must
				// target the application's port.
				assertEquals("local", ((Packet) in.readObject()).getIdentifier());
				Packet p = (Packet) in.readObject();
				assertEquals("connect", p.getIdentifier());
				assertEquals(16001, ((SendData) p.getObject()).getToPort());
			}
		}
	}
}
