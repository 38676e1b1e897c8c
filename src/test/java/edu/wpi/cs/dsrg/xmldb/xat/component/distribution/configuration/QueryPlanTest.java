/*
 * plan builds a QueryPlan for a tree id from an XML plan file through the distributed file
 * generator, with the in-memory queue data model set as a system property. The test numbers
 * operators, queues and states from given start values and round-trips the plan through Java
 * serialization. On the copy it checks that the ids, the tree id and the properties survived.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration;

import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.DistributedFromXMLFileQueryPlanGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.TreeSet;

import org.junit.Test;

/**
 * How the manager builds and numbers a plan before it ships it to the processors, which find the
 * operators again by these numbers.
 */
public class QueryPlanTest {

	static QueryPlan plan(int treeID, String file) throws Exception {
		// These system properties are set for the whole JVM and are not reset, so they stay set
		// for later tests in the same run.
		System.setProperty("DATA_MODEL", "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp");
		System.setProperty("AVERAGE_WEIGHT", "1");
		QueryPlan qp = new QueryPlan(treeID);
		DistributedFromXMLFileQueryPlanGenerator gen = new DistributedFromXMLFileQueryPlanGenerator();
		gen.setDataModel("edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp");
		gen.setProperty("FILE_NAME", file);
		// every pair of the <QueryPlan> entry is kept, the generator's class name among them
		qp.setProperty("edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator", gen.getClass().getName());
		qp.setProperty("FILE_NAME", file);
		qp.setQueryPlanGenerator(gen);
		qp.generateQueryPlan();
		return qp;
	}

	@Test
	public void numbersFollowOnFromPlanToPlanAndSurviveShipping() throws Exception {
		QueryPlan qp = plan(3, "samples/distributed/plan-select.xml");
		// Each numbering call returns the next free number: the select sample's two operators
		// numbered from 5 get 5 and 6, and the call returns 7. Its three distinct queues numbered
		// from 1 get 1 to 3, and the call returns 4. Numbering states from 9 returns 9 unchanged,
		// so the plan has no states.
		assertEquals(7, qp.numberQueryPlanOperators(5));
		assertEquals(4, qp.numberQueryPlanQueues(1));
		assertEquals(9, qp.numberQueryPlanStates(9));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(qp);
		QueryPlan shipped = (QueryPlan) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		TreeSet<String> ids = new TreeSet<String>();
		TreeSet<Integer> queueIDs = new TreeSet<Integer>();
		// Walks every node of the deserialized copy, not the original.
		XATNode[] nodes = shipped.getQueryPlan().convertToArray();
		for (int i = 0; i < nodes.length; i++) {
			XATStreamOperator op = (XATStreamOperator) nodes[i].getOperator();
			ids.add(op.getProperty("OBJECT_ID"));
			// The OBJECT_ID property and the operator id must agree, since the processors look
			// operators up by these numbers.
			assertEquals(op.getProperty("OBJECT_ID"), "" + op.getOperatorID());
			assertEquals("3", nodes[i].getTreeID());
			for (Iterator q = op.getInputQueues(); q.hasNext();)
				queueIDs.add(((XATQueue) q.next()).getQueueID());
			queueIDs.add(op.getOutputQueue().getQueueID());
		}
		assertEquals("[5, 6]", ids.toString());
		// the queue between select and project is one queue, numbered once
		assertEquals("[1, 2, 3]", queueIDs.toString());
		assertEquals("samples/distributed/plan-select.xml", shipped.getProperty("FILE_NAME"));
	}
}
