package edu.wpi.cs.dsrg.xmldb.xat.component.migrationcontroller;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPersistentQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObjectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Represent a single box which is comprised of a minimal set of operators that
 * can be moved together to migrate a box from one machine to another.
 */
public class XATBox extends XATQueryObjectImp {

	// array of all operators from all the nodes of the original dag
	private edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator allOperators[]; 
	
	// array of all nodes of the original dag
	private DagNode allNodes[] = null;
	
	// the root operator of this Box
	private edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator rootOperator;
	
	// the leaf operator of this Box
	private edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator leafOperators[];
	
	// the output queue for this box
	private XATQueue outputQ; 
	
	// the inputQs for this box (not the internal queues between oper.)
	private XATQueue inputQs[]; 
	
	// the internal queues between oper within this box
	private XATQueue interQs[]; 
	
	// the operators with state for this box
	private edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState[] allStates; 

	// for assigning uniqueid to operators inside this box
	private int operatorCounter = 0;
	
	// for assigning a unique id to each state inside this box
	private int stateCounter = 0;

	/**
	 * The arrays line up by index: allOperators[i] is the operator of allNodes[i]. Later code
	 * relies on this to pair nodes with operators.
	 */
	public XATBox(DagNode root, DagNode[] allnodes) {
		this.rootOperator = (XATStreamOperator) root.getOperator();
		this.allNodes = allnodes;
		this.allOperators = new XATStreamOperator[allNodes.length];

		for (int i = 0; i < allNodes.length; i++)
			this.allOperators[i] = allNodes[i].getStreamOperator();

		// setup must run after allOperators is filled, because every step of it reads that array.
		this.setup(); // do all setup
	}

	/**
	 * Constructor
	 * 
	 * @param root
	 *            the root(output) operator of this Box
	 * @param dag
	 *            the original dag
	 */
	public XATBox(DagNode root, XATDag dag) {
		this(root, convertDagToArray(dag)); // call the constructor
	}

	public int getOperatorCounter() {
		return operatorCounter;
	}

	public void setOperatorCounter(int c) {
		this.operatorCounter = c;
	}

	public void setRootOperator(XATStreamOperator newroot) {
		this.rootOperator = newroot;
	}

	public int getStateCounter() {
		return stateCounter;
	}

	public void setStateCounter(int c) {
		this.stateCounter = c;
	}

	/**
	 * Convert the dag to an array of nodes
	 * 
	 * @param dag
	 *            the original dag
	 * @return all nodes reachable from the roots of the dag
	 */
	public static DagNode[] convertDagToArray(XATDag dag) {
		// The nodes are collected depth first from each root in turn, so each node comes before
		// its children. The first root is at index 0.
		Vector nodeList = new Vector();
		Iterator i = dag.getRoots();

		while (i.hasNext())
			appendNodes(nodeList, (DagNode) i.next());

		// convert the vector to an array of nodes
		return (DagNode[]) nodeList.toArray(new DagNode[0]);
	}

	/**
	 * Recursive iteration of the DAG
	 * 
	 * @param v
	 * @param node
	 */
	protected static void appendNodes(Vector v, DagNode node) {
		// get the children recursive
		XATNode[] children = node.getOpChildren();

		// A node reached through a second parent is not added twice. Its children are still
		// visited again.
		if (!v.contains(node))
			v.add(node);

		for (int i = 0; i < children.length; i++)
			XATBox.appendNodes(v, (DagNode) children[i]);
	}

	/**
	 * return the dag nodes of the entire tree
	 * 
	 * @return DagNode[]
	 */
	public DagNode[] getAllNodes() {
		return this.allNodes;
	}

	/**
	 * return the nodes of the entire tree
	 * 
	 * @return
	 */
	public edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator[] getAllOperators() {
		return this.allOperators;
	}

	/**
	 * Get states for this box
	 * 
	 * @return
	 */
	public edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState[] getAllStates() {
		return this.allStates;
	}


	/**
	 * operators that are reading from the inputs. These will be attached to the
	 * previous Box or InputStream. There will be one leaf per outside input
	 * queue.
	 * 
	 * @return
	 */
	public edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator[] getBoxLeafOperators() {
		return this.leafOperators;
	}

