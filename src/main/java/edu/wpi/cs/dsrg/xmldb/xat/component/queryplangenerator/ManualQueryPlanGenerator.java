/*
 * Hand-builds fixed window-join plans over sources named A, B and C. makeQueryPlan returns
 * makeQueryPlan1's plan: two binary joins with a window size of 1000 and FIFO state, both joining
 * on first columns equal. Join 1's output queue is added as an input of Join 2. Every join gets an
 * in-memory output queue with a column schema, and this generator registers itself on each queue.
 * makeQueryPlan2 builds the same shape with B and C swapped, and makeSingleJoinPlan builds one
 * join over A and B as a tree.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator;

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
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.BinCOMPExpressionStrImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.TerminalExpressionStrImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTreeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;

import java.util.Vector;

/**
 * Produces the query plans. These could come from a 
 * user application via UI's (like a GUI), or from 
 * some other application program, or from a file, etc.
 * In our current system, we will generate query plans 
 * by hand coding them.
 */
public class ManualQueryPlanGenerator extends QueryPlanGeneratorImp
{
	/**
	 * The state each join keeps its window of tuples in.
	 */
	private static final String STATE_TYPE = "edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WFIFOState";

	/**
	 * Protected, so instances come only from subclasses or code in this package.
	 */
	protected ManualQueryPlanGenerator()
	{
		super();
	}
	
	/**
	 * The join predicate of these plans: the first column of the left input (Col1) equals the
	 * first column of the right input (Col2, Col3).
	 */
	private ExpressionStr makeFirstColumnsEqual()
	{
		TerminalExpressionStrImp left = new TerminalExpressionStrImp();
		left.setIQueuePosition(0);
		left.setIColumnPosition(0);
		TerminalExpressionStrImp right = new TerminalExpressionStrImp();
		// Queue position 1 with column 0: the first column of the second input.
		right.setIQueuePosition(1);
		right.setIColumnPosition(0);
		return new BinCOMPExpressionStrImp(left, right, ExpressionStr.EQ);
	}

	/**
	 * Builds a new plan on every call.
	 */
	public XATTree makeQueryPlan() throws QueryPlanGeneratorException
	{
		return (XATTree)makeQueryPlan1();
	}
	
