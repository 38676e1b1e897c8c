/*
 * Builds fixed query plans by hand, each a tree of windowed binary join operators over named
 * source operators, and returns either a DAG or, for the single-join case, a tree. Each join is
 * given its operator, its two children with back-pointers to it, and an in-memory output queue
 * with a column schema. A parent join then takes each child join's output queue as one of its
 * inputs. Only the root join's output queue registers this generator, and only the root node is
 * set on the returned structure. makeNewPlan and makeOldPlan pick which variant callers get.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.migrationcontroller;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDagImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SourceImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.WBinaryJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTreeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;

import java.util.Vector;

/**
 * Has no fields, so every call builds a fresh, independent set of nodes, operators and queues;
 * calling the same builder twice yields two unrelated plans.
 */
public class ManualQueryPlanGenerator
{
	/**
	 * Delegates to makeNewPlan2, the four-source plan BJOIN(A,BJOIN(BJOIN(B,C),D)); changing this
	 * call changes the plan for every caller of makeNewPlan.
	 */
	public XATDag makeNewPlan()
	{
		return makeNewPlan2();
	}
	
	/**
	 * Builds a three-source plan that joins A with C first and then with B. Its final columns,
	 * Col1 to Col3, match those of makeOldPlan1's BJoin(BJoin(A,B),C), so the two differ only in
	 * join order.
	 */
	public XATDag makeNewPlan1()
	{
		// BJoin(BJoin(A,C),B) [A,B,C]
		
		System.out.println("1st New Plan");
		
		XATDag dag = new XATDagImp();
		
		// bottom sources
		// Source -> A
		DagNode sourceNodeA = new DagNodeImp();
		// The source operator is constructed with the node it belongs to and then installed on
		// that node, so node and operator refer to each other; the name is what tells the sources
		// apart.
		Source sourceOpA = new SourceImp(sourceNodeA);
		sourceOpA.setName("A");
		sourceNodeA.setOperator(sourceOpA);

		// Source -> B
		DagNode sourceNodeB = new DagNodeImp();
		Source sourceOpB = new SourceImp(sourceNodeB);
		sourceOpB.setName("B");
		sourceNodeB.setOperator(sourceOpB);

		// Source -> C
		DagNode sourceNodeC = new DagNodeImp();
		Source sourceOpC = new SourceImp(sourceNodeC);
		sourceOpC.setName("C");
		sourceNodeC.setOperator(sourceOpC);

		// BJoin(A,C)
		DagNode nodeAC = new DagNodeImp();
		// The join operator is bound to its node the same way. Children are added left then right,
		// and each child also gets a parent pointer, so the link exists in both directions.
		WBinaryJoinOperatorImp wbjoinopAC = new WBinaryJoinOperatorImp(nodeAC);
		nodeAC.setOperator(wbjoinopAC);
		nodeAC.addOpChild(sourceNodeA);
		nodeAC.addOpChild(sourceNodeC);
		sourceNodeA.setParent(nodeAC);
		sourceNodeC.setParent(nodeAC);

		// input queue for bjoin(s)
		Vector stateAcols = new Vector();
		stateAcols.add("Col1");
		XATQueueSchema stateAschema = new XATQueueSchema(stateAcols);
		Vector stateCcols = new Vector();
		stateCcols.add("Col3");
		XATQueueSchema stateCschema = new XATQueueSchema(stateCcols);

		// queue for BJoin(A,C)
		XATQueue outputQAC = new XATMemoryQueueImp(wbjoinopAC);
		Vector queueACcols = new Vector();
		queueACcols.add("Col1");
		queueACcols.add("Col3");
		XATQueueSchema queueACschema = new XATQueueSchema(queueACcols);
		outputQAC.setSchema(queueACschema);
		// A failure in setOutputQueue is only printed and construction carries on, so the returned
		// plan can hold a join that has no output queue.
		try
		{
			wbjoinopAC.setOutputQueue(outputQAC);
		}
		catch (XATQueueException e)
		{
			System.out.println(e);
		}

		// BJoin(BJOIN(A,C),B)
		DagNode nodeABC = new DagNodeImp();
		WBinaryJoinOperatorImp wbjoinopABC = new WBinaryJoinOperatorImp(nodeABC);
		nodeABC.setOperator(wbjoinopABC);
		nodeABC.addOpChild(nodeAC);
		nodeABC.addOpChild(sourceNodeB);
		nodeAC.setParent(nodeABC);
		sourceNodeB.setParent(nodeABC);

		// input queue for bjoin(s)
		Vector stateACcols = new Vector();
		stateACcols.add("Col1");
		stateACcols.add("Col3");
		XATQueueSchema stateACschema = new XATQueueSchema(stateACcols);
		Vector stateBcols = new Vector();
		stateBcols.add("Col2");
		XATQueueSchema stateBschema = new XATQueueSchema(stateBcols);

		// queue for BJoin(BJoin(A,C),B)
		XATQueue outputQABC = new XATMemoryQueueImp(wbjoinopABC);
		// The output columns stay in source order, Col1, Col2, Col3, even though the join pairs
		// (A,C) with B. A consumer therefore sees the same layout as the left-deep old plan.
		Vector queueABCcols = new Vector();
		queueABCcols.add("Col1");
		queueABCcols.add("Col2");
		queueABCcols.add("Col3");
		XATQueueSchema queueABCschema = new XATQueueSchema(queueABCcols);
		outputQABC.setSchema(queueABCschema);
		try
		{
			wbjoinopABC.setOutputQueue(outputQABC);
			// Only the root queue registers this generator. The call sits after setOutputQueue in
			// the same try block, so a failure there also skips registration.
			outputQABC.register(this);
		}
		catch (XATQueueException e)
		{
			System.out.println(e);
		}

		// The inner join's queue becomes the outer join's input. It is passed with addInputQueue,
		// in line with its place as the first child added to nodeABC. The source children get no
		// input queue here.
		wbjoinopABC.addInputQueue(outputQAC);
		// Debug is turned off on the root join only; the inner join keeps whatever setting its
		// operator starts with.
		wbjoinopABC.setDebug(false);

		// Only the root is set on the DAG; the lower nodes are reachable through the root's op
		// children.
		dag.setRoot(nodeABC);

		return dag;
	}