	/**
	 * the root node
	 * 
	 * @return
	 */
	public edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator getBoxRootOperator() {
		return this.rootOperator;
	}

	/**
	 * the input(s) in oldBox or InputStream
	 * 
	 * @return
	 */
	public edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue[] getInputQs() {
		return this.inputQs;
	}

	/**
	 * queues that are used within the box
	 * 
	 * @return
	 */
	public edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue[] getInterQs() {
		return this.interQs;
	}

	/**
	 * The output of the root operator
	 * 
	 * @return
	 */
	public edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue getOutputQ() {
		return this.outputQ;
	}

	/**
	 * check if a queue is a box inputQ it is actually checking if this q contains
	 * one of the box op as the owner.
	 * 
	 * @param queue
	 * @return true if no box operator owns the queue, false otherwise
	 */
	public boolean isBoxInputQ(XATQueue queue) {
		// A queue written by a box operator is internal or the output. Any other queue is fed from
		// outside the box. An empty box returns true for every queue.
		int size = this.allOperators.length;

		for (int i = 0; i < size; i++)
			if (queue.isOwner(this.allOperators[i]))
				return false;
		return true;
	}

	/**
	 * check if an operator is a box operator
	 * 
	 * @param operator
	 * @return
	 */
	private boolean isBoxOperator(XATStreamOperator operator) {
		int size = this.allOperators.length;

		for (int i = 0; i < size; i++)
			if (this.allOperators[i].equals(operator))
				return true;

		return false;
	}

	/**
	 * setup the box
	 */
	public void setup() { 
		// setup all the fields
		this.outputQ = this.rootOperator.getOutputQueue(); // output is the root operator's output queue

		// The queues, states and leaves are all derived from allOperators. The root only supplies
		// outputQ.
		int size = this.allOperators.length; // number of all operators
		
		ArrayList inputQList = new ArrayList();
		ArrayList interQList = new ArrayList();
		ArrayList stateList = new ArrayList();
		ArrayList leafList = new ArrayList();

		Iterator i;
		
		// Step 1: Find states
		// the set of operators inside this box
		for (int index = 0; index < size; index++) { 
			// for an operator if it hasState, the for each state of this
			// operator get the id and add the state to the stateList
			if (this.allOperators[index].hasState()) { 
				OperatorState[] states = this.allOperators[index].getState();
				for (int j = 0; j < states.length; j++)
					stateList.add(states[j]);
			}

			// find out the list of all input queues (including internal queues)
			// for each operator in the box
			i = this.allOperators[index].getInputQueues();
			// At this point inputQList holds every queue read by a box operator, internal ones
			// included. Step 2 removes the internal ones.
			while (i.hasNext())
				inputQList.add(i.next());
		}

		// Step 2: Find internal Queues
		for (int index = 0; index < size; index++) { 

			// find all the output queues of each input operator
			i = this.allOperators[index].getOutputQueues(); 
			while (i.hasNext()) {

				// if an output queue is also in the list of inputQ upstream,
				// then
				// it is an internal queue link
				XATQueue queue = (XATQueue) i.next();

				// A queue written by one box operator and read by another is internal. Removing it
				// leaves only the queues fed from outside the box.
				if (inputQList.contains(queue)) {
					interQList.add(queue); // add to the internal q list
					while (inputQList.remove(queue))
						;
				}
			}
		}

		// Step 3: Find Leaf Operators
		// find the operators fed by input queues (leaf operators)
		for (int index = 0; index < inputQList.size(); index++) {
			// Only box operators count as leaves. Customers of the queue that belong to other
			// boxes are skipped.
			List customers = ((XATQueue) inputQList.get(index)).getQueueCustomer();
			// find the customers of each input queue
			for (int j = 0; j < customers.size(); j++) {
				XATStreamOperator customer = (XATStreamOperator) customers.get(j);

				// if this is a box operator
				for (int k = 0; k < this.allOperators.length; k++) {
					// An operator reading several outside queues is still listed as a leaf only
					// once.
					if (customer.equals(this.allOperators[k]) && !leafList.contains(customer)) {
						leafList.add(customer);
						break;
					}
				}
			}
		}

		// convert the lists to arrays
		this.inputQs = (XATQueue[]) inputQList.toArray(new XATQueue[0]);
		this.interQs = (XATQueue[]) interQList.toArray(new XATQueue[0]);
		this.allStates = (OperatorState[]) stateList.toArray(new OperatorState[0]);
		this.leafOperators = (XATStreamOperator[]) leafList.toArray(new XATStreamOperator[0]);
	}