	/**
	 * Returns the plan
	 *    Join 2
	 *    + Join 1
	 *    |  + A
	 *    |  + B
	 *    + C
	 */
	private XATDag makeQueryPlan1()
	{
		//One plan of a 3-way join
		
		// create the dag.
		XATDag dag = new XATDagImp();
		
		// Join 1
		DagNode node1 = new DagNodeImp();
		WBinaryJoinOperatorImp wbjoinop1 = new WBinaryJoinOperatorImp(node1);
		wbjoinop1.setWindowSize(1000);
		// The state class is loaded by its fully qualified name held in STATE_TYPE.
		wbjoinop1.initState(STATE_TYPE);
		wbjoinop1.setExpression(makeFirstColumnsEqual());
		node1.setOperator(wbjoinop1);
		
		DagNode sourceNode1 = new DagNodeImp();
		Source sourceOp1 = new SourceImp(sourceNode1);
		sourceOp1.setName("A");
		sourceNode1.setOperator(sourceOp1);
		// Each link is set on both sides: the child's parent and the parent's child list.
		sourceNode1.setParent(node1);
		node1.addOpChild(sourceNode1);
		
		DagNode sourceNode2 = new DagNodeImp();
		Source sourceOp2 = new SourceImp(sourceNode2);
		sourceOp2.setName("B");
		sourceNode2.setOperator(sourceOp2);
		sourceNode2.setParent(node1);
		node1.addOpChild(sourceNode2);
		
		XATQueue outputQ1 = new XATMemoryQueueImp(wbjoinop1);
		
		Vector cols1 = new Vector();
		cols1.add("Col1");
		cols1.add("Col2");
		// Join 1 emits two columns, one from A and one from B.
		XATQueueSchema schema1 = new XATQueueSchema(cols1);
		outputQ1.setSchema(schema1);
		
		try
		{
			wbjoinop1.setOutputQueue(outputQ1);
			// Queue errors are only printed, so the plan is still returned even if wiring failed.
			outputQ1.register(this);
		}
		catch(XATQueueException e)
		{
			System.out.println(e);
		}
		
		wbjoinop1.setDebug(false);
		
		
		// Join 2
		DagNode node21 = new DagNodeImp();
		WBinaryJoinOperatorImp wbjoinop2 = new WBinaryJoinOperatorImp(node21);
		wbjoinop2.setWindowSize(1000);
		wbjoinop2.initState(STATE_TYPE);
		wbjoinop2.setExpression(makeFirstColumnsEqual());
		node21.setOperator(wbjoinop2);
		node1.setParent(node21);
		// Join 1 is added before source C, so it is Join 2's first child.
		node21.addOpChild(node1);
		
		DagNode sourceNode3 = new DagNodeImp();
		Source sourceOp3 = new SourceImp(sourceNode3);
		sourceOp3.setName("C");
		sourceNode3.setOperator(sourceOp3);
		sourceNode3.setParent(node21);
		node21.addOpChild(sourceNode3);
		
		XATQueue outputQ2 = new XATMemoryQueueImp(wbjoinop2);
		
		Vector cols2 = new Vector();
		cols2.add("Col1");
		cols2.add("Col2");
		cols2.add("Col3");
		// Three columns: Col1 and Col2 carried from Join 1, plus Col3 from C.
		XATQueueSchema schema2 = new XATQueueSchema(cols2);
		outputQ2.setSchema(schema2);
		
		try
		{
			wbjoinop2.setOutputQueue(outputQ2);
			outputQ2.register(this);
		}
		catch(XATQueueException e)
		{
			System.out.println(e);
		}
		
		// Join 1's output becomes an input of Join 2, so tuples flow from Join 1 up to the root.
		wbjoinop2.addInputQueue(outputQ1);
		wbjoinop2.setDebug(false);
		
		
		// Join 2 is the root, with Join 1 and its sources reachable through child links.
		dag.setRoot(node21);
		
		return dag;
	}

	
	/**
	 * Returns the plan
	 *    Join 2
	 *    + Join 1
	 *    |  + A
	 *    |  + C
	 *    + B
	 */
	private XATDag makeQueryPlan2()
	{
		//One plan of a 3-way join
		
		// create the dag.
		XATDag dag = new XATDagImp();
		
		// Join 1
		DagNode node1 = new DagNodeImp();
		WBinaryJoinOperatorImp wbjoinop1 = new WBinaryJoinOperatorImp(node1);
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
		sourceOp2.setName("C");
		sourceNode2.setOperator(sourceOp2);
		sourceNode2.setParent(node1);
		node1.addOpChild(sourceNode2);
		
		XATQueue outputQ1 = new XATMemoryQueueImp(wbjoinop1);
		
		Vector cols1 = new Vector();
		cols1.add("Col1");
		// A and C are joined first, so Join 1's schema is Col1, Col3.
		cols1.add("Col3");
		XATQueueSchema schema1 = new XATQueueSchema(cols1);
		outputQ1.setSchema(schema1);
		
		try
		{
			wbjoinop1.setOutputQueue(outputQ1);
			outputQ1.register(this);
		}
		catch(XATQueueException e)
		{
			System.out.println(e);
		}
		
		wbjoinop1.setDebug(false);
		
		
		// Join 2
		DagNode node21 = new DagNodeImp();
		WBinaryJoinOperatorImp wbjoinop2 = new WBinaryJoinOperatorImp(node21);
		wbjoinop2.setWindowSize(1000);
		node21.setOperator(wbjoinop2);
		node1.setParent(node21);
		node21.addOpChild(node1);
		
		DagNode sourceNode3 = new DagNodeImp();
		Source sourceOp3 = new SourceImp(sourceNode3);
		sourceOp3.setName("B");
		sourceNode3.setOperator(sourceOp3);
		sourceNode3.setParent(node21);
		node21.addOpChild(sourceNode3);
		
		XATQueue outputQ2 = new XATMemoryQueueImp(wbjoinop2);
		
		Vector cols2 = new Vector();
		cols2.add("Col1");
		cols2.add("Col3");
		// Column order follows join order: A, then C, then B.
		cols2.add("Col2");
		XATQueueSchema schema2 = new XATQueueSchema(cols2);
		outputQ2.setSchema(schema2);
		
		try
		{
			wbjoinop2.setOutputQueue(outputQ2);
			outputQ2.register(this);
		}
		catch(XATQueueException e)
		{
			System.out.println(e);
		}
		
		wbjoinop2.addInputQueue(outputQ1);
		wbjoinop2.setDebug(false);
		
		
		dag.setRoot(node21);
		
		return dag;
	}
	
	/**
	 * Returns the plan
	 *    Join
	 *    + A
	 *    + B
	 */
	private XATTree makeSingleJoinPlan()
	{
		//One plan of a 2-way join
		
		// create the tree.
		XATTree tree = new XATTreeImp();
		
		// Join 1
		XATNode node1 = new XATNodeImp();
		// The join node is an XATNodeImp in an XATTreeImp, while the sources are still DagNodeImp.
		WBinaryJoinOperatorImp wbjoinop = new WBinaryJoinOperatorImp(node1);
		wbjoinop.setWindowSize(1000);
		node1.setOperator(wbjoinop);
		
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
		
		XATQueue outputQ = new XATMemoryQueueImp(wbjoinop);
		
		Vector cols3 = new Vector();
		cols3.add("Col1");
		cols3.add("Col2");
		XATQueueSchema schema3 = new XATQueueSchema(cols3);
		outputQ.setSchema(schema3);
		
		try
		{
			wbjoinop.setOutputQueue(outputQ);
			outputQ.register(this);
		}
		catch(XATQueueException e)
		{
			System.out.println(e);
		}
		
		wbjoinop.setDebug(false);
		
		// The only join node is the root.
		tree.setRoot(node1);
		
		return tree;
	}
}
