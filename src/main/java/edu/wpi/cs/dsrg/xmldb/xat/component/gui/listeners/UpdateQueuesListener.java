package edu.wpi.cs.dsrg.xmldb.xat.component.gui.listeners;

import diva.canvas.toolbox.LabelFigure;
import diva.graph.JGraph;
import diva.graph.modular.Edge;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

/**
 * A timer listener that labels each edge with its queue's current size.
 */
public class UpdateQueuesListener implements ActionListener {
	/**
	 * The GUI whose graph manager holds the graphs being displayed.
	 */
	private CAPE_GUI _gui;

	public UpdateQueuesListener(CAPE_GUI gui) {
		_gui = gui;
	}

	/**
	 * Receive the action event that triggered this listener and label
	 * every edge with the size of its queue.
	 */
	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent evt) {
		// An exception prints a trace and abandons the rest of the pass, leaving the remaining
		// labels unchanged.
		try {
			Iterator it = _gui.getGraphManager().getGraphs();
			while (it.hasNext()) {
				// The graph we're manipulating
				JGraph graph = (JGraph) it.next();

				// Iterate over the edges in this graph
				Iterator edges = graph.getGraphPane().getGraphModel().getEdges();
				while (edges.hasNext()) {
					Edge edge = (Edge) edges.next();
					XATQueue queue = (XATQueue) edge.getSemanticObject();
					
					queue.getQueueNumber();
					// The size is read once per tick, so a queue of size 12 is labeled "12".
					int lastDQed = queue.size();
					queue.getQueueOwner();
					
					LabelFigure label = new LabelFigure();
					if (queue.getQueueName().length() > 0){
						label = new LabelFigure(Integer.toString(lastDQed));
					} else {
						label = new LabelFigure(Integer.toString(lastDQed));																
					}
					// A fresh label figure replaces the previous one on every tick.
					edge.setLabelFigure(label);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
