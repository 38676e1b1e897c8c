package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.mjoinoptimizer;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDagImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator.WMJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 
 * MultiJoinOptimizer is the base class for multi-join query plan optimization.
 * The optimization method is implemented by subclasses.
 * 
 */
public abstract class MultiJoinOptimizer {
	private static final double COST_TUPLE_INSERT = 0.0002;
	private static final double COST_TUPLE_DELETE = 0.0002;
	private static final double COST_TUPLE_JOIN = 0.0022;

	/**
	 * multi-join query plan
	 */
	protected XATDag queryPlan;

	/**
	 * Queue type to use in the query plan
	 */
	protected String queueModel;

	/**
	 * Common time window for all input streams
	 */
	protected long timewindow;

	/**
	 * Optimization mode for the optimization task, including cpu cost, memory
	 * cost, and network communication cost, etc.
	 */
	protected String optimizationMode;

	/**
	 * Join graph of the current query plan
	 */
	protected JoinGraph joinGraph;

	/**
	 * Memory cost threshold
	 */
	protected double memorythreshold = 800;

	/**
	 * CPU cost threshold
	 */
	protected double CPUthreshold = 1;

	/**
	 * Whether the query plan is changed
	 */
	protected boolean treeIsChanged = false;

	/**
	 * Input queue for each input stream. It is used to connect Btree operators
	 * to the input streams.
	 */
	Hashtable streamqueues = new Hashtable();

	/**
	 * cache all selectivities
	 */
	Hashtable allselectivities = new Hashtable();

	/**
	 * 
	 * Constructor with the query plan as input.
	 * 
	 * @param queryplan
	 * 
	 */
	public MultiJoinOptimizer(XATDag queryplan) {
		// Maps each stream name, held as a String child, to the input queue with the same index k.
		// A null plan leaves this map empty.
		queryPlan = queryplan;
		if (queryplan == null)
			return;

		XATNode[] nodes = queryplan.convertToArray();
		for (int i = 0; i < nodes.length; i++) {
			Object[] children = nodes[i].getChildren();
			for (int k = 0; k < children.length; k++) {
				if (children[k] instanceof String) {
					// record the mapping between stream and input queue
					XATStreamOperator operator = nodes[i].getStreamOperator();
					XATQueue queue = operator.getInputQueue(k);
					streamqueues.put(children[k], queue);
				}
			}
		}
	}

	/**
	 * method to optimize the input query plan
	 * 
	 * @param queryplan
	 * @return new query plan
	 * 
	 */
	public abstract XATDag optimize(XATDag queryplan);

	/**
	 * method to compute the initial probe sequences when the query plan
	 * consists of a single MJoin operator
	 */
	public void initialOptimization() {
		XATNode[] nodes = queryPlan.convertToArray();
		if (nodes.length != 1)
			// the query plan under process is not a singleton MJoinOperator
			return;
		// Runs only for a plan of exactly one WMJoinOperator; any other plan is left unchanged.
		// Each input gets one probe position per other input.
		if (nodes[0].getStreamOperator() instanceof WMJoinOperator) {
			WMJoinOperator op = (WMJoinOperator) nodes[0].getStreamOperator();
			int numOfInputs = op.getNumOfInputs();
			int[][] probeSequence = new int[numOfInputs][numOfInputs - 1];

			probeSequence = new int[numOfInputs][numOfInputs - 1];
			joinGraph = new JoinGraph(op.getSelectivityMatrix(), op
					.getArrivalRates(), op.getCartesionProductStatus());
			joinGraph.setTimeWindow(op.getTimeWindow());

			for (int i = 0; i < numOfInputs; i++) {
				// calculate join order for each input streams
				probeSequence[i] = this.joinGraph.computeIthJoinOrder(i);
			}

			// No probe selectivities are passed here, only the orders.
			op.setProbeSequences(probeSequence, null); // set the newly
			// calculated probe
			// sequences to the
			// operator
		}
	}

