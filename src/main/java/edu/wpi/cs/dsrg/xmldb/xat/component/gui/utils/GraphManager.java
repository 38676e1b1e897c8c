package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import diva.graph.GraphController;
import diva.graph.GraphModel;
import diva.graph.GraphPane;
import diva.graph.JGraph;
import diva.graph.basic.BasicGraphController;
import diva.graph.basic.BasicLayoutTarget;
import diva.graph.layout.GlobalLayout;
import diva.graph.layout.LevelLayout;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This is a class that manages the graphs and TabbedPanes of the gui.
 */
public class GraphManager {

    /**
     * Both this field and model hold the values from the most recent drawModel call.
     */
    private XATQueryObject queryObject;
    /** This is a reference to CAPE_GUI. */
    private CAPE_GUI _gui;

    /** Array of all graphs seen */
    private ArrayList _graphs;

    /**
     * These panes are injected through the setters and must be set before drawModel, which uses
     * both.
     */
    private JTabbedPaneCAPE _graphTabbedPane;
    private JTabbedPaneCAPE _statsTabbedPane;

    private GraphModel model;


    public GraphManager(CAPE_GUI gui) {
        _gui = gui;
        _graphs = new ArrayList();
    }


    /**
     * Add to "graphs" array
     */
    public void addGraph(JGraph graph) {
        _graphs.add(graph);
    } // End of addGraph


    /**
     * Draw the model as a new graph, add it to the "graphs" array
     * and show it in a new tab
     */
    public void drawModel(GraphModel mod, XATQueryObject obj) {
        model = mod;
        queryObject = obj;
        JGraph graph = null;
        // Each graph gets its own BasicGraphController, bound to the GUI.
        graph = new JGraph(new GraphPane(new BasicGraphController(_gui), mod));

        // --------- Select Panel to Show the Statistics --------
        graph.getGraphPane().getGraphController().setStatsTabbedPane(_statsTabbedPane);

        // Graphs and tabs are added together, so graph i sits in tab i. removeGraph(int) relies on
        // this.
        _graphs.add(graph);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(graph);

        // --------- Select Panel ------------
        String tabName =  new String("StreamShield Graph");
        // An XATTree gets a title from its TREE_ID, for example "Query (Tree Id: 1)". Any other
        // object keeps the default title.
        if ( obj instanceof XATTree ) // get the name of the tree
            tabName =  new String("Query (Tree Id: "+((XATTree)obj).getProperty("TREE_ID")+")");
        _graphTabbedPane.addTab(tabName,
                                obj, panel,"QUERY");
    } // End of drawModel

    /**
     * Get specific element in "graphs" array
     */
    public JGraph getGraph(int index) {
        // A bad index throws IndexOutOfBoundsException.
        return (JGraph) _graphs.get(index);
    } // End of getGraph


    /**
     * Get all
     */
    public Iterator getGraphs() {
        return _graphs.iterator();
    } // End of getGraphs


    public JTabbedPaneCAPE getGraphTabbedPane() {
        return _graphTabbedPane;
    }


    public JTabbedPaneCAPE getStatsTabbedPane()
    {
        return _statsTabbedPane;
    }


    /**
     * Builds a new pane that is stored in neither field.
     */
    protected Component initializeTabbedPaneRaindrop() {
        JTabbedPaneCAPE newTabbedPane = new JTabbedPaneCAPE(SwingConstants.TOP,
                                                SwingConstants.HORIZONTAL, _gui);
        return newTabbedPane;
    }


    public void redrawGraph(JGraph graph) {
        GraphController controller = graph.getGraphPane()
                                         .getGraphController();
        // create a new LevelLayout
        BasicLayoutTarget target = new BasicLayoutTarget(controller);
        // LevelLayout arranges the nodes in levels below the model's root.
        GlobalLayout layout = new LevelLayout(target);
        // Layout the graph
        layout.layout(graph.getGraphPane().getGraphModel().getRoot());
    } // End of redrawGraph

    public void redrawGraph(int position) {
        redrawGraph((JGraph) _graphs.get(position));
    } // End of redrawGraph


    /**
     * Remove from "graphs" array
     */
    public void removeGraph(JGraph graph) {
        _graphs.remove(graph);
    } // End of removeGraph


    /**
     * Remove specific element from "graphs" array
     */
    public void removeGraph(int index) {
        // Removes the list entry and the tab at the same index, keeping graph i and tab i
        // together.
        _graphs.remove(index);
        _graphTabbedPane.remove(index);
    } // End of removeGraph


    public void setGraphTabbedPane(JTabbedPaneCAPE t) {
        _graphTabbedPane = t;
    }


    public void setStatsTabbedPane(JTabbedPaneCAPE t)
    {
        _statsTabbedPane = t;
    }

    // return the index of the graph with the same model. make sure it exists.
    public int getGraphIndex(GraphModel m) throws Exception{
        // Returns the position of the first graph whose root TREE_ID matches the root of m. If
        // none matches, an Exception is thrown.
        Iterator it = getGraphs();
        int idx=0;
        while(it.hasNext()){
          JGraph g=(JGraph)it.next();
          GraphModel mod = g.getGraphPane().getGraphModel();
          Object id = mod.getProperty(mod.getRoot(), "TREE_ID");
          Object otherId = m.getProperty(m.getRoot(), "TREE_ID");
          if (id == null ? otherId == null : id.equals(otherId))
            return idx;
          idx++;
        }
        throw new Exception("No graph exists for this model.");
    }


}