	/**
	 * Builds a four-source, right-leaning plan. B and C are joined first, that result is joined
	 * with D, and A joins last as the root's left input, giving Col1 to Col4.
	 */
	public XATDag makeNewPlan2()
	{
		// BJOIN(A,BJOIN(BJOIN(B,C),D)) [A,B,C,D]

		System.out.println("2nd New Plan");

		XATDag dag = new XATDagImp();

		// bottom sources
		// Source -> A
		DagNode sourceNodeA = new DagNodeImp();
		Source sourceOpA = new SourceImp(sourceNodeA);
		sourceOpA.setName("A");
		sourceNodeA.setOperator(sourceOpA);

		// Source -> B
		DagNode sourceNodeB = new DagNodeImp();
		Source sourceOpB = new SourceImp(sourceNodeB);
		sourceOpB.setName("B");
		sourceNodeB.setOperator(sourceOpB);

		// Source -> C
		DagNode sourceNodeC = new DagNodeImp();
		Source sourceOpC = new SourceImp(sourceNodeC);
		sourceOpC.setName("C");
		sourceNodeC.setOperator(sourceOpC);

		// Source -> D
		DagNode sourceNodeD = new DagNodeImp();
		Source sourceOpD = new SourceImp(sourceNodeD);
		sourceOpD.setName("D");
		sourceNodeD.setOperator(sourceOpD);

		// BJOIN(B,C)
		DagNode nodeBC = new DagNodeImp();
		// Here each parent pointer is set just before the matching addOpChild; the resulting links
		// are the same as in the other builders.
		WBinaryJoinOperatorImp wbjoinopBC = new WBinaryJoinOperatorImp(nodeBC);
		nodeBC.setOperator(wbjoinopBC);
		sourceNodeB.setParent(nodeBC);
		nodeBC.addOpChild(sourceNodeB);
		sourceNodeC.setParent(nodeBC);
		nodeBC.addOpChild(sourceNodeC);

		// input queue for bjoin(s)
		Vector stateBcols = new Vector();
		stateBcols.add("Col2");
		XATQueueSchema stateBschema = new XATQueueSchema(stateBcols);
		Vector stateCcols = new Vector();
		stateCcols.add("Col3");
		XATQueueSchema stateCschema = new XATQueueSchema(stateCcols);

		// queue for BJoin(B,C)
		XATQueue outputQBC = new XATMemoryQueueImp(wbjoinopBC);
		Vector queueBCcols = new Vector();
		queueBCcols.add("Col2");
		queueBCcols.add("Col3");
		XATQueueSchema queueBCschema = new XATQueueSchema(queueBCcols);
		outputQBC.setSchema(queueBCschema);
		try
		{
			wbjoinopBC.setOutputQueue(outputQBC);
		}
		catch (XATQueueException e)
		{
			System.out.println(e);
		}

		// BJOIN(BJOIN(B,C),D)
		DagNode nodeBCD = new DagNodeImp();
		WBinaryJoinOperatorImp wbjoinopBCD = new WBinaryJoinOperatorImp(nodeBCD);
		nodeBCD.setOperator(wbjoinopBCD);
		nodeBC.setParent(nodeBCD);
		nodeBCD.addOpChild(nodeBC);
		sourceNodeD.setParent(nodeBCD);
		nodeBCD.addOpChild(sourceNodeD);

		// input queue for bjoin(s)
		Vector stateBCcols = new Vector();
		stateBCcols.add("Col2");
		stateBCcols.add("Col3");
		XATQueueSchema stateBCschema = new XATQueueSchema(stateBCcols);
		Vector stateDcols = new Vector();
		stateDcols.add("Col4");
		XATQueueSchema stateDschema = new XATQueueSchema(stateDcols);

		// queue for BJoin(BJoin(B,C),D)
		XATQueue outputQBCD = new XATMemoryQueueImp(wbjoinopBCD);
		Vector queueBCDcols = new Vector();
		queueBCDcols.add("Col2");
		queueBCDcols.add("Col3");
		queueBCDcols.add("Col4");
		XATQueueSchema queueBCDschema = new XATQueueSchema(queueBCDcols);
		outputQBCD.setSchema(queueBCDschema);
		try
		{
			wbjoinopBCD.setOutputQueue(outputQBCD);
		}
		catch (XATQueueException e)
		{
			System.out.println(e);
		}

		// outputQBC is the first child of nodeBCD, so it is passed with addInputQueue.
		wbjoinopBCD.addInputQueue(outputQBC);

		// BJOIN(A,BJOIN(BJOIN(B,C),D))
		DagNode nodeABCD = new DagNodeImp();
		WBinaryJoinOperatorImp wbjoinopABCD = new WBinaryJoinOperatorImp(nodeABCD);
		nodeABCD.setOperator(wbjoinopABCD);
		// In this join the source A is added first and the join result second, the reverse of the
		// lower joins, where the join result or source B comes first.
		nodeABCD.addOpChild(sourceNodeA);
		nodeABCD.addOpChild(nodeBCD);
		sourceNodeA.setParent(nodeABCD);
		nodeBCD.setParent(nodeABCD);

		// input queue for bjoin(s)
		Vector stateAcols = new Vector();
		stateAcols.add("Col1");
		XATQueueSchema stateAschema = new XATQueueSchema(stateAcols);
		Vector stateBCDcols = new Vector();
		stateBCDcols.add("Col2");
		stateBCDcols.add("Col3");
		stateBCDcols.add("Col4");
		XATQueueSchema stateBCDschema = new XATQueueSchema(stateBCDcols);

		// queue for BJoin(A,BJoin(BJoin(B,C),D))
		XATQueue outputQABCD = new XATMemoryQueueImp(wbjoinopABCD);
		Vector queueABCDcols = new Vector();
		queueABCDcols.add("Col1");
		queueABCDcols.add("Col2");
		queueABCDcols.add("Col3");
		queueABCDcols.add("Col4");
		XATQueueSchema queueABCDschema = new XATQueueSchema(queueABCDcols);
		outputQABCD.setSchema(queueABCDschema);
		try
		{
			wbjoinopABCD.setOutputQueue(outputQABCD);
			// The root queue registers this generator; the inner queues outputQBC and outputQBCD
			// do not.
			outputQABCD.register(this);
		}
		catch (XATQueueException e)
		{
			System.out.println(e);
		}

		// The join child sits at index 1 of nodeABCD, behind source A, so its queue is set
		// explicitly at input position 1 to match the op-child order. Position 0 is left to the
		// source side.
		wbjoinopABCD.setNthInputQueue(outputQBCD, 1);

		// The root is nodeABCD; the B-C and BCD joins are reachable only through its children.
		dag.setRoot(nodeABCD);

		return dag;
	}

