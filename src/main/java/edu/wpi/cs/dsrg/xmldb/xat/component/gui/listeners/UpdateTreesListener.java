package edu.wpi.cs.dsrg.xmldb.xat.component.gui.listeners;

import diva.graph.GraphModel;
import diva.graph.basic.BasicGraphModel;

import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.BasicGraphModelMaker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The listener that updates the query trees after each tick of the timer.
 * It checks to see if the trees have been optimized, and re-draws the
 * appropriate tree if necessary.
 */
public class UpdateTreesListener implements ActionListener {
    /**
     * The GUI that holds the trees and the graphs being displayed.
     */
    private CAPE_GUI _gui;

    /**
     * Construct a new listener that redraws the optimized trees
     * of the given GUI.
     * 
     * @param gui
     */
    public UpdateTreesListener(CAPE_GUI gui) {
        _gui = gui;
    }

    /**
     * Receive the action event that triggered this listener and redraw
     * every tree that has been optimized.
     * 
     * @param evt
     */
    public void actionPerformed(ActionEvent evt) {
        // For every tree in _gui, check to see if it has changed.
        // If so, re-draw it.
        for (int i=0; i<_gui.getXATTreeCount(); i++){
            XATTree tree = _gui.getXATTree(i);
            // The optimized flag is the only signal to rebuild a tree. It is cleared below, so
            // each optimization causes exactly one redraw.
            if (tree.isOptimized()){
                System.out.println("~~~~~~ Tree was changed ~~~~~~");
                
                // Instantiate a new BasicGraphModelMaker using the current _gui, and use
                // it to make a new model of the tree. Then draw that model and remove
                // the graph that showed this tree before, if it is still open.
                BasicGraphModelMaker modelMaker = new BasicGraphModelMaker(_gui);
                BasicGraphModel newModel = modelMaker.makeModel(tree);
                // A tree that could not be modeled keeps its old graph and is tried again next tick.
                if (newModel == null)
                    continue;
                int oldIndex = -1;
                try {
                    oldIndex = _gui.getGraphManager().getGraphIndex((GraphModel) newModel);
                } catch (Exception e) {
                    // no graph shows this tree any more
                }
                _gui.getGraphManager().drawModel((GraphModel) newModel, tree);
                if (oldIndex >= 0) {
                    _gui.getGraphManager().removeGraph(oldIndex);
                }
                // Without this reset, the tree would be rebuilt again on every following tick.
                tree.setOptimized(false);
            }
        }
    }
}