	/**
	 * method to set the queue model
	 * 
	 * @param queuemodel
	 */
	public void setQueueModel(String queuemodel) {
		queueModel = queuemodel;
		// Also published as a JVM-wide system property. The value must be a fully qualified class
		// name, since it is later loaded with Class.forName.
		System.setProperty("DATA_MODEL", queuemodel);
	}

	/**
	 * generate Bushy Binary tree with minimum state size as optimization
	 * objective for the join graph
	 * 
	 * @return list of join entries making up the tree
	 */
	protected ArrayList generateMinStateBTreeEntries() {
		allselectivities.clear();
		// The cache is rebuilt on every call and keyed by "i j", so both orientations of each
		// input pair are stored.
		for (int i = 0; i < joinGraph.numNodes; i++) {
			for (int j = 0; j < joinGraph.numNodes; j++) {
				allselectivities.put(i + " " + j, ""
						+ joinGraph.selectivities[i][j]);
			}
		}
		ArrayList edgelist = new ArrayList();
		ArrayList joinentrylist = new ArrayList();
		double[][] selectivities = joinGraph.getSelectivities();
		double[] rates = joinGraph.getArrivalRates();
		long timewindow = joinGraph.getTimeWindow();
		// With the Cartesian product flag every pair gets an edge. Otherwise a pair whose
		// selectivity is not below 1 gets none, and the two inputs are only joined through other
		// edges.
		if (joinGraph.getUseCartesianProductStatus()) {
			for (int i = 0; i < selectivities.length; i++) {
				for (int j = i + 1; j < selectivities.length; j++) {
					Edge edge = new Edge(i, j, rates[i], rates[j],
							selectivities[i][j]);
					edgelist.add(edge);
				}
			}
		} else {
			for (int i = 0; i < selectivities.length; i++) {
				for (int j = i + 1; j < selectivities.length; j++) {
					if (selectivities[i][j] < 1) {
						Edge edge = new Edge(i, j, rates[i], rates[j],
								selectivities[i][j]);
						edgelist.add(edge);
					}
				}
			}
		}
		// IDs below the number of inputs name input streams. Join entries are numbered from there
		// upward, so with 4 inputs the first entry gets ID 4.
		int minJoinID = rates.length;
		int joinID = minJoinID;
		// Greedy step: take the edge with the smallest weight; on a tie the earliest edge wins.
		// Every round removes that edge, so the loop ends.
		while (edgelist.size() > 0) {
			int size = edgelist.size();
			int minindex = 0;
			double minweight = ((Edge) edgelist.get(0)).weight;
			for (int i = 1; i < size; i++) {
				double temp = ((Edge) edgelist.get(i)).weight;
				if (temp < minweight) {
					minindex = i;
					minweight = temp;
				}
			}
			Edge edge = (Edge) edgelist.remove(minindex);
			double[][] selectivitymatrix = new double[2][2];
			double[] arrivalrates = new double[2];
			selectivitymatrix[0][1] = edge.selectivity;
			selectivitymatrix[1][0] = edge.selectivity;
			selectivitymatrix[0][0] = 1.0;
			selectivitymatrix[1][1] = 1.0;
			arrivalrates[0] = edge.rate1;
			arrivalrates[1] = edge.rate2;
			int[] inputindex = new int[2];
			inputindex[0] = edge.v1;
			inputindex[1] = edge.v2;
			int[] inputstreamsize = new int[2];
			inputstreamsize[0] = edge.streamsize1;
			inputstreamsize[1] = edge.streamsize2;
			MJoinEntry newjoinentry = new MJoinEntry(joinID, inputindex,
					inputstreamsize, timewindow, null);
			joinID = joinID + 1;

			newjoinentry.setInputRates(arrivalrates);
			newjoinentry.setSelectivities(selectivitymatrix);
			newjoinentry.setTimeWindow(joinGraph.timeWindow);
			newjoinentry.calculateProbeOrders();
			newjoinentry.calculateCPUCost();
			newjoinentry.calculateMemoryCost();
			newjoinentry.calculateOutputRate();
			joinentrylist.add(newjoinentry);

			// join entry IDs start at minJoinID, lower IDs are input streams
			if (edge.v1 >= minJoinID || edge.v2 >= minJoinID) {
				// Whichever existing entries are the two endpoints now get the new entry as
				// parent.
				for (int i = 0; i < joinentrylist.size(); i++) {
					MJoinEntry entry = (MJoinEntry) joinentrylist.get(i);
					if (entry.entryID == edge.v1 || entry.entryID == edge.v2) {
						entry.parentID = newjoinentry.entryID;
					}
				}
			}

			// transform join graph
			// 1. remove the edge itself
			// 2. change the end points in all edges related with edges v1 & v2
			// to the new join node

			for (int i = 0; i < edgelist.size(); i++) {
				Edge nextedge = (Edge) edgelist.get(i);
				if (nextedge == edge) {
					// nextedge is the edge itself
					edgelist.remove(nextedge);
					i--;
				} else if (nextedge.v1 == edge.v1 || nextedge.v1 == edge.v2) {
					// update nextedge with newnode
					nextedge.v1 = newjoinentry.entryID;
					nextedge.streamsize1 = edge.streamsize1 + edge.streamsize2;
					// The merged node's rate is the chosen edge's weight scaled by the window in
					// thousandths, as elsewhere in this class. For example, weight 5 and window
					// 2000 give rate 10. Its stream size is the sum of both sides.
					nextedge.rate1 = edge.weight * timewindow / 1000.0;
					nextedge.updateWeight();
				} else if (nextedge.v2 == edge.v1 || nextedge.v2 == edge.v2) {
					// update nextedge with newnode
					nextedge.v2 = newjoinentry.entryID;
					nextedge.streamsize2 = edge.streamsize1 + edge.streamsize2;
					nextedge.rate2 = edge.weight * timewindow / 1000.0;
					nextedge.updateWeight();
				}
			}

			// 3. merge multiple edges:
			for (int i = 0; i < edgelist.size(); i++) {
				Edge edge1 = (Edge) edgelist.get(i);
				for (int j = i + 1; j < edgelist.size(); j++) {
					Edge edge2 = (Edge) edgelist.get(j);
					if ((edge1.v1 == edge2.v1 && edge1.v2 == edge2.v2)
							|| (edge1.v1 == edge2.v2 && edge1.v2 == edge2.v1)) {
						// merge two edges
						edge1.selectivity = edge1.selectivity
								* edge2.selectivity;
						// The merged selectivity is cached only under edge1's own orientation "v1
						// v2", not under the reverse key.
						allselectivities.put(edge1.v1 + " " + edge1.v2, ""
								+ edge1.selectivity);
						edge1.updateWeight();
						edgelist.remove(j);
						break;
					}
				}
			}
		}

		return joinentrylist;
	}