	/**
	 * Builds a five-source plan. B joins C, A joins that result as the left input, then D is added
	 * and finally E, giving output columns Col1 to Col5.
	 */
	public XATDag makeNewPlan3()
	{
		// BJOIN(BJOIN(BJOIN(A,BJOIN(B,C)),D),E) [A,B,C,D,E]

		System.out.println("3nd New Plan");

		XATDag dag = new XATDagImp();

		// bottom sources
		// Source -> A
		DagNode sourceNodeA = new DagNodeImp();
		Source sourceOpA = new SourceImp(sourceNodeA);
		sourceOpA.setName("A");
		sourceNodeA.setOperator(sourceOpA);

		// Source -> B
		DagNode sourceNodeB = new DagNodeImp();
		Source sourceOpB = new SourceImp(sourceNodeB);
		sourceOpB.setName("B");
		sourceNodeB.setOperator(sourceOpB);

		// Source -> C
		DagNode sourceNodeC = new DagNodeImp();
		Source sourceOpC = new SourceImp(sourceNodeC);
		sourceOpC.setName("C");
		sourceNodeC.setOperator(sourceOpC);

		// Source -> D
		DagNode sourceNodeD = new DagNodeImp();
		Source sourceOpD = new SourceImp(sourceNodeD);
		sourceOpD.setName("D");
		sourceNodeD.setOperator(sourceOpD);

		// Source -> E
		DagNode sourceNodeE = new DagNodeImp();
		Source sourceOpE = new SourceImp(sourceNodeE);
		sourceOpE.setName("E");
		sourceNodeE.setOperator(sourceOpE);

		// BJOIN(B,C)
		DagNode nodeBC = new DagNodeImp();
		WBinaryJoinOperatorImp wbjoinopBC = new WBinaryJoinOperatorImp(nodeBC);
		nodeBC.setOperator(wbjoinopBC);
		nodeBC.addOpChild(sourceNodeB);
		nodeBC.addOpChild(sourceNodeC);
		sourceNodeB.setParent(nodeBC);
		sourceNodeC.setParent(nodeBC);

		// input queue for bjoin(s)
		Vector stateBcols = new Vector();
		stateBcols.add("Col2");
		XATQueueSchema stateBschema = new XATQueueSchema(stateBcols);
		Vector stateCcols = new Vector();
		stateCcols.add("Col3");
		XATQueueSchema stateCschema = new XATQueueSchema(stateCcols);

		// queue for BJoin(B,C)
		XATQueue outputQBC = new XATMemoryQueueImp(wbjoinopBC);
		Vector queueBCcols = new Vector();
		queueBCcols.add("Col2");
		queueBCcols.add("Col3");
		XATQueueSchema schemaBC = new XATQueueSchema(queueBCcols);
		outputQBC.setSchema(schemaBC);
		try
		{
			wbjoinopBC.setOutputQueue(outputQBC);
		}
		catch (XATQueueException e)
		{
			System.out.println(e);
		}

		// BJOIN(A,BJOIN(B,C))
		DagNode nodeABC = new DagNodeImp();
		// A is the first child and the B-C join the second, the same arrangement as the root of
		// makeNewPlan2.
		WBinaryJoinOperatorImp wbjoinopABC = new WBinaryJoinOperatorImp(nodeABC);
		nodeABC.setOperator(wbjoinopABC);
		nodeABC.addOpChild(sourceNodeA);
		nodeABC.addOpChild(nodeBC);
		sourceNodeA.setParent(nodeABC);
		nodeBC.setParent(nodeABC);

		// input queue for bjoin(s)
		Vector stateAcols = new Vector();
		stateAcols.add("Col1");
		XATQueueSchema stateAschema = new XATQueueSchema(stateAcols);
		Vector stateBCcols = new Vector();
		stateBCcols.add("Col2");
		stateBCcols.add("Col3");
		XATQueueSchema stateBCschema = new XATQueueSchema(stateBCcols);

		// queue for BJoin(A,BJoin(B,C))
		XATQueue outputQABC = new XATMemoryQueueImp(wbjoinopABC);
		Vector queueABCcols = new Vector();
		queueABCcols.add("Col1");
		queueABCcols.add("Col2");
		queueABCcols.add("Col3");
		XATQueueSchema schemaABC = new XATQueueSchema(queueABCcols);
		outputQABC.setSchema(schemaABC);
		try
		{
			wbjoinopABC.setOutputQueue(outputQABC);
		}
		catch (XATQueueException e)
		{
			System.out.println(e);
		}

		// outputQBC is placed at input position 1 because the B-C join is the second op child of
		// nodeABC, after source A.
		wbjoinopABC.setNthInputQueue(outputQBC, 1);

		// BJOIN(BJOIN(A,BJOIN(B,C)),D)
		DagNode nodeABCD = new DagNodeImp();
		WBinaryJoinOperatorImp wbjoinopABCD = new WBinaryJoinOperatorImp(nodeABCD);
		nodeABCD.setOperator(wbjoinopABCD);
		// From here the plan grows left-deep: the ABC join becomes the first child and D the
		// second.
		nodeABCD.addOpChild(nodeABC);
		nodeABCD.addOpChild(sourceNodeD);
		nodeABC.setParent(nodeABCD);
		sourceNodeD.setParent(nodeABCD);

		// input queue for bjoin(s)
		Vector stateABCcols = new Vector();
		stateABCcols.add("Col1");
		stateABCcols.add("Col2");
		stateABCcols.add("Col3");
		XATQueueSchema stateABCschema = new XATQueueSchema(stateABCcols);
		Vector stateDcols = new Vector();
		stateDcols.add("Col4");
		XATQueueSchema stateDschema = new XATQueueSchema(stateDcols);

		// queue for BJoin(BJoin(A,BJoin(B,C)),D)
		XATQueue outputQABCD = new XATMemoryQueueImp(wbjoinopABCD);
		Vector queueABCDcols = new Vector();
		queueABCDcols.add("Col1");
		queueABCDcols.add("Col2");
		queueABCDcols.add("Col3");
		queueABCDcols.add("Col4");
		XATQueueSchema schemaABCD = new XATQueueSchema(queueABCDcols);
		outputQABCD.setSchema(schemaABCD);
		try
		{
			wbjoinopABCD.setOutputQueue(outputQABCD);
		}
		catch (XATQueueException e)
		{
			System.out.println(e);
		}

		// The ABC join is the first child of nodeABCD, so its queue is passed with addInputQueue.
		wbjoinopABCD.addInputQueue(outputQABC);

		// BJOIN(BJOIN(BJOIN(A,BJOIN(B,C)),D),E)
		DagNode nodeABCDE = new DagNodeImp();
		WBinaryJoinOperatorImp wbjoinopABCDE = new WBinaryJoinOperatorImp(nodeABCDE);
		nodeABCDE.setOperator(wbjoinopABCDE);
		nodeABCDE.addOpChild(nodeABCD);
		nodeABCDE.addOpChild(sourceNodeE);
		nodeABCD.setParent(nodeABCDE);
		sourceNodeE.setParent(nodeABCDE);

		// input queue for bjoin(s)
		Vector stateABCDcols = new Vector();
		stateABCDcols.add("Col1");
		stateABCDcols.add("Col2");
		stateABCDcols.add("Col3");
		stateABCDcols.add("Col4");
		XATQueueSchema stateABCDschema = new XATQueueSchema(stateABCDcols);
		Vector stateEcols = new Vector();
		stateEcols.add("Col5");
		XATQueueSchema stateEschema = new XATQueueSchema(stateEcols);

		// queue for BJoin(BJoin(BJoin(A,BJoin(B,C)),D),E)
		XATQueue outputQABCDE = new XATMemoryQueueImp(wbjoinopABCDE);
		Vector queueABCDEcols = new Vector();
		queueABCDEcols.add("Col1");
		queueABCDEcols.add("Col2");
		queueABCDEcols.add("Col3");
		queueABCDEcols.add("Col4");
		queueABCDEcols.add("Col5");
		XATQueueSchema schemaABCDE = new XATQueueSchema(queueABCDEcols);
		outputQABCDE.setSchema(schemaABCDE);
		try
		{
			wbjoinopABCDE.setOutputQueue(outputQABCDE);
			// Only the root queue outputQABCDE registers this generator; a failure in
			// setOutputQueue skips the registration.
			outputQABCDE.register(this);
		}
		catch (XATQueueException e)
		{
			System.out.println(e);
		}

		// The ABCD join is the root's first child, so its queue is added with addInputQueue.
		wbjoinopABCDE.addInputQueue(outputQABCD);

		dag.setRoot(nodeABCDE);

		return dag;
	}

