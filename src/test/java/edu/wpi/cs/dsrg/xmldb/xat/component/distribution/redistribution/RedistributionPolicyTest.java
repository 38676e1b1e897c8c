/*
 * setUp puts a select node with id 1 on heavy and a join node with id 2 on both heavy and light.
 * Tests build CostTables that give each machine a raw cost and a value, optionally adding per-node
 * costs, and ask BalanceMemoryByPartitions or Balance what to move. The last test builds a cost
 * table from a StatisticsTable through AverageTupleExecutionTime and converts it back into a
 * DistributionTable.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.redistribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import edu.wpi.cs.dsrg.xmldb.xat.common.migration.realjoinoperator.WTransitiveHashJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamSelectOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.AverageTupleExecutionTime;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.CostTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.NodeCost;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.StatisticsTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.LightWeightStatistic;

import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/** What the redistribution policies decide from the machines' costs. */
public class RedistributionPolicyTest {

	private Machine heavy;

	private Machine light;

	private DistributionTable table;

	@Before
	public void setUp() throws Exception {
		System.setProperty("DATA_MODEL", "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp");
		heavy = machine("heavy", 18001);
		light = machine("light", 18002);
		XATNode split = node(new StreamSelectOperatorImp(new XATNodeImp()), 1);
		XATNode join = node(new WTransitiveHashJoinOperator(new XATNodeImp()), 2);
		table = new DistributionTable();
		table.add(split, heavy);
		table.add(join, new Machine[] { heavy, light });
	}

	private static Machine machine(String name, int port) {
		Machine m = new Machine();
		m.setMachineName(name);
		m.setPort(port);
		return m;
	}

	/**
	 * Links the operator to its own node and gives OBJECT_ID and the operator id the same number.
	 */
	private static XATNode node(XATStreamOperator op, int id) throws Exception {
		XATNode n = op.getNode();
		n.setOperator(op);
		op.setProperty("OBJECT_ID", "" + id);
		op.setOperatorID(id);
		return n;
	}

	/**
	 * Heavy's value is fixed at 0.5; light's value and both raw costs come from the test.
	 */
	private CostTable costs(double heavyTuples, double lightTuples, double lightMemory) {
		CostTable ct = new CostTable(2);
		ct.putRawCost(heavy, heavyTuples);
		ct.putRawCost(light, lightTuples);
		ct.put(heavy, 0.5);
		ct.put(light, lightMemory);
		return ct;
	}

	private static BalanceMemoryByPartitions policy() {
		BalanceMemoryByPartitions p = new BalanceMemoryByPartitions();
		// A minimum of 100 and a difference threshold of 0.5, which every case below relies on.
		p.setMinRequiredMemorySize(100);
		p.setDifferenceThreshold(0.5);
		return p;
	}

	@Test
	public void partitionsMoveHalfTheDifferenceFromTheFullestToTheEmptiestMachine() {
		// Raw costs of 300 and 100 differ by 200, and half of that is 100, returned as "100.0".
		// The list holds the source machine, the target machine, the id "2" of the join spread
		// over both, and that amount.
		ArrayList move = policy().redistribute(table, costs(300, 100, 0.1), null, new Machine[] { heavy, light }, null);
		assertSame(heavy, move.get(0));
		assertSame(light, move.get(1));
		assertEquals("2", move.get(2));
		assertEquals("100.0", move.get(3));
	}

	@Test
	public void nothingMovesBelowTheMinimumOrWhenBalancedOrIntoAFullMachine() {
		Machine[] both = { heavy, light };
		// Heavy's 90 is below the minimum of 100, so nothing moves.
		assertNull(policy().redistribute(table, costs(90, 10, 0.1), null, both, null));
		// 300 against 200 counts as balanced under the 0.5 threshold.
		assertNull(policy().redistribute(table, costs(300, 200, 0.1), null, both, null));
		// Light's value of 0.9 marks it as too full to take partitions.
		assertNull(policy().redistribute(table, costs(300, 100, 0.9), null, both, null));
		// the union's machine never gives partitions away
		assertNull(policy().redistribute(table, costs(300, 100, 0.1), null, both, heavy));
	}

	@Test
	public void balanceMovesTheNodeClosestToHalfTheGapToTheLightestMachine() throws Exception {
		XATNode a = node(new StreamSelectOperatorImp(new XATNodeImp()), 11);
		XATNode b = node(new StreamSelectOperatorImp(new XATNodeImp()), 12);
		XATNode c = node(new StreamSelectOperatorImp(new XATNodeImp()), 13);
		// Heavy's 1.0 against light's 0.2 leaves a gap of 0.8, so half the gap is 0.4. Node b's
		// 0.4 matches it exactly, while a's 0.6 is 0.2 away.
		CostTable ct = new CostTable(2);
		ct.put(heavy, 1.0);
		ct.put(light, 0.2);
		ct.putRawCost(heavy, 1000);
		ct.putRawCost(light, 200);
		ct.put(heavy, new NodeCost(a, 0.6));
		ct.put(heavy, new NodeCost(b, 0.4));
		ct.put(light, new NodeCost(c, 1.0));
		// a node without a parent stays where it is
		b.setParent(a);
		// b moves to light; a and c stay where they are.
		DistributionTable t = new Balance().redistribute(table, ct, null, null);
		assertSame(light, t.getMachine(b));
		assertSame(heavy, t.getMachine(a));
		assertSame(light, t.getMachine(c));
	}

	@Test
	public void theCostTableKeepsTheNodesOfAMachineWithNoActiveOperator() throws Exception {
		// The two machines differ by IP address, which the statistics table uses alongside the
		// machine objects.
		Machine busy = machine("busy", 18001);
		busy.setIPAddress("127.0.0.1");
		Machine idle = machine("idle", 18002);
		idle.setIPAddress("127.0.0.2");
		XATNode a = node(new StreamSelectOperatorImp(new XATNodeImp()), 11);
		XATNode b = node(new StreamSelectOperatorImp(new XATNodeImp()), 12);
		DistributionTable dt = new DistributionTable();
		dt.add(a, busy);
		dt.add(b, idle);
		// Both machines report the same 2.0 average time, but only busy's operator is marked
		// active.
		StatisticsTable st = new StatisticsTable(new Machine[] { busy, idle });
		st.put(busy, stats(11, true));
		st.put(idle, stats(12, false));
		// Converting the costs back must still keep b on idle even though its only operator is
		// inactive.
		DistributionTable t = new AverageTupleExecutionTime(st).calculateCost(st, dt).convertToDistributionTable();
		assertSame(busy, t.getMachine(a));
		assertSame(idle, t.getMachine(b));
	}

	private static LightWeightStatistic stats(int id, boolean active) {
		LightWeightStatistic lws = new LightWeightStatistic();
		Hashtable values = new Hashtable();
		values.put("AVERAGE_TUPLE_PROCESSING_TIME", "2.0");
		// The query object carries the name "Op " plus the id, the id, the operator class name and
		// the active flag.
		lws.stats.put(new LightWeightQueryObject("Op " + id, id, StreamSelectOperatorImp.class.getName(), active), values);
		return lws;
	}
}