	/**
	 * generate Bushy Binary tree with minimum state size as optimization
	 * objective for the join graph
	 * 
	 * @return DagNode as the root of the join query plan
	 */
	protected XATNode generateMinStateBTree(WMJoinOperator operator,
			XATNode node) {

		double[][] selectivities = operator.getSelectivityMatrix();
		double[] rates = operator.getArrivalRates();
		XATNode rootnode = null;
		ArrayList edgelist = new ArrayList();
		ArrayList joinentrylist = new ArrayList();
		for (int i = 0; i < selectivities.length; i++) {
			for (int j = i + 1; j < selectivities.length; j++) {
				// Only pairs with positive selectivity become edges here.
				if (selectivities[i][j] > 0) {
					Edge newedge = new Edge(i, j, rates[i], rates[j],
							selectivities[i][j]);
					edgelist.add(newedge);
				}
			}
		}
		int minJoinID = rates.length;
		int joinID = minJoinID;
		while (edgelist.size() > 0) {
			int size = edgelist.size();
			int minindex = 0;
			double minweight = ((Edge) edgelist.get(0)).weight;
			for (int i = 1; i < size; i++) {
				double temp = ((Edge) edgelist.get(i)).weight;
				if (temp < minweight) {
					minindex = i;
					minweight = temp;
				}
			}
			Edge edge = (Edge) edgelist.remove(minindex);
			DagNode newnode = new DagNodeImp();
			WMJoinOperator newoperator = new WMJoinOperator(newnode);
			// The node made in the last round is returned as the root, since it joins everything
			// merged before it.
			rootnode = newnode;

			double[][] selectivitymatrix = new double[2][2];
			double[] arrivalrates = new double[2];
			selectivitymatrix[0][1] = edge.selectivity;
			selectivitymatrix[1][0] = edge.selectivity;
			selectivitymatrix[0][0] = 1.0;
			selectivitymatrix[1][1] = 1.0;
			arrivalrates[0] = edge.rate1;
			arrivalrates[1] = edge.rate2;
			newoperator.setRunningMode("mjoin");
			newoperator.setNumOfInputs(2);
			newoperator.setSelectivityMatrix(selectivitymatrix);
			newoperator.setArrivalRates(arrivalrates);
			newoperator.setTimeWindow(timewindow);
			newoperator.setupStates();
			newoperator.computeProbeSequence();
			// The ID is raised before the entry is built, so entries here start at minJoinID + 1.
			joinID = joinID + 1;
			BinaryJoinEntry newjoinentry = new BinaryJoinEntry(joinID, edge.v1,
					edge.v2, newoperator);
			newjoinentry.lchildID = edge.v1;
			newjoinentry.rchildID = edge.v2;
			joinentrylist.add(newjoinentry);
			if (edge.v1 > minJoinID || edge.v2 > minJoinID) {
				for (int i = 0; i < joinentrylist.size(); i++) {
					BinaryJoinEntry entry = (BinaryJoinEntry) joinentrylist
							.get(i);
					if (entry.joinID == edge.v1 || entry.joinID == edge.v2) {
						entry.parentID = newjoinentry.joinID;
					}
				}
			}
			// change edges related with v1 and v2 to the new join node; the
			// new input rate is derived from 2*current_edge's weight
			for (int i = 0; i < edgelist.size(); i++) {
				Edge nextedge = (Edge) edgelist.get(i);
				if (nextedge.v1 == edge.v1 || nextedge.v1 == edge.v2) {
					// update nextedge with newnode
					nextedge.v1 = joinID;
					// Here the rate is twice the edge weight. With weight 5 and window 2000 it is
					// 20, unlike the entry-list builder.
					nextedge.rate1 = 2 * edge.weight * timewindow / 1000.0;
					nextedge.updateWeight();
				} else if (nextedge.v2 == edge.v1 || nextedge.v2 == edge.v2) {
					// update nextedge with newnode
					nextedge.v2 = joinID;
					nextedge.rate2 = 2 * edge.weight * timewindow / 1000.0;
					nextedge.updateWeight();
				}
			}

			// remove multiple edges:
			for (int i = 0; i < edgelist.size(); i++) {
				Edge edge1 = (Edge) edgelist.get(i);
				for (int j = i + 1; j < edgelist.size(); j++) {
					Edge edge2 = (Edge) edgelist.get(j);
					if ((edge1.v1 == edge2.v1 && edge1.v2 == edge2.v2)
							|| (edge1.v1 == edge2.v2 && edge1.v2 == edge2.v1)) {
						// merge two edges
						edge1.selectivity = edge1.selectivity
								* edge2.selectivity;
						edge1.updateWeight();
						edgelist.remove(j);
						break;
					}
				}
			}
		}

		for (int i = 0; i < joinentrylist.size(); i++) {
			BinaryJoinEntry joinentry = (BinaryJoinEntry) joinentrylist.get(i);
			if (joinentry.parentID > 0) {
				// not the top node, specify its parent and corresponding
				// input/output queues
				int parentid = joinentry.parentID;
				for (int k = 0; k < joinentrylist.size(); k++) {
					BinaryJoinEntry parententry = (BinaryJoinEntry) joinentrylist
							.get(k);
					if (parententry.joinID == parentid) {
						try {
							// use the single-argument constructor of the queue
							// model
							Constructor[] c1 = Class.forName(queueModel)
									.getConstructors();
							Constructor c;
							int count = 0;
							while (true) {
								c = c1[count];
								Class cl[] = c.getParameterTypes();
								if (cl.length == 1)
									break;
								else
									count++;
							}
							XATQueue newqueue = (XATQueue) c
									.newInstance(joinentry.operator);
							joinentry.operator.setOutputQueue(newqueue);
							joinentry.operator.getNode().setParent(
									parententry.operator.getNode());
							if (joinentry.joinID == parententry.lchildID) {
								// this node is the left child of parent
								parententry.operator.setLeftInputQueue(newqueue);
								parententry.operator.getNode().insertChild(
										joinentry.operator.getNode(), 0);
							} else if (joinentry.joinID == parententry.rchildID) {
								// this node is the right child of parent
								parententry.operator.setRightInputQueue(newqueue);
								parententry.operator.getNode().appendChild(
										joinentry.operator.getNode());
							}
						} catch (Exception e) {
							e.printStackTrace();
							System.exit(-1);
						}

					}
				}
			}
			// it has connection with leaf node, remove them and merge the
			// stream with corresponding node
			if (joinentry.lchildID < minJoinID) {
				// left child is leaf node
				XATQueue queue = operator
						.getInputQueue(joinentry.lchildID);
				queue.unregister(operator);
				List owners = queue.getQueueOwner();
				for (int j = 0; j < owners.size(); j++) {
					if (owners.get(j) instanceof XATStreamOperator) {
						XATStreamOperator op = (XATStreamOperator) owners
								.get(j);
						if (op != operator) {
							op.getNode().setParent(
									joinentry.operator.getNode());
							joinentry.operator.getNode().insertChild(
									op.getNode(), 0);
						} else
							owners.set(j, joinentry.operator);
					}
				}
				joinentry.operator.setLeftInputQueue(queue);
				Object stream = operator.getNode().getChild(joinentry.lchildID);
				joinentry.operator.getNode().insertChild(stream, 0);
			}
			if (joinentry.rchildID < minJoinID) {
				// right child is leaf node
				XATQueue queue = operator
						.getInputQueue(joinentry.rchildID);
				queue.unregister(operator);
				List owners = queue.getQueueOwner();
				for (int j = 0; j < owners.size(); j++) {
					if (owners.get(j) instanceof XATStreamOperator) {
						XATStreamOperator op = (XATStreamOperator) owners
								.get(j);
						if (op != operator) {
							op.getNode().setParent(
									joinentry.operator.getNode());
							joinentry.operator.getNode().appendChild(
									op.getNode());
						} else
							owners.set(j, joinentry.operator);
					}
				}
				joinentry.operator.setRightInputQueue(queue);
				Object stream = operator.getNode().getChild(joinentry.rchildID);
				// The right stream goes to child index 1, after the left stream inserted at index
				// 0.
				joinentry.operator.getNode().insertChild(stream, 1);

			}
		}
		return rootnode;
	}

