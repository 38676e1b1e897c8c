package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import diva.canvas.toolbox.LabelFigure;
import diva.graph.basic.BasicGraphModel;
import diva.graph.modular.Edge;
import diva.graph.modular.Graph;
import diva.graph.modular.Node;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPersistentQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Takes a XAT tree and represents it as a {@link BasicGraphModel}
 */
public class BasicGraphModelMaker
{

  // owning GUI
  private CAPE_GUI _gui;

  public BasicGraphModelMaker(CAPE_GUI gui)
  {
    _gui = gui;
  }

  /**
   * @param tree
   *          instruction tree to be converted to a graph model
   * @return <code>BasicGraphModel</code>
   */
  public BasicGraphModel makeModel(XATTree tree)
  {
    // Built fresh on every call, so queues, operators and nodes are collected again each time for
    // the same tree.
    BasicGraphModel model = new BasicGraphModel();

    // keep a list of the operators in the tree to store with the model
    ArrayList treeOps = new ArrayList();
    // keep a list of the queues in the tree to store with the model
    ArrayList treeQs = new ArrayList();

    // CREATE ALL THE MODEL NODES
    XATNode[] leaves = tree.getLeaves();
    // With no leaves the walk is skipped, and the model gets only TREE_ID while the tree storage
    // receives empty operator and queue lists.
    if (leaves.length > 0)
    {
      // Holds every node already visited, across all leaves. A parent is visited only once all its
      // operator children are in here. contains() on a Vector is a linear scan, so the check grows
      // with tree size.
      Vector resultSet = new Vector();
      // Any exception ends the whole walk. The partly built model and lists are then discarded and
      // null is returned.
      try
      {
        // curSet is the current upward frontier and nextSet collects the parents that become ready
        // from it. Being sets, a parent reached from two children in one step is queued once.
        Set curSet = new HashSet();
        Set nextSet = new HashSet();
        for (int i = 0; i < leaves.length; i++)
        {
          // curSet is always empty here, because the previous do loop only ends on an empty set.
          // Each leaf therefore starts its own upward walk from itself alone.
          curSet.add(leaves[i]);
          do
          {
            Iterator it = curSet.iterator();
            while (it.hasNext())
            {
              DagNode curNode = (DagNode)it.next();

              // Recorded before the parent check below, which needs this node counted as
              // processed.
              resultSet.add(curNode);

              // A node with no operator children becomes a diva root node and gets synthetic
              // source nodes for its input queues.
              if (curNode.getOpChildrenSize() == 0)
              {
                // Create a SIMPLE Leaf, a Source node and its associate Input
                // queue
                Node leaf = model.createNode(curNode);

                // Set this new node as root node

                model.addRootNode(leaf);

                // keep track of operators for later set up
                treeOps.add(curNode.getOperator());

                // make sure the dag node holds a reference to this node
                curNode.setVisualObject(leaf);

                // String.valueOf turns a missing OBJECT_ID into the label "null" rather than
                // failing.
                LabelFigure nodeLabel = new LabelFigure(String.valueOf(curNode
                    .getOperator().getProperty("OBJECT_ID")));
                leaf.setLabelFigure(nodeLabel);
                leaf.setToolTipText(((XATStreamOperator)curNode.getOperator()).toToolTipString());

                // mark node if it is special
                SetStreamShieldProperty(leaf, curNode);

                // PROCESS ONLY LEAVES HERE

                XATStreamOperator curOp = (XATStreamOperator)curNode.getOperator();
                // Queues are created only when the operator has none. Building the model again for
                // the same tree reuses the existing queues instead of adding more.
                if (curOp.getInputQueueCount() == 0) // There are no INPUTQUEUES
                // attached, so create one
                {
                  // Iterate through all input streams and build input queues
                  // plus leaves to
                  // represent those
                  Iterator iter = curNode.getStreamChildNames();
                  // Every new input queue is registered here after being added to the operator.
                  StatisticsGatherer stats = StatisticsGatherer.getStatisticsGather();

                  while (iter.hasNext())
                  {
                    String currStream = (String)iter.next();

                    // create one input queue

                    XATQueue newQ = new XATMemoryQueueImp(curOp, currStream);

                    // The memory queue built above is replaced according to DATA_MODEL. If the
                    // property is unset, getProperty returns null, endsWith throws, and the catch
                    // below ends the walk.
                    if (System.getProperty("DATA_MODEL").endsWith("XATMemoryQueueImp"))
                      newQ = new XATMemoryQueueImp(curOp, currStream);
                    else if (System.getProperty("DATA_MODEL").endsWith("XATPersistentQueueImp"))
                      newQ = new XATPersistentQueueImp(curOp, currStream);
                    else
                    {
                      System.out.println("!!! Error: Unknow type of DATA_MODEL !!!");
                      // Any other DATA_MODEL value terminates the whole JVM. The return after it
                      // is never reached.
                      System.exit(-1);
                      return null;
                    }
                    curOp.addInputQueue(newQ);

                    // register this queue
                    stats.addNewQueryObject(newQ);
                  }

                }

                // Build INPUT queues for Leaf nodes
                Iterator ie = ((XATStreamOperator)curNode.getOperator()).getInputQueues();
                // Each input queue gets its own unnamed DagNodeImp node, labelled with the queue
                // name, with an edge into the leaf.
                while (ie.hasNext()) // Get All input queues to node
                {
                  XATQueue inputQ = (XATQueue)ie.next();
                  treeQs.add(inputQ);
                  DagNode leafInputDagNode = new DagNodeImp();
                  Node leafInputNode = model.createNode(leafInputDagNode);

                  // Set this new Leaf node belongs to node
                  leafInputDagNode.setVisualObject(leafInputNode);
                  LabelFigure inputLabel = new LabelFigure(inputQ.getQueueName());
                  leafInputNode.setLabelFigure(inputLabel);
                  leafInputNode.setToolTipText("Input Stream");

                  model.addNode(this, leafInputNode, (Graph)model.getRoot());

                  // create a visualization edge connecting Leaf node with the
                  // owner node
                  Edge edge = model.createEdge(inputQ);

                  // The edge label is the queue size at build time. It is a snapshot and is not
                  // updated here.
                  LabelFigure queueLabel = new LabelFigure(String.valueOf(inputQ.getQueueSize()));
                  queueLabel.setSize(10);
                  edge.setLabelFigure(queueLabel);
                  edge.setToolTipText(inputQ.toString());

                  model.connectEdge(this, edge, leafInputNode, leaf);
                }// end of INPUT QUEUE

                // The leaf itself is added only after its input edges have been connected.
                model.addNode(this, leaf, (Graph)model.getRoot());
              }
              else
              // (curNode.getOpChildrenSize() != 0)
              {
                // Build interior node of the Graph
                Node currentNode = model.createNode(curNode);

                // keep track of operators for later set up
                treeOps.add(curNode.getOperator());

                // make sure the dag node holds a reference to this node
                curNode.setVisualObject(currentNode);

                LabelFigure nodeLabel = new LabelFigure(String.valueOf(curNode
                    .getOperator().getProperty("OBJECT_ID")));
                currentNode.setLabelFigure(nodeLabel);
                currentNode.setToolTipText(((XATStreamOperator)curNode.getOperator())
                    .toToolTipString());

                // mark node if it is special
                SetStreamShieldProperty(currentNode, curNode);

                // The "M" machine label is set only for interior nodes, and only in the
                // DISTRIBUTION_MANAGER GUI.
                if (_gui.getName().equals("DISTRIBUTION_MANAGER"))
                {
                  LabelFigure machineLabel = new LabelFigure("M");
                  currentNode.setLabelFigureMachineID(machineLabel);
                }

                model.addNode(this, currentNode, (Graph)model.getRoot());

                // Only a node with no parents gets "Output" sink nodes, one per output queue.
                if (curNode.getParentSize() == 0) // ATTACH THe MOST ROOT NODE,
                // WITH AN OUPUT NODE
                {
                  Iterator ie2 = ((XATStreamOperator)curNode.getOperator()).getOutputQueues();
                  // Build OUPUT queue for this node
                  while (ie2.hasNext()) // Get All Output queues to node
                  {
                    XATQueue outputQ = (XATQueue)ie2.next();
                    treeQs.add(outputQ);
                    DagNode rootOutputDagNode = new DagNodeImp();
                    Node rootOutputNode = model.createNode(rootOutputDagNode);

                    // Set this new Leaf node belongs to node
                    rootOutputDagNode.setVisualObject(rootOutputNode);
                    LabelFigure outputLabel = new LabelFigure("Output");
                    rootOutputNode.setLabelFigure(outputLabel);
                    rootOutputNode.setToolTipText("Output Stream");
                    model.addNode(this, rootOutputNode, (Graph)model.getRoot());

                    Edge edge = model.createEdge(outputQ);

                    LabelFigure queueLabel = new LabelFigure(String.valueOf(outputQ.getQueueSize()));

                    edge.setLabelFigure(queueLabel);
                    edge.setToolTipText(outputQ.toString());
                    model.connectEdge(this, edge, currentNode, rootOutputNode);
                  }
                }

                // connect the operator children through their owned input queues
                XATNode[] children = curNode.getOpChildren();
                // Every operator child is already in resultSet, so its visual object was set in an
                // earlier step and can be used as the edge source.
                for (int k = 0; k < children.length; k++) // Get all children
                // input queues
                {
                  DagNode dagChild = (DagNode)children[k];
                  Iterator inputQs = ((XATStreamOperator)curNode.getOperator()).getInputQueues();
                  while (inputQs.hasNext()) // Get All input queues to node
                  {
                    XATQueue inputQ = (XATQueue)inputQs.next();

                    // An input queue is drawn from a child only if that child's operator owns it.
                    // Queues owned by other children are skipped for this child.
                    if (inputQ.isOwner(dagChild.getOperator()))
                    {
                      treeQs.add(inputQ);

                      Edge edge = model.createEdge(inputQ);
                      LabelFigure edgeLabel = new LabelFigure(String.valueOf(inputQ.getQueueSize()));
                      edge.setLabelFigure(edgeLabel);
                      edge.setToolTipText(inputQ.toString());
                      model.connectEdge(this, edge, dagChild.getVisualObject(), currentNode);
                    }
                  }
                }

                // Every input queue is added to treeQs again here. A queue already added above for
                // an operator child appears twice in the list.
                if (curNode.getStreamChildSize() > 0) // Get input STREAM
                // Children, or Leaf
                // input streams
                {
                  Iterator ie = ((XATStreamOperator)curNode.getOperator()).getInputQueues();
                  while (ie.hasNext()) // Get All input queues to node
                  {
                    XATQueue inputQ = (XATQueue)ie.next();
                    String name = inputQ.getQueueName();

                    treeQs.add(inputQ);

                    // Queues with an empty name get no source node and no edge in this loop.
                    if (name.length() > 0)// Build Input streams
                    {
                      DagNode leafInputDagNode = new DagNodeImp();
                      Node leafInputNode = model.createNode(leafInputDagNode);

                      // Set this new Leaf node belongs to node
                      leafInputDagNode.setVisualObject(leafInputNode);
                      LabelFigure inputLabel = new LabelFigure(inputQ.getQueueName());
                      leafInputNode.setLabelFigure(inputLabel);
                      model.addNode(this, leafInputNode, (Graph)model.getRoot());

                      Edge edge = model.createEdge(inputQ);
                      LabelFigure queueLabel = new LabelFigure(String.valueOf(inputQ.getQueueSize()));
                      edge.setLabelFigure(queueLabel);
                      edge.setLabelFigure(queueLabel);
                      edge.setToolTipText(inputQ.toString());
                      model.connectEdge(this, edge, leafInputNode, currentNode);
                    }
                  }
                }
              }
              // move on to this node's parents
              if (curNode.getParentsSize() > 0)
              {
                Iterator p = curNode.getParents();
                while (p.hasNext())
                {
                  DagNode curParent = (DagNode)p.next();
                  // if every child of the parent node has been processed,
                  // add it to the set for the next iteration
                  boolean flag = true;
                  // Despite its name, this array holds curParent's operator children. All of them
                  // must be visited before curParent is queued.
                  XATNode[] parents = curParent.getOpChildren();
                  for (int j = 0; j < parents.length; j++)
                  {
                    DagNode curPrev = (DagNode)parents[j];
                    if (!resultSet.contains(curPrev))
                    {
                      flag = false;
                      break;
                    }
                  }
                  if (flag) nextSet.add(curParent);
                }
              }
            }
            // Swap in the next frontier. The walk for this leaf stops when no parent became ready.
            curSet = nextSet;
            nextSet = new HashSet();
          } while (!curSet.isEmpty());
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return null;
      }
    }

    // set the tree ID on the new model
    model.setProperty(model.getRoot(), "TREE_ID", tree.getProperty("TREE_ID"));

    // associate operator and queue lists with the tree
    _gui.getTreeStorage().setOperators(tree, treeOps);
    // Replaces whatever lists the storage held for this tree, even with empty ones.
    _gui.getTreeStorage().setQueues(tree, treeQs);

    return model;
  }

  // if this is a Shield or SPA, then mark the StreamNode
  private void SetStreamShieldProperty(Node currentNode, DagNode curNode)
  {

    // The match is on Class.toString(), which is "class " plus the full name, compared ignoring
    // case. Subclasses, or a renamed or moved class, are never marked. At most one of the four
    // properties is set.
    if (curNode.getOperator().getClass().toString().equalsIgnoreCase(
        "class edu.wpi.cs.dsrg.xmldb.xat.common.security.SPAware_StreamSelectOperatorImp")) // Set
    // the
    // property
    // for
    // SPASelect
    currentNode.setProperty("isSPASelect", "true");
    else if (curNode.getOperator().getClass().toString().equalsIgnoreCase(
        "class edu.wpi.cs.dsrg.xmldb.xat.common.security.SPAware_StreamProjectOperatorImp")) // Set
    // the
    // property
    // for
    // SPAProject
    currentNode.setProperty("isSPAProject", "true");
    else if (curNode.getOperator().getClass().toString().equalsIgnoreCase(
        "class edu.wpi.cs.dsrg.xmldb.xat.common.security.StreamSecurityShieldOperatorImp")) // Set
    // the
    // property
    // for
    // Security
    // Shield
    currentNode.setProperty("isSS", "true");
    else if (curNode.getOperator().getClass().toString().equalsIgnoreCase(
        "class edu.wpi.cs.dsrg.xmldb.xat.common.security.StreamSecurityShieldPlusOperatorImp")) // Set
    // the
    // property
    // for
    // Security
    // Shield
    // Plus
    currentNode.setProperty("isSSPlus", "true");

  }

}