	/**
	 * Delegates to makeOldPlan2, the left-deep BJOIN(BJOIN(BJOIN(A,B),C),D). Together with
	 * makeNewPlan, both selected plans cover sources A to D and end in the same Col1 to Col4
	 * schema.
	 */
	public XATDag makeOldPlan()
	{
		return makeOldPlan2();
	}

	/**
	 * Left-deep three-source plan. Unlike the other DAG builders, it sets a window size of 1000 on
	 * both joins and turns debug off on each of them.
	 */
	public XATDag makeOldPlan1()
	{
		// BJoin(BJoin(A,B),C) [A,B,C]

		System.out.println("1st Old Plan");

		XATDag dag = new XATDagImp();

		// The join node is created before its sources here, but the final links match the other
		// builders: sources as children, each pointing back to node1.
		DagNode node1 = new DagNodeImp();
		WBinaryJoinOperatorImp wbjoinop1 = new WBinaryJoinOperatorImp(node1);
		// Only this method and makeSingleJoinPlan set a window size; the other builders leave it
		// at whatever the operator starts with.
		wbjoinop1.setWindowSize(1000);
		node1.setOperator(wbjoinop1);

		DagNode sourceNode1 = new DagNodeImp();
		Source sourceOp1 = new SourceImp(sourceNode1);
		sourceOp1.setName("A");
		sourceNode1.setOperator(sourceOp1);
		sourceNode1.setParent(node1);
		node1.addOpChild(sourceNode1);

		DagNode sourceNode2 = new DagNodeImp();
		Source sourceOp2 = new SourceImp(sourceNode2);
		sourceOp2.setName("B");
		sourceNode2.setOperator(sourceOp2);
		sourceNode2.setParent(node1);
		node1.addOpChild(sourceNode2);

		// queue for BJoin(A,B)
		XATQueue outputQ1 = new XATMemoryQueueImp(wbjoinop1);
		Vector cols1 = new Vector();
		cols1.add("Col1");
		cols1.add("Col2");
		XATQueueSchema schema1 = new XATQueueSchema(cols1);
		outputQ1.setSchema(schema1);
		try
		{
			wbjoinop1.setOutputQueue(outputQ1);
		}
		catch (XATQueueException e)
		{
			System.out.println(e);
		}

		wbjoinop1.setDebug(false);

		DagNode node21 = new DagNodeImp();

		WBinaryJoinOperatorImp wbjoinop2 = new WBinaryJoinOperatorImp(node21);
		wbjoinop2.setWindowSize(1000);
		node21.setOperator(wbjoinop2);
		// node1 becomes the left child of node21 and points back to it, with source C as the right
		// child.
		node1.setParent(node21);

		node21.addOpChild(node1);

		DagNode sourceNode3 = new DagNodeImp();
		Source sourceOp3 = new SourceImp(sourceNode3);
		sourceOp3.setName("C");
		sourceNode3.setOperator(sourceOp3);
		sourceNode3.setParent(node21);
		node21.addOpChild(sourceNode3);

		// queue for BJoin(BJoin(A,B),C)
		XATQueue outputQ2 = new XATMemoryQueueImp(wbjoinop2);
		Vector cols2 = new Vector();
		cols2.add("Col1");
		cols2.add("Col2");
		cols2.add("Col3");
		XATQueueSchema schema2 = new XATQueueSchema(cols2);
		outputQ2.setSchema(schema2);
		try
		{
			wbjoinop2.setOutputQueue(outputQ2);
			// The root queue outputQ2 registers this generator; outputQ1 does not.
			outputQ2.register(this);
		}
		catch (XATQueueException e)
		{
			System.out.println(e);
		}

		// The inner join is the first child of node21, so its queue is added with addInputQueue.
		wbjoinop2.addInputQueue(outputQ1);

		wbjoinop2.setDebug(false);

		dag.setRoot(node21);

		return dag;
	}