	/**
	 * generate a text string for the query plan represented by a join graph
	 * 
	 * @param rootnode
	 * @return a text String contains behavior of the query plan
	 */
	protected String getBTreeString(XATNode rootnode, String indent) {
		// A null root gives just the indent and a newline. Only XATNode children are descended
		// into; stream name children are not printed.
		if (rootnode == null)
			return indent + "\n";
		String output = indent + rootnode.toString() + "\n";
		String newIndent = indent + "  ";
		Object[] children = rootnode.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof XATNode)
				output += getBTreeString((XATNode) children[i], newIndent);
		}
		return output;
	}

	/**
	 * convert the join entry list to a more generic queryplan that supports
	 * MJoin and Binary Join operators.
	 */
	protected XATDag convertEntryListToRealQueryTree(ArrayList joinentrylist) {
		XATDag tree = new XATDagImp();
		double[] rates = joinGraph.getArrivalRates();
		int minJoinID = rates.length;
		for (int i = 0; i < joinentrylist.size(); i++) {
			// Build every entry's operator first, so a parent's operator already exists when its
			// children are wired below.
			MJoinEntry entry = (MJoinEntry) joinentrylist.get(i);
			entry.createEntryOperator();
		}

		for (int i = 0; i < joinentrylist.size(); i++) {
			MJoinEntry joinentry = (MJoinEntry) joinentrylist.get(i);
			if (joinentry.parentID < 0) // top node for this big tree
				tree.setRoot(joinentry.operator.getNode());
			else if (joinentry.parentID > 0) {
				// not the top node, specify its parent and corresponding
				// input/output queues
				int parentid = joinentry.parentID;
				for (int k = 0; k < joinentrylist.size(); k++) {
					MJoinEntry parententry = (MJoinEntry) joinentrylist.get(k);
					if (parententry.entryID == parentid) {
						try {
							// use the single-argument constructor of the queue
							// model
							Constructor[] c1 = Class.forName(queueModel)
									.getConstructors();
							Constructor c;
							int count = 0;
							while (true) {
								c = c1[count];
								Class cl[] = c.getParameterTypes();
								if (cl.length == 1)
									break;
								else
									count++;
							}
							XATQueue newqueue = (XATQueue) c
									.newInstance(joinentry.operator);
							joinentry.operator.setOutputQueue(newqueue);
							joinentry.operator.getNode().setParent(
									parententry.operator.getNode());
							int cindex = -1;
							// A child that the parent does not list as a child ID (index -1) gets
							// an output queue but is not attached as an input.
							if ((cindex = parententry
									.IndexOfChildID(joinentry.entryID)) != -1) {
								// this node is the cindex's child of it parent
								parententry.operator.setNthInputQueue(newqueue,
										cindex);
								parententry.operator.getNode().insertChild(
										joinentry.operator.getNode(), cindex);
							}
						} catch (Exception e) {
							e.printStackTrace();
							System.exit(-1);
						}

					}
				}
			}

			for (int m = 0; m < joinentry.inputSize; m++) {
				int cid = joinentry.childrenIDs[m];
				if (cid < minJoinID) {
					// The key is the decimal text of cid + 65, not a letter: input 2 looks up
					// "67". The stream names recorded by the constructor must follow this scheme;
					// if no name matches, get returns null and that null is set as the input
					// queue.
					String cstring = new String((cid + 65) + "");
					XATQueue streamqueue = (XATQueue) streamqueues.get(cstring);
					joinentry.operator.setNthInputQueue(streamqueue, m);
					joinentry.operator.getNode().insertChild(cstring, m);
				}
			}
		}

		return tree;
	}

	/**
	 * method to build a query plan of a single MJoin operator using the given
	 * join orders
	 */
	protected XATDag convertJoinOrderToQueryTree(int[][] joinOrders,
			double[][] joinSelectivities) {
		XATDag dag = new XATDagImp();
		XATNode node = new XATNodeImp();
		WMJoinOperator wmoperator = new WMJoinOperator(node);

		wmoperator.setArrivalRates(joinGraph.arrivalRates);
		wmoperator.setAsRootOperator();

		wmoperator.setCartesianProductStatus(joinGraph.useCartesianProductStatus);
		wmoperator.setNumOfInputs(joinGraph.numNodes);

		wmoperator.setProbeSequences(joinOrders, joinSelectivities);

		wmoperator.setTimeWindow(joinGraph.timeWindow);
		wmoperator.setSelectivityMatrix(joinGraph.selectivities);
		wmoperator.setupStates();

		for (int m = 0; m < joinGraph.numNodes; m++) {
			// Same key scheme as for entry lists: input m is looked up under the decimal text of m
			// + 65.
			String cstring = new String((m + 65) + "");
			XATQueue streamqueue = (XATQueue) streamqueues.get(cstring);
			wmoperator.setNthInputQueue(streamqueue, m);

			wmoperator.getNode().insertChild(cstring, m);

		}
		dag.setRoot(node);
		return dag;
	}

	/**
	 * compute the total memory cost of the given join entries
	 * 
	 * @param entries
	 * @return the summed memory cost
	 */
	protected double computeMemoryCost(ArrayList entries) {
		double memorycost = 0.0;
		for (int i = 0; i < entries.size(); i++)
			memorycost += ((MJoinEntry) entries.get(i)).getMemoryCost();
		return memorycost;
	}

	protected double computeMJoinMemoryCost() {
		// State size is the sum of rate times window over 1000. Rates 5 and 3 with window 2000
		// give 10 + 6 = 16.
		double memorycost = 0.0;
		for (int i = 0; i < this.joinGraph.arrivalRates.length; i++) {
			// state size of each stream within the time window
			memorycost += this.joinGraph.arrivalRates[i]
					* this.joinGraph.timeWindow / 1000.0;
		}
		return memorycost;
	}

	protected double computeCPUCost(ArrayList entries) {
		double cpucost = 0.0;
		for (int i = 0; i < entries.size(); i++) {
			cpucost += ((MJoinEntry) entries.get(i)).getCPUCost();
		}
		return cpucost;
	}

	/**
	 * Each row of probeOrders and probeSelectivities needs numNodes - 1 entries. Example with two
	 * inputs, rates 10 and 10, window 1000, selectivity 0.1: insert and delete cost 10 * 0.0004 =
	 * 0.004, and the probe yields 10 * 10 * 0.1 = 10 tuples at 0.0022 each, 0.022. That is 0.026
	 * per input, 0.052 in total.
	 */
	protected double computeMJoinCPUCost(int[][] probeOrders,
			double[][] probeSelectivities) {
		double cpucost = 0.0;
		int size = joinGraph.numNodes;
		for (int i = 0; i < size; i++) {
			cpucost += this.joinGraph.arrivalRates[i]
					* (COST_TUPLE_INSERT + COST_TUPLE_DELETE);
			// rate of tuples arriving on input i
			double inter_results = this.joinGraph.arrivalRates[i];
			for (int k = 0; k < size - 1; k++) {
				int probedinput = probeOrders[i][k];
				double statesize = this.joinGraph.arrivalRates[probedinput]
						* this.joinGraph.timeWindow / 1000.0;
				double temp = inter_results * statesize
						* probeSelectivities[i][k];
				// every processed inter_result is expensive : not just read a
				// tuple from the memory. It involves searching, constructing an
				// intermediate projective set of columns, and processing it as
				// input.
				cpucost = cpucost + temp * COST_TUPLE_JOIN;
				// The output of each probe step is the input of the next, so a low selectivity
				// early in the order cuts the cost of every later step.
				inter_results = temp;
			}
		}
		return cpucost;
	}

	/**
	 * Set its join graph
	 */
	public void setJoinGraph(JoinGraph g) {
		joinGraph = g;
	}

	/**
	 * 
	 * print the probe order of each input.
	 */
	public void printProbeOrders(int[][] probeOrders) {
		// Each row must hold one fewer entry than there are rows.
		int inputSize = probeOrders.length;
		for (int i = 0; i < inputSize; i++) {
			System.out.print("join order for input " + i + ": ");
			for (int k = 0; k < inputSize - 1; k++) {
				System.out.print(" -> " + probeOrders[i][k]);
			}
			System.out.println();
		}
	}

	/**
	 * 
	 * print the probe selectivities of each input.
	 */
	public void printProbeSelectivities(double[][] probeSelectivities) {
		int inputSize = probeSelectivities.length;
		for (int i = 0; i < inputSize; i++) {
			System.out.print("join selectivity for input " + i + ": ");
			for (int k = 0; k < inputSize - 1; k++) {
				System.out.print(" -> " + probeSelectivities[i][k]);
			}
			System.out.println();
		}
	}

}
