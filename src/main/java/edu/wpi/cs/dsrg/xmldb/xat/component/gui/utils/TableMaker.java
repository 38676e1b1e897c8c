package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableMaker  {
	
	private CAPE_GUI _gui;
	private JTable _table;
	
	/**
	 * Instantiate a TableMaker.
	 * 
	 * @param gui The parent gui who is requesting the table.
	 */
	 public TableMaker( CAPE_GUI gui ) {
		_gui = gui;
	}
	
	/**
	* Returns table reference (null if none created yet).
	 */
	public JTable getTable() {
		return _table;
	}	
		
	/**
	* Constructs the statistics table for the given Query Object.
	 * 
	 * @return The scrollable JTable
	 */
	public JScrollPane makeTable( Object queryObject ) {
		
		// Create the table from the StatsTableModel.
		StatsTableModel statsTableModel = new StatsTableModel(_gui);
		// update must run before getColumnHeaders, because the headers are set by update.
		JTable table = new JTable( statsTableModel.update(queryObject), statsTableModel.getColumnHeaders() );
		_table = table;
		// Auto-resize is off so the fixed widths below hold, and a horizontal scrollbar appears
		// when there are many time columns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableColumnModel tcm = table.getColumnModel(); 
		
		// Format column sizes.
		TableColumn column = null;
		for (int i=0; i < tcm.getColumnCount(); i++) {
			column = tcm.getColumn(i);
			if (i == 0)
				column.setPreferredWidth(280);
			else column.setPreferredWidth(80);
		}

		// Add a scrollbar and return.
		JScrollPane scrollPane = new JScrollPane( table );
		scrollPane.setWheelScrollingEnabled(true);
		// One scroll step equals one 80-pixel time column.
		scrollPane.getHorizontalScrollBar().setUnitIncrement(80);
		
		return scrollPane;
	}
	
}
