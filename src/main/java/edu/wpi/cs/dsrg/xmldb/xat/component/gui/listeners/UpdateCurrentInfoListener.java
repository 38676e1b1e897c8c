package edu.wpi.cs.dsrg.xmldb.xat.component.gui.listeners;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A timer listener that appends new activity to one info panel and picks the source by the panel's
 * name. The panel's first component must be a JScrollPane whose view is a JTextArea.
 */
public class UpdateCurrentInfoListener implements ActionListener {
    private CAPE_GUI gui; //reference to the GUI that holds the query trees
    private JPanel panel;
    private int counter=0;
    /**
     * This stays null until the first "Distribution" tick. That tick only records a baseline and
     * prints nothing.
     */
    private boolean[] previousstate;	// Activity of each operator at the last reported change
    /**
     * Construct a new listener that updates the text of the given
     * info panel.
     * @param gui
     * @param panel
     */
    public UpdateCurrentInfoListener(CAPE_GUI gui, JPanel panel) {
        this.gui = gui;
        this.panel = panel;
    }

    /**
     * Receive the action event that triggered this listener and append
     * the new information matching the panel's name to its text area.
     * @param evt
     */
    public void actionPerformed(ActionEvent evt) {
        if (panel.getName()=="Operators"){
			counter++;	// This means we've seen another tick
            JScrollPane opStatusPane = (JScrollPane) panel.getComponent(0);
            JTextArea opStatusText = (JTextArea) opStatusPane.getViewport().getView();
            
            // Only tree 0 is reported, even when more trees are loaded.
            XATTree currentTree = gui.getXATTree(0);		// get the list of pending operations from this tree
            String opActivity = currentTree.getOperatorActivity();
            if (opActivity.length() > 0){
            	opStatusText.append(opActivity);
            } 
            // The activity is cleared after it is appended, so each entry is shown exactly once.
            currentTree.clearOperatorActivity();
            
            for (int i=0; i <panel.getComponentCount(); i++){
                panel.getComponent(i).repaint();
            }
            panel.repaint();
        } else if (panel.getName()=="Plan Migration"){
    		JScrollPane optStatusPane = (JScrollPane) panel.getComponent(0);
    		JTextArea migText = (JTextArea) optStatusPane.getViewport().getView();

            XATTree currentTree = gui.getXATTree(0);		// get the list of pending operations from this tree
            String treeMigration = currentTree.getMigrationActivity();
            if (treeMigration.length() > 0){
            	migText.append(treeMigration);
            } 
            currentTree.clearMigrationActivity();
            
            for (int i=0; i <panel.getComponentCount(); i++){
                panel.getComponent(i).repaint();
            }
            panel.repaint();
        } else if (panel.getName()=="Distribution"){			

            // Concatenates the nodes of every tree into one array. For example, trees of 3 and 4
            // nodes give 7 entries, in tree order.
            XATNode[] allnodes = new XATNode[0];
            for (int k = 0; k < gui.getXATTreeCount(); k++) {
                XATTree tree = gui.getXATTree(k);
            	XATNode[] tempnodes=allnodes.clone();
            	allnodes=new XATNode[tempnodes.length+tree.convertToArray().length];
            	int L=0;
            	while (L < tempnodes.length)
            	{
            		allnodes[L]=tempnodes[L];
            		L++;
            	}
            	XATNode[] newnodes = (tree.convertToArray());
            	int j=0;
            	while (j < newnodes.length)
            	{
            		allnodes[L]=newnodes[j];
                	j++;
            		L++;
            	}
            }   	
        	// Each operator must be an XATStreamOperator. The OBJECT_IDs across all trees must run
        	// from 1 to n, where n is the combined node count. OBJECT_ID "4" lands at index 3, and
        	// an id of 0 or above n throws.
        	boolean[] currentstate = new boolean[allnodes.length];		// Activity of each operator, indexed by OBJECT_ID - 1

            for (int k=0; k < allnodes.length; k++) {
            	currentstate[Integer.parseInt(((XATStreamOperator)allnodes[k].getOperator()).getProperty("OBJECT_ID"))-1]=((XATStreamOperator)allnodes[k].getOperator()).isActive();
            }
        	if (previousstate!=null && previousstate.length==currentstate.length)
        		{
        		boolean deep_equal=true;
        		// The node count matches the baseline here; when it changes, the baseline is
        		// recorded again below instead.
        		for (int k=0; k < currentstate.length; k++)
        			if (!(currentstate[k]==previousstate[k]))
        				{
        				deep_equal=false;
        				break;
        				}
        		if (!deep_equal)
        			{
					JScrollPane distStatusPane = (JScrollPane) panel.getComponent(0);
					JTextArea distText =(JTextArea) distStatusPane.getViewport().getView();
					for (int k=0; k < currentstate.length; k++)
						if (!(currentstate[k]==previousstate[k]))
						{
							if (currentstate[k])
								{		
								// Ids are reported 1-based, so a change at index 3 prints
								// "Operator 4 activated".
								distText.append("Operator "+ (k+1) + " activated" + "\n");
								}
							else
								distText.append("Operator "+ (k+1)+ " deactivated" + "\n");
						}
					distText.append("\n");
					// The baseline moves only when something changed. A blank line separates each
					// batch of changes.
					previousstate=currentstate.clone();
        			}
        		}
        	else
        	{
        		previousstate=currentstate.clone();
        		
        	}
           for (int i=0; i <panel.getComponentCount(); i++){
                panel.getComponent(i).repaint();
            }
            panel.repaint();
        } else if (panel.getName()=="Query Result"){			
			counter++;	// This means we've seen another tick
            JScrollPane resultDisplayPane = (JScrollPane) panel.getComponent(0);
            JTextArea resultDisplayText = (JTextArea) resultDisplayPane.getViewport().getView();
            
            // Results are read from the output queue of tree 0's root operator. They are cleared
            // after display, so each result appears once.
            XATQueue finalQueue = ((XATStreamOperator)gui.getXATTree(0).getRoot().getOperator()).getOutputQueue();
            String currentResult = finalQueue.getCurrentResult();
            if (currentResult.length() > 0){
            	resultDisplayText.append(currentResult);
            } 
            finalQueue.clearCurrentResult();
            
            for (int i=0; i <panel.getComponentCount(); i++){
                panel.getComponent(i).repaint();
            }
            panel.repaint();
        	
        }
    }
}
