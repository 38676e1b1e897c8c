/*
 * Routes menu and button actions of the statistics GUI to handlers, choosing each one by its
 * action command text in a single if-else chain inside actionPerformed. Most branches open a named
 * child frame through the shared FramesManager, or raise it if it is already open, and a matching
 * OK, CANCEL or OK_CLOSE command later calls removeOpenFrame with the same name. No widgets are
 * held here: handlers fetch checkboxes, text fields and the file chooser by key from the
 * OptionsStorage, so each key used here must match the key under which the frame was stored. Plot
 * OK handlers read the checked boxes, resolve ids through the tree storage, check the update
 * frequency and open a StatsPlotLive in a cascaded window.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.listeners;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.storage.OptionsStorage;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.CAPETab;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.FramesManager;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.JTabbedPaneCAPE;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.PlotFromFile;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.PlotFromFileQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.StatsPlotLive;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Keeps no state beyond the GUI reference, so each decision depends only on the action command and
 * on what the GUI's frame manager, option storage and tree storage hold when the event arrives.
 */
public class CAPEListener implements ActionListener{
	/**
	 * Stores the GUI whose managers and storages the branches work through; nothing else is set
	 * up, so the listener can handle events as soon as it is registered.
	 */
	public CAPEListener (CAPE_GUI gui) {
		_gui = gui;
	}
	