	/**
	 * Builds the four-source left-deep plan. Each join takes the previous join as its left child
	 * and the next source, in the order C then D, as its right child.
	 */
	public XATDag makeOldPlan2()
	{
		// BJOIN(BJOIN(BJOIN(A,B),C),D) [A,B,C,D]

		System.out.println("2nd Old Plan");

		XATDag dag = new XATDagImp();

		// bottom sources
		// Source -> A
		DagNode sourceNodeA = new DagNodeImp();
		Source sourceOpA = new SourceImp(sourceNodeA);
		sourceOpA.setName("A");
		sourceNodeA.setOperator(sourceOpA);

		// Source -> B
		DagNode sourceNodeB = new DagNodeImp();
		Source sourceOpB = new SourceImp(sourceNodeB);
		sourceOpB.setName("B");
		sourceNodeB.setOperator(sourceOpB);

		// Source -> C
		DagNode sourceNodeC = new DagNodeImp();
		Source sourceOpC = new SourceImp(sourceNodeC);
		sourceOpC.setName("C");
		sourceNodeC.setOperator(sourceOpC);

		// Source -> D
		DagNode sourceNodeD = new DagNodeImp();
		Source sourceOpD = new SourceImp(sourceNodeD);
		sourceOpD.setName("D");
		sourceNodeD.setOperator(sourceOpD);

		// BJOIN(A,B)
		DagNode nodeAB = new DagNodeImp();
		WBinaryJoinOperatorImp wbjoinopAB = new WBinaryJoinOperatorImp(nodeAB);
		nodeAB.setOperator(wbjoinopAB);
		nodeAB.addOpChild(sourceNodeA);
		nodeAB.addOpChild(sourceNodeB);
		sourceNodeA.setParent(nodeAB);
		sourceNodeB.setParent(nodeAB);

		// input queue for bjoin(s)
		Vector stateAcols = new Vector();
		stateAcols.add("Col1");
		XATQueueSchema stateAschema = new XATQueueSchema(stateAcols);
		Vector stateBcols = new Vector();
		stateBcols.add("Col2");
		XATQueueSchema stateBschema = new XATQueueSchema(stateBcols);

		// queue for BJoin(A,B)
		XATQueue outputQAB = new XATMemoryQueueImp(wbjoinopAB);
		Vector queueABcols = new Vector();
		queueABcols.add("Col1");
		queueABcols.add("Col2");
		XATQueueSchema schemaAB = new XATQueueSchema(queueABcols);
		outputQAB.setSchema(schemaAB);
		try
		{
			wbjoinopAB.setOutputQueue(outputQAB);
		}
		catch (XATQueueException e)
		{
			System.out.println(e);
		}

		// BJOIN(BJoin(A,B),C)
		DagNode nodeABC = new DagNodeImp();
		WBinaryJoinOperatorImp wbjoinopABC = new WBinaryJoinOperatorImp(nodeABC);
		nodeABC.setOperator(wbjoinopABC);
		nodeABC.addOpChild(nodeAB);
		nodeABC.addOpChild(sourceNodeC);
		nodeAB.setParent(nodeABC);
		sourceNodeC.setParent(nodeABC);

		// input queue for bjoin(s)
		Vector stateABcols = new Vector();
		stateABcols.add("Col1");
		stateABcols.add("Col2");
		XATQueueSchema stateABschema = new XATQueueSchema(stateABcols);
		Vector stateCcols = new Vector();
		stateCcols.add("Col3");
		XATQueueSchema stateCschema = new XATQueueSchema(stateCcols);

		// queue for BJoin(BJoin(A,B),C)
		XATQueue outputQABC = new XATMemoryQueueImp(wbjoinopABC);
		Vector queueABCcols = new Vector();
		queueABCcols.add("Col1");
		queueABCcols.add("Col2");
		queueABCcols.add("Col3");
		XATQueueSchema schemaABC = new XATQueueSchema(queueABCcols);
		outputQABC.setSchema(schemaABC);
		try
		{
			wbjoinopABC.setOutputQueue(outputQABC);
		}
		catch (XATQueueException e)
		{
			System.out.println(e);
		}

		// The A-B join is the first child of nodeABC, so its queue is passed with addInputQueue.
		wbjoinopABC.addInputQueue(outputQAB);

		// BJOIN(BJOIN(BJoin(A,B),C),D)
		DagNode nodeABCD = new DagNodeImp();
		WBinaryJoinOperatorImp wbjoinopABCD = new WBinaryJoinOperatorImp(nodeABCD);
		nodeABCD.setOperator(wbjoinopABCD);
		nodeABCD.addOpChild(nodeABC);
		nodeABCD.addOpChild(sourceNodeD);
		nodeABC.setParent(nodeABCD);
		sourceNodeD.setParent(nodeABCD);

		// input queue for bjoin(s)
		Vector stateABCcols = new Vector();
		stateABCcols.add("Col1");
		stateABCcols.add("Col2");
		stateABCcols.add("Col3");
		XATQueueSchema stateABCschema = new XATQueueSchema(stateABCcols);
		Vector stateDcols = new Vector();
		stateDcols.add("Col4");
		XATQueueSchema stateDschema = new XATQueueSchema(stateDcols);

		// queue for BJoin(BJoin(BJoin(A,B),C),D)
		XATQueue outputQABCD = new XATMemoryQueueImp(wbjoinopABCD);
		Vector queueABCDcols = new Vector();
		queueABCDcols.add("Col1");
		queueABCDcols.add("Col2");
		queueABCDcols.add("Col3");
		queueABCDcols.add("Col4");
		XATQueueSchema schemaABCD = new XATQueueSchema(queueABCDcols);
		outputQABCD.setSchema(schemaABCD);
		try
		{
			wbjoinopABCD.setOutputQueue(outputQABCD);
			// Only the root queue registers this generator, and only if setOutputQueue above did
			// not throw.
			outputQABCD.register(this);
		}
		catch (XATQueueException e)
		{
			System.out.println(e);
		}

		// The ABC join is the root's first child, so its queue is added with addInputQueue, and
		// D's side gets no queue here.
		wbjoinopABCD.addInputQueue(outputQABC);

		dag.setRoot(nodeABCD);

		return dag;
	}

