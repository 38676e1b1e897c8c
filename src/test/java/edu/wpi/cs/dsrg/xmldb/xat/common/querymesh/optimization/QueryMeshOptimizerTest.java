package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.QueryMeshTestFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The optimizer run as a user runs it, on the sample input of samples/querymesh: it must write a
 * query mesh plan whose classifier holds one local query mesh per stream, with every decision
 * tree leaf pointing at a route of its mesh and no test on the training file's title row.
 * Stream1's routes, worked by hand from the statistics samples: a training row joined with the
 * 10 rows of Stream0 (join(0,1)) and the 12 rows of Stream2 (join(1,2)) gives k=20 3/10 against
 * 1/12, so Stream2 first, and k=30 2/10 against 9/12, so Stream0 first.
 */
public class QueryMeshOptimizerTest {

	static File workDir;

	@BeforeClass
	public static void setUpFolder() throws Exception {
		workDir = QueryMeshTestFolder.get();
	}

	private Document runOptimizer(String heuristic) throws Exception {
		File plans = Files.createTempDirectory(workDir.toPath(), "plans").toFile();
		File dump = new File(plans, "dump.txt");
		QueryMeshOptimizer.main(new String[] { "samples/querymesh/optimizer_input.xml", "0", heuristic,
				dump.getPath(), plans.getPath() + File.separator });

		File[] written = plans.listFiles((dir, name) -> name.startsWith("qm_query_plan_"));
		assertEquals(1, written.length);
		assertTrue(new String(Files.readAllBytes(dump.toPath())).contains("<GlobalQueryMesh>"));
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(written[0]);
	}

	/**
	 * Checks every local query mesh and returns how many of them carry a decision tree.
	 */
	private int checkLocalQueryMeshes(Document plan) {
		NodeList localQMs = plan.getElementsByTagName("localQM");
		assertEquals(3, localQMs.getLength());
		int trees = 0;
		for (int i = 0; i < localQMs.getLength(); i++) {
			Element localQM = (Element) localQMs.item(i);
			HashSet<String> routeIds = new HashSet<String>();
			NodeList routes = localQM.getElementsByTagName("route");
			assertTrue(routes.getLength() > 0);
			for (int r = 0; r < routes.getLength(); r++)
				routeIds.add(((Element) routes.item(r)).getAttribute("id"));

			NodeList dtNodes = localQM.getElementsByTagName("DTnode");
			if (dtNodes.getLength() > 0)
				trees++;
			for (int n = 0; n < dtNodes.getLength(); n++) {
				Element dtNode = (Element) dtNodes.item(n);
				assertTrue(!dtNode.getAttribute("test_value").equals("k"));
				if (dtNode.getAttribute("type").equals("leaf"))
					assertTrue("leaf route " + dtNode.getAttribute("route_id"),
							routeIds.contains(dtNode.getAttribute("route_id")));
			}
		}
		return trees;
	}

	/**
	 * The logical plan of the route that Stream1's tree gives a tuple with this k.
	 */
	private String stream1Route(Document plan, String k) {
		Element localQM = (Element) plan.getElementsByTagName("localQM").item(0);
		for (int i = 1; !localQM.getAttribute("stream_id").equals("1"); i++)
			localQM = (Element) plan.getElementsByTagName("localQM").item(i);
		HashMap<String, Element> nodes = new HashMap<String, Element>();
		String leaf = null;
		NodeList dtNodes = localQM.getElementsByTagName("DTnode");
		for (int n = 0; n < dtNodes.getLength(); n++) {
			Element dtNode = (Element) dtNodes.item(n);
			nodes.put(dtNode.getAttribute("id"), dtNode);
			if (dtNode.getAttribute("test_value").equals(k))
				leaf = ((Element) dtNode.getElementsByTagName("child").item(0)).getAttribute("node_id");
		}
		NodeList routes = localQM.getElementsByTagName("route");
		for (int r = 0; r < routes.getLength(); r++)
			if (((Element) routes.item(r)).getAttribute("id").equals(nodes.get(leaf).getAttribute("route_id")))
				return ((Element) routes.item(r)).getAttribute("logical_plan");
		return null;
	}

	private void checkStream1Routes(Document plan) {
		assertEquals("[1, 2],[0, 1]", stream1Route(plan, "20"));
		assertEquals("[0, 1],[1, 2]", stream1Route(plan, "30"));
	}

	@Test
	public void simulatedAnnealingWritesQueryMeshPlan() throws Exception {
		Document plan = runOptimizer("SA");
		assertEquals("queryplan", plan.getDocumentElement().getNodeName());
		assertTrue(checkLocalQueryMeshes(plan) > 0);
		checkStream1Routes(plan);
	}

	@Test
	public void iterativeImprovementWritesQueryMeshPlan() throws Exception {
		Document plan = runOptimizer("II");
		assertEquals("queryplan", plan.getDocumentElement().getNodeName());
		assertTrue(checkLocalQueryMeshes(plan) > 0);
		checkStream1Routes(plan);
	}
}