	/**
	 * Tests the command against each known command text in turn and runs the first branch that
	 * matches; a command that matches none does nothing. The message dialogs shown here are modal,
	 * so a handler waits at each one until the user dismisses it.
	 */
	public void actionPerformed (ActionEvent e) {
		
		// Scratch list used only by the select-all and deselect-all branches, each of which loads
		// one checkbox list from the option storage and sets every box in it.
		ArrayList objs;
		// The screen size from the toolkit is the basis for each frame position below: subtracting
		// a fixed offset from half the screen width and height puts a frame's top-left corner left
		// of and above the centre, with offsets chosen per frame.
		Toolkit tk = Toolkit.getDefaultToolkit();
		
		//PLOT COMMANDS
		//command for the plot menu to be selected
		if (e.getActionCommand() == "WHAT_TO_PLOT") {
			
			// The command text is also the frame key, so the isOpenFrame and toFront calls below
			// depend on the command staying WHAT_TO_PLOT, the name makeNewFrame registers.
			String c = e.getActionCommand();
			FramesManager fm = _gui.getFramesManager();
			// make sure only one frame is opened at a given time
			if (fm.isOpenFrame(c))
				fm.toFront(c);
			else {
				// The tree count lookup sits inside try so that a failure there is treated as no
				// trees loaded: it logs to standard error and shows an information dialog instead
				// of opening the frame.
				try {
					if(_gui.getXATTreeCount() == 0) {
						JOptionPane.showMessageDialog(null, "There are no statistics to plot.", "Plot Statistic(s) Information", JOptionPane.INFORMATION_MESSAGE);
					} else {
						// Placed at half the screen minus 100 in each direction; on a 1280x1024
						// screen that is (540, 412). Multiplying by 0.5 here gives the same result
						// as the division by 2 used elsewhere.
						fm.makeNewFrame("WHAT_TO_PLOT", "Select Statistics to Plot",  new Point(new Double(tk.getScreenSize().getWidth()*0.5-100).intValue(),new Double(tk.getScreenSize().getHeight()*0.5-100).intValue()));
					}
				} catch (Exception ex) {
					System.err.println ("No trees have been loaded.");
					JOptionPane.showMessageDialog(null, "There are no statistics available.", "Display Statistic(s) Information", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
		
		// Command for the OK button in the plot options frame (what should be plotted)
		else if (e.getActionCommand() == "WHAT_TO_PLOT_OK") {
			
			// Checks each radio button stored under WHAT_TO_PLOT and, for every selected one,
			// opens or raises the frame named by its action command; a selected button whose
			// command matches none of the five names opens nothing.
			ArrayList radios = (ArrayList) _gui.getOptionsStorage().getOptions("WHAT_TO_PLOT");
			for (int i = 0; i < radios.size(); i++) {
				JRadioButton r = (JRadioButton) radios.get(i);
				if (r.isSelected()) {
					if (r.getActionCommand().equals("PLOT_TREE_STATS")) {
						FramesManager fm = _gui.getFramesManager();
						if (fm.isOpenFrame("PLOT_TREE_STATS"))
							fm.toFront("PLOT_TREE_STATS");
						else
							fm.makeNewFrame("PLOT_TREE_STATS", "Plot Tree Statistics", new Point(new Double(tk.getScreenSize().getWidth()/2-325).intValue(),new Double(tk.getScreenSize().getHeight()/2-150).intValue()));
					}
					else if (r.getActionCommand().equals("PLOT_QUEUE_STATS")) {
						FramesManager fm = _gui.getFramesManager();
						if (fm.isOpenFrame("PLOT_QUEUE_STATS"))
							fm.toFront("PLOT_QUEUE_STATS");
						else
							fm.makeNewFrame("PLOT_QUEUE_STATS", "Plot Queue Statistics", new Point(new Double(tk.getScreenSize().getWidth()/2-275).intValue(), new Double(tk.getScreenSize().getHeight()/2-200).intValue()));
					}
					else if (r.getActionCommand().equals("PLOT_OPERATOR_STATS")) {
						FramesManager fm = _gui.getFramesManager();
						if (fm.isOpenFrame("PLOT_OPERATOR_STATS"))
							fm.toFront("PLOT_OPERATOR_STATS");
						else
							fm.makeNewFrame("PLOT_OPERATOR_STATS", "Plot Operator Statistics", new Point(new Double(tk.getScreenSize().getWidth()/2-300).intValue(),new Double(tk.getScreenSize().getHeight()/2-250).intValue()));
					}
					else if (r.getActionCommand().equals("PLOT_SYSTEM_STATS")) {
						FramesManager fm = _gui.getFramesManager();
						if (fm.isOpenFrame("PLOT_SYSTEM_STATS"))
							fm.toFront("PLOT_SYSTEM_STATS");
						else
							fm.makeNewFrame("PLOT_SYSTEM_STATS", "Plot System Statistics", new Point(new Double(tk.getScreenSize().getWidth()/2-325).intValue(),new Double(tk.getScreenSize().getHeight()/2-150).intValue()));
					}
					else if (r.getActionCommand().equals("PLOT_FILE_STATS")) {
						FramesManager fm = _gui.getFramesManager();
						// The clearing runs before the open-or-raise check, so earlier per-file
						// choices are dropped even when the file frame is already open and only
						// brought to the front.
						_gui.getOptionsStorage().setOptions("PLOT_FILE_STATS_OPTIONS", null); //reset options for stats to plot
						if (fm.isOpenFrame("PLOT_FILE_STATS"))
							fm.toFront("PLOT_FILE_STATS");
						else
							fm.makeNewFrame("PLOT_FILE_STATS", "Plot Statistics from File", new Point(new Double(tk.getScreenSize().getWidth()/2-300).intValue(),new Double(tk.getScreenSize().getHeight()/2-250).intValue()));
					}
				}
			}
			// Runs after the loop whether or not a button was selected or a frame was opened, so
			// the chooser frame is always removed from the manager once OK is pressed.
			_gui.getFramesManager().removeOpenFrame("WHAT_TO_PLOT");
		}
		
		// Command for the CANCEL button in the plot options frame (what should be plotted)
		else if (e.getActionCommand() == "WHAT_TO_PLOT_CANCEL") {
			// Cancel reads no options and only removes the chooser frame from the manager.
			_gui.getFramesManager().removeOpenFrame("WHAT_TO_PLOT");
		}
		
		// Command to select a tree to plot
		else if (e.getActionCommand() == "PLOT_TREE_STATS") {
			// Same open-or-raise pattern as the chooser, but the empty-tree case is checked with
			// no try, so here a failure of getXATTreeCount is not turned into a message.
			FramesManager fm = _gui.getFramesManager();
			if (fm.isOpenFrame("PLOT_TREE_STATS"))
				fm.toFront("PLOT_TREE_STATS");
			else if (_gui.getXATTreeCount() == 0) {
				JOptionPane.showMessageDialog(null, "There are no statistics to plot.", "Plot Statistic(s) Information", JOptionPane.INFORMATION_MESSAGE);
			} else
				fm.makeNewFrame("PLOT_TREE_STATS", "Plot Tree Statistics", new Point(new Double(tk.getScreenSize().getWidth()/2-320).intValue(),new Double(tk.getScreenSize().getHeight()/2-150).intValue()));
		}
		
		// Command for the OK button in the select to tree to plot frame
		else if (e.getActionCommand() == "PLOT_TREE_STATS_OK") {
			// With no graph tabs the handler stops before any widgets are read, and the selection
			// frame stays registered with the manager.
			if(_gui.getGraphManager().getGraphTabbedPane().getTabCount()==0) {
				JOptionPane.showMessageDialog(null, "There are no trees available to plot.", "Plot Tree Statistics Information", JOptionPane.INFORMATION_MESSAGE);
			} else {
				// The outer catch covers any failure while reading widgets or building the plot;
				// it prints the stack trace and shows the update-frequency error dialog.
				try {
					FramesManager fm = _gui.getFramesManager();
					
					// The selection frame is the parent of the error dialogs below and carries the
					// wait cursor while the plot is built.
					JFrame f = fm.getFrame("PLOT_TREE_STATS");
					// Both checkbox lists and the frequency field must be stored under these keys;
					// a missing key yields null, which fails at its first use and ends in the
					// outer catch.
					ArrayList statBoxes = (ArrayList) _gui.getOptionsStorage().getOptions("PLOT_SELECT_TREE_STATS");
					ArrayList treeBoxes = (ArrayList) _gui.getOptionsStorage().getOptions("PLOT_SELECT_TREES");
					JTextField freqTextField = (JTextField) _gui.getOptionsStorage().getOptions("PLOT_TREE_STATS_FREQUENCY");
					
					ArrayList selectedStats = new ArrayList();
					ArrayList selectedTrees = new ArrayList();
					
					// Collects the label text of each checked statistic box in list order; those
					// labels, not the boxes, are what the plot receives.
					for (int i = 0; i < statBoxes.size(); i++) {
						if (((JCheckBox)statBoxes.get(i)).isSelected())
							selectedStats.add(((JCheckBox)statBoxes.get(i)).getText());
					}
					// Tree boxes are read the same way, giving the labels of the checked trees in
					// list order.
					for (int i = 0; i < treeBoxes.size(); i++) {
						if (((JCheckBox)treeBoxes.get(i)).isSelected())
							selectedTrees.add(((JCheckBox)treeBoxes.get(i)).getText());
					}
					
					// Resolved trees, in the order of the checked tree boxes.
					ArrayList actualTrees = new ArrayList();
					try{
						for (int i = 0; i < selectedTrees.size(); i++) {
							// Drops the first character of the box label to form the id passed to
							// getTree, so a label such as T3 is looked up as 3; an empty label
							// makes substring throw, which the catch below handles.
							String actualObjectID = ((String)selectedTrees.get(i)).substring(1);
							actualTrees.add((XATTree)_gui.getTreeStorage().getTree(actualObjectID));
						}
					} catch (Exception q) {
						// A failed lookup stops the loop and shows this error, yet plotting still
						// goes ahead with the trees resolved before the failure, and with none if
						// the first lookup fails.
						JOptionPane.showMessageDialog(f, "The XATTree with the given objectID does not exist.", "XATTree Error", JOptionPane.ERROR_MESSAGE);
					}
					
					// checkFreqFormat decides whether the frequency text is acceptable; only then
					// is a plot built, and the raw text is handed to StatsPlotLive as it is.
					if (_gui.checkFreqFormat(freqTextField)) {
						// Wait cursor on the selection frame while StatsPlotLive is constructed
						// and its window shown; it is set back to the default once the window is
						// visible.
						f.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						StatsPlotLive plot = new StatsPlotLive(selectedStats, actualTrees, freqTextField.getText());
						JFrame plotFrame = new JFrame("Plot Tree Statistics");
						//cascade the plot frames
						if (fm.getOpenPlotsCount() > 4)
							fm.resetOpenPlotsCount();
						// Cascade position: x is a third of the screen width minus 50 plus 22 per
						// open plot, y is 22 per open plot. On a 1280-wide screen with a count of
						// 2, 1280/3 truncates to 426, giving (420, 44). The count is checked
						// against 4 and reset before it is used here.
						plotFrame.setLocation(new Double(tk.getScreenSize().getWidth()/3).intValue()-50+(fm.getOpenPlotsCount()*22), fm.getOpenPlotsCount()*22);
						// Counted after placement, so the next plot lands one 22-pixel step
						// further right and down.
						fm.incrementOpenPlotsCount();
						// Closing a plot window disposes only that window rather than hiding it or
						// ending the program.
						plotFrame.setDefaultCloseOperation(plotFrame.DISPOSE_ON_CLOSE);
						plotFrame.getContentPane().add(plot);
						// pack sizes the window from the plot's preferred size before it is made
						// visible.
						plotFrame.pack();
						plotFrame.setVisible(true);
						f.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
					else {
						JOptionPane.showMessageDialog(f, "Update frequency must be an integer.", "Update Frequency Error", JOptionPane.ERROR_MESSAGE);
						f.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
					// Runs on both outcomes of the frequency check, so the selection frame is
					// removed from the manager after a rejected frequency as well as after a
					// successful plot.
					_gui.getFramesManager().removeOpenFrame("PLOT_TREE_STATS");
				} catch (Exception exp) {
					exp.printStackTrace();
					JOptionPane.showMessageDialog(null, "Update frequency must be an integer.", "Update Frequency Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		
		
		
		// Command for the CANCEL button in the select to tree to plot frame
		else if (e.getActionCommand() == "PLOT_TREE_STATS_CANCEL") {
			_gui.getFramesManager().removeOpenFrame("PLOT_TREE_STATS");
		}
		
		// Command for the Select All button in the select to tree to plot frame
		else if (e.getActionCommand() == "PLOT_TREE_STATS_SELECT_ALL") {
			// Sets only the statistic boxes; the tree boxes stored under PLOT_SELECT_TREES keep
			// their state.
			objs = (ArrayList) _gui.getOptionsStorage().getOptions("PLOT_SELECT_TREE_STATS");
			for (int i = 0; i < objs.size(); i++)
				((JCheckBox)objs.get(i)).setSelected(true);
		}
		
		// Command for the Deselect All button in the select to tree to plot frame
		else if (e.getActionCommand() == "PLOT_TREE_STATS_DESELECT_ALL") {
			objs = (ArrayList) _gui.getOptionsStorage().getOptions("PLOT_SELECT_TREE_STATS");
			for (int i = 0; i < objs.size(); i++)
				((JCheckBox)objs.get(i)).setSelected(false);
		}
		
		// Command to select statistics files to plot
		else if (e.getActionCommand() == "PLOT_FILE_STATS") {
			// Opened by this command, the file frame keeps any earlier per-file options, because
			// in this listener only the WHAT_TO_PLOT_OK route clears PLOT_FILE_STATS_OPTIONS.
			FramesManager fm = _gui.getFramesManager();
			if (fm.isOpenFrame("PLOT_FILE_STATS"))
				fm.toFront("PLOT_FILE_STATS");
			else
				fm.makeNewFrame("PLOT_FILE_STATS", "Plot Statistics from File", new Point(new Double(tk.getScreenSize().getWidth()/2-320).intValue(),new Double(tk.getScreenSize().getHeight()/2-150).intValue()));
		}
		
		// Command for the BROWSE button in the plot statistics from file frame
		else if (e.getActionCommand() == "PLOT_FILE_STATS_BROWSE") {
			FramesManager fm = _gui.getFramesManager();
			OptionsStorage os = _gui.getOptionsStorage();
			// The chooser is shared through the option storage, so multi-selection, files-only
			// mode, button text and title are set again on each browse rather than assumed from an
			// earlier use.
			JFileChooser fileBrowser = (JFileChooser) os.getOptions("FILE_BROWSER");
			
			fileBrowser.setMultiSelectionEnabled(true);
			fileBrowser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileBrowser.setApproveButtonText("Select");
			fileBrowser.setControlButtonsAreShown(true);
			fileBrowser.setDialogTitle("Select Statistics File(s)");
			// Nothing is added unless the dialog is approved. The loop below reads the selected
			// files the chooser holds after it closes.
			if (fileBrowser.showOpenDialog(fm.getFrame("PLOT_FILE_STATS")) != JFileChooser.APPROVE_OPTION)
				return;
			// The file list is the text area that is the view of the stored scroll pane's
			// viewport; if the view is anything else the cast fails.
			JScrollPane scrollPane = (JScrollPane)os.getOptions("PLOT_FILE_STATS_SCROLL_PANE");
			JTextArea filesTextArea = (JTextArea) scrollPane.getViewport().getView();
			// pos is the insertion point and starts at 0, so new paths go in at the top, ahead of
			// any text already there, in the order the chooser returns them. For /a.csv then
			// /b.csv: /a.csv goes in at 0 and pos becomes 6, the newline at 6 and pos becomes 7,
			// then /b.csv goes in at 7.
			String file = new String();
			int i = 0, pos = 0;
			// getSelectedFiles is asked again on each pass; it returns the selection from the
			// dialog that has just been approved.
			while (i < fileBrowser.getSelectedFiles().length) {
				file = fileBrowser.getSelectedFiles()[i].getPath();
				filesTextArea.insert(file, pos);
				pos += file.length();
				filesTextArea.insert("\n", pos);
				i++; pos++;
			}
		}
		
		// Command for the OK button in the plot statistics from file frame
		else if (e.getActionCommand() == "PLOT_FILE_STATS_OK") {
			FramesManager fm = _gui.getFramesManager();
			// Creates the per-file options frame without an open check and only then removes the
			// file frame, so both are registered for a moment.
			fm.makeNewFrame("PLOT_FILE_STATS_OPTIONS", "Select Statistics to Plot for Each File", new Point(new Double(tk.getScreenSize().getWidth()/2-350).intValue(),new Double(tk.getScreenSize().getHeight()/2-180).intValue()));
			_gui.getFramesManager().removeOpenFrame("PLOT_FILE_STATS");
		}
		
		// Command for the CANCEL button in the plot statistics from file frame
		else if (e.getActionCommand() == "PLOT_FILE_STATS_CANCEL") {
			_gui.getFramesManager().removeOpenFrame("PLOT_FILE_STATS");
		}
		
		// Command for the Select All button for the statistics to plot from file
		else if (e.getActionCommand() == "PLOT_FILE_STATS_SELECT_ALL") {
			// These are the per-file statistic boxes under PLOT_FILE_STATS_BOXES, not the tree,
			// queue or operator lists.
			objs = (ArrayList) _gui.getOptionsStorage().getOptions("PLOT_FILE_STATS_BOXES");
			for (int i = 0; i < objs.size(); i++)
				((JCheckBox)objs.get(i)).setSelected(true);
		}
		
		// Command for the Deselect All button for the statistics to plot from file
		else if (e.getActionCommand() == "PLOT_FILE_STATS_DESELECT_ALL") {
			objs = (ArrayList) _gui.getOptionsStorage().getOptions("PLOT_FILE_STATS_BOXES");
			for (int i = 0; i < objs.size(); i++)
				((JCheckBox)objs.get(i)).setSelected(false);
		}
		
		// Command for selecting a plot type in the PLots from File Option frame
		else if (e.getActionCommand() == "PLOT_FILE_SELECT_TYPE") {
			// no action is taken for this command
		}
		
		// Command for the OK button in the plot statistics from file frame
		else if (e.getActionCommand() == "PLOT_FILE_OPTION_STATS_OK") {
			JFrame fN = new JFrame();
			fN.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			FramesManager fm = _gui.getFramesManager();
			OptionsStorage os = _gui.getOptionsStorage();
			// The options frame is the dialog parent and carries the wait cursor; the statistic
			// boxes, the map from query objects to checkboxes and the frequency field all come
			// from option storage.
			JFrame f = fm.getFrame("PLOT_FILE_STATS_OPTIONS");
			ArrayList fileStats = (ArrayList) os.getOptions("PLOT_FILE_STATS_BOXES");
			// Keys are PlotFromFileQueryObject instances and values are their checkboxes; the loop
			// below collects the keys whose box is checked.
			Hashtable queryObjects = (Hashtable) os.getOptions("PLOT_FILE_STATS_QOBJECTS");
			JTextField freqTextField = (JTextField) os.getOptions("PLOT_FILE_STATS_FREQUENCY");
			
			ArrayList selectedFileStats = new ArrayList();
			ArrayList selectedQueryObjects = new ArrayList();
			
			for (int i = 0; i < fileStats.size(); i++) {
				if (((JCheckBox)fileStats.get(i)).isSelected())
					selectedFileStats.add(((JCheckBox)fileStats.get(i)).getText());
			}
			// Hashtable enumeration order is unspecified, so the selected query objects reach the
			// plot in no guaranteed order, unrelated to how their boxes are laid out.
			Enumeration en = queryObjects.keys();
			while(en.hasMoreElements()) {
				PlotFromFileQueryObject qo = (PlotFromFileQueryObject)en.nextElement();
				JCheckBox qoBox = (JCheckBox)queryObjects.get(qo);
				if (qoBox.isSelected())
					selectedQueryObjects.add(qo);
			}
			
			// Same frequency check and cascaded plot window as the tree path, but StatsPlotLive
			// receives file query objects in place of resolved trees.
			if (_gui.checkFreqFormat(freqTextField)) {
				f.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				StatsPlotLive plot = new StatsPlotLive(selectedFileStats, selectedQueryObjects, freqTextField.getText());
				JFrame plotFrame = new JFrame("Plot Tree Statistics");
				//cascade the plot frames
				if (fm.getOpenPlotsCount() > 4)
					fm.resetOpenPlotsCount();
				plotFrame.setLocation(new Double(tk.getScreenSize().getWidth()/3).intValue()-50+(fm.getOpenPlotsCount()*22), fm.getOpenPlotsCount()*22);
				fm.incrementOpenPlotsCount();
				plotFrame.setDefaultCloseOperation(plotFrame.DISPOSE_ON_CLOSE);
				plotFrame.getContentPane().add(plot);
				plotFrame.pack();
				plotFrame.setVisible(true);
				f.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				
			}
			else {
				JOptionPane.showMessageDialog(f, "Update frequency must be an integer.", "Update Frequency Error", JOptionPane.ERROR_MESSAGE);
				f.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			
			
			// Runs on both outcomes of the frequency check, so the options frame is always removed
			// after OK.
			_gui.getFramesManager().removeOpenFrame("PLOT_FILE_STATS_OPTIONS");
		}
		
		// Command for demoing the plot from file functionality
		else if (e.getActionCommand() == "PLOT_FILE_STATS_DEMO") {
			JFrame fN = new JFrame();
			fN.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			FramesManager fm = _gui.getFramesManager();
			// The demo frequency is this fixed text rather than a field value, so no format check
			// is run on it.
			String frequency = "1000";
			// Reads from the fixed relative path stats/test.csv and calls getNextStats once before
			// the query object list is read; index 7 is fetched below, so the list must hold at
			// least eight entries.
			PlotFromFile f = new PlotFromFile("stats/test.csv", _gui);
			f.getNextStats();
			PlotFromFileQueryObject obj = (PlotFromFileQueryObject)f.getQueryObjects().get(0);
			// Left empty, so this path passes no statistic names to the plot, only the two query
			// objects.
			ArrayList selectedStats = new ArrayList();
			ArrayList qobjs = new ArrayList();
			qobjs.add(f.getQueryObjects().get(2));
			qobjs.add(f.getQueryObjects().get(7));
			
			StatsPlotLive plot = new StatsPlotLive(selectedStats, qobjs, frequency);
			JFrame plotFrame = new JFrame("Plot Queue Statistics");
			//cascade the plot frames
			if (fm.getOpenPlotsCount() > 4)
				fm.resetOpenPlotsCount();
			plotFrame.setLocation(new Double(tk.getScreenSize().getWidth()/3).intValue()-50+(fm.getOpenPlotsCount()*22), fm.getOpenPlotsCount()*22);
			fm.incrementOpenPlotsCount();
			plotFrame.setDefaultCloseOperation(plotFrame.DISPOSE_ON_CLOSE);
			plotFrame.getContentPane().add(plot);
			plotFrame.pack();
			plotFrame.setVisible(true);
			fN.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			
		}
		
		// Command for the CANCEL button in the plot statistics from file frame
		else if (e.getActionCommand() == "PLOT_FILE_OPTION_STATS_CANCEL") {
			// Removes the per-file options frame without reading any boxes or building a plot.
			_gui.getFramesManager().removeOpenFrame("PLOT_FILE_STATS_OPTIONS");
		}
		
		
		
		
		
		
		
		// Command to select a queue to plot
		else if (e.getActionCommand() == "PLOT_QUEUE_STATS") {
			// The queue selection frame needs at least one loaded tree, as the tree selection
			// frame does.
			FramesManager fm = _gui.getFramesManager();
			if (fm.isOpenFrame("PLOT_QUEUE_STATS"))
				fm.toFront("PLOT_QUEUE_STATS");
			else if (_gui.getXATTreeCount() == 0) {
				JOptionPane.showMessageDialog(null, "There are no statistics to plot.", "Plot Statistic(s) Information", JOptionPane.INFORMATION_MESSAGE);
			} else
				fm.makeNewFrame("PLOT_QUEUE_STATS", "Plot Queue Statistics", new Point(new Double(tk.getScreenSize().getWidth()/2-275).intValue(),new Double(tk.getScreenSize().getHeight()/2-200).intValue()));
		}
		
		//Command for the OK button in the select to queue to plot frame
		else if (e.getActionCommand() == "PLOT_QUEUE_STATS_OK") {
			// A graph tab count of zero stops the handler before any queue widgets are read.
			if(_gui.getGraphManager().getGraphTabbedPane().getTabCount()==0) {
				JOptionPane.showMessageDialog(null, "There are no queues available to plot.", "Plot Queue Statistics Information", JOptionPane.INFORMATION_MESSAGE);
			} else {
				try {
					FramesManager fm = _gui.getFramesManager();
					
					JFrame f = fm.getFrame("PLOT_QUEUE_STATS");
					ArrayList statBoxes = (ArrayList) _gui.getOptionsStorage().getOptions("PLOT_SELECT_QUEUE_STATS");
					ArrayList queueBoxes = (ArrayList) _gui.getOptionsStorage().getOptions("PLOT_SELECT_QUEUES");
					JTextField freqTextField = (JTextField) _gui.getOptionsStorage().getOptions("PLOT_QUEUE_STATS_FREQUENCY");
					
					ArrayList selectedStats = new ArrayList();
					ArrayList selectedQueues = new ArrayList();
					
					for (int i = 0; i < statBoxes.size(); i++) {
						if (((JCheckBox)statBoxes.get(i)).isSelected())
							selectedStats.add(((JCheckBox)statBoxes.get(i)).getText());
					}
					for (int i = 0; i < queueBoxes.size(); i++) {
						if (((JCheckBox)queueBoxes.get(i)).isSelected())
							selectedQueues.add(((JCheckBox)queueBoxes.get(i)).getText());
					}
					
					ArrayList actualQs = new ArrayList();
					// Unlike the tree and operator paths, a failed queue lookup clears this flag,
					// so no plot is built from a partial list.
					boolean okToPlot = true;
					try{
						for (int i = 0; i < selectedQueues.size(); i++) {
							// Queue box labels are passed to getQueue unchanged, with no character
							// stripped.
							String actualQID = (String)selectedQueues.get(i);
							actualQs.add((XATQueue)_gui.getTreeStorage().getQueue(actualQID));
						}
					} catch (Exception q) {
						JOptionPane.showMessageDialog(f, "The XATQueue with the given objectID does not exist.", "XATQueue Error", JOptionPane.ERROR_MESSAGE);
						okToPlot = false;
					}
					if (okToPlot) {
						if (_gui.checkFreqFormat(freqTextField)) {
							f.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							StatsPlotLive plot = new StatsPlotLive(selectedStats, actualQs, freqTextField.getText());
							JFrame plotFrame = new JFrame("Plot Queue Statistics");
							//cascade the plot frames
							if (fm.getOpenPlotsCount() > 4)
								fm.resetOpenPlotsCount();
							plotFrame.setLocation(new Double(tk.getScreenSize().getWidth()/3).intValue()-50+(fm.getOpenPlotsCount()*22), fm.getOpenPlotsCount()*22);
							fm.incrementOpenPlotsCount();
							plotFrame.setDefaultCloseOperation(plotFrame.DISPOSE_ON_CLOSE);
							plotFrame.getContentPane().add(plot);
							plotFrame.pack();
							plotFrame.setVisible(true);
							f.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
						else {
							JOptionPane.showMessageDialog(f, "Update frequency must be an integer.", "Update Frequency Error", JOptionPane.ERROR_MESSAGE);
							f.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
					}   	
					// Runs even after a failed lookup, so every path that reaches it removes the
					// queue selection frame.
					_gui.getFramesManager().removeOpenFrame("PLOT_QUEUE_STATS");
				} catch (Exception exp) {
					// Failures in this handler only print a stack trace, with no dialog shown.
					exp.printStackTrace();
				}
			}
		}
		
		// Command for the CANCEL button in the select to queue to plot frame
		else if (e.getActionCommand() == "PLOT_QUEUE_STATS_CANCEL") {
			_gui.getFramesManager().removeOpenFrame("PLOT_QUEUE_STATS");
		}
		
		// Command for the Select All button in the select to queue to plot frame
		else if (e.getActionCommand() == "PLOT_QUEUE_STATS_SELECT_ALL") {
			// Affects only the queue statistic boxes; the queue boxes under PLOT_SELECT_QUEUES
			// keep their state.
			objs = (ArrayList) _gui.getOptionsStorage().getOptions("PLOT_SELECT_QUEUE_STATS");
			for (int i = 0; i < objs.size(); i++)
				((JCheckBox)objs.get(i)).setSelected(true);
		}
		
		// Command for the Deselect All button in the select to queue to plot frame
		else if (e.getActionCommand() == "PLOT_QUEUE_STATS_DESELECT_ALL") {
			objs = (ArrayList) _gui.getOptionsStorage().getOptions("PLOT_SELECT_QUEUE_STATS");
			for (int i = 0; i < objs.size(); i++)
				((JCheckBox)objs.get(i)).setSelected(false);
		}
		
		// Command to select an operator to plot
		else if (e.getActionCommand() == "PLOT_OPERATOR_STATS") {
			FramesManager fm = _gui.getFramesManager();
			if (fm.isOpenFrame("PLOT_OPERATOR_STATS"))
				fm.toFront("PLOT_OPERATOR_STATS");
			else if (_gui.getXATTreeCount() == 0) {
				JOptionPane.showMessageDialog(null, "There are no statistics to plot.", "Plot Statistic(s) Information", JOptionPane.INFORMATION_MESSAGE);
			} else
				fm.makeNewFrame("PLOT_OPERATOR_STATS", "Plot Operator Statistics", new Point(new Double(tk.getScreenSize().getWidth()/2-300).intValue(),new Double(tk.getScreenSize().getHeight()/2-250).intValue()));
		}
		
		// Command for the OK button in the select to operator to plot frame
		else if (e.getActionCommand() == "PLOT_OPERATOR_STATS_OK") {
			// Operator plots also need at least one graph tab before any widgets are read.
			if(_gui.getGraphManager().getGraphTabbedPane().getTabCount()==0) {
				JOptionPane.showMessageDialog(null, "There are no operators available to plot.", "Plot Operator Statistics Information", JOptionPane.INFORMATION_MESSAGE);
			} else {
				try {
					FramesManager fm = _gui.getFramesManager();
					
					JFrame f = fm.getFrame("PLOT_OPERATOR_STATS");
					ArrayList statBoxes = (ArrayList) _gui.getOptionsStorage().getOptions("PLOT_SELECT_OPERATOR_STATS");
					ArrayList opBoxes = (ArrayList) _gui.getOptionsStorage().getOptions("PLOT_SELECT_OPERATORS");
					JTextField freqTextField = (JTextField) _gui.getOptionsStorage().getOptions("PLOT_OPERATOR_STATS_FREQUENCY");
					
					ArrayList selectedStats = new ArrayList();
					ArrayList selectedOps = new ArrayList();
					
					for (int i = 0; i < statBoxes.size(); i++) {
						if (((JCheckBox)statBoxes.get(i)).isSelected())
							selectedStats.add(((JCheckBox)statBoxes.get(i)).getText());
					}
					for (int i = 0; i < opBoxes.size(); i++) {
						if (((JCheckBox)opBoxes.get(i)).isSelected())
							selectedOps.add(((JCheckBox)opBoxes.get(i)).getText());
					}
					
					// A failed operator lookup shows an error, but, as in the tree path, the plot
					// is still built from the operators resolved before it.
					ArrayList actualOps = new ArrayList();
					try{
						for (int i = 0; i < selectedOps.size(); i++) {
							// Operator box labels are used unchanged as ids for getOperator.
							String actualObjectID = (String)selectedOps.get(i);
							actualOps.add((XATStreamOperator)_gui.getTreeStorage().getOperator(actualObjectID));
						}
					} catch (Exception q) {
						JOptionPane.showMessageDialog(f, "The XATStreamOperator with the given objectID does not exist.", "XATStreamOperator Error", JOptionPane.ERROR_MESSAGE);
					}
					
					if (_gui.checkFreqFormat(freqTextField)) {
						f.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						StatsPlotLive plot = new StatsPlotLive(selectedStats, actualOps, freqTextField.getText());
						JFrame plotFrame = new JFrame("Plot Operator Statistics");
						//cascade the plot frames
						if (fm.getOpenPlotsCount() > 4)
							fm.resetOpenPlotsCount();
						plotFrame.setLocation(new Double(tk.getScreenSize().getWidth()/3).intValue()-50+(fm.getOpenPlotsCount()*22), fm.getOpenPlotsCount()*22);
						fm.incrementOpenPlotsCount();
						plotFrame.setDefaultCloseOperation(plotFrame.DISPOSE_ON_CLOSE);
						plotFrame.getContentPane().add(plot);
						plotFrame.pack();
						plotFrame.setVisible(true);
						f.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
					else {
						JOptionPane.showMessageDialog(f, "Update frequency must be an integer.", "Update Frequency Error", JOptionPane.ERROR_MESSAGE);
						f.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
					
					
					_gui.getFramesManager().removeOpenFrame("PLOT_OPERATOR_STATS");
				} catch (Exception exp) {
					exp.printStackTrace();
					// The same update-frequency dialog follows any failure caught in this handler.
					JOptionPane.showMessageDialog(null, "Update frequency must be an integer.", "Update Frequency Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		
		// Command for the CANCEL button in the select to operator to plot frame
		else if (e.getActionCommand() == "PLOT_OPERATOR_STATS_CANCEL") {
			_gui.getFramesManager().removeOpenFrame("PLOT_OPERATOR_STATS");
		}
		
		// Command for the Select All button in the select to operator to plot frame
		else if (e.getActionCommand() == "PLOT_OPERATOR_STATS_SELECT_ALL") {
			objs = (ArrayList) _gui.getOptionsStorage().getOptions("PLOT_SELECT_OPERATOR_STATS");
			for (int i = 0; i < objs.size(); i++)
				((JCheckBox)objs.get(i)).setSelected(true);
		}
		
		// Command for the Deselect All button in the select to operator to plot frame
		else if (e.getActionCommand() == "PLOT_OPERATOR_STATS_DESELECT_ALL") {
			objs = (ArrayList) _gui.getOptionsStorage().getOptions("PLOT_SELECT_OPERATOR_STATS");
			for (int i = 0; i < objs.size(); i++)
				((JCheckBox)objs.get(i)).setSelected(false);
		}
		
		// Command to select system stats to plot
		else if (e.getActionCommand() == "PLOT_SYSTEM_STATS") {
			FramesManager fm = _gui.getFramesManager();
			if (fm.isOpenFrame("PLOT_SYSTEM_STATS"))
				fm.toFront("PLOT_SYSTEM_STATS");
			else if (_gui.getXATTreeCount() == 0) {
				JOptionPane.showMessageDialog(null, "There are no statistics to plot.", "Plot Statistic(s) Information", JOptionPane.INFORMATION_MESSAGE);
			} else
				fm.makeNewFrame("PLOT_SYSTEM_STATS", "Plot System Statistics", new Point(new Double(tk.getScreenSize().getWidth()/2-325).intValue(),new Double(tk.getScreenSize().getHeight()/2-150).intValue()));
		}
		
		// Command for the OK button in the select system stats to plot frame
		else if (e.getActionCommand() == "PLOT_SYSTEM_STATS_OK") {
			if(_gui.getGraphManager().getGraphTabbedPane().getTabCount()==0) {
				JOptionPane.showMessageDialog(null, "There are no system statistics available to plot.", "Plot System Statistics Information", JOptionPane.INFORMATION_MESSAGE);
			} else {
				try {
					FramesManager fm = _gui.getFramesManager();
					
					JFrame f = fm.getFrame("PLOT_SYSTEM_STATS");
					ArrayList statBoxes = (ArrayList) _gui.getOptionsStorage().getOptions("PLOT_SELECT_SYSTEM_STATS");
					JTextField freqTextField = (JTextField) _gui.getOptionsStorage().getOptions("PLOT_SYSTEM_STATS_FREQUENCY");
					
					ArrayList selectedStats = new ArrayList();
					
					for (int i = 0; i < statBoxes.size(); i++) {
						if (((JCheckBox)statBoxes.get(i)).isSelected())
							selectedStats.add(((JCheckBox)statBoxes.get(i)).getText());
					}
					
					if (_gui.checkFreqFormat(freqTextField)) {
						f.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// System statistics need no object selection: the plot gets the GUI's
						// single system object together with the checked statistic names.
						StatsPlotLive plot = new StatsPlotLive(selectedStats, _gui.getSystemObject(), freqTextField.getText());
						JFrame plotFrame = new JFrame("Plot System Statistics");
						//cascade the plot frames
						if (fm.getOpenPlotsCount() > 4)
							fm.resetOpenPlotsCount();
						plotFrame.setLocation(new Double(tk.getScreenSize().getWidth()/3).intValue()-50+(fm.getOpenPlotsCount()*22), fm.getOpenPlotsCount()*22);
						fm.incrementOpenPlotsCount();
						plotFrame.setDefaultCloseOperation(plotFrame.DISPOSE_ON_CLOSE);
						plotFrame.getContentPane().add(plot);
						plotFrame.pack();
						plotFrame.setVisible(true);
						f.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
					else {
						JOptionPane.showMessageDialog(f, "Update frequency must be an integer.", "Update Frequency Error", JOptionPane.ERROR_MESSAGE);
						f.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
					
					
					// Runs on both outcomes of the frequency check.
					_gui.getFramesManager().removeOpenFrame("PLOT_SYSTEM_STATS");
				} catch (Exception exp) {
					exp.printStackTrace();
					JOptionPane.showMessageDialog(null, "Update frequency must be an integer.", "Update Frequency Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		
		// Command for the CANCEL button in the select system stats to plot frame
		else if (e.getActionCommand() == "PLOT_SYSTEM_STATS_CANCEL") {
			_gui.getFramesManager().removeOpenFrame("PLOT_SYSTEM_STATS");
		}
		
		// Command for the Select All button in the select system stats to plot frame
		else if (e.getActionCommand() == "PLOT_SYSTEM_STATS_SELECT_ALL") {
			objs = (ArrayList) _gui.getOptionsStorage().getOptions("PLOT_SELECT_SYSTEM_STATS");
			for (int i = 0; i < objs.size(); i++)
				((JCheckBox)objs.get(i)).setSelected(true);
		}
		
		// Command for the Deselect All button in the select system stats to plot frame
		else if (e.getActionCommand() == "PLOT_SYSTEM_STATS_DESELECT_ALL") {
			objs = (ArrayList) _gui.getOptionsStorage().getOptions("PLOT_SELECT_SYSTEM_STATS");
			for (int i = 0; i < objs.size(); i++)
				((JCheckBox)objs.get(i)).setSelected(false);
		}
		
		
		//DISPLAY & SELECT COMMANDS
		// Command for the OK_CLOSE button in the plot tree stats frame
		else if (e.getActionCommand() == "PLOT_TREE_STATS_OK_CLOSE") {
			// The OK_CLOSE commands only remove the named plot selection frame, without reading
			// its options or building a plot.
			_gui.getFramesManager().removeOpenFrame("PLOT_TREE_STATS");
		}
		// Command for the OK_CLOSE button in the plot queue stats frame
		else if (e.getActionCommand() == "PLOT_QUEUE_STATS_OK_CLOSE") {
			_gui.getFramesManager().removeOpenFrame("PLOT_QUEUE_STATS");
		}
		// Command for the OK_CLOSE button in the plot operator stats frame
		else if (e.getActionCommand() == "PLOT_OPERATOR_STATS_OK_CLOSE") {
			_gui.getFramesManager().removeOpenFrame("PLOT_OPERATOR_STATS");
		}
		// Command for the OK_CLOSE button in the plot system stats frame
		else if (e.getActionCommand() == "PLOT_SYSTEM_STATS_OK_CLOSE") {
			_gui.getFramesManager().removeOpenFrame("PLOT_SYSTEM_STATS");
		}
		
		// Command for the SELECT menu to be selected
		else if (e.getActionCommand() == "SELECT_TREE_STATS") {
			
			// Opens the tree statistic selection frame. This listener reads those boxes only to
			// set or clear them all, and TREE_STATS_OK only removes the frame, so the checkbox
			// state is left in place.
			String c = e.getActionCommand();
			FramesManager fm = _gui.getFramesManager();
			// make sure only one frame is opened at a given time
			if (fm.isOpenFrame(c))
				fm.toFront(c);
			else if (_gui.getXATTreeCount() == 0) {
				JOptionPane.showMessageDialog(null, "There are no statistics available.", "Select Statistic(s) Information", JOptionPane.INFORMATION_MESSAGE);
			} else
				fm.makeNewFrame("SELECT_TREE_STATS", "Select Tree Statistics", new Point(new Double(tk.getScreenSize().getWidth()/2-155).intValue(),new Double(tk.getScreenSize().getHeight()/2-150).intValue()));
		}
		
		else if (e.getActionCommand() == "TREE_STATS_SELECT_ALL") {
			objs = (ArrayList) _gui.getOptionsStorage().getOptions("SELECT_TREE_STATS");
			for (int i = 0; i < objs.size(); i++)
				((JCheckBox)objs.get(i)).setSelected(true);
		}
		
		else if (e.getActionCommand() == "TREE_STATS_DESELECT_ALL") {
			objs = (ArrayList) _gui.getOptionsStorage().getOptions("SELECT_TREE_STATS");
			for (int i = 0; i < objs.size(); i++)
				((JCheckBox)objs.get(i)).setSelected(false);
		}
		
		else if (e.getActionCommand() == "TREE_STATS_OK") {
			// Removes the frame and keeps the checkbox state as it is; no branch here restores
			// earlier choices.
			_gui.getFramesManager().removeOpenFrame("SELECT_TREE_STATS");
		}
		
		else if (e.getActionCommand() == "DISPLAY_TREE_STATS") {
			// Any failure in building the tab, such as a selected graph tab whose icon is not a
			// CAPETab, is reported as no statistics available.
			try {
				if(_gui.getXATTreeCount()!=0) {
					JTabbedPaneCAPE statsTabbedPane = _gui.getGraphManager().getStatsTabbedPane();
					JTabbedPaneCAPE graphTabbedPane = _gui.getGraphManager().getGraphTabbedPane();
					
					// Statistics tabs are matched to the selected graph tab by title; if one
					// matches it is selected and no new table is built.
					String title = graphTabbedPane.getTitleAt(graphTabbedPane.getSelectedIndex());
					boolean makeNewTab = true;
					for(int i=0;i<statsTabbedPane.getTabCount();i++) {
						if(statsTabbedPane.getTitleAt(i).equals(title)) {
							statsTabbedPane.setSelectedIndex(i);
							makeNewTab = false;
							break;
						}
					}
					
					if (makeNewTab) {
						// The tree comes from the CAPETab icon of the selected graph tab, which
						// carries the query object; that object must be an XATTree or the cast
						// fails.
						XATTree tree = (XATTree)((CAPETab)_gui.getGraphManager().getGraphTabbedPane().getIconAt(_gui.getGraphManager().getGraphTabbedPane().getSelectedIndex())).getXATQueryObject();
						
						JScrollPane tablePane = _gui.getTableMaker().makeTable(tree);
						
						// The new tab title is T followed by the tree's TREE_ID property, for
						// example T3 for id 3; a later request finds this tab only when the graph
						// tab's title is the same text.
						String treeTitle = new String("T"+tree.getProperty("TREE_ID"));
						// Adds the table with the tree attached and the STATS tag, then selects
						// the new tab, which is the last one.
						statsTabbedPane.addTab(treeTitle, tree, tablePane, "STATS");
						statsTabbedPane.setSelectedIndex(statsTabbedPane.getTabCount()-1);
						// Starts the shared table refresh timer so the new table is updated;
						// STOP_STATISTICS_TIMER stops the same timer.
						_gui.getUpdateStatisticTableTimer().start();
					}
				} else
					//if there are no trees to display, let the user know...
					JOptionPane.showMessageDialog(null, "There are no statistics available.", "Display Statistic(s) Information", JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception exp) {
				System.err.println ("No trees have been loaded.");
				JOptionPane.showMessageDialog(null, "There are no statistics available.", "Display Statistic(s) Information", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		
		else if (e.getActionCommand() == "SELECT_QUEUE_STATS") {
			
			String c = e.getActionCommand();
			FramesManager fm = _gui.getFramesManager();
			// make sure only one frame is opened at a given time
			if (fm.isOpenFrame(c))
				fm.toFront(c);
			else if (_gui.getXATTreeCount() == 0) {
				JOptionPane.showMessageDialog(null, "There are no statistics available.", "Select Statistic(s) Information", JOptionPane.INFORMATION_MESSAGE);
			} else
				fm.makeNewFrame("SELECT_QUEUE_STATS", "Select Queue Statistics", new Point(new Double(tk.getScreenSize().getWidth()/2-135).intValue(),new Double(tk.getScreenSize().getHeight()/2-100).intValue()));
		}
		
		else if (e.getActionCommand() == "QUEUE_STATS_SELECT_ALL") {
			objs = (ArrayList) _gui.getOptionsStorage().getOptions("SELECT_QUEUE_STATS");
			for (int i = 0; i < objs.size(); i++)
				((JCheckBox)objs.get(i)).setSelected(true);
		}
		
		else if (e.getActionCommand() == "QUEUE_STATS_DESELECT_ALL") {
			objs = (ArrayList) _gui.getOptionsStorage().getOptions("SELECT_QUEUE_STATS");
			for (int i = 0; i < objs.size(); i++)
				((JCheckBox)objs.get(i)).setSelected(false);
		}
		
		else if (e.getActionCommand() == "QUEUE_STATS_OK") {
			_gui.getFramesManager().removeOpenFrame("SELECT_QUEUE_STATS");
		}
		
		else if (e.getActionCommand() == "SELECT_OPERATOR_STATS") {
			
			String c = e.getActionCommand();
			FramesManager fm = _gui.getFramesManager();
			// make sure only one frame is opened at a given time
			if (fm.isOpenFrame(c))
				fm.toFront(c);
			else if (_gui.getXATTreeCount() == 0) {
				JOptionPane.showMessageDialog(null, "There are no statistics available.", "Select Statistic(s) Information", JOptionPane.INFORMATION_MESSAGE);
			} else
				fm.makeNewFrame("SELECT_OPERATOR_STATS", "Select Operator Statistics", new Point(new Double(tk.getScreenSize().getWidth()/2-140).intValue(),new Double(tk.getScreenSize().getHeight()/2-265).intValue()));
		}
		
		else if (e.getActionCommand() == "OPERATOR_STATS_SELECT_ALL") {
			objs = (ArrayList) _gui.getOptionsStorage().getOptions("SELECT_OPERATOR_STATS");
			for (int i = 0; i < objs.size(); i++)
				((JCheckBox)objs.get(i)).setSelected(true);
		}
		
		else if (e.getActionCommand() == "OPERATOR_STATS_DESELECT_ALL") {
			objs = (ArrayList) _gui.getOptionsStorage().getOptions("SELECT_OPERATOR_STATS");
			for (int i = 0; i < objs.size(); i++)
				((JCheckBox)objs.get(i)).setSelected(false);
		}
		
		else if (e.getActionCommand() == "OPERATOR_STATS_OK") {
			_gui.getFramesManager().removeOpenFrame("SELECT_OPERATOR_STATS");
		}
		
		else if (e.getActionCommand() == "SELECT_SYSTEM_STATS") {
			
			String c = e.getActionCommand();
			FramesManager fm = _gui.getFramesManager();
			// make sure only one frame is opened at a given time
			if (fm.isOpenFrame(c))
				fm.toFront(c);
			else if (_gui.getXATTreeCount() == 0) {
				JOptionPane.showMessageDialog(null, "There are no statistics available.", "Select Statistic(s) Information", JOptionPane.INFORMATION_MESSAGE);
			} else
				fm.makeNewFrame("SELECT_SYSTEM_STATS", "Select System Statistics", new Point(new Double(tk.getScreenSize().getWidth()/2-155).intValue(),new Double(tk.getScreenSize().getHeight()/2-150).intValue()));
		}
		
		else if (e.getActionCommand() == "SYSTEM_STATS_SELECT_ALL") {
			objs = (ArrayList) _gui.getOptionsStorage().getOptions("SELECT_SYSTEM_STATS");
			for (int i = 0; i < objs.size(); i++)
				((JCheckBox)objs.get(i)).setSelected(true);
		}
		
		else if (e.getActionCommand() == "SYSTEM_STATS_DESELECT_ALL") {
			objs = (ArrayList) _gui.getOptionsStorage().getOptions("SELECT_SYSTEM_STATS");
			for (int i = 0; i < objs.size(); i++)
				((JCheckBox)objs.get(i)).setSelected(false);
		}
		
		else if (e.getActionCommand() == "SYSTEM_STATS_OK") {
			_gui.getFramesManager().removeOpenFrame("SELECT_SYSTEM_STATS");
		}
		
		else if (e.getActionCommand() == "DISPLAY_SYSTEM_STATS") {
			try {
				if(_gui.getXATTreeCount()!=0) {
					JTabbedPaneCAPE statsTabbedPane = _gui.getGraphManager().getStatsTabbedPane();
					JTabbedPaneCAPE graphTabbedPane = _gui.getGraphManager().getGraphTabbedPane();
					
					//check if the system stats are already shown
					boolean makeNewTab = true;
					for(int i=0;i<statsTabbedPane.getTabCount();i++) {
						// Only one tab titled System is kept; a repeat request selects it instead
						// of building another table.
						if(statsTabbedPane.getTitleAt(i).equals("System")) {
							statsTabbedPane.setSelectedIndex(i);
							makeNewTab = false;
							break;
						}
					}
					
					//if the system stats are already shown, don't make a new tab
					if(makeNewTab) {
						// The table is built from the GUI's system object, which is also the
						// object attached to the new tab.
						JScrollPane tablePane = _gui.getTableMaker().makeTable(_gui.getSystemObject());
						statsTabbedPane.addTab("System", _gui.getSystemObject(), tablePane, "STATS");
						statsTabbedPane.setSelectedIndex(statsTabbedPane.getTabCount()-1);
						_gui.getUpdateStatisticTableTimer().start();
					}
				} else
					//if there are no trees to display, let the user know...
					JOptionPane.showMessageDialog(null, "There are no statistics available.", "Display Statistic(s) Information", JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception exp) {
				System.err.println ("No trees have been loaded.");
				JOptionPane.showMessageDialog(null, "There are no statistics available.", "Display Statistic(s) Information", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		
		
		
		
		
		
		//////////////// CUSTOMIZE COMMANDS ///////////////
		//command for the customize menu to be selected
		else if (e.getActionCommand() == "CUSTOMIZE") {
			// The customize frame opens only while at least one tree is loaded; this check is not
			// wrapped in try.
			String c = e.getActionCommand();
			FramesManager fm = _gui.getFramesManager();
			// make sure only one frame is opened at a given time
			if (fm.isOpenFrame(c))
				fm.toFront(c);
			else if (_gui.getXATTreeCount() == 0)
				JOptionPane.showMessageDialog(null, "There are no graphs available to customize.", "Customize Graph Information", JOptionPane.INFORMATION_MESSAGE);
			else
				fm.makeNewFrame("CUSTOMIZE", "Customize Graph", new Point(new Double(tk.getScreenSize().getWidth()/2-110).intValue(),new Double(tk.getScreenSize().getHeight()/2-100).intValue()));
		}
		
		//APPLY button for the customize frame
		else if (e.getActionCommand() == "CUSTOMIZE_APPLY") {
			// APPLY and OK both need at least one graph tab; OK also removes the customize frame
			// after applying, while APPLY leaves it registered.
			if(_gui.getGraphManager().getGraphTabbedPane().getTabCount()==0) {
				JOptionPane.showMessageDialog(null, "There are no graphs available to customize.", "Customize Graph Information", JOptionPane.INFORMATION_MESSAGE);
			} else {
				_gui.applyCustomization();
			}
		}
		
		else if (e.getActionCommand() == "CUSTOMIZE_OK") {
			if(_gui.getGraphManager().getGraphTabbedPane().getTabCount()==0) {
				JOptionPane.showMessageDialog(null, "There are no graphs available to customize.", "Customize Graph Information", JOptionPane.INFORMATION_MESSAGE);
			} else {
				_gui.applyCustomization();
				_gui.getFramesManager().removeOpenFrame("CUSTOMIZE");
			}
		}
		
		else if (e.getActionCommand() == "CUSTOMIZE_CANCEL") {
			// Removes the customize frame without calling applyCustomization.
			_gui.getFramesManager().removeOpenFrame("CUSTOMIZE");
		}
		
		/////////////// HELP COMMANDS //////////////////
		//command for the about cape option to be selected
		else if (e.getActionCommand() == "ABOUT_CAPE") {
			// The about and help frames open with no tree check, using the same open-or-raise
			// pattern.
			String c = e.getActionCommand();
			FramesManager fm = _gui.getFramesManager();
			// make sure only one frame is opened at a given time
			if (fm.isOpenFrame(c))
				fm.toFront(c);
			else
				fm.makeNewFrame("ABOUT_CAPE", "About CAPE", new Point(new Double(tk.getScreenSize().getWidth()/2-225).intValue(),new Double(tk.getScreenSize().getHeight()/2-200).intValue()));
		}
		
		//command for the help option to be selected
		else if (e.getActionCommand() == "HELP") {
			String c = e.getActionCommand();
			FramesManager fm = _gui.getFramesManager();
			// make sure only one frame is opened at a given time
			if (fm.isOpenFrame(c))
				fm.toFront(c);
			else
				fm.makeNewFrame("HELP", "CAPE Help", new Point(new Double(tk.getScreenSize().getWidth()/2-150).intValue(),new Double(tk.getScreenSize().getHeight()/2-100).intValue()));
		}
		
		//////////////// START / STOP COMMANDS /////////////////
		else if (e.getActionCommand() == "START_STATISTICS_TIMER") {
			// This is the same timer the display branches start when they add a statistics tab.
			_gui.getUpdateStatisticTableTimer().start();
		}
		
		else if (e.getActionCommand() == "STOP_STATISTICS_TIMER") {
			_gui.getUpdateStatisticTableTimer().stop();
		}
		
		//////////////// STREAMSHIELD COMMANDS /////////////////
		//command for the device security preferences frame
		else if (e.getActionCommand() == "DEVICE_STREAMSHIELD") {
			// The three security frames below share the open-or-raise pattern and the same centre
			// offsets of 225 and 200, and none of them checks for loaded trees.
			String c = e.getActionCommand();
			FramesManager fm = _gui.getFramesManager();
			// make sure only one frame is opened at a given time
			if (fm.isOpenFrame(c))
				fm.toFront(c);
			else
				fm.makeNewFrame("DEVICE_STREAMSHIELD", "StreamShield: Device (For Setting Security Preferences)", new Point(new Double(tk.getScreenSize().getWidth()/2-225).intValue(),new Double(tk.getScreenSize().getHeight()/2-200).intValue()));
		}
		
		//command for the moving objects query mesh application frame
		else if (e.getActionCommand() == "CLIENT_STREAMSHIELD") {
			String c = e.getActionCommand();
			FramesManager fm = _gui.getFramesManager();
			// make sure only one frame is opened at a given time
			if (fm.isOpenFrame(c))
				fm.toFront(c);
			else
				fm.makeNewFrame("CLIENT_STREAMSHIELD", "Query Mesh Application: Moving Objects (With Various Security Preferences)", new Point(new Double(tk.getScreenSize().getWidth()/2-225).intValue(),new Double(tk.getScreenSize().getHeight()/2-200).intValue()));
		}
		//command for the the server's security policy control
		else if (e.getActionCommand() == "SERVER_STREAMSHIELD") {
			String c = e.getActionCommand();
			FramesManager fm = _gui.getFramesManager();
			// make sure only one frame is opened at a given time
			if (fm.isOpenFrame(c))
				fm.toFront(c);
			else
				fm.makeNewFrame("SERVER_STREAMSHIELD", "StreamShield: Server Policy Control", new Point(new Double(tk.getScreenSize().getWidth()/2-225).intValue(),new Double(tk.getScreenSize().getHeight()/2-200).intValue()));
		}
		
		else if (e.getActionCommand() == "EXIT") {
			// Ends the JVM at once with status 0; this handler shuts down no frame or timer first.
			System.exit(0);
		}
	}
	/**
	 * Set once by the constructor and never reassigned; every branch except EXIT and
	 * PLOT_FILE_SELECT_TYPE reaches frames, options and storage through it.
	 */
	private CAPE_GUI _gui;
}
