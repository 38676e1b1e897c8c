package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.SystemObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.storage.StatisticValue;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.table.AbstractTableModel;

/**
 * Table model with one row per selected statistic and one column per stored time value, after a
 * leading name column.
 */
@SuppressWarnings("serial")
public class StatsTableModel extends AbstractTableModel {

	/** The column headers. */
	private String [] columnHeaders;

	private Object[][] data;

	private CAPE_GUI _gui;

	/**
	 * Construct an instance of StatTableModel for the given gui.
	 * 
	 */
	public StatsTableModel( CAPE_GUI gui ) {
		_gui = gui;
	}

	/**
	 * Returns the number of columns.
	 */
	public int getColumnCount() {
		// columnHeaders and data stay null until update has run once.
		return columnHeaders.length;
	}

	/**
	 * Returns the column headers.
	 */
	public String [] getColumnHeaders() {
		return columnHeaders;
	}	

	/**
	 * Returns the row count.
	 */
	public int getRowCount() {
		return data.length;
	}

	/**
	 * Returns Object at row and column specified.
	 */
	public Object getValueAt(int row, int col) {
		return data[row][col];
	}

	/**
	 * Returns a data set based on the statistics to be displayed for the given type of Query Object. 
	 * 
	 * @param queryObject
	 * @return The method returns a 2D array of Objects representing the statistics. 
	 * The rows represent the different stata and the columns represent the time.
	 */
	public Object[][] update( Object queryObject ) {

		// Get selected statistics from our OptionsStorage.
		ArrayList statBoxes = new ArrayList();
		// Any exception here leaves statBoxes empty, which leads to the "No Statistics Selected."
		// table.
		try {
			if (queryObject instanceof XATTree) {
				_gui.getPanelMaker().makePanel("SELECT_TREE_STATS");
				statBoxes = (ArrayList)_gui.getOptionsStorage().getOptions("SELECT_TREE_STATS");

			}
			else if (queryObject instanceof XATQueue) {
				_gui.getPanelMaker().makePanel("SELECT_QUEUE_STATS");
				statBoxes = (ArrayList)_gui.getOptionsStorage().getOptions("SELECT_QUEUE_STATS");
			}
			else if (queryObject instanceof XATStreamOperator || queryObject instanceof XATNode) {
				_gui.getPanelMaker().makePanel("SELECT_OPERATOR_STATS");
				statBoxes = (ArrayList)_gui.getOptionsStorage().getOptions("SELECT_OPERATOR_STATS");
			}
			else if ( queryObject instanceof SystemObject) {
				_gui.getPanelMaker().makePanel("SELECT_SYSTEM_STATS");
				statBoxes = (ArrayList)_gui.getOptionsStorage().getOptions("SELECT_SYSTEM_STATS");
			}
			else if (queryObject instanceof File){
				// A File builds its panel but adds no check boxes, so it also ends in the empty
				// table.
				_gui.getPanelMaker().makePanel("SELECT_FILE_STATS");
				//TODO Get file stats for this file
				
			} 
			else {
				System.err.println("Unable to update the statistics for the given XATQueryObject.");
			}
		} catch (Exception e) {
			System.err.println("StatsTableModel: Error retrieving selected statistics from OptionsStorgage.");
		}

		ArrayList selectedStats = new ArrayList();
		ArrayList statValues = new ArrayList();

		//Find user-checked boxes
		for (int i=0; i < statBoxes.size(); i++) {
			JCheckBox statBox = (JCheckBox)statBoxes.get(i);
			if (statBox.isSelected())
				selectedStats.add(statBox.getText());
		} //end for
		selectedStats.trimToSize();

		if (selectedStats.size() > 0) {

			// Populate table for each checked box and for each time value.
			_gui.getStatisticStorage().update(queryObject);
			// The column count comes from the first selected statistic's stored values, plus one
			// for the name column. For example, 4 values give 5 columns.
			int numColumns = ((ArrayList)_gui.getStatisticStorage().getStatistic(queryObject, (String)selectedStats.get(0))).size() + 1;
			// With no stored values the table still gets two columns, so column 1 can hold the
			// zero placeholder.
			if (numColumns == 1) {
				columnHeaders = new String[numColumns + 1];
				data = new Object[selectedStats.size()][numColumns + 1];
			}
			else {
				columnHeaders = new String[numColumns];
				data = new Object[selectedStats.size()][numColumns];
			}
			columnHeaders[0] = "Statistic";

			// For each statistic...
			for (int i=0; i < data.length; i++) {

				// Add the statistic
				data[i][0] = selectedStats.get(i);

				// Get the statistic's values over the time stored.
				int colCount = 0;
				statValues = (ArrayList)_gui.getStatisticStorage().getStatistic(queryObject, (String)data[i][0]);
				statValues.trimToSize();
				if (statValues.size() != 0) {

					// Values are written from the last column backwards. With 3 values, element 0
					// goes to column 3 and element 2 goes to column 1.
					colCount = statValues.size();
					for (int j=0; j < statValues.size(); j++) {
						StatisticValue pair = (StatisticValue)statValues.get(j);
						data[i][colCount] = pair.getValue();
						// Headers are overwritten for each row, so the last statistic's times
						// label the columns.
						columnHeaders[colCount] = pair.getTime();
						colCount--;
					} //end for
				}
				else {
					// A statistic with no history shows a single zero at time "00:00:00".
					data[i][1] = new Double(0);
					columnHeaders[1] = "00:00:00";
				}
			} //end for
		} //end if	
		else {
			// With nothing selected, the table is a single empty cell under a message header.
			columnHeaders = new String[1];
			columnHeaders[0] =  "No Statistics Selected.";
			data = new Object[1][1];
			data[0][0] =  "";
		}
		return data;
	}
}