	@Override
	public LightWeightQueryObject getLightWeightQueryObject() {
		return new LightWeightQueryObject("XATBox", this.getClass().getName(), true);
	}

	/**
	 * make a copy of this box
	 * 
	 * @return
	 */
	public XATBox makeNewCopy() {

		// make copy of old boxes
		int size = allNodes.length;
		// The copies keep the index order, so newnodes[k] is the copy of allNodes[k].
		// connectNewNodes depends on this.
		DagNode[] newnodes = new DagNode[size];

		for (int i = 0; i < size; i++)
			newnodes[i] = allNodes[i].makeNewCopy();

		// Queues must be wired before the init loop below, which checks the schemas on those
		// queues.
		this.connectNewNodes(newnodes);

		// l[i] becomes 1 once operator i has been initialised.
		int[] l = new int[newnodes.length];
		for (int i = 0; i < l.length; i++)
			l[i] = 0;

		boolean done = false, isready = false;

		// initialise each operator once all of its input queues have a schema
		while (!done) {
			done = true;
			// Full passes repeat until every operator has been initialised. Each input queue must
			// therefore end up with a schema.
			for (int i = newnodes.length - 1; i >= 0; i--) {
				if (l[i] == 0) {
					isready = true;
					Iterator inputs = newnodes[i].getStreamOperator().getInputQueues();
					while (inputs.hasNext()) {
						if ((((XATQueue) inputs.next()).getSchema()) == null) {
							done = false;
							isready = false;
							break;
						}
					}
					if (isready) {
						newnodes[i].getStreamOperator().init();
						l[i] = 1;
					}
				}
			}
		}

		// newnodes[0] is taken as the root, so the box root must sit at index 0. The counters are
		// carried over so that new ids continue from the old ones.
		XATBox newBox = new XATBox(newnodes[0], newnodes);
		newBox.operatorCounter = operatorCounter;
		newBox.stateCounter = stateCounter;

		return newBox;
	}

