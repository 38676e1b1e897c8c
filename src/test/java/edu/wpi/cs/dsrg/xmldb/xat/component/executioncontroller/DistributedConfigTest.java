/*
 * Checks DistributedConfigFileParser and the distribution configuration classes, both against the
 * samples in samples/distributed and against small XML files written to a temporary folder. The
 * parser returns raw iterators. getMultipleAttributes yields one iterator of NameValuePair per
 * matching element, and scheduling algorithms and preferences are fetched by machine index.
 * Settings on DistributionConfiguration and Machine are judged by whether setProperty throws.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.DistributionConfiguration;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Server;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Stream;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What the manager reads from its configuration files, and what it refuses. */
public class DistributedConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DistributedConfigFileParser parse(String xml) throws Exception {
		// newFile creates a file with a unique name, so tests that call parse never overwrite each
		// other's input.
		File f = tmp.newFile();
		Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return new DistributedConfigFileParser(f.getPath());
	}

	@Test
	public void eachMachineGetsItsOwnPropertiesAlgorithmsAndPreferences() throws Exception {
		DistributedConfigFileParser config = new DistributedConfigFileParser("samples/distributed/manager-partitioned.xml");
		int n = 0;
		// Each item of the outer iterator is itself an iterator over one machine element's pairs.
		// These are copied into a new Machine so that its typed getters read them.
		for (Iterator machines = config.getMultipleAttributes("machine"); machines.hasNext(); n++) {
			Machine m = new Machine();
			for (Iterator pairs = (Iterator) machines.next(); pairs.hasNext();) {
				NameValuePair pair = (NameValuePair) pairs.next();
				m.setProperty(pair.getName(), pair.getValue());
			}
			// With n counted from 0, the sample's n-th machine must be named client(n+1) and
			// listen on 18001+n. For example, n = 1 gives client2 on 18002.
			assertEquals("client" + (n + 1), m.getMachineName());
			assertEquals(18001 + n, m.getPort());
			assertEquals("RoundRobin", ((NameValuePair) config.getMachineSchedulingAlgorithms(n).next()).getName());
			// next throws on an empty iterator, so this line fails the test if machine n has no
			// preference.
			config.getPreferences(n).next();
		}
		assertEquals(2, n);
		// attribute returns null when the pair is missing, which would make this cast-and-call
		// fail. The test thereby also requires the second machine to carry HOST_ADDRESS.
		assertEquals("127.0.0.2", ((NameValuePair) attribute(config, "machine", 1, "HOST_ADDRESS")).getValue());

		DistributedConfigFileParser streams = new DistributedConfigFileParser("samples/distributed/streams-partitioned.xml");
		Server s = (Server) streams.getServers().next();
		assertEquals("S1", s.getName());
		assertEquals(17001, s.getPort());
		Iterator it = streams.getStreams();
		Stream p = (Stream) it.next();
		assertEquals("P", p.getName());
		assertEquals("S1", p.getProperty("server"));
		assertEquals("Q", ((Stream) it.next()).getName());
	}

	private static Object attribute(DistributedConfigFileParser config, String element, int index, String name)
			throws Exception {
		// The loop skips index elements, then scans the next element's pairs and returns the first
		// one whose name matches, or null if none does. An index past the last element makes next
		// throw.
		Iterator all = config.getMultipleAttributes(element);
		for (int i = 0; i < index; i++)
			all.next();
		for (Iterator pairs = (Iterator) all.next(); pairs.hasNext();) {
			NameValuePair pair = (NameValuePair) pairs.next();
			if (pair.getName().equals(name))
				return pair;
		}
		return null;
	}

	@Test
	public void unknownSettingsAreRefusedAndTheControllersSettingsAccepted() throws Exception {
		DistributionConfiguration dc = new DistributionConfiguration();
		// read by DistributedMigrationExecutionController
		dc.setProperty("MIGRATION_ALGORITHM", "ms");
		dc.setProperty("OPTIMIZATION_INTERVAL", "2000");
		dc.setProperty("EXECUTION_CONTROLLER", DistributedExecutionController.class.getName());
		try {
			// setProperty must refuse REDISTRIBUTION_TIME. The fail message names the spelling it
			// accepts instead.
			dc.setProperty("REDISTRIBUTION_TIME", "1000");
			fail("the setting is spelled REDISBRIBUTION_TIME");
		} catch (Exception expected) {
		}
		try {
			// Machine must refuse LISTENER_PORT. The fail message names the property a machine
			// takes.
			new Machine().setProperty("LISTENER_PORT", "1");
			fail("machines take CONNECTION_LISTENER_PORT");
		} catch (Exception expected) {
		}
	}

	/**
	 * 0.5 + 0.4 sums to 0.9, not 1, so getPreferences(0) must throw IllegalArgumentException.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void preferenceWeightsMustAddUpToOne() throws Exception {
		parse("<config><preferences><preference statistic=\"OUTPUT_RATE\" quantifier=\"max\" weight=\"0.5\"/>"
				+ "<preference statistic=\"USED_MEMORY\" quantifier=\"min\" weight=\"0.4\"/></preferences></config>")
				.getPreferences(0);
	}

	/**
	 * The same 0.7, 0.2 and 0.1 weights as in ConfigErrorsTest, read here through the distributed
	 * parser for machine index 0.
	 */
	@Test
	public void preferenceWeightsOfOneInDecimalsAreTaken() throws Exception {
		Iterator preferences = parse("<config><preferences><preference statistic=\"OUTPUT_RATE\" quantifier=\"max\" weight=\"0.7\"/>"
				+ "<preference statistic=\"USED_MEMORY\" quantifier=\"min\" weight=\"0.2\"/>"
				+ "<preference statistic=\"TOTAL_TUPLES_IN_QUEUES\" quantifier=\"min\" weight=\"0.1\"/></preferences></config>")
				.getPreferences(0);
		int n = 0;
		for (; preferences.hasNext(); n++)
			preferences.next();
		assertEquals(3, n);
	}

	/**
	 * The file has two machine elements but only one preferences element. Asking for index 1 must
	 * therefore fail, here with NullPointerException.
	 */
	@Test(expected = NullPointerException.class)
	public void everyMachineNeedsItsPreferences() throws Exception {
		parse("<config><machine/><preferences><preference statistic=\"OUTPUT_RATE\" quantifier=\"max\" weight=\"1\"/>"
				+ "</preferences><machine/></config>").getPreferences(1);
	}

	@Test(expected = NullPointerException.class)
	public void theStreamFileNeedsItsServers() throws Exception {
		// A stream file with streams but no servers element must make getServers throw
		// NullPointerException.
		parse("<streamconfig><streams><stream name=\"A\" server=\"S1\"/></streams></streamconfig>").getServers();
	}
}