	/**
	 * Builds a bushy five-source plan. Two independent branches, BJoin(BJoin(A,B),C) and
	 * BJoin(D,E), are built and then joined at the root.
	 */
	public XATDag makeOldPlan3()
	{
		// BJOIN(BJOIN(BJOIN(A,B),C),BJOIN(D,E)) [A,B,C,D,E]

		System.out.println("3nd Old Plan");

		XATDag dag = new XATDagImp();

		// bottom sources
		// Source -> A
		DagNode sourceNodeA = new DagNodeImp();
		Source sourceOpA = new SourceImp(sourceNodeA);
		sourceOpA.setName("A");
		sourceNodeA.setOperator(sourceOpA);

		// Source -> B
		DagNode sourceNodeB = new DagNodeImp();
		Source sourceOpB = new SourceImp(sourceNodeB);
		sourceOpB.setName("B");
		sourceNodeB.setOperator(sourceOpB);

		// Source -> C
		DagNode sourceNodeC = new DagNodeImp();
		Source sourceOpC = new SourceImp(sourceNodeC);
		sourceOpC.setName("C");
		sourceNodeC.setOperator(sourceOpC);

		// Source -> D
		DagNode sourceNodeD = new DagNodeImp();
		Source sourceOpD = new SourceImp(sourceNodeD);
		sourceOpD.setName("D");
		sourceNodeD.setOperator(sourceOpD);
		
		// Source -> E
		DagNode sourceNodeE = new DagNodeImp();
		Source sourceOpE = new SourceImp(sourceNodeE);
		sourceOpE.setName("E");
		sourceNodeE.setOperator(sourceOpE);

		// BJOIN(A,B)
		DagNode nodeAB = new DagNodeImp();
		WBinaryJoinOperatorImp wbjoinopAB = new WBinaryJoinOperatorImp(nodeAB);
		nodeAB.setOperator(wbjoinopAB);
		nodeAB.addOpChild(sourceNodeA);
		nodeAB.addOpChild(sourceNodeB);
		sourceNodeA.setParent(nodeAB);
		sourceNodeB.setParent(nodeAB);

		// input queue for bjoin(s)
		Vector stateAcols = new Vector();
		stateAcols.add("Col1");
		XATQueueSchema stateAschema = new XATQueueSchema(stateAcols);
		Vector stateBcols = new Vector();
		stateBcols.add("Col2");
		XATQueueSchema stateBschema = new XATQueueSchema(stateBcols);

		// queue for BJoin(A,B)
		XATQueue outputQAB = new XATMemoryQueueImp(wbjoinopAB);
		Vector queueABcols = new Vector();
		queueABcols.add("Col1");
		queueABcols.add("Col2");
		XATQueueSchema schemaAB = new XATQueueSchema(queueABcols);
		outputQAB.setSchema(schemaAB);
		try
		{
			wbjoinopAB.setOutputQueue(outputQAB);
		}
		catch (XATQueueException e)
		{
			System.out.println(e);
		}

		// BJOIN(D,E)
		DagNode nodeDE = new DagNodeImp();
		WBinaryJoinOperatorImp wbjoinopDE = new WBinaryJoinOperatorImp(nodeDE);
		nodeDE.setOperator(wbjoinopDE);
		nodeDE.addOpChild(sourceNodeD);
		nodeDE.addOpChild(sourceNodeE);
		sourceNodeD.setParent(nodeDE);
		sourceNodeE.setParent(nodeDE);

		// input queue for bjoin(s)
		Vector stateDcols = new Vector();
		stateDcols.add("Col4");
		XATQueueSchema stateDschema = new XATQueueSchema(stateDcols);
		Vector stateEcols = new Vector();
		stateEcols.add("Col5");
		XATQueueSchema stateEschema = new XATQueueSchema(stateEcols);

		// queue for BJoin(D,E)
		XATQueue outputQDE = new XATMemoryQueueImp(wbjoinopDE);
		Vector queueDEcols = new Vector();
		queueDEcols.add("Col4");
		queueDEcols.add("Col5");
		XATQueueSchema schemaDE = new XATQueueSchema(queueDEcols);
		outputQDE.setSchema(schemaDE);
		try
		{
			wbjoinopDE.setOutputQueue(outputQDE);
		}
		catch (XATQueueException e)
		{
			System.out.println(e);
		}
		
		// BJOIN(BJoin(A,B),C)
		DagNode nodeABC = new DagNodeImp();
		WBinaryJoinOperatorImp wbjoinopABC = new WBinaryJoinOperatorImp(nodeABC);
		nodeABC.setOperator(wbjoinopABC);
		nodeABC.addOpChild(nodeAB);
		nodeABC.addOpChild(sourceNodeC);
		nodeAB.setParent(nodeABC);
		sourceNodeC.setParent(nodeABC);

		// input queue for bjoin(s)
		Vector stateABcols = new Vector();
		stateABcols.add("Col1");
		stateABcols.add("Col2");
		XATQueueSchema stateABschema = new XATQueueSchema(stateABcols);
		Vector stateCcols = new Vector();
		stateCcols.add("Col3");
		XATQueueSchema stateCschema = new XATQueueSchema(stateCcols);

		// queue for BJoin(BJoin(A,B),C)
		XATQueue outputQABC = new XATMemoryQueueImp(wbjoinopABC);
		Vector queueABCcols = new Vector();
		queueABCcols.add("Col1");
		queueABCcols.add("Col2");
		queueABCcols.add("Col3");
		XATQueueSchema schemaABC = new XATQueueSchema(queueABCcols);
		outputQABC.setSchema(schemaABC);
		try
		{
			wbjoinopABC.setOutputQueue(outputQABC);
		}
		catch (XATQueueException e)
		{
			System.out.println(e);
		}

		// The A-B join is the first child of nodeABC, so its queue is added with addInputQueue.
		wbjoinopABC.addInputQueue(outputQAB);

		// BJOIN(BJOIN(BJoin(A,B),C),BJOIN(D,E))
		DagNode nodeABCDE = new DagNodeImp();
		WBinaryJoinOperatorImp wbjoinopABCDE = new WBinaryJoinOperatorImp(nodeABCDE);
		nodeABCDE.setOperator(wbjoinopABCDE);
		nodeABCDE.addOpChild(nodeABC);
		nodeABCDE.addOpChild(nodeDE);
		nodeABC.setParent(nodeABCDE);
		nodeDE.setParent(nodeABCDE);

		// input queue for bjoin(s)
		Vector stateABCcols = new Vector();
		stateABCcols.add("Col1");
		stateABCcols.add("Col2");
		stateABCcols.add("Col3");
		XATQueueSchema stateABCschema = new XATQueueSchema(stateABCcols);
		Vector stateDEcols = new Vector();
		stateDEcols.add("Col4");
		stateDEcols.add("Col5");
		XATQueueSchema stateDEschema = new XATQueueSchema(stateDEcols);

		// queue for BJoin(BJoin(BJoin(A,B),C),BJoin(D,E))
		XATQueue outputQABCDE = new XATMemoryQueueImp(wbjoinopABCDE);
		Vector queueABCDEcols = new Vector();
		queueABCDEcols.add("Col1");
		queueABCDEcols.add("Col2");
		queueABCDEcols.add("Col3");
		queueABCDEcols.add("Col4");
		queueABCDEcols.add("Col5");
		XATQueueSchema schemaABCDE = new XATQueueSchema(queueABCDEcols);
		outputQABCDE.setSchema(schemaABCDE);
		try
		{
			wbjoinopABCDE.setOutputQueue(outputQABCDE);
			// Only the root queue registers this generator; outputQAB, outputQDE and outputQABC do
			// not.
			outputQABCDE.register(this);
		}
		catch (XATQueueException e)
		{
			System.out.println(e);
		}

		// Both child queues are added in the same order as the op children: the ABC branch first,
		// then the DE branch.
		wbjoinopABCDE.addInputQueue(outputQABC);
		wbjoinopABCDE.addInputQueue(outputQDE);

		dag.setRoot(nodeABCDE);

		return dag;
	}
	
