package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OnlineClassifierOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OperatorLookUp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.QMeshTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.RoutingToken;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.RusterNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.RouteSignatureStorage;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.DistributionConfiguration;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.DistributedFromXMLFileQueryPlanGenerator;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATSchedulingAlgorithm;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * The runtime decision tree a routing controller builds for the online classifier from the plan's
 * decision trees. The sample plan samples/querymesh/run/qm_query_plan.xml routes stream 1 by k:
 * k = 10 and k = 30 take route 1 (the default route), k = 20 takes route 2; any other k takes the
 * default route.
 */
public class RuntimeDecisionTreeTest {

	private final Properties saved = (Properties) System.getProperties().clone();

	// the controller's statistics printer numbers its files through this file in the working folder
	private final File sequence = new File("printer_sequence_num");

	private final boolean hadSequence = sequence.exists();

	@After
	public void restore() {
		System.setProperties(saved);
		if (!hadSequence)
			sequence.delete();
	}

	/**
	 * The configuration a query processor named client1 runs the given plan file with, its
	 * properties copied into the system properties as the processor copies them.
	 */
	public static DistributionConfiguration processorConfiguration(String planFile) throws Exception {
		DistributionConfiguration dc = new DistributionConfiguration();
		dc.setProperty("DISTRIBUTION_PATTERN", "edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.NoDistribution");
		dc.setProperty("REDISTRIBUTION_POLICY", "edu.wpi.cs.dsrg.xmldb.xat.component.distribution.redistribution.Balance");
		Machine machine = new Machine();
		machine.setProperty("NAME", "client1");
		machine.setProperty("HOST_ADDRESS", "127.0.0.1");
		machine.setProperty("ADAPTIVE_HEURISTIC", "edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.NeverRotateAdapter");
		XATSchedulingAlgorithm roundRobin = new XATSchedulingAlgorithm();
		roundRobin.setAlgorithmName("RoundRobin");
		roundRobin.setAlgorithmClassName("edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.RoundRobinScheduler");
		machine.addSchedulingAlgorithm(roundRobin);
		dc.addMachine(machine);

		DistributedFromXMLFileQueryPlanGenerator generator = new DistributedFromXMLFileQueryPlanGenerator();
		generator.setDataModel(System.getProperty("DATA_MODEL"));
		generator.setProperty("FILE_NAME", planFile);
		QueryPlan plan = new QueryPlan(1);
		plan.setQueryPlanGenerator(generator);
		plan.generateQueryPlan();
		dc.addQueryPlan(plan);

		for (Enumeration e = dc.getProperties(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			System.setProperty(name, dc.getProperty(name));
		}
		return dc;
	}

	/**
	 * Builds the controller as a query processor does (without starting it) on the sample plan and
	 * returns the classifier it set up.
	 */
	private OnlineClassifierOperatorImp classifierOf(Class controller) throws Exception {
		System.setProperty("DATA_MODEL", "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp");
		System.setProperty("StatisticsGatherer", "on");
		DistributionConfiguration dc = processorConfiguration("samples/querymesh/run/qm_query_plan.xml");
		controller.getConstructor(DistributionConfiguration.class, String.class).newInstance(dc, "client1");

		XATNode[] nodes = ((XATTree) dc.getQueryPlanArray()[0].getQueryPlan()).convertToArray();
		for (int i = 0; i < nodes.length; i++)
			if (nodes[i].getOperator() instanceof OnlineClassifierOperatorImp)
				return (OnlineClassifierOperatorImp) nodes[i].getOperator();
		throw new AssertionError("no online classifier in the plan");
	}

	/**
	 * Classifies stream 1 tuples with k = 10, 20 and 40 and returns the k values per route id.
	 */
	private static String routesOfStream1(OnlineClassifierOperatorImp classifier) {
		Hashtable routes = new Hashtable();
		for (Object route : classifier.getRusterPerStream().get(1).values()) {
			RouteSignatureStorage rss = new RouteSignatureStorage((RusterNode) route, "1");
			routes.put(rss.GetRouteId(), rss);
		}
		Hashtable storage = new Hashtable();
		storage.put("1", routes);
		ArrayList sample = new ArrayList();
		for (String k : new String[] { "10", "20", "40" })
			sample.add(new XATTupleImp(new XATDataValueImp[] { new XATDataValueImp(k), new XATDataValueImp("x"),
					new XATDataValueImp("1") }));

		Hashtable<Integer, ArrayList> tuplesByRoute = new Hashtable<Integer, ArrayList>();
		classifier.GetCountBasedClassificationSignature(1, sample, storage, tuplesByRoute);
		String text = "";
		for (int route = 0; route < 3; route++)
			if (tuplesByRoute.containsKey(route)) {
				text += route + ":";
				for (Object t : tuplesByRoute.get(route))
					text += " " + ((XATTuple) t).getCell(0);
				text += ";";
			}
		return text;
	}

	@Test
	public void queryMeshControllerRoutesATupleByTheLeafOfItsTest() throws Exception {
		assertEquals("0: 10 40;2: 20;", routesOfStream1(classifierOf(QueryMeshExecutionController.class)));
	}

	@Test
	public void selfTuningControllerRoutesATupleByTheLeafOfItsTest() throws Exception {
		assertEquals("0: 10 40;2: 20;", routesOfStream1(classifierOf(SelfTuningQueryMeshExecutionController.class)));
	}

	@Test
	public void multiQueryControllerRoutesATupleByTheLeafOfItsTest() throws Exception {
		assertEquals("0: 10 40;2: 20;", routesOfStream1(classifierOf(MultiQueryQueryMeshExecutionController.class)));
	}

	/**
	 * Stream 1 tuples k = 20, 10, 20 in one batch: route 2's first operator (operator 2) gets both
	 * k = 20 tuples behind one routing token, in their order.
	 */
	@Test
	public void classifierSendsARusterItsTuplesBehindOneToken() throws Exception {
		OnlineClassifierOperatorImp classifier = classifierOf(QueryMeshExecutionController.class);
		String[][] records = { { "20", "a" }, { "10", "c" }, { "20", "b" } };
		for (String[] r : records)
			classifier.getInputQueue(1).enqueue(new XATTupleImp(new XATDataValueImp[] { new XATDataValueImp(r[0]),
					new XATDataValueImp(r[1]), new XATDataValueImp("1") }), null);
		classifier.run();
		Field lookUp = OnlineClassifierOperatorImp.class.getDeclaredField("OpLkUp");
		lookUp.setAccessible(true);
		String sent = "";
		for (Object t : ((OperatorLookUp) lookUp.get(classifier)).getOperatorQueue(2).getContents())
			sent += t instanceof RoutingToken ? "[" + ((RoutingToken) t).GetNumTuples() + "]" : " " + ((QMeshTuple) t).getTuple(1).getCell(1);
		assertEquals("[2] a b", sent);
	}
}
