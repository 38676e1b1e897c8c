package edu.wpi.cs.dsrg.xmldb.xat.component.gui.listeners;

import diva.canvas.Figure;
import diva.canvas.FigureLayer;
import diva.canvas.event.EventLayer;
import diva.canvas.event.LayerEvent;
import diva.canvas.interactor.AbstractInteractor;
import diva.graph.GraphController;
import diva.graph.basic.BasicGraphModel;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.JTabbedPaneCAPE;

import javax.swing.JScrollPane;

/**
 * Opens or selects a statistics tab for the operator or queue figure the mouse is released on. It
 * listens on the graph pane's background event layer, so clicks on empty canvas also arrive here,
 * with no figure source.
 */
public class StatsInteractor extends AbstractInteractor {

	/**
	 * The event layer
	 */
	private EventLayer _eventLayer;

	/**
	 * The figure layer
	 */
	private FigureLayer _figureLayer;

	/**
	 * The controller for this interactor
	 */
	private GraphController _controller;

	/**
	 * Create a new StatsInteractor which opens a statistics tab for
	 * the node or edge the mouse is released on.
	 * 
	 * @param controller
	 *            controller not to be null reference
	 */
	public StatsInteractor(GraphController controller) {
		_controller = controller;
		// Going through setEventLayer also registers this interactor as a layer listener. The
		// controller must be non-null, because it is dereferenced here.
		setEventLayer(_controller.getGraphPane().getBackgroundEventLayer());
		setFigureLayer(_controller.getGraphPane().getForegroundLayer());
	}

	/**
	 * Return the event layer that this interactor gets events from,
	 * or null if it's not listening for events.
	 */
	public EventLayer getEventLayer() {
		return _eventLayer;
	}

	/**
	 * Return the figure layer.
	 */
	public FigureLayer getFigureLayer() {
		return _figureLayer;
	}

	/**
	 * Consumes the event (if consuming is set) when the mouse is pressed.
	 */
	public void mousePressed(LayerEvent e) {
		if (!isEnabled()) {
			return;
		}
		if (isConsuming()) {
			e.consume();
		}
	}

	/**
	 * Opens the stats of the figure under the mouse, then consumes
	 * the event (if consuming is set).
	 */
	public void mouseReleased(LayerEvent e) {
		if (!isEnabled()) {
			return;
		}
		Figure figure = e.getFigureSource();
		if (figure != null) {
			// The figure's user object is mapped back through the graph model to its node or queue
			// before the tab is opened.
			openStats(_controller.getGraphModel().getSemanticObject(
				figure.getUserObject()));
		}
		if (isConsuming()) {
			e.consume();
		}
	}

	/**
	 * Open the stats for the given operator or queue. If a tab with the
	 * same title already exists it is selected, otherwise a new one is added.
	 * 
	 * @param semanticObject
	 */
	public void openStats(Object semanticObject) {
		JTabbedPaneCAPE statsTabbedPane =
			_controller.getStatsTabbedPane();
		BasicGraphModel model =
			(BasicGraphModel) _controller.getGraphModel();

		//name of the tab
		String title = new String("");
		try {
			if (semanticObject instanceof XATNode) {
				DagNode nodePeer = (DagNode) semanticObject;
				// An operator tab title is "T" + TREE_ID + "_O" + OBJECT_ID. For example, tree 2
				// and object 5 give "T2_O5".
				title = new String("T" + model.getProperty(model.getRoot(), "TREE_ID") + "_O" + nodePeer.getOperator().getProperty("OBJECT_ID"));

				// The table maker is given the node's operator rather than the node itself.
				semanticObject = ((XATNode) semanticObject).getOperator();
			} else if (semanticObject instanceof XATQueue) {
				XATQueue queuePeer = (XATQueue) semanticObject;
				// A named queue uses its own name as the prefix, so queue "Q1" owned by object 3
				// with number 0 gives "Q1_O3_Q0". An unnamed queue falls back to the tree prefix,
				// giving "T2_O3_Q0". In both cases the object id comes from the first owner.
				if (queuePeer.getQueueName().length() > 0) {
					title =
						new String(
							(queuePeer.getQueueName())
								+ "_O"
								+ (((XATStreamOperator) queuePeer
									.getQueueOwner().get(0))
									.getProperty("OBJECT_ID"))
								+ "_Q"
								+ queuePeer.getQueueNumber());
				} else {
					title =
						new String(
							"T"
								+ model.getProperty(
									model.getRoot(),
									"TREE_ID")
								+ "_O"
								+ (((XATStreamOperator) queuePeer
									.getQueueOwner().get(0))
									.getProperty("OBJECT_ID"))
								+ "_Q"
								+ queuePeer.getQueueNumber());
				}
			} 
		} catch (Exception e) {
		}

		//search for the tab in the GraphManager tab panel
		//if it finds the tab, select it
		boolean makeNewTab = true;
		// Tabs are matched by title alone, so any two objects that produce the same title share
		// one tab.
		for (int i = 0; i < statsTabbedPane.getTabCount(); i++) {
			if (statsTabbedPane.getTitleAt(i).equals(title)) {
				statsTabbedPane.setSelectedIndex(i);
				makeNewTab = false;
				break;
			}
		}

		if (makeNewTab) {
			JScrollPane tablePane =
				_controller.getGUI().getTableMaker().makeTable(
					semanticObject);

			//create a new tab if it doesn't exist.				
			statsTabbedPane.addTab(title, semanticObject, tablePane, "STATS");
			// addTab appends the tab, so the new tab is the last index.
			statsTabbedPane.setSelectedIndex(statsTabbedPane.getTabCount() - 1);
			
			// Keep the statistics on the tabs updated.
			_controller.getGUI().getUpdateStatisticTableTimer().start();
		}
	}

	/**
	 * Set the event layer for this selection interactor.
	 */
	public void setEventLayer(EventLayer l) {
		// Detach from the old layer first, otherwise events would arrive twice. The new layer must
		// be non-null.
		if (_eventLayer != null) {
			_eventLayer.removeLayerListener(this);
		}

		_eventLayer = l;
		_eventLayer.addLayerListener(this);
	}

	/**
	 * Set the foreground layer.
	 */
	public void setFigureLayer(FigureLayer l) {
		_figureLayer = l;
	}

}