	/**
	 * Builds a single join of A and B as an XATTree rooted in an XATNodeImp rather than a DAG. The
	 * two sources are still DagNodeImp nodes, hung under the root with the same setParent and
	 * addOpChild pairing.
	 */
	public XATTree makeSingleJoinPlan()
	{
		// Bjoin(A,B)
		
		XATTree tree = new XATTreeImp();
		
		XATNode node1			= new XATNodeImp();
		WBinaryJoinOperatorImp wbjoinop = new WBinaryJoinOperatorImp(node1);
		// The window size of 1000 and the later debug setting match makeOldPlan1.
		wbjoinop.setWindowSize(1000);
		node1.setOperator(wbjoinop);

		DagNode sourceNode1		= new DagNodeImp();
		Source sourceOp1		= new SourceImp(sourceNode1);
		sourceOp1.setName("A");
		sourceNode1.setOperator(sourceOp1);
		sourceNode1.setParent(node1);
		node1.addOpChild(sourceNode1);

		DagNode sourceNode2		= new DagNodeImp();
		Source sourceOp2 		= new SourceImp(sourceNode2);
		sourceOp2.setName("B");
		sourceNode2.setOperator(sourceOp2);
		sourceNode2.setParent(node1);
		node1.addOpChild(sourceNode2);
		
		// The join's output queue lists Col1 and Col2. As the only join, it is also the root, so
		// it registers this generator.
		XATQueue outputQ		= new XATMemoryQueueImp(wbjoinop);
		Vector cols3			= new Vector();
		cols3.add("Col1");
		cols3.add("Col2");
		XATQueueSchema schema3 	= new XATQueueSchema(cols3);
		outputQ.setSchema(schema3);
		try 
		{
			wbjoinop.setOutputQueue(outputQ);
			outputQ.register(this);
		}
		catch (XATQueueException e) 
		{
			System.out.println(e);
		}		
		
		wbjoinop.setDebug(false);
		
		// The tree is given only its root; the two sources are reachable through node1's op
		// children.
		tree.setRoot(node1);
		
		return tree;
	}
}
