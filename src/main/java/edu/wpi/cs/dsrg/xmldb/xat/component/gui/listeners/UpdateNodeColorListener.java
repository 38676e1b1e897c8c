package edu.wpi.cs.dsrg.xmldb.xat.component.gui.listeners;

import diva.graph.JGraph;
import diva.graph.basic.BasicEdgeRenderer;
import diva.graph.basic.BasicNodeRenderer;
import diva.graph.modular.Edge;
import diva.graph.modular.Node;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.StreamSplitOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamUnionOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The listener that updates the node color after each tick of the timer.
 * It colors the nodes by the state of their operators and the edge labels
 * by whether their queues have a schema, then redraws the graphs.
 */
public class UpdateNodeColorListener implements ActionListener {
    /**
     * The GUI whose graph manager holds the graphs being displayed.
     */
    private CAPE_GUI _gui;
    
    /**
     * The hashTable used to keep track of the number of tuples flowing
     * through the node.
     */
    private static Hashtable nodeToCounter = new Hashtable();

    /*----------------------
       Constructor
      ----------------------*/
    /**
     * Construct a new listener that recolors the graphs of the given GUI.
     */
    public UpdateNodeColorListener(CAPE_GUI gui) {
        _gui= gui;
    }

    /*----------------------
       Methods
      ----------------------*/
    
    /**
     * Receive the action event that triggered this listener and
     * recolor the nodes and edge labels of every graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Any exception ends the whole pass. The remaining nodes, edges and graphs keep their old
        // colors until the next tick.
        try {

        Iterator it = _gui.getGraphManager().getGraphs();
            while (it.hasNext()) {
                // The graph we're manipulating
                JGraph graph = (JGraph) it.next();
                
                // Iterate over the nodes in this graph
                Iterator nodes = graph.getGraphPane().getGraphModel().getNodes();
                while (nodes.hasNext()) {
                    // The Node we're manipulating
                    Node node = (Node) nodes.next();
                    // Every node's semantic object must be a DagNode whose operator, if present,
                    // is an XATStreamOperator.
                    DagNode dagNode = (DagNode) node.getSemanticObject();
                    
                    BasicNodeRenderer nrend = (BasicNodeRenderer) graph.
                    getGraphPane().getGraphController().getNodeController(node).
                    getNodeRenderer();
                    
                    // The checks run in priority order: no operator is blue, changed is yellow,
                    // newly activated is orange, running is green, active is yellow or red, and
                    // anything else is gray. An earlier match hides all later states.
                    if (((XATStreamOperator)dagNode.getOperator())==null){
                        nrend.setNodeFill(Color.blue);
                    } else if (((XATStreamOperator)dagNode.getOperator()).isChanged()) {
						// The changed flag is reset once it has been shown, so the yellow
						// highlight lasts a single tick. On the next tick the node falls through
						// to the later checks.
						nrend.setNodeFill(Color.yellow);
						((XATStreamOperator)dagNode.getOperator()).setChanged(false);
                    } else if (((XATStreamOperator)dagNode.getOperator()).isNewlyActivated()) {
	                   	//Set COLOR
	                   	nrend.setNodeFill(Color.ORANGE);
	                   	//Set NEWLY_ACTIVATED to false
	                   	((XATStreamOperator)dagNode.getOperator()).setNewlyActivated(false);
                    } else if (((XATStreamOperator)dagNode.getOperator()).isRunning()) {
	                   	//Set COLOR:green - still running the operator
	                   	nrend.setNodeFill(Color.green);
	                } else if (((XATStreamOperator)dagNode.getOperator()).isActive()) {
	                   	//Not busy running, just activated
	                   	//Set COLOR:yellow for split and union, red otherwise
	                   	XATStreamOperator tmpOP=(XATStreamOperator) dagNode.getOperator();
		               	// Active split and union operators use the same yellow as changed
		               	// operators, so the color alone cannot tell the two apart.
		               	if (tmpOP instanceof StreamSplitOperator) {
	                   		nrend.setNodeFill(Color.yellow);
	                   	} else if (tmpOP instanceof StreamUnionOperatorImp) {
                   			nrend.setNodeFill(Color.yellow);
	                   	} else {
	                   		nrend.setNodeFill(Color.red);
	                   	} 
                   } else {
	                   	nrend.setNodeFill(Color.gray);
                   }
                    
                    // Set the renderer back on the node controller and redraw the
                    // node, so the graph controller knows the node was changed.
                    graph.getGraphPane().getGraphController().getNodeController(node).
                        setNodeRenderer(nrend);
                                                                          
                    // The renderer is set back and the node is redrawn so that the new fill
                    // actually appears on the canvas.
                    graph.getGraphPane().getGraphController().getNodeController(node).
                        drawNode(node);
                }

                // Iterate over the edges in this graph
                Iterator edges = graph.getGraphPane(). getGraphModel().
                	getEdges();
                while (edges.hasNext()) {
                    // The edge being manipulated
                    Edge edge = (Edge) edges.next();
                    
                    BasicEdgeRenderer erend = (BasicEdgeRenderer) graph.
                    	getGraphPane().getGraphController().
                    	getEdgeController(edge).getEdgeRenderer();
                    
                    // Every edge's semantic object must be an XATQueue. The label is gray until
                    // the queue has a schema.
                    if(((XATQueue)edge.getSemanticObject()).getSchema()==null)
                    {
                    	erend.setLabelTextColor(Color.gray);
                    }
                    else
                    {
                        erend.setLabelTextColor(Color.black);                  	
                    }
                    
                    graph.getGraphPane().getGraphController().
                    getEdgeController(edge).setEdgeRenderer(erend);
                    
                    graph.getGraphPane().getGraphController().getEdgeController(edge).
                    drawEdge(edge);
                }
                
                // Each graph is redrawn once, after all of its nodes and edges have been updated.
                _gui.getGraphManager().redrawGraph(graph);
            }
        } catch (Exception e) {
            System.err.println("UpdateNodeColorListener: Error updating node color. Message: " + e.getMessage());
        }
    }
}
