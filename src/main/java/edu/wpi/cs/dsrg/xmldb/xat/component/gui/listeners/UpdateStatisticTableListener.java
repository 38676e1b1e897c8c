package edu.wpi.cs.dsrg.xmldb.xat.component.gui.listeners;

import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.CAPETab;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.JTabbedPaneCAPE;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;

public class UpdateStatisticTableListener implements ActionListener{
    /**
     * The GUI whose graph manager holds the statistics tabs.
     */
    private CAPE_GUI _gui;
    
    /*----------------------
       Constructor
      ----------------------*/
    /**
     * Construct a new listener that refreshes the statistics tables
     * of the given GUI.
     */
    public UpdateStatisticTableListener(CAPE_GUI gui){
	_gui= gui;
    }

    /**
     * Receive the action event that triggered this listener and rebuild
     * the table on every statistics tab after the first.
     */
    public void actionPerformed(ActionEvent evt){
	try {
	    JTabbedPaneCAPE tp= _gui.getGraphManager().getStatsTabbedPane();
	    // The loop starts at 1, so tab 0 is never rebuilt. Each later tab's icon must be a CAPETab
	    // that holds the object to tabulate.
	    for (int i=1; i<tp.getTabCount(); i++){
		JScrollPane tablePane = _gui.getTableMaker().makeTable(((CAPETab)tp.getIconAt(i)).getXATQueryObject());
		// A newly built scroll pane replaces the old one, so the view shows current figures.
		// Scroll state is not carried over.
		tp.setComponentAt(i, tablePane);
	    }
	} catch (Exception e) {
	    // Any failure skips the remaining tabs until the next tick.
	    System.err.println("UpdateStatisticTableListener: Error handing action event.");
	}
    }
}
