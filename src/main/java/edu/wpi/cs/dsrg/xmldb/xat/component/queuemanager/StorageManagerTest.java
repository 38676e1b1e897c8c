/*
 * Builds two persistent queues under the same owner string, one with a one-field schema and one
 * with a two-field schema. It enqueues one tuple into each, then dequeues from each and prints
 * every tuple returned. Each schema is set before its queue's enqueue, and each dequeue runs only
 * after its queue's enqueue.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queuemanager;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPersistentQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This class enqueues tuples into two persistent queues with different schemas
 * and prints the tuples dequeued from them.
 */

public class StorageManagerTest {

	   public static void main(String[] args) {
		runMultInstTest();
	}

    public static void runMultInstTest() {
      XATDataValueImp[] dv1 = { new XATDataValueImp("one-field")};
      // A string and an integer, so this tuple's two values line up with the two names in the
      // second schema.
      XATDataValueImp[] dv2 = { new XATDataValueImp("two-fields"), 
				new XATDataValueImp(new Integer(2)) };
      XATTupleImp[] tuples1 = new XATTupleImp[1];
	tuples1[0] = new XATTupleImp(dv1);	
      XATTupleImp[] tuples2 = new XATTupleImp[1];
	tuples2[0] = new XATTupleImp(dv2);	
      XATPersistentQueueImp queue1 = new XATPersistentQueueImp("owner-sample",
								"one-field-schema");
      XATPersistentQueueImp queue2 = new XATPersistentQueueImp("owner-sample",
								"two-fields-schema");
	// The first name list has one entry and the second has two, matching the one-value and
	// two-value tuples.
	ArrayList l1 = new ArrayList();
      l1.add("field1");
	ArrayList l2 = new ArrayList();
      l2.add("field1");
      l2.add("field2");
	queue1.setSchema(new XATQueueSchema(new Vector(l1)));
	queue2.setSchema(new XATQueueSchema(new Vector(l2)));
	queue1.enqueue(tuples1, "1");
	queue2.enqueue(tuples2, "2");

	// Each dequeue passes the same string that its queue's enqueue call was given, and every tuple
	// in the returned array is printed through its toString.
	XATTuple[] readTuples1 = queue1.dequeue(1, "1");
	XATTuple[] readTuples2 = queue2.dequeue(2, "2");
	for (int i=0; i<readTuples1.length; i++) System.out.println(readTuples1[i]);
	for (int i=0; i<readTuples2.length; i++) System.out.println(readTuples2[i]);
    }
}