	/**
	 * connect all the new nodes
	 * 
	 * @param newnodes
	 */
	private void connectNewNodes(DagNode[] newnodes) {
		// deal with inputqueues
		XATQueue[] oldInputQs = inputQs;

		// Outside input queues are numbered from 1 in inputQs order. The copied leaf queues below
		// take the same ids.
		for (int i = 0; i < oldInputQs.length; i++)
			oldInputQs[i].setBoxInputQID(i + 1);

		// deal with outputqueue
		XATStreamOperator rootop = newnodes[0].getStreamOperator();
		XATQueue newQ;

		// The DATA_MODEL property must be set, and it picks the queue class by suffix. Any other
		// value ends the JVM.
		if (System.getProperty("DATA_MODEL").endsWith("XATMemoryQueueImp")) {
			newQ = new XATMemoryQueueImp(rootop);
			rootop.setOutputQueue(newQ);
		} else if (System.getProperty("DATA_MODEL").endsWith("XATPersistentQueueImp")) {
			newQ = new XATPersistentQueueImp(rootop);
			rootop.setOutputQueue(newQ);
		} else {
			System.out.println("!!! Error: Unknown type of queue DATA_MODEL !!!");
			System.exit(-1);
		}

		// connect all the boxes operators
		for (int index = 0; index < newnodes.length; index++) {
			// Links are rebuilt from the old children. A child's operator ID is used as its index
			// in newnodes, so the IDs must equal array positions, as assignNewIDs makes them.
			XATNode[] oldnodes = allNodes[index].getOpChildren();

			for (int i = 0; i < oldnodes.length; i++) {
				XATStreamOperator operator = (XATStreamOperator) oldnodes[i].getOperator();
				if (operator.isBoxOperator()) {
					newnodes[index].addOpChild(newnodes[operator.getOperatorID()]);
					newnodes[operator.getOperatorID()].addParent(newnodes[index]);
					XATStreamOperator childOp = (XATStreamOperator) newnodes[operator.getOperatorID()].getOperator();
					XATStreamOperator parentOp = (XATStreamOperator) newnodes[index].getOperator();

					// Each internal link gets a fresh queue owned by the copied child and attached
					// as an input of the copied parent.
					if (System.getProperty("DATA_MODEL").endsWith("XATMemoryQueueImp")) {
						newQ = new XATMemoryQueueImp(childOp);
						childOp.setOutputQueue(newQ);
						parentOp.addInputQueue(newQ);
					} else if (System.getProperty("DATA_MODEL").endsWith("XATPersistentQueueImp")) {
						newQ = new XATPersistentQueueImp(childOp);
						childOp.setOutputQueue(newQ);
						parentOp.addInputQueue(newQ);
					} else {
						System.out.println("!!! Error: Unknow type of queue DATA_MODEL !!!");
						System.exit(-1);
					}
				}
			}
		}

		// customer - set to allOperators leaf ops
		for (int k = 0; k < inputQs.length; k++) {
			// find the leaf operators
			List customers = inputQs[k].getQueueCustomer();

			// find the customers of each input queue
			for (int i = 0; i < customers.size(); i++) {
				// Copied leaves get new queues with no owner, so the copy is not attached to the
				// original producers. The queue keeps the input slot, box input id and schema of
				// the original.
				XATStreamOperator tempOp = (XATStreamOperator) customers.get(i);

				// if this is a box operator
				if (tempOp.isBoxOperator()) {
					if (System.getProperty("DATA_MODEL").endsWith("XATMemoryQueueImp")) {
						newQ = new XATMemoryQueueImp();
						int position = tempOp.getInputQueuePosition(inputQs[k]);
						newnodes[tempOp.getOperatorID()].getStreamOperator().addInputQueue(newQ, position);
						newQ.setBoxInputQID(inputQs[k].getBoxInputQID());
						newQ.setSchema(inputQs[k].getSchema());
					} else if (System.getProperty("DATA_MODEL").endsWith("XATPersistentQueueImp")) {
						newQ = new XATPersistentQueueImp();
						int position = tempOp.getInputQueuePosition(inputQs[k]);
						newnodes[tempOp.getOperatorID()].getStreamOperator().addInputQueue(newQ, position);
						newQ.setBoxInputQID(inputQs[k].getBoxInputQID());
						newQ.setSchema(inputQs[k].getSchema());
					} else {
						System.out.println("!!! Error: Unknow type of queue DATA_MODEL !!!");
						System.exit(-1);
					}
				}
			}
		}
	}

	/**
	 * Assign unique ids for all the involved operators
	 */
	public void assignNewIDs() {

		int total = this.allOperators.length;

		// IDs restart at 0 in allOperators order, so each operator ID equals its array index.
		// State IDs run on across all operators in the same order.
		operatorCounter = 0;
		stateCounter = 0;

		for (int i = 0; i < total; i++) {
			allOperators[i].setOperatorID(operatorCounter);
			operatorCounter++;

			// if this operator uses a state, give it a ID

			if (allOperators[i].hasState()) {
				OperatorState[] states = allOperators[i].getState();
				for (int j = 0; j < states.length; j++) {
					states[j].setStateID(stateCounter);
					stateCounter++;
				}
			}
		}
	}

	/**
	 * Delete the given node from this chain
	 * 
	 * @param node
	 */
	public void deleteNode(XATNode node) {

		// The node must be in allNodes. The remaining entries keep their order, so the nodes and
		// operators stay paired by index.
		int newsize = (allNodes.length - 1);
		DagNode[] newnodes = new DagNode[newsize];
		XATStreamOperator[] newop = new XATStreamOperator[newsize];

		int i = 0;
		int j = 0;
		while (i < newsize) {
			if (allNodes[j].equals(node)) {
				j++; // increment j so that we never consider this in new list
				continue;
			}
			newnodes[i] = allNodes[j];
			newop[i] = allOperators[j];
			i++;
			j++;
		}

		this.allNodes = newnodes;
		this.allOperators = newop;
	}
}
