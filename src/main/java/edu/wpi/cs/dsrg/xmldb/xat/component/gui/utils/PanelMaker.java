/*
 * Builds and caches the Swing panels that the CAPE GUI opens from its menu actions. makePanel is
 * the entry point: it returns a panel already held in the _panels map, or else picks a private
 * builder by name, stores what that builder returns through setPanel and hands it back. The
 * builders read the loaded query trees, tree storage, system object and graph manager through the
 * shared CAPE_GUI. They register their check boxes, text fields and file chooser in OptionsStorage
 * under fixed keys and give each button a CAPEListener with an action command string, so code
 * handling those commands can find the widgets by key. The file statistics options panel reads the
 * scroll pane stored by the file statistics panel, so that panel has to be built first.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.listeners.CAPEListener;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.security.DeviceStreamShieldMainForm;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.security.ServerStreamShieldMainForm;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.security.Stream;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.storage.OptionsStorage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

// This class makes and stores panels for the various menu actions
//
// This class makes the panels associated with menu actions.  The panels
// are stored in a hashmap for future reference.  If a panel has already
// been instantiated and stored in the hashmap, it is returned instead
// of being made again.
//
// This class has to be updated every time the menu is updated.

public class PanelMaker {

	/**
	 * Owning GUI, set once by the constructor. Every builder goes through it for trees, tree
	 * storage, options and the graph manager, and none of them checks it for null.
	 */
	private CAPE_GUI _gui;

	/**
	 * Raw map from panel name to JPanel. Keys are the requested menu names, except for the
	 * StreamShield entries, which makePanel stores under their display names. A key may map to
	 * null when a builder returned null.
	 */
	private HashMap _panels = new HashMap();

	private ObjectInputStream distIn;

	/**
	 * Creates a new instance of PanelMaker
	 * 
	 * @param gui
	 *            This is the gui object this PanelMaker is acting under.
	 */
	public PanelMaker(CAPE_GUI gui) {
		// Only the GUI reference is kept and no panel is built here, so each panel is created on
		// its first makePanel call.
		_gui = gui;
	}

	/**
	 * Returns the panel associated with panelName
	 * 
	 * @param panelName
	 *            This is the name of the desired panel.
	 * @return A panel
	 */
	public JPanel getPanel(String panelName) {
		// Returns null both for a name never stored and for a name stored with a null panel. The
		// cast holds because setPanel accepts only JPanel values.
		return (JPanel) _panels.get(panelName);
	}

	/**
	 * Stores panel in the hashmap.
	 * 
	 * @param panelName
	 *            This is the name of the panel to store
	 * @param panel
	 *            This is the panel to store
	 */
	public void setPanel(String panelName, JPanel panel) {
		// A later call with the same name replaces the earlier panel. A null panel is stored as
		// given, and makePanel's cache check treats such an entry as missing.
		_panels.put(panelName, panel);
	}

	/**
	 * Returns the panel associated with panelName.
	 * 
	 * If panelName is already in the hashmap, then it returns this panel. Else,
	 * it instantiates panelName and adds it to the hashmap. panelName comes
	 * from one of the menu actions.
	 * 
	 * @param panelName
	 *            Name of the panel to get
	 * @return Returns the panel associated with panelName.
	 */
	public Component makePanel(String panelName) {
		// Rules for the cache: a name that matches no branch gets a fresh empty panel that is not
		// stored. The StreamShield branches store under a display name, not the requested name, so
		// the cache check never matches them and they are rebuilt on every call. Panels
		// whose builders return null are returned as null.
		Stream[] streams;

		// the file stats options panel is always rebuilt
		if (_panels.get(panelName) != null
				&& !"PLOT_FILE_STATS_OPTIONS".equals(panelName)) {
			// A stored null fails the null test above, so a builder that returned null runs again
			// on the next request. For example, PLOT_TREE_STATS requested before any plan is
			// loaded is retried once a tree exists. The options panel is excluded because it is
			// built from the file list in the stored scroll pane, and a cached copy would keep the
			// list from its first build.
			return (JPanel) _panels.get(panelName);
		}

		// about cape panel
		if (panelName.equals("ABOUT_CAPE")) {
			// makeAboutCAPEPanel is declared to return Component but returns a JPanel on every
			// path, so this cast cannot fail. The help, customize, graph, stats, what-to-plot and
			// user input builders likewise always return a JPanel.
			JPanel panel = (JPanel) makeAboutCAPEPanel();
			setPanel(panelName, panel);
			return panel;

		}

		// help panel
		else if (panelName.equals("HELP")) {
			JPanel panel = (JPanel) makeHelpPanel();
			setPanel(panelName, panel);
			return panel;
		}

		// customize panel
		else if (panelName.equals("CUSTOMIZE")) {
			JPanel panel = (JPanel) makeCustomizePanel();
			setPanel(panelName, panel);
			return panel;
		}

		// graph panel
		else if (panelName.equals("GRAPH")) {
			JPanel panel = (JPanel) makeGraphPanel();
			setPanel(panelName, panel);
			return panel;
		}

		// plot tree stats panel
		else if (panelName.equals("PLOT_TREE_STATS")) {
			// This builder returns null when no tree is loaded. Null passes the cast, is stored,
			// and is returned to the caller, which has to cope with it. The queue, operator and
			// system plot builders can also return null in the same way.
			JPanel panel = (JPanel) makePlotTreeStatsPanel();
			setPanel(panelName, panel);
			return panel;
		}

		// plot queue stats panel
		else if (panelName.equals("PLOT_QUEUE_STATS")) {
			JPanel panel = (JPanel) makePlotQueueStatsPanel();
			setPanel(panelName, panel);
			return panel;
		}

		// plot operator stats panel
		else if (panelName.equals("PLOT_OPERATOR_STATS")) {
			JPanel panel = (JPanel) makePlotOperatorStatsPanel();
			setPanel(panelName, panel);
			return panel;
		}

		// plot system stats panel
		else if (panelName.equals("PLOT_SYSTEM_STATS")) {
			JPanel panel = (JPanel) makePlotSystemStatsPanel();
			setPanel(panelName, panel);
			return panel;
		}

		// plot file stats panel
		else if (panelName.equals("PLOT_FILE_STATS")) {
			JPanel panel = (JPanel) makePlotFileStatsPanel();
			setPanel(panelName, panel);
			return panel;
		}

		// plot file stats options panel
		else if (panelName.equals("PLOT_FILE_STATS_OPTIONS")) {
			// Because of the exclusion in the cache check, this branch runs on every request. Each
			// run rebuilds the panel and overwrites the PLOT_FILE_STATS_FILES,
			// PLOT_FILE_STATS_BOXES, PLOT_FILE_STATS_QOBJECTS and PLOT_FILE_STATS_FREQUENCY
			// entries in OptionsStorage. Unlike the other builders it has no try block, so its
			// exceptions reach the caller of makePanel.
			JPanel panel = (JPanel) makePlotFileStatsOptionsPanel();
			setPanel(panelName, panel);
			return panel;
		}

		// select tree stats panel
		else if (panelName.equals("SELECT_TREE_STATS")) {
			JPanel panel = (JPanel) makeSelectTreeStatsPanel();
			setPanel(panelName, panel);
			return panel;
		}

		// select queue stats panel
		else if (panelName.equals("SELECT_QUEUE_STATS")) {
			JPanel panel = (JPanel) makeSelectQueueStatsPanel();
			setPanel(panelName, panel);
			return panel;
		}

		// select operator stats panel
		else if (panelName.equals("SELECT_OPERATOR_STATS")) {
			JPanel panel = (JPanel) makeSelectOperatorStatsPanel();
			setPanel(panelName, panel);
			return panel;
		}

		// select system panel
		else if (panelName.equals("SELECT_SYSTEM_STATS")) {
			JPanel panel = (JPanel) makeSelectSystemStatsPanel();
			setPanel(panelName, panel);
			return panel;
		}

		// statistic panel
		else if (panelName.equals("STATS")) {
			// STATS and CURRENT_CONFIGURATION each install a new tabbed pane as the graph
			// manager's stats pane. Whichever of the two was built last is the one the manager
			// holds afterwards.
			JPanel panel = (JPanel) makeStatsPanel();
			setPanel(panelName, panel);
			return panel;
		}

		// what to plot panel
		else if (panelName.equals("WHAT_TO_PLOT")) {
			// The radio buttons on this panel carry plot panel names as action commands. For
			// example, "From File" carries PLOT_FILE_STATS, which matches a branch of this method.
			JPanel panel = (JPanel) makeWhatToPlotPanel();
			setPanel(panelName, panel);
			return panel;
		}

		// user input panel
		else if (panelName.equals("USERINPUT")) {
			JPanel panel = (JPanel) makeUserInputPanel();
			setPanel(panelName, panel);
			return panel;
		}

		// current configuration panel
		else if (panelName.equals("CURRENT_CONFIGURATION")) {
			// No cast is needed here because this builder is declared to return JPanel.
			JPanel panel = makeCurrentConfigurationPanel();
			setPanel(panelName, panel);
			return panel;
		}

		else if (panelName.equals("DEVICE_STREAMSHIELD")) {

			// Each leaf of the first tree becomes one Stream named by the leaf's toString, in
			// getLeaves order. A tree with three leaves gives streams[0] to streams[2]. The client
			// and server branches below repeat the same conversion.
			XATTree tree = _gui.getXATTree(0);// only the first tree is used
			XATNode[] leaves = tree.getLeaves();
			streams = new Stream[leaves.length];
			int NumStreams = leaves.length;
			for (int s = 0; s < NumStreams; s++) {
				streams[s] = new Stream(leaves[s].toString());
			}

			// The cast to JPanel requires the form this builder creates to be a JPanel at run
			// time; otherwise a ClassCastException reaches the caller.
			JPanel panel = (JPanel) makeDeviceStreamShieldPanel(streams);
			// After this reassignment, getPanel("Device StreamShield") returns the form while
			// getPanel("DEVICE_STREAMSHIELD") stays null.
			panelName = "Device StreamShield";
			setPanel(panelName, panel);
			return panel;

		}

		else if (panelName.equals("CLIENT_STREAMSHIELD")) {

			XATTree tree = _gui.getXATTree(0);// only the first tree is used
			XATNode[] leaves = tree.getLeaves();
			streams = new Stream[leaves.length];
			int NumStreams = leaves.length;
			for (int s = 0; s < NumStreams; s++) {
				streams[s] = new Stream(leaves[s].toString());
			}

			// The client builder returns null, so null is stored under the display name below and
			// returned to the caller.
			JPanel panel = (JPanel) makeClientStreamShieldPanel(streams);
			panelName = "Application (for Query Mesh Framework)";
			setPanel(panelName, panel);
			return panel;

		}

		else if (panelName.equals("SERVER_STREAMSHIELD")) {

			XATTree tree = _gui.getXATTree(0);// only the first tree is used
			XATNode[] leaves = tree.getLeaves();
			streams = new Stream[leaves.length];
			int NumStreams = leaves.length;
			for (int s = 0; s < NumStreams; s++) {
				streams[s] = new Stream(leaves[s].toString());
			}

			// This is the only StreamShield builder that hands the stream array on to the form it
			// creates.
			JPanel panel = (JPanel) makeServerStreamShieldPanel(streams);
			panelName = "Server StreamShield";
			setPanel(panelName, panel);
			return panel;

		}

		else {
			return new JPanel();
		}
	}

	/**
	 * Builds the current configuration panel: an "Adaptation Status" tab with
	 * plan migration and distribution status areas, installed as the stats
	 * tabbed pane of the graph manager.
	 * 
	 * @return the panel holding the stats tabbed pane
	 */
	private JPanel makeCurrentConfigurationPanel() {
		// The outer panel holds only the graph manager's stats tabbed pane, which fills its
		// BorderLayout center.
		JPanel p = new JPanel();
		p.setOpaque(true);
		p.setLayout(new BorderLayout());
		// This is a maximum size only. It takes effect only under an enclosing layout that reads
		// maximum sizes, such as BoxLayout; BorderLayout ignores it.
		p.setMaximumSize(new Dimension(700, 100));
		p.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));

		// setup tabbedpane
		JTabbedPaneCAPE tabs = (JTabbedPaneCAPE) _gui.getGraphManager()
				.initializeTabbedPaneRaindrop();

		// //////////////////////////////////////////////////
		// Current configuration panel
		// /////////////////////////////////////////////////
		JPanel currPanel = new JPanel();
		// The tabbed pane obtained above from initializeTabbedPaneRaindrop is cast to
		// JTabbedPaneCAPE. It is handed to the graph manager only after its tab has been added,
		// near the end of this method.
		currPanel.setName("CURRENT_CONFIGURATION");
		currPanel.setOpaque(true);
		// With a non-zero row count, GridLayout ignores the column count and derives columns from
		// the number of children. The two panels added to currPanel below therefore give one row
		// of two equal cells.
		currPanel.setLayout(new GridLayout(1, 3));
		currPanel.setPreferredSize(new Dimension(700, 100));
		currPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));

		// //////////////////////////////////////////////////////
		// Placeholder for the operators panel
		// /////////////////////////////////////////////////////
		JPanel opPanel = new JPanel();
		opPanel.setName("Operators");
		opPanel.setLayout(new BorderLayout());
		opPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.GRAY), "Operators",
				TitledBorder.LEFT,
				TitledBorder.TOP, new Font("Dialog", Font.BOLD,
						12), Color.BLUE));

		JTextArea opStatusText = new JTextArea();
		opStatusText.setOpaque(false);
		JScrollPane opStatusPane = new JScrollPane(opStatusText,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		opStatusPane.setOpaque(false);

		opPanel.add(opStatusPane, BorderLayout.CENTER);

		// //////////////////////////////////////////////////////
		// Placeholder for the Scheduler Adaptation panel
		// /////////////////////////////////////////////////////
		JPanel schedPanel = new JPanel();
		schedPanel.setName("Scheduler Adaptation");
		schedPanel.setLayout(new BorderLayout());
		schedPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.GRAY), "Scheduler Adaptation",
				TitledBorder.LEFT,
				TitledBorder.TOP, new Font("Dialog", Font.BOLD,
						12), Color.BLUE));

		JLabel schedCounter = new JLabel();
		schedCounter.setText("Counter: 0");
		schedCounter.setForeground(Color.BLUE);
		schedPanel.add(schedCounter, BorderLayout.NORTH);

		// ////////////////////////////////////////////////////
		// Placeholder for the plan migration status panel
		// ////////////////////////////////////////////////////
		JPanel optPanel = new JPanel();
		optPanel.setName("Plan Migration");
		optPanel.setLayout(new BorderLayout());
		optPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.GRAY), "Plan Migration",
				TitledBorder.LEFT,
				TitledBorder.TOP, new Font("Dialog", Font.BOLD,
						12), Color.BLUE));

		// The text area starts empty, and nothing in this class writes to it. Later code can reach
		// it only through the component tree of the tab.
		JTextArea optTextArea = new JTextArea();
		optTextArea.setOpaque(false);
		JScrollPane optStatusPane = new JScrollPane(optTextArea,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		optStatusPane.setOpaque(false);

		optPanel.add(optStatusPane, BorderLayout.CENTER);
		// add(String, Component) passes the name to the layout, and GridLayout ignores it. Cells
		// fill in call order, so plan migration takes the left cell and distribution the right.
		currPanel.add(optPanel.getName(), optPanel);

		/*
		 * DATA DISTRIBUTION 
		 */
		
		// ////////////////////////////////////////////////////
		// Placeholder for the Data Distribution status panel
		// ////////////////////////////////////////////////////
		JPanel distPanel = new JPanel();
		distPanel.setName("Distribution");
		distPanel.setLayout(new BorderLayout());
		distPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.GRAY), "Distribution",
				TitledBorder.LEFT,
				TitledBorder.TOP, new Font("Dialog", Font.BOLD,
						12), Color.BLUE));

		// Built the same way as the plan migration area; it ends up in the second grid cell.
		JTextArea distTextArea = new JTextArea();
		distTextArea.setOpaque(false);
		JScrollPane distStatusPane = new JScrollPane(distTextArea,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		distStatusPane.setOpaque(false);

		distPanel.add(distStatusPane, BorderLayout.CENTER);
		currPanel.add(distPanel.getName(), distPanel);

		// ////////////////////////////////////////////////////
		tabs.addTab("Adaptation Status", currPanel);
        
		// From here on, the graph manager's stats pane is this tabbed pane, replacing any pane
		// installed earlier by makeStatsPanel.
		_gui.getGraphManager().setStatsTabbedPane(tabs);

		// The pane is read back through the getter, so p shows whatever the manager returns after
		// the set call.
		p.add(_gui.getGraphManager().getStatsTabbedPane(), BorderLayout.CENTER);

		return p;
	}
	
	/**
	 * Builds a static about page from two HTML labels, placed at the top and bottom of a
	 * BorderLayout. Any exception while creating the labels is printed to standard error, and the
	 * bordered panel is returned without them. The content is fixed text, so the cached copy never
	 * needs rebuilding.
	 */
	private Component makeAboutCAPEPanel() {
		JPanel aboutPanel = new JPanel();
		aboutPanel.setLayout(new BorderLayout());
		aboutPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		try {

			// JLabel renders text that starts with "<html>" as HTML. The credits sit in a
			// two-column table, 450 pixels wide, with each column at half width.
			JLabel about = new JLabel(
					"<html><p align=\"center\">"
							+ "<font size=\"5\" color=\"#990000\">CAPE</font><br>"
							+ "<font size=\"3\">Constraint-exploiting Adaptive Processing Engine"
							+ "<br>" + "<hr></font>"
							+ "<table width=\"450\"><tr>"
							+ "<td align=\"left\" valign=\"top\" width=\"50%\">"
							+ "Advisors:"
							+ "<ul><li>Prof: Ann Example</li>"
							+ "<li>Prof: Ben Example</li></ul>"
							+ "Alumni:"
							+ "<ul><li> Carl Sample</li>"
							+ "<li> Dana Sample</li>"
							+ "<li> Eve Sample</li>"
							+ "<li> Finn Sample</li></ul>"
							+ "</td>"
							+ "<td align=\"left\" valign=\"top\" width=\"50%\">"
							+ "Graduate Students:" + "<ul>"
							+ "<li> Gina Test</li>" + "<li> Hank Test</li>"
							+ "<li>Iris Test</li>"
							+ "<li> Jack Test</li>" + "</ul>"
							+ "Undergraduate Students:" + "<ul>"
							+ "<li> Kate Demo</li>"
							+ "<li>Liam Demo</li>" + "</ul>" + "</td>"
							+ "</tr></table>" + "<hr>" + "</html>",
					JLabel.CENTER);

			JLabel aboutCont = new JLabel(
					"<html><center><font size=\"3\">"
							+ "Computer Science Department<br>"
							+ "Example Institute of Technology<br>"
							+ "http://project.example/cape/"
							+ "</font></center></html>", JLabel.CENTER);

			// PAGE_START and PAGE_END leave the center empty, so extra height falls between the
			// two labels.
			aboutPanel.add(about, BorderLayout.PAGE_START);
			aboutPanel.add(aboutCont, BorderLayout.PAGE_END);
		} catch (Exception e) {
			System.err
					.println("PanelMaker: Error creating ABOUT_CAPE panel.");
		}

		return aboutPanel;
	}

	/**
	 * Help page made of a single centred HTML label in the panel's default FlowLayout. It has no
	 * error handling because nothing here reads GUI state.
	 */
	private Component makeHelpPanel() {
		JPanel helpPanel = new JPanel();
		JLabel text = new JLabel("<html><p align=\"center\">"
				+ "<font size=\"5\" color=\"#990000\">CAPE</font><br>"
				+ "<font size=\"3\">Constraint-exploiting Adaptive Processing Engine<br><hr></font><br>"
				+ "<center>Click nodes and edges to open statistic tables.</center>", JLabel.CENTER);
		helpPanel.add(text);
		return helpPanel;
	}

	/**
	 * Builds the display options form: four labelled combo boxes in a label/value grid, plus
	 * Apply, Ok and Cancel buttons. The combo boxes are registered in OptionsStorage under
	 * CUSTOMIZE, in the same order as the labels. Exceptions are printed, and the panel is
	 * returned with whatever parts were already added.
	 */
	private Component makeCustomizePanel() {
		// create main panel
		JPanel customizePanel = new JPanel();
		customizePanel.setOpaque(true);
		customizePanel.setLayout(new BorderLayout());
		customizePanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		try {
			// create options for customizing
			JPanel springPanel = new JPanel();

			springPanel.setOpaque(false);
			springPanel.setLayout(new SpringLayout());
			springPanel.setBorder(BorderFactory.createTitledBorder("Options"));

			String[] labels = { "Node Text Color: ", "Node Text Size: ",
					"Node Size: ", "Edge Text Size: " };

			String[] colors = { "Black", "White", "Dark Gray", "Gray", "Red",
					"Orange", "Yellow", "Green", "Cyan", "Blue" };

			String[] sizes = { "Extra Small", "Small", "Medium", "Large",
					"Extra Large" };

			// Index i of this list matches labels[i]: 0 is node text colour, 1 is node text size,
			// 2 is node size and 3 is edge text size.
			ArrayList comboBoxes = new ArrayList(labels.length);

			int numPairs = labels.length;

			for (int i = 0; i < numPairs; i++) {
				// Only "Node Text Color: " ends with "Color: " and gets the colour list. "Node
				// Size: " matches the second test, and "Node Text Size: " and "Edge Text Size: "
				// fall through to the last branch. Both of the last two branches use the size
				// list, so all three size boxes offer the same five entries.
				if (labels[i].endsWith("Color: ")) {
					JLabel label = new JLabel(labels[i], SwingConstants.TRAILING);
					springPanel.add(label);

					JComboBox comboBox = new JComboBox(colors);
					// Index 0 selects Black here, and Extra Small in the size branches. Because
					// CUSTOMIZE is cached, these defaults apply only on the first build.
					comboBox.setSelectedIndex(0);
					label.setLabelFor(comboBox);
					springPanel.add(comboBox);

					comboBoxes.add(comboBox);
				}

				else if (labels[i].endsWith("Node Size: ")) {
					JLabel label = new JLabel(labels[i], SwingConstants.TRAILING);
					springPanel.add(label);

					JComboBox comboBox = new JComboBox(sizes);
					comboBox.setSelectedIndex(0);
					label.setLabelFor(comboBox);
					springPanel.add(comboBox);

					comboBoxes.add(comboBox);
				}

				else {
					JLabel label = new JLabel(labels[i], SwingConstants.TRAILING);
					springPanel.add(label);

					JComboBox comboBox = new JComboBox(sizes);
					comboBox.setSelectedIndex(0);
					label.setLabelFor(comboBox);
					springPanel.add(comboBox);

					comboBoxes.add(comboBox);
				}
			}

			// This is stored after the loop, so the list holds all four boxes.
			_gui.getOptionsStorage().setOptions("CUSTOMIZE", comboBoxes);

			// makeCompactGrid lays out rows times columns children in row order. The loop adds a
			// label and then its combo box for each pair, so four pairs give eight children in a 4
			// by 2 grid, with 6-pixel origin offsets and 6-pixel padding.
			SpringUtilities.makeCompactGrid(springPanel, numPairs, 2, // rows,
					// cols
					6, 6, // initX, initY
					6, 6); // xPad, yPad

			// create buttons
			JPanel buttonPanel = new JPanel();
			buttonPanel.setOpaque(false);
			buttonPanel.setLayout(new FlowLayout());

			JButton applyButton = new JButton("Apply");
			applyButton.setToolTipText("Apply");
			// Each button gets its own CAPEListener on the same GUI. The action command set next
			// is what distinguishes which button fired.
			applyButton.addActionListener(new CAPEListener(_gui));
			applyButton.setActionCommand("CUSTOMIZE_APPLY");
			applyButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			JButton okButton = new JButton("Ok");
			okButton.setToolTipText("Ok");
			okButton.addActionListener(new CAPEListener(_gui));
			okButton.setActionCommand("CUSTOMIZE_OK");
			okButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(
					3, 10, 3, 10)));

			JButton cancelButton = new JButton("Cancel");
			cancelButton.setToolTipText("Cancel");
			cancelButton.addActionListener(new CAPEListener(_gui));
			cancelButton.setActionCommand("CUSTOMIZE_CANCEL");
			cancelButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			buttonPanel.add(applyButton);
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);

			buttonPanel
					.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));

			// create the overall panel
			customizePanel.add(springPanel, BorderLayout.PAGE_START);
			// Options go at the top and buttons at the bottom; the BorderLayout center stays
			// empty.
			customizePanel.add(buttonPanel, BorderLayout.PAGE_END);

		} catch (Exception e) {
			System.err.println("PanelMaker: Error creating CUSTOMIZE panel.");
		}

		return customizePanel;
	}

	/**
	 * Builds the container for graph tabs: a tabbed pane from the graph manager becomes the
	 * manager's graph pane and is added to this panel. Because GRAPH is cached, this runs once per
	 * PanelMaker. On failure, a message goes to standard error and the panel is returned empty.
	 */
	private Component makeGraphPanel() {
		JPanel graphPanel = new JPanel();
		graphPanel.setOpaque(false);
		graphPanel.setLayout(new BorderLayout());
		graphPanel.setPreferredSize(new Dimension(700, 300));
		graphPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));

		try {
			_gui.getGraphManager().setGraphTabbedPane(
					(JTabbedPaneCAPE) _gui.getGraphManager()
							.initializeTabbedPaneRaindrop());
			// The pane is read back from the manager, so the panel shows the one just set.
			graphPanel.add(_gui.getGraphManager().getGraphTabbedPane());

		} catch (Exception e) {
			System.err.println("PanelMaker: Error creating GRAPH panel.");
		}

		return graphPanel;
	}

	/**
	 * Builds the dialog for choosing tree statistics to plot. With no tree loaded, it shows a
	 * modal message and returns null. Otherwise the left side lists the first tree's statistics as
	 * unticked check boxes, and the right side lists one unticked box per stored tree above a
	 * frequency field. These are registered under PLOT_SELECT_TREE_STATS, PLOT_SELECT_TREES and
	 * PLOT_TREE_STATS_FREQUENCY. Any exception is printed and an empty panel, not null, is
	 * returned.
	 */
	private Component makePlotTreeStatsPanel() {
		try {

			// check if there is a tree loaded
			if (_gui.getXATTreeCount() <= 0) {
				// A null parent centres the message on the screen. The call blocks until the user
				// closes the dialog.
				JOptionPane
						.showMessageDialog(null, "Please load a query plan.",
								"Display Statistic(s) Information",
								JOptionPane.INFORMATION_MESSAGE);
				return null;
			}

			OptionsStorage os = _gui.getOptionsStorage();

			// create main panel
			JPanel plotPanel = new JPanel();
			plotPanel.setOpaque(true);
			plotPanel.setLayout(new BorderLayout());
			plotPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

			// -- LEFT SIDE -- //

			// create statistics panel
			JPanel statsPanel = new JPanel();
			statsPanel.setOpaque(false);
			statsPanel.setLayout(new BoxLayout(statsPanel, BoxLayout.PAGE_AXIS));

			// create check boxes for statistics
			ArrayList plotStatBoxes = new ArrayList();

			// get list of statistics
			Enumeration e = _gui.getXATTree(0).getStatistics();

			// create check boxes for each statistic
			while (e.hasMoreElements()) {
				JCheckBox box = new JCheckBox();
				String property = new String(e.nextElement().toString());

				box.setText(property);
				// LEADING puts the text before the box, and alignment 1.0 right-aligns each box in
				// the vertical BoxLayout, so the boxes line up in one column.
				box.setHorizontalTextPosition(SwingConstants.LEADING);
				box.setAlignmentX(1.0f);
				box.setAlignmentY(0);
				statsPanel.add(box);
				box.setSelected(false);

				plotStatBoxes.add(box);
			}

			// Registered after the loop. An enumeration with no elements gives an empty list and
			// an empty statistics column.
			os.setOptions("PLOT_SELECT_TREE_STATS", plotStatBoxes);

			// create buttons
			JPanel statsButtonPanel = new JPanel();
			statsButtonPanel.setOpaque(false);
			statsButtonPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3,
					3));

			JButton selectAllButton = new JButton("Select All");
			selectAllButton.setToolTipText("Select All Statistics");
			selectAllButton.addActionListener(new CAPEListener(_gui));
			selectAllButton.setActionCommand("PLOT_TREE_STATS_SELECT_ALL");
			selectAllButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			JButton deselectAllButton = new JButton("Deselect All");
			deselectAllButton.setToolTipText("Deselect All Statistics");
			deselectAllButton.addActionListener(new CAPEListener(_gui));
			deselectAllButton.setActionCommand("PLOT_TREE_STATS_DESELECT_ALL");
			deselectAllButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			statsButtonPanel.add(selectAllButton);
			statsButtonPanel.add(deselectAllButton);

			// setup left side
			JPanel leftPanel = new JPanel(new BorderLayout());
			leftPanel.setOpaque(false);
			leftPanel.setBorder(BorderFactory.createTitledBorder("Statistics"));
			leftPanel.add(statsPanel, BorderLayout.PAGE_START);
			leftPanel.add(statsButtonPanel, BorderLayout.PAGE_END);

			// -- RIGHT SIDE -- //

			// create trees panel
			JPanel opPanel = new JPanel();
			opPanel.setLayout(new BoxLayout(opPanel, BoxLayout.PAGE_AXIS));
			opPanel.setOpaque(false);
			opPanel.setBorder(BorderFactory.createTitledBorder("Trees"));

			// create boxes for each tree
			ArrayList plotTreesBoxes = new ArrayList();

			// The order of trees on the right follows the iteration order of the storage's key
			// collection.
			Iterator it = _gui.getTreeStorage().getKeys().iterator();
			while (it.hasNext()) {
				XATTree tree = (XATTree) it.next();

				// get the title
				String label = new String("T"
						+ tree.getProperty("TREE_ID"));

				// Each box is labelled "T" followed by the tree's TREE_ID property, so a tree with
				// ID 2 shows as T2.
				JCheckBox box = new JCheckBox();

				box.setText(label);
				box.setHorizontalTextPosition(SwingConstants.TRAILING);
				box.setAlignmentX(0.0f);
				box.setAlignmentY(0.0f);

				box.setSelected(false);

				opPanel.add(box);
				plotTreesBoxes.add(box);
			}

			os.setOptions("PLOT_SELECT_TREES", plotTreesBoxes);

			// create refresh frequency label and text field
			JPanel freqPanel = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();

			freqPanel.setOpaque(true);
			freqPanel.setBorder(BorderFactory
					.createTitledBorder("Update Frequency"));
			freqPanel.setMaximumSize(new Dimension(100, 80));

			JLabel label0 = new JLabel(
					"<html>The update frequency identifies how often to display"
							+ "<br>"
							+ "the latest statistic value(s) on the plot.</html>");
			JLabel label1 = new JLabel(
					"Enter update frequency in milliseconds:");
			label0
					.setBorder(BorderFactory
							.createEmptyBorder(5, 5, 5, 5));
			label1
					.setBorder(BorderFactory
							.createEmptyBorder(5, 5, 5, 5));

			// The default text of 1000 milliseconds means one update per second. The 4 is only a
			// column width hint. The text is not parsed here; whatever the user types is read
			// later through PLOT_TREE_STATS_FREQUENCY.
			JTextField freqTextField = new JTextField("1000", 4);
			freqTextField.setBorder(BorderFactory.createLineBorder(Color.gray));
			freqTextField.setHorizontalAlignment(JTextField.CENTER);

			os.setOptions("PLOT_TREE_STATS_FREQUENCY", freqTextField);
			
			// One constraints object is reused. Row 0 holds the explanation across two columns;
			// row 1 holds the prompt in column 0 and, once gridx changes to 1, the field in column
			// 1. GridBagLayout copies the constraints on each add, so later changes do not move
			// earlier children.
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 2;
			freqPanel.add(label0, c);	
			
			c.gridy = 1;
			c.gridwidth = 1;
			freqPanel.add(label1, c);
			
			c.gridx = 1;
			freqPanel.add(freqTextField, c);
			
			// setup right side
			JPanel rightPanel = new JPanel(new BorderLayout());
			rightPanel.setOpaque(true);
			rightPanel.add(opPanel, BorderLayout.CENTER);
			rightPanel.add(freqPanel, BorderLayout.PAGE_END);

			// create buttons
			JPanel buttonPanel = new JPanel();
			buttonPanel.setOpaque(false);
			buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));

			buttonPanel
					.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));

			JButton plotButton = new JButton("Plot");
			plotButton.setToolTipText("Plot");
			plotButton.addActionListener(new CAPEListener(_gui));
			plotButton.setActionCommand("PLOT_TREE_STATS_OK");
			plotButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(
					3, 10, 3, 10)));

			JButton cancelButton = new JButton("Cancel");
			cancelButton.setToolTipText("Cancel");
			cancelButton.addActionListener(new CAPEListener(_gui));
			cancelButton.setActionCommand("PLOT_TREE_STATS_CANCEL");
			cancelButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(
					3, 10, 3, 10)));

			buttonPanel.add(plotButton);
			buttonPanel.add(cancelButton);

			// create the overall panel
			plotPanel.add(leftPanel, BorderLayout.LINE_START);
			plotPanel.add(rightPanel, BorderLayout.LINE_END);
			plotPanel.add(buttonPanel, BorderLayout.PAGE_END);

			return plotPanel;
		} catch (Exception e) {
			// makePanel stores the empty panel returned here like any other result, so later
			// requests get it from the cache.
			System.err.println("PanelMaker: Error creating PLOT_TREE_STATS panel.");
			return new JPanel();
		}

	}

	/**
	 * Builds the queue statistics plot dialog on the same pattern as the tree dialog. The right
	 * side has one tab per stored tree, with a box per queue owner. Boxes, queue choices and the
	 * frequency field are registered under PLOT_SELECT_QUEUE_STATS, PLOT_SELECT_QUEUES and
	 * PLOT_QUEUE_STATS_FREQUENCY.
	 */
	private Component makePlotQueueStatsPanel() {
		try {

			// check if there is a tree loaded
			if (_gui.getXATTreeCount() <= 0) {
				JOptionPane
						.showMessageDialog(null, "Please load a query plan.",
								"Display Statistic(s) Information",
								JOptionPane.INFORMATION_MESSAGE);
				return null;
			}

			OptionsStorage os = _gui.getOptionsStorage();

			// create main panel
			JPanel plotPanel = new JPanel();
			plotPanel.setOpaque(true);
			plotPanel.setLayout(new BorderLayout());
			plotPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

			// -- LEFT SIDE -- //

			// create statistics panel
			JPanel statsPanel = new JPanel();
			statsPanel.setOpaque(false);
			// Statistic names come from the input queue of the first tree's root operator. That
			// operator is cast to XATStreamOperator; a root of another type throws
			// ClassCastException, and the catch returns an empty panel.
			statsPanel.setLayout(new BoxLayout(statsPanel, BoxLayout.PAGE_AXIS));

			// create check boxes for statistics
			ArrayList plotStatBoxes = new ArrayList();

			// get list of statistics
			// enumeration for the queue
			Enumeration e = ((XATStreamOperator) _gui.getXATTree(0).getRoot().getOperator()).getInputQueue().getStatistics();

			// create check boxes for each statistic
			while (e.hasMoreElements()) {
				JCheckBox box = new JCheckBox();
				String property = new String(e.nextElement().toString());

				box.setText(property);
				box.setHorizontalTextPosition(SwingConstants.LEADING);
				box.setAlignmentX(1.0f);
				box.setAlignmentY(0);
				statsPanel.add(box);
				box.setSelected(false);

				plotStatBoxes.add(box);
			}

			os.setOptions("PLOT_SELECT_QUEUE_STATS", plotStatBoxes);

			// create buttons
			JPanel statsButtonPanel = new JPanel();
			statsButtonPanel.setOpaque(false);
			statsButtonPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3,
					3));

			JButton selectAllButton = new JButton("Select All");
			selectAllButton.setToolTipText("Select All Statistics");
			selectAllButton.addActionListener(new CAPEListener(_gui));
			selectAllButton.setActionCommand("PLOT_QUEUE_STATS_SELECT_ALL");
			selectAllButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			JButton deselectAllButton = new JButton("Deselect All");
			deselectAllButton.setToolTipText("Deselect All Statistics");
			deselectAllButton.addActionListener(new CAPEListener(_gui));
			deselectAllButton.setActionCommand("PLOT_QUEUE_STATS_DESELECT_ALL");
			deselectAllButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			statsButtonPanel.add(selectAllButton);
			statsButtonPanel.add(deselectAllButton);

			// setup left side
			JPanel leftPanel = new JPanel(new BorderLayout());
			leftPanel.setOpaque(false);
			leftPanel.setBorder(BorderFactory.createTitledBorder("Statistics"));
			leftPanel.add(statsPanel, BorderLayout.PAGE_START);
			leftPanel.add(statsButtonPanel, BorderLayout.PAGE_END);

			// -- RIGHT SIDE -- //

			// create queue panel
			JPanel qPanel = new JPanel(new BorderLayout());
			qPanel.setOpaque(false);
			qPanel.setBorder(BorderFactory.createTitledBorder("Queues"));

			JTabbedPane qPane = new JTabbedPane(JTabbedPane.TOP,
					JTabbedPane.WRAP_TAB_LAYOUT);

			// create boxes for each tree
			ArrayList plotQueueBoxes = new ArrayList();

			Iterator it = _gui.getTreeStorage().getKeys().iterator();
			while (it.hasNext()) {
				XATTree tree = (XATTree) it.next();

				// get the title
				String title = tree.getProperty("TREE_ID");

				// create a tree panel
				JPanel treePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				treePanel.setPreferredSize(new Dimension(100, 100));

				// create boxes for each queue
				ArrayList queues = (ArrayList) _gui.getTreeStorage().getQueues(
						tree);
				// Queues come from tree storage for this tree, and each is cast to XATQueue. One
				// check box is created per queue.
				for (int i = 0; i < queues.size(); i++) {
					XATQueue queue = (XATQueue) queues.get(i);
					JCheckBox box = new JCheckBox();

					// setup label for the box
					Iterator owners = queue.getQueueOwner().iterator();

					// The box gets its text inside the owner loop. With several owners, each pass
					// relabels the same box, so the last owner's label shows, and plotQueueBoxes
					// receives the box once per owner. treePanel still holds the box only once,
					// because adding a child it already has moves that child to the end. A queue
					// with no owners yields a box that is neither labelled nor added.
					while (owners.hasNext()) {

						// get the queue owner information
						String ownerStringSplit[] = owners.next().toString()
								.split("\\p{Space}");
						// The owner's toString is split on single whitespace characters, and the
						// second token is taken as the owner ID; for "X 7" the tokens are X and 7.
						// A string without whitespace gives one token, so index 1 throws and the
						// catch returns an empty panel.
						String ownerID = ownerStringSplit[1];

						// create the label
						String label = "T" + title + "_O"
								+ ownerStringSplit[1] + "_Q"
								+ String.valueOf(queue.getQueueNumber());

						// setup the box
						box.setText(label);
						// For tree ID 1, owner ID 7 and queue number 3, the label reads T1_O7_Q3.
						box.setHorizontalTextPosition(SwingConstants.TRAILING);
						box.setAlignmentX(0.0f);
						box.setAlignmentY(0.0f);
						box.setSelected(false);

						// add to the overall tree panel
						treePanel.add(box);

						// add to place holder
						plotQueueBoxes.add(box);
					}
				}

				// set whole tree panel to easy to use scroll pane
				treePanel.setMinimumSize(new Dimension(100, 80));
				// This replaces the 100 by 100 preferred size set when the panel was created. The
				// scroll pane compares it with its own viewport size to decide when scroll bars
				// appear.
				treePanel.setPreferredSize(new Dimension(100, 175));
				// Each tree's boxes sit in their own scrolling tab titled "T" plus the tree ID, so
				// a long queue list scrolls instead of stretching the dialog.
				JScrollPane scrollPane = new JScrollPane(treePanel);
				scrollPane.setWheelScrollingEnabled(true);

				// add to the queue panel
				qPane.addTab("T" + title, scrollPane);
			}

			qPanel.add(qPane, BorderLayout.CENTER);

			// Stored after all trees are processed, so the list holds the boxes of every tab in
			// tree order.
			os.setOptions("PLOT_SELECT_QUEUES", plotQueueBoxes);

			// create refresh frequency label and text field
			JPanel freqPanel = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();

			freqPanel.setOpaque(true);
			freqPanel.setBorder(BorderFactory
					.createTitledBorder("Update Frequency"));
			freqPanel.setMaximumSize(new Dimension(100, 80));

			JLabel label0 = new JLabel(
					"<html>The update frequency identifies how often to display"
							+ "<br>"
							+ "the latest statistic value(s) on the plot.</html>");
			JLabel label1 = new JLabel(
					"Enter update frequency in milliseconds:");
			label0
					.setBorder(BorderFactory
							.createEmptyBorder(5, 5, 5, 5));
			label1
					.setBorder(BorderFactory
							.createEmptyBorder(5, 5, 5, 5));

			JTextField freqTextField = new JTextField("1000", 4);
			freqTextField.setBorder(BorderFactory.createLineBorder(Color.gray));
			freqTextField.setHorizontalAlignment(JTextField.CENTER);

			os.setOptions("PLOT_QUEUE_STATS_FREQUENCY", freqTextField);
			
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 2;
			freqPanel.add(label0, c);	
			
			c.gridy = 1;
			c.gridwidth = 1;
			freqPanel.add(label1, c);
			
			c.gridx = 1;
			freqPanel.add(freqTextField, c);
			
			// setup right side
			JPanel rightPanel = new JPanel(new BorderLayout());
			rightPanel.setOpaque(true);
			rightPanel.add(qPanel, BorderLayout.CENTER);
			rightPanel.add(freqPanel, BorderLayout.PAGE_END);

			// create buttons
			JPanel buttonPanel = new JPanel();
			buttonPanel.setOpaque(false);
			buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));

			buttonPanel
					.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));

			JButton plotButton = new JButton("Plot");
			plotButton.setToolTipText("Plot");
			plotButton.addActionListener(new CAPEListener(_gui));
			plotButton.setActionCommand("PLOT_QUEUE_STATS_OK");
			plotButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(
					3, 10, 3, 10)));

			JButton cancelButton = new JButton("Cancel");
			cancelButton.setToolTipText("Cancel");
			cancelButton.addActionListener(new CAPEListener(_gui));
			cancelButton.setActionCommand("PLOT_QUEUE_STATS_CANCEL");
			cancelButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(
					3, 10, 3, 10)));

			buttonPanel.add(plotButton);
			buttonPanel.add(cancelButton);

			// create the overall panel
			plotPanel.add(leftPanel, BorderLayout.LINE_START);
			plotPanel.add(rightPanel, BorderLayout.LINE_END);
			plotPanel.add(buttonPanel, BorderLayout.PAGE_END);

			return plotPanel;
		} catch (Exception e) {
			System.err.println("PanelMaker: Error creating PLOT_QUEUE_STATS panel.");
			return new JPanel();
		}
	}

	/**
	 * Builds the operator statistics plot dialog on the same pattern. Statistic names are those of
	 * the first tree's root operator. The right side has one tab per stored tree, with a box per
	 * operator labelled by its OBJECT_ID property. Choices are registered under
	 * PLOT_SELECT_OPERATOR_STATS, PLOT_SELECT_OPERATORS and PLOT_OPERATOR_STATS_FREQUENCY.
	 */
	private Component makePlotOperatorStatsPanel() {
		try {

			// check if there is a tree loaded
			if (_gui.getXATTreeCount() <= 0) {
				JOptionPane
						.showMessageDialog(null, "Please load a query plan.",
								"Display Statistic(s) Information",
								JOptionPane.INFORMATION_MESSAGE);
				return null;
			}

			OptionsStorage os = _gui.getOptionsStorage();

			// create main panel
			JPanel plotPanel = new JPanel();
			plotPanel.setOpaque(true);
			plotPanel.setLayout(new BorderLayout());
			plotPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

			// -- LEFT SIDE -- //

			// create statistics panel
			JPanel statsPanel = new JPanel();
			statsPanel.setOpaque(false);
			statsPanel.setLayout(new BoxLayout(statsPanel, BoxLayout.PAGE_AXIS));

			// create check boxes for statistics
			ArrayList plotStatBoxes = new ArrayList();

			// get list of statistics of the root operator
			Enumeration e = _gui.getXATTree(0).getRoot().getOperator()
					.getStatistics();

			// create check boxes for each statistic
			while (e.hasMoreElements()) {
				// Only the root operator's statistics are listed, and the same names are offered
				// for every operator picked on the right.
				JCheckBox box = new JCheckBox();
				String property = new String(e.nextElement().toString());

				box.setText(property);
				box.setHorizontalTextPosition(SwingConstants.LEADING);
				box.setAlignmentX(1.0f);
				box.setAlignmentY(0);
				statsPanel.add(box);
				box.setSelected(false);

				plotStatBoxes.add(box);
			}

			os.setOptions("PLOT_SELECT_OPERATOR_STATS", plotStatBoxes);

			// create buttons
			JPanel statsButtonPanel = new JPanel();
			statsButtonPanel.setOpaque(false);
			statsButtonPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3,
					3));

			JButton selectAllButton = new JButton("Select All");
			selectAllButton.setToolTipText("Select All Statistics");
			selectAllButton.addActionListener(new CAPEListener(_gui));
			selectAllButton.setActionCommand("PLOT_OPERATOR_STATS_SELECT_ALL");
			selectAllButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			JButton deselectAllButton = new JButton("Deselect All");
			deselectAllButton.setToolTipText("Deselect All Statistics");
			deselectAllButton.addActionListener(new CAPEListener(_gui));
			deselectAllButton
					.setActionCommand("PLOT_OPERATOR_STATS_DESELECT_ALL");
			deselectAllButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			statsButtonPanel.add(selectAllButton);
			statsButtonPanel.add(deselectAllButton);

			// setup left side
			JPanel leftPanel = new JPanel(new BorderLayout());
			leftPanel.setOpaque(false);
			leftPanel.setBorder(BorderFactory.createTitledBorder("Statistics"));
			leftPanel.add(statsPanel, BorderLayout.PAGE_START);
			leftPanel.add(statsButtonPanel, BorderLayout.PAGE_END);

			// -- RIGHT SIDE -- //

			// create operator panel
			JPanel opPanel = new JPanel(new BorderLayout());
			opPanel.setOpaque(false);
			opPanel.setBorder(BorderFactory.createTitledBorder("Operators"));

			JTabbedPane opPane = new JTabbedPane(JTabbedPane.TOP,
					JTabbedPane.WRAP_TAB_LAYOUT);

			// create boxes for each tree
			ArrayList plotOperatorBoxes = new ArrayList();

			Iterator it = _gui.getTreeStorage().getKeys().iterator();
			while (it.hasNext()) {
				XATTree tree = (XATTree) it.next();

				// get the title
				String title = tree.getProperty("TREE_ID");

				// create a tree panel
				JPanel treePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				treePanel.setPreferredSize(new Dimension(100, 100));

				// create boxes for each operator
				ArrayList operators = (ArrayList) _gui.getTreeStorage()
						.getOperators(tree);
				// Each element of the operator list is cast to XATQueryObject. An element of
				// another type throws, and the catch returns an empty panel.
				for (int i = 0; i < operators.size(); i++) {

					JCheckBox box = new JCheckBox();

					// get the output label
					String label = ((XATQueryObject) operators.get(i))
							.getProperty("OBJECT_ID");

					// setup the box
					box.setText(label);
					box.setHorizontalTextPosition(SwingConstants.TRAILING);
					box.setAlignmentX(0.0f);
					box.setAlignmentY(0.0f);
					box.setSelected(false);

					// add to the overall tree panel
					treePanel.add(box);

					// add to place holder
					plotOperatorBoxes.add(box);
				}

				// add to the operator panel
				opPane.addTab("T" + title, treePanel);
			}

			// Unlike in the queue dialog, the operator tabs hold the flow panel directly, with no
			// scroll pane, at a preferred size of 100 by 100.
			opPanel.add(opPane, BorderLayout.CENTER);

			// The list holds the boxes of all tabs, in tree order and then operator order.
			os.setOptions("PLOT_SELECT_OPERATORS", plotOperatorBoxes);

			// create refresh frequency label and text field
			JPanel freqPanel = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();

			freqPanel.setOpaque(true);
			freqPanel.setBorder(BorderFactory
					.createTitledBorder("Update Frequency"));
			freqPanel.setMaximumSize(new Dimension(100, 80));

			JLabel label0 = new JLabel(
					"<html>The update frequency identifies how often to display"
							+ "<br>"
							+ "the latest statistic value(s) on the plot.</html>");
			JLabel label1 = new JLabel(
					"Enter update frequency in milliseconds:");
			label0
					.setBorder(BorderFactory
							.createEmptyBorder(5, 5, 5, 5));
			label1
					.setBorder(BorderFactory
							.createEmptyBorder(5, 5, 5, 5));

			JTextField freqTextField = new JTextField("1000", 4);
			freqTextField.setBorder(BorderFactory.createLineBorder(Color.gray));
			freqTextField.setHorizontalAlignment(JTextField.CENTER);

			os.setOptions("PLOT_OPERATOR_STATS_FREQUENCY", freqTextField);
			
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 2;
			freqPanel.add(label0, c);	
			
			c.gridy = 1;
			c.gridwidth = 1;
			freqPanel.add(label1, c);
			
			c.gridx = 1;
			freqPanel.add(freqTextField, c);
			
			// setup right side
			JPanel rightPanel = new JPanel(new BorderLayout());
			rightPanel.setOpaque(true);
			rightPanel.add(opPanel, BorderLayout.CENTER);
			rightPanel.add(freqPanel, BorderLayout.PAGE_END);

			// create buttons
			JPanel buttonPanel = new JPanel();
			buttonPanel.setOpaque(false);
			buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));

			buttonPanel
					.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));

			JButton plotButton = new JButton("Plot");
			plotButton.setToolTipText("Plot");
			plotButton.addActionListener(new CAPEListener(_gui));
			plotButton.setActionCommand("PLOT_OPERATOR_STATS_OK");
			plotButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(
					3, 10, 3, 10)));

			JButton cancelButton = new JButton("Cancel");
			cancelButton.setToolTipText("Cancel");
			cancelButton.addActionListener(new CAPEListener(_gui));
			cancelButton.setActionCommand("PLOT_OPERATOR_STATS_CANCEL");
			cancelButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(
					3, 10, 3, 10)));

			buttonPanel.add(plotButton);
			buttonPanel.add(cancelButton);

			// create the overall panel
			plotPanel.add(leftPanel, BorderLayout.LINE_START);
			plotPanel.add(rightPanel, BorderLayout.LINE_END);
			plotPanel.add(buttonPanel, BorderLayout.PAGE_END);

			return plotPanel;
		} catch (Exception e) {
			System.err.println("PanelMaker: Error creating PLOT_OPERATOR_STATS panel.");
			return new JPanel();
		}
	}

	/**
	 * Builds the system statistics plot dialog. When the GUI has no system object, it shows a
	 * message and returns null. Otherwise it lists the system object's statistics as unticked
	 * boxes, registered under PLOT_SELECT_SYSTEM_STATS, and adds a frequency field registered
	 * under PLOT_SYSTEM_STATS_FREQUENCY. The right side's "System" panel carries only its title.
	 */
	private Component makePlotSystemStatsPanel() {
		try {

			// check if there is a system object
			if (_gui.getSystemObject() == null) {
				// This follows the same null-return path as the tree dialog: the modal message
				// blocks, then makePanel stores the null.
				JOptionPane.showMessageDialog(null,
						"No System Object Available.",
						"Display Statistic(s) Information",
						JOptionPane.INFORMATION_MESSAGE);
				return null;
			}

			OptionsStorage os = _gui.getOptionsStorage();

			// create main panel
			JPanel plotPanel = new JPanel();
			plotPanel.setOpaque(true);
			plotPanel.setLayout(new BorderLayout());
			plotPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

			// -- LEFT SIDE -- //

			// create statistics panel
			JPanel statsPanel = new JPanel();
			statsPanel.setOpaque(false);
			statsPanel.setLayout(new BoxLayout(statsPanel, BoxLayout.PAGE_AXIS));

			// create check boxes for statistics
			ArrayList plotStatBoxes = new ArrayList();

			// get list of statistics of the system object
			Enumeration e = _gui.getSystemObject().getStatistics();

			// create check boxes for each statistic
			while (e.hasMoreElements()) {
				JCheckBox box = new JCheckBox();
				String property = new String(e.nextElement().toString());

				box.setText(property);
				box.setHorizontalTextPosition(SwingConstants.LEADING);
				box.setAlignmentX(1.0f);
				box.setAlignmentY(0);
				statsPanel.add(box);
				box.setSelected(false);

				plotStatBoxes.add(box);
			}

			os.setOptions("PLOT_SELECT_SYSTEM_STATS", plotStatBoxes);

			// create buttons
			JPanel statsButtonPanel = new JPanel();
			statsButtonPanel.setOpaque(false);
			statsButtonPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3,
					3));

			JButton selectAllButton = new JButton("Select All");
			selectAllButton.setToolTipText("Select All Statistics");
			selectAllButton.addActionListener(new CAPEListener(_gui));
			selectAllButton.setActionCommand("PLOT_SYSTEM_STATS_SELECT_ALL");
			selectAllButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			JButton deselectAllButton = new JButton("Deselect All");
			deselectAllButton.setToolTipText("Deselect All Statistics");
			deselectAllButton.addActionListener(new CAPEListener(_gui));
			deselectAllButton
					.setActionCommand("PLOT_SYSTEM_STATS_DESELECT_ALL");
			deselectAllButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			statsButtonPanel.add(selectAllButton);
			statsButtonPanel.add(deselectAllButton);

			// setup left side
			JPanel leftPanel = new JPanel(new BorderLayout());
			leftPanel.setOpaque(false);
			leftPanel.setBorder(BorderFactory.createTitledBorder("Statistics"));
			leftPanel.add(statsPanel, BorderLayout.PAGE_START);
			leftPanel.add(statsButtonPanel, BorderLayout.PAGE_END);

			// -- RIGHT SIDE -- //

			// create system panel
			JPanel opPanel = new JPanel(new BorderLayout());
			opPanel.setOpaque(false);
			opPanel.setBorder(BorderFactory.createTitledBorder("System"));

			// unused: no boxes are created for the system
			JTabbedPane systemPane = new JTabbedPane(JTabbedPane.TOP,
					JTabbedPane.WRAP_TAB_LAYOUT);
			ArrayList plotSystemBox = new ArrayList();

			// create refresh frequency label and text field
			JPanel freqPanel = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();

			freqPanel.setOpaque(true);
			freqPanel.setBorder(BorderFactory
					.createTitledBorder("Update Frequency"));
			freqPanel.setMaximumSize(new Dimension(100, 80));

			JLabel label0 = new JLabel(
					"<html>The update frequency identifies how often to display"
							+ "<br>"
							+ "the latest statistic value(s) on the plot.</html>");
			JLabel label1 = new JLabel(
					"Enter update frequency in milliseconds:");
			label0
					.setBorder(BorderFactory
							.createEmptyBorder(5, 5, 5, 5));
			label1
					.setBorder(BorderFactory
							.createEmptyBorder(5, 5, 5, 5));

			JTextField freqTextField = new JTextField("1000", 4);
			freqTextField.setBorder(BorderFactory.createLineBorder(Color.gray));
			freqTextField.setHorizontalAlignment(JTextField.CENTER);

			os.setOptions("PLOT_SYSTEM_STATS_FREQUENCY", freqTextField);
			
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 2;
			freqPanel.add(label0, c);	
			
			c.gridy = 1;
			c.gridwidth = 1;
			freqPanel.add(label1, c);
			
			c.gridx = 1;
			freqPanel.add(freqTextField, c);
			
			// setup right side
			JPanel rightPanel = new JPanel(new BorderLayout());
			rightPanel.setOpaque(true);
			rightPanel.add(opPanel, BorderLayout.CENTER);
			rightPanel.add(freqPanel, BorderLayout.PAGE_END);

			// create buttons
			JPanel buttonPanel = new JPanel();
			buttonPanel.setOpaque(false);
			buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));

			buttonPanel
					.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));

			JButton plotButton = new JButton("Plot");
			plotButton.setToolTipText("Plot");
			plotButton.addActionListener(new CAPEListener(_gui));
			plotButton.setActionCommand("PLOT_SYSTEM_STATS_OK");
			plotButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(
					3, 10, 3, 10)));

			JButton cancelButton = new JButton("Cancel");
			cancelButton.setToolTipText("Cancel");
			cancelButton.addActionListener(new CAPEListener(_gui));
			cancelButton.setActionCommand("PLOT_SYSTEM_STATS_CANCEL");
			cancelButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(
					3, 10, 3, 10)));

			buttonPanel.add(plotButton);
			buttonPanel.add(cancelButton);

			// create the overall panel
			plotPanel.add(leftPanel, BorderLayout.LINE_START);
			plotPanel.add(rightPanel, BorderLayout.LINE_END);
			plotPanel.add(buttonPanel, BorderLayout.PAGE_END);

			return plotPanel;
		} catch (Exception e) {
			System.err.println("PanelMaker: Error creating PLOT_SYSTEM_STATS panel.");
			return new JPanel();
		}
	}

	/**
	 * Builds the panel that lists statistics files to plot, opening a modal file chooser while it
	 * does so. The chooser is stored as FILE_BROWSER and the scroll pane around the chosen paths
	 * as PLOT_FILE_STATS_SCROLL_PANE; Browse, Ok and Cancel buttons are added below. Because
	 * makePanel caches PLOT_FILE_STATS, the chooser opens only on the first build, and later
	 * requests return the stored panel. The options panel later reads the path list from that
	 * scroll pane.
	 */
	private Component makePlotFileStatsPanel() {
		// This relative path resolves against the process working directory.
		final String curPath = "."; // directory the file chooser opens in

		OptionsStorage os = _gui.getOptionsStorage();

		// main panel
		JPanel selectFilePanel = new JPanel();
		selectFilePanel.setOpaque(true);
		selectFilePanel.setLayout(new BorderLayout());
		selectFilePanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		// filechooser
		JFileChooser fileBrowser = new JFileChooser();

		// Several files may be chosen but not directories, and the CSV filter limits what the
		// chooser lists.
		fileBrowser.setMultiSelectionEnabled(true);
		fileBrowser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		fileBrowser.setApproveButtonText("Select");
		fileBrowser.setControlButtonsAreShown(true);
		fileBrowser.setDialogTitle("Select Statistics File(s)");

		fileBrowser.setCurrentDirectory(new File(curPath));
		fileBrowser.setFileFilter(new CSVFileFilter());

		// Registered before the dialog opens, so the same chooser object stays reachable under
		// this key afterwards.
		os.setOptions("FILE_BROWSER", fileBrowser);

		// The dialog is modal and blocks until closed. The text area below is filled from the
		// chooser's selection afterwards, only when the dialog was approved.
		int choice = fileBrowser.showOpenDialog(selectFilePanel);

		try {

			// create file panel to house files to plot
			JPanel filePanel = new JPanel();

			filePanel.setOpaque(false);
			filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.PAGE_AXIS));
			filePanel.setBorder(BorderFactory
					.createTitledBorder("Plot From File(s)"));

			// create a scrolling text area to hold the files
			JTextArea filesTextArea = new JTextArea(5, 40);
			filesTextArea.setLineWrap(false);

			JScrollPane scrollPane = new JScrollPane(filesTextArea,
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			// place files into text area
			String file = new String();
			int pos = 0;

			// insert files into the text area along with new line
			for (int i = 0; choice == JFileChooser.APPROVE_OPTION && i < fileBrowser.getSelectedFiles().length; i++) {
				file = fileBrowser.getSelectedFiles()[i].getPath();
				filesTextArea.insert(file, pos);
				pos = pos + file.length();
				filesTextArea.insert("\n", pos);
				pos = pos + 1;
			}

			// clear out existing PLOT_FILE_STATS_SCROLL_PANE in hashmap
			os.setOptions("PLOT_FILE_STATS_SCROLL_PANE", null);

			// set the PLOT_FILE_STATS_SCROLL_PANE to the scroll pane
			os.setOptions("PLOT_FILE_STATS_SCROLL_PANE", scrollPane);

			// The scroll pane is the only child of the file panel's vertical BoxLayout.
			filePanel.add(scrollPane);

			// create buttons
			JPanel buttonPanel = new JPanel();
			buttonPanel.setOpaque(false);
			buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));

			buttonPanel
					.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));

			JButton browseButton = new JButton("Browse...");
			browseButton.setToolTipText("Browse...");
			browseButton.addActionListener(new CAPEListener(_gui));
			browseButton.setActionCommand("PLOT_FILE_STATS_BROWSE");
			browseButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			JButton okButton = new JButton("Ok");
			okButton.setToolTipText("Ok");
			okButton.addActionListener(new CAPEListener(_gui));
			okButton.setActionCommand("PLOT_FILE_STATS_OK");
			okButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(
					3, 10, 3, 10)));

			JButton cancelButton = new JButton("Cancel");
			cancelButton.setToolTipText("Cancel");
			cancelButton.addActionListener(new CAPEListener(_gui));
			cancelButton.setActionCommand("PLOT_FILE_STATS_CANCEL");
			cancelButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(
					3, 10, 3, 10)));

			buttonPanel.add(browseButton);
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);

			// create the overall panel
			selectFilePanel.add(filePanel, BorderLayout.PAGE_START);
			selectFilePanel.add(buttonPanel, BorderLayout.PAGE_END);

			// On an exception, the catch prints a message and the outer panel is returned with
			// whatever had been added before it.
			return selectFilePanel;
		} catch (Exception e) {
			System.err.println("PanelMaker: Error creating SELECT_FILE_STATS panel.");
		}

		return selectFilePanel;
	}

	/**
	 * Builds the dialog for choosing what to plot from the selected files. It reads the path text
	 * from the scroll pane stored under PLOT_FILE_STATS_SCROLL_PANE, so makePlotFileStatsPanel
	 * must have run first. It creates a PlotFromFile for each line, takes statistic names from the
	 * first query object of the first file, and adds one tab per file with a box per query object.
	 * Results go to PLOT_FILE_STATS_FILES, PLOT_FILE_STATS_BOXES, PLOT_FILE_STATS_QOBJECTS and
	 * PLOT_FILE_STATS_FREQUENCY. With no try block, exceptions reach the caller.
	 */
	private Component makePlotFileStatsOptionsPanel() {

		OptionsStorage os = _gui.getOptionsStorage();

		// create main panel
		JPanel plotPanel = new JPanel();
		plotPanel.setOpaque(true);
		plotPanel.setLayout(new BorderLayout());
		plotPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		// setSize sets only the current size; any layout that manages this panel recomputes it.
		plotPanel.setSize(400, 300);

		// -- BEGIN BEHAVIOR TO EXTRACT FILE INFO FROM INITIAL PANEL -- //

		JScrollPane scrollPane = (JScrollPane) os
				.getOptions("PLOT_FILE_STATS_SCROLL_PANE");
		// The viewport's view is the JTextArea that makePlotFileStatsPanel wrapped, so the cast
		// holds for that scroll pane.
		JTextArea filesTextArea = (JTextArea) scrollPane.getViewport().getView();

		// get the files, one per line
		String[] files = filesTextArea.getText().split("\n");

		// to hold the plot files
		ArrayList plotFiles = new ArrayList();

		// create a plot file for each file
		for (int i = 0; i < files.length; i++) {
			// String.split drops trailing empty strings, so "a.csv\nb/c.csv\n" yields two paths.
			// An empty text area yields a single empty string, which still becomes a PlotFromFile.
			PlotFromFile plotFile = new PlotFromFile(files[i], _gui);
			plotFiles.add(plotFile);
		}

		// set files in the hashmap
		os.setOptions("PLOT_FILE_STATS_FILES", plotFiles);

		// -- END EXTRACTION AND CREATION OF FILES TO PLOT -- //

		// -- LEFT SIDE -- //

		// create statistics panel
		JPanel statsPanel = new JPanel();
		statsPanel.setOpaque(false);
		statsPanel.setLayout(new BoxLayout(statsPanel, BoxLayout.PAGE_AXIS));

		// initialize stats in the first file
		PlotFromFile file = (PlotFromFile) plotFiles.get(0);
		// Statistic names for all files come from the first file, so initStats runs on it here.
		// The loop further down calls initStats on every file, so the first file's initStats runs
		// a second time.
		file.initStats();

		// create a list of the available statistics
		ArrayList options = ((PlotFromFileQueryObject) file.getQueryObjects()
				.get(0)).getAvailableOptions();

		// create check boxes for statistics
		ArrayList plotStatBoxes = new ArrayList();

		// create check boxes for each statistic
		for (int i = 0; i < options.size(); i++) {
			// Each available option is cast to String and becomes an unticked box, in list order.
			JCheckBox box = new JCheckBox();
			String property = (String) options.get(i);

			box.setText(property);
			box.setHorizontalTextPosition(SwingConstants.LEADING);
			box.setAlignmentX(1.0f);
			box.setAlignmentY(0);
			statsPanel.add(box);
			box.setSelected(false);

			plotStatBoxes.add(box);
		}

		os.setOptions("PLOT_FILE_STATS_BOXES", plotStatBoxes);

		// create buttons
		JPanel statsButtonPanel = new JPanel();
		statsButtonPanel.setOpaque(false);
		statsButtonPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		JButton selectAllButton = new JButton("Select All");
		selectAllButton.setToolTipText("Select All Statistics");
		selectAllButton.addActionListener(new CAPEListener(_gui));
		selectAllButton.setActionCommand("PLOT_FILE_STATS_SELECT_ALL");
		selectAllButton
				.setBorder(BorderFactory.createCompoundBorder(BorderFactory
						.createRaisedBevelBorder(), BorderFactory
						.createEmptyBorder(3, 10, 3, 10)));

		JButton deselectAllButton = new JButton("Deselect All");
		deselectAllButton.setToolTipText("Deselect All Statistics");
		deselectAllButton.addActionListener(new CAPEListener(_gui));
		deselectAllButton.setActionCommand("PLOT_FILE_STATS_DESELECT_ALL");
		deselectAllButton
				.setBorder(BorderFactory.createCompoundBorder(BorderFactory
						.createRaisedBevelBorder(), BorderFactory
						.createEmptyBorder(3, 10, 3, 10)));

		statsButtonPanel.add(selectAllButton);
		statsButtonPanel.add(deselectAllButton);

		// setup left side
		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.setOpaque(false);
		leftPanel.setBorder(BorderFactory.createTitledBorder("Statistics"));
		leftPanel.add(statsPanel, BorderLayout.PAGE_START);
		leftPanel.add(statsButtonPanel, BorderLayout.PAGE_END);

		// -- RIGHT SIDE -- //

		// create query object panel
		JPanel qoPanel = new JPanel(new BorderLayout());
		qoPanel.setOpaque(false);
		qoPanel.setBorder(BorderFactory.createTitledBorder("Query Objects"));

		JTabbedPane qoPane = new JTabbedPane(JTabbedPane.TOP,
				JTabbedPane.WRAP_TAB_LAYOUT);

		// create boxes for each query object
		Hashtable plotQOBoxes = new Hashtable();

		for (int i = 0; i < plotFiles.size(); i++) {
			PlotFromFile plotFile = (PlotFromFile) plotFiles.get(i);
			plotFile.initStats();

			// set title
			String title = plotFile.getProperty("FILE_ID");

			// create a file panel
			JPanel filePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			filePanel.setPreferredSize(new Dimension(100, 100));

			// create boxes for each query object
			ArrayList queryObjects = plotFile.getQueryObjects();
			ArrayList fileBoxes = new ArrayList();
			// Each query object gets a box labelled with its OBJECT_ID property, with
			// getObjectString as the tooltip.
			for (int j = 0; j < queryObjects.size(); j++) {
				JCheckBox box = new JCheckBox();

				// get the label
				String label = ((PlotFromFileQueryObject) queryObjects
						.get(j)).getProperty("OBJECT_ID");

				// setup the box
				box.setText(label);
				box.setToolTipText(((PlotFromFileQueryObject) queryObjects
						.get(j)).getObjectString());
				box.setHorizontalTextPosition(SwingConstants.TRAILING);
				box.setAlignmentX(0.0f);
				box.setAlignmentY(0.0f);
				box.setSelected(false);

				// add to the file panel
				filePanel.add(box);

				// place all boxes into ArrayList for future reference
				fileBoxes.add(box);
				// but should also be associated with the query object
				plotQOBoxes.put(queryObjects.get(j), box);
			}

			// The tab title is the file's FILE_ID property; the tab has no icon, and its tooltip
			// is the file's short name.
			qoPane.addTab(title, null, filePanel, plotFile.getShortName());
		}

		qoPanel.add(qoPane, BorderLayout.CENTER);
		// The Hashtable maps each query object to its box, so a box can be found from its query
		// object. A query object equal to an earlier one replaces that earlier mapping.
		os.setOptions("PLOT_FILE_STATS_QOBJECTS", plotQOBoxes);

		// create refresh frequency label and text field
		JPanel freqPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		freqPanel.setOpaque(true);
		freqPanel.setBorder(BorderFactory
				.createTitledBorder("Update Frequency"));
		freqPanel.setMaximumSize(new Dimension(100, 80));

		JLabel label0 = new JLabel(
				"<html>The update frequency identifies how often to display"
						+ "<br>"
						+ "the latest statistic value(s) on the plot.</html>");
		JLabel label1 = new JLabel("Enter update frequency in milliseconds:");
		label0.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		label1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JTextField freqTextField = new JTextField("1000", 4);
		freqTextField.setBorder(BorderFactory.createLineBorder(Color.gray));
		freqTextField.setHorizontalAlignment(JTextField.CENTER);

		os.setOptions("PLOT_FILE_STATS_FREQUENCY", freqTextField);
		
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		freqPanel.add(label0, c);	
		
		c.gridy = 1;
		c.gridwidth = 1;
		freqPanel.add(label1, c);
		
		c.gridx = 1;
		freqPanel.add(freqTextField, c);
		
		// setup right side
		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.setOpaque(true);
		rightPanel.add(qoPanel, BorderLayout.CENTER);
		rightPanel.add(freqPanel, BorderLayout.PAGE_END);

		// create buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));

		buttonPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));

		JButton plotButton = new JButton("Plot");
		plotButton.setToolTipText("Plot");
		plotButton.addActionListener(new CAPEListener(_gui));
		// These commands include OPTION, which keeps them distinct from the PLOT_FILE_STATS_OK
		// button on the file list panel.
		plotButton.setActionCommand("PLOT_FILE_OPTION_STATS_OK");
		plotButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(3,
				10, 3, 10)));

		JButton cancelButton = new JButton("Cancel");
		cancelButton.setToolTipText("Cancel");
		cancelButton.addActionListener(new CAPEListener(_gui));
		cancelButton.setActionCommand("PLOT_FILE_OPTION_STATS_CANCEL");
		cancelButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(3,
				10, 3, 10)));

		buttonPanel.add(plotButton);
		buttonPanel.add(cancelButton);

		// create the overall panel
		plotPanel.add(leftPanel, BorderLayout.LINE_START);
		plotPanel.add(rightPanel, BorderLayout.LINE_END);
		plotPanel.add(buttonPanel, BorderLayout.PAGE_END);

		return plotPanel;
	}

	// select tree stats panel
	private Component makeSelectTreeStatsPanel() {
		// Builds the tree statistics selection form: one check box per statistic of the first
		// tree, all ticked, registered under SELECT_TREE_STATS, plus Select All, Deselect All and
		// Ok buttons. On an exception, a message goes to standard error and the outer panel is
		// returned with whatever had been added.
		JPanel selectStatsPanel = new JPanel();
		selectStatsPanel.setOpaque(true);
		selectStatsPanel.setLayout(new BorderLayout());
		selectStatsPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		try {
			JPanel statsPanel = new JPanel();

			statsPanel.setOpaque(false);
			statsPanel
					.setLayout(new BoxLayout(statsPanel, BoxLayout.PAGE_AXIS));
			statsPanel.setBorder(BorderFactory
					.createTitledBorder("Tree Statistics"));

			ArrayList statBoxes = new ArrayList();
			Enumeration e = _gui.getXATTree(0).getStatistics();

			while (e.hasMoreElements()) {
				JCheckBox box = new JCheckBox();
				String property = new String(e.nextElement().toString());

				box.setText(property);
				box.setHorizontalTextPosition(SwingConstants.LEADING);
				box.setAlignmentX(1.0f);
				statsPanel.add(box);
				// Boxes start ticked here, unlike in the plot dialogs, where they start unticked.
				box.setSelected(true);

				statBoxes.add(box);
			}

			// set the stats for this tree panel
			_gui.getOptionsStorage().setOptions("SELECT_TREE_STATS", statBoxes);

			JPanel buttonPanel = new JPanel();
			buttonPanel.setOpaque(false);
			buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
			buttonPanel.setBorder(BorderFactory
					.createEmptyBorder(3, 0, 0, 0));

			JButton selectAllButton = new JButton("Select All");
			selectAllButton.setToolTipText("Select All Statistics");
			selectAllButton.addActionListener(new CAPEListener(_gui));
			selectAllButton.setActionCommand("TREE_STATS_SELECT_ALL");
			selectAllButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			JButton deselectAllButton = new JButton("Deselect All");
			deselectAllButton.setToolTipText("Deselect All Statistics");
			deselectAllButton.addActionListener(new CAPEListener(_gui));
			deselectAllButton.setActionCommand("TREE_STATS_DESELECT_ALL");
			deselectAllButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			JButton okButton = new JButton("Ok");
			okButton.setToolTipText("Ok");
			okButton.addActionListener(new CAPEListener(_gui));
			okButton.setActionCommand("TREE_STATS_OK");
			okButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(
					3, 10, 3, 10)));

			buttonPanel.add(selectAllButton);
			buttonPanel.add(deselectAllButton);
			buttonPanel.add(okButton);

			selectStatsPanel.add(statsPanel, BorderLayout.PAGE_START);
			selectStatsPanel.add(buttonPanel, BorderLayout.PAGE_END);

			// This return and the one after the catch both hand back the same outer panel.
			return selectStatsPanel;

		} catch (Exception e) {
			System.err.println("PanelMaker: Error creating SELECT_TREE_STATS panel.");
		}

		return selectStatsPanel;
	}

	// select queue stats panel
	private Component makeSelectQueueStatsPanel() {
		// Builds the queue statistics selection form on the same pattern, registered under
		// SELECT_QUEUE_STATS. Names come from the input queue of the first tree's root operator;
		// if that operator is not an XATStreamOperator, the cast throws and a form with only its
		// border is returned.
		JPanel selectStatsPanel = new JPanel();
		selectStatsPanel.setOpaque(true);
		selectStatsPanel.setLayout(new BorderLayout());
		selectStatsPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		try {
			JPanel statsPanel = new JPanel();

			statsPanel.setOpaque(false);
			statsPanel
					.setLayout(new BoxLayout(statsPanel, BoxLayout.PAGE_AXIS));
			statsPanel.setBorder(BorderFactory
					.createTitledBorder("Queue Statistics"));

			ArrayList statBoxes = new ArrayList();
			Enumeration e = ((XATStreamOperator) _gui.getXATTree(0).getRoot()
					.getOperator()).getInputQueue().getStatistics();

			while (e.hasMoreElements()) {
				JCheckBox box = new JCheckBox();
				String property = new String(e.nextElement().toString());

				box.setText(property);
				box.setHorizontalTextPosition(SwingConstants.LEADING);
				box.setAlignmentX(1.0f);
				statsPanel.add(box);
				box.setSelected(true);

				statBoxes.add(box);
			}

			// set the stats for this queue panel
			_gui.getOptionsStorage()
					.setOptions("SELECT_QUEUE_STATS", statBoxes);

			JPanel buttonPanel = new JPanel();
			buttonPanel.setOpaque(false);
			buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
			buttonPanel.setBorder(BorderFactory
					.createEmptyBorder(3, 0, 0, 0));

			JButton selectAllButton = new JButton("Select All");
			selectAllButton.setToolTipText("Select All Statistics");
			selectAllButton.addActionListener(new CAPEListener(_gui));
			selectAllButton.setActionCommand("QUEUE_STATS_SELECT_ALL");
			selectAllButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			JButton deselectAllButton = new JButton("Deselect All");
			deselectAllButton.setToolTipText("Deselect All Statistics");
			deselectAllButton.addActionListener(new CAPEListener(_gui));
			deselectAllButton.setActionCommand("QUEUE_STATS_DESELECT_ALL");
			deselectAllButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			JButton okButton = new JButton("Ok");
			okButton.setToolTipText("Ok");
			okButton.addActionListener(new CAPEListener(_gui));
			okButton.setActionCommand("QUEUE_STATS_OK");
			okButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(
					3, 10, 3, 10)));

			buttonPanel.add(selectAllButton);
			buttonPanel.add(deselectAllButton);
			buttonPanel.add(okButton);

			selectStatsPanel.add(statsPanel, BorderLayout.PAGE_START);
			selectStatsPanel.add(buttonPanel, BorderLayout.PAGE_END);

			return selectStatsPanel;

		} catch (Exception e) {
			System.err.println("PanelMaker: Error creating SELECT_QUEUE_STATS panel.");
		}

		return selectStatsPanel;
	}

	// select operator stats panel
	private Component makeSelectOperatorStatsPanel() {
		// Builds the operator statistics selection form on the same pattern, registered under
		// SELECT_OPERATOR_STATS and listing the statistics of the first tree's root operator.
		JPanel selectStatsPanel = new JPanel();
		selectStatsPanel.setOpaque(true);
		selectStatsPanel.setLayout(new BorderLayout());
		selectStatsPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		try {
			JPanel statsPanel = new JPanel();

			statsPanel.setOpaque(false);
			statsPanel
					.setLayout(new BoxLayout(statsPanel, BoxLayout.PAGE_AXIS));
			statsPanel.setBorder(BorderFactory
					.createTitledBorder("Statistics"));

			ArrayList statBoxes = new ArrayList();
			Enumeration e = _gui.getXATTree(0).getRoot().getOperator()
					.getStatistics();

			while (e.hasMoreElements()) {
				JCheckBox box = new JCheckBox();
				String property = new String(e.nextElement().toString());

				box.setText(property);
				box.setHorizontalTextPosition(SwingConstants.LEADING);
				box.setAlignmentX(1.0f);
				statsPanel.add(box);
				box.setSelected(true);

				statBoxes.add(box);
			}

			// set the stats for this operator panel
			_gui.getOptionsStorage().setOptions("SELECT_OPERATOR_STATS",
					statBoxes);

			JPanel buttonPanel = new JPanel();
			buttonPanel.setOpaque(false);
			buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
			buttonPanel.setBorder(BorderFactory
					.createEmptyBorder(3, 0, 0, 0));

			JButton selectAllButton = new JButton("Select All");
			selectAllButton.setToolTipText("Select All Statistics");
			selectAllButton.addActionListener(new CAPEListener(_gui));
			selectAllButton.setActionCommand("OPERATOR_STATS_SELECT_ALL");
			selectAllButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			JButton deselectAllButton = new JButton("Deselect All");
			deselectAllButton.setToolTipText("Deselect All Statistics");
			deselectAllButton.addActionListener(new CAPEListener(_gui));
			deselectAllButton.setActionCommand("OPERATOR_STATS_DESELECT_ALL");
			deselectAllButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			JButton okButton = new JButton("Ok");
			okButton.setToolTipText("Ok");
			okButton.addActionListener(new CAPEListener(_gui));
			okButton.setActionCommand("OPERATOR_STATS_OK");
			okButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(
					3, 10, 3, 10)));

			buttonPanel.add(selectAllButton);
			buttonPanel.add(deselectAllButton);
			buttonPanel.add(okButton);

			selectStatsPanel.add(statsPanel, BorderLayout.PAGE_START);
			selectStatsPanel.add(buttonPanel, BorderLayout.PAGE_END);

			return selectStatsPanel;

		} catch (Exception e) {
			System.err.println("PanelMaker: Error creating SELECT_OPERATOR_STATS panel.");
		}

		return selectStatsPanel;
	}

	// select system stats panel
	private Component makeSelectSystemStatsPanel() {
		// Builds the system statistics selection form, registered under SELECT_SYSTEM_STATS.
		// Unlike the system plot dialog, it does not test the system object for null. A null
		// object makes the getStatistics call throw, and the form comes back with only its border.
		JPanel selectStatsPanel = new JPanel();
		selectStatsPanel.setOpaque(true);
		selectStatsPanel.setLayout(new BorderLayout());
		selectStatsPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		try {
			JPanel statsPanel = new JPanel();

			statsPanel.setOpaque(false);
			statsPanel
					.setLayout(new BoxLayout(statsPanel, BoxLayout.PAGE_AXIS));
			statsPanel.setBorder(BorderFactory
					.createTitledBorder("System Statistics"));

			ArrayList statBoxes = new ArrayList();
			Enumeration e = _gui.getSystemObject().getStatistics();

			while (e.hasMoreElements()) {
				JCheckBox box = new JCheckBox();
				String property = new String(e.nextElement().toString());

				box.setText(property);
				box.setHorizontalTextPosition(SwingConstants.LEADING);
				box.setAlignmentX(1.0f);
				statsPanel.add(box);
				box.setSelected(true);

				statBoxes.add(box);
			}

			// set the stats for this system panel
			_gui.getOptionsStorage()
					.setOptions("SELECT_SYSTEM_STATS", statBoxes);

			JPanel buttonPanel = new JPanel();
			buttonPanel.setOpaque(false);
			buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
			buttonPanel.setBorder(BorderFactory
					.createEmptyBorder(3, 0, 0, 0));

			JButton selectAllButton = new JButton("Select All");
			selectAllButton.setToolTipText("Select All Statistics");
			selectAllButton.addActionListener(new CAPEListener(_gui));
			selectAllButton.setActionCommand("SYSTEM_STATS_SELECT_ALL");
			selectAllButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			JButton deselectAllButton = new JButton("Deselect All");
			deselectAllButton.setToolTipText("Deselect All Statistics");
			deselectAllButton.addActionListener(new CAPEListener(_gui));
			deselectAllButton.setActionCommand("SYSTEM_STATS_DESELECT_ALL");
			deselectAllButton.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(), BorderFactory
							.createEmptyBorder(3, 10, 3, 10)));

			JButton okButton = new JButton("Ok");
			okButton.setToolTipText("Ok");
			okButton.addActionListener(new CAPEListener(_gui));
			okButton.setActionCommand("SYSTEM_STATS_OK");
			okButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(
					3, 10, 3, 10)));

			buttonPanel.add(selectAllButton);
			buttonPanel.add(deselectAllButton);
			buttonPanel.add(okButton);

			selectStatsPanel.add(statsPanel, BorderLayout.PAGE_START);
			selectStatsPanel.add(buttonPanel, BorderLayout.PAGE_END);

			return selectStatsPanel;

		} catch (Exception e) {
			System.err.println("PanelMaker: Error creating SELECT_SYSTEM_STATS panel.");
		}

		return selectStatsPanel;
	}

	// stats panel
	private Component makeStatsPanel() {

		// Builds the statistics area: a tabbed pane from the graph manager becomes the manager's
		// stats pane and fills the center, with Start and Stop buttons above it. The button row is
		// added even when installing the pane fails.
		JPanel statsPanel = new JPanel();
		statsPanel.setOpaque(true);
		statsPanel.setLayout(new BorderLayout());
		statsPanel.setPreferredSize(new Dimension(700, 170));
		statsPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));

		try {

			_gui.getGraphManager().setStatsTabbedPane(
					(JTabbedPaneCAPE) _gui.getGraphManager().initializeTabbedPaneRaindrop());

			statsPanel.add(_gui.getGraphManager().getStatsTabbedPane(),
					BorderLayout.CENTER);

		} catch (Exception e) {
			System.err.println("PanelMaker: Error creating STATS panel.");
		}

		// create buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(3, 0, 3, 0), BorderFactory
				.createEtchedBorder()));

		JButton start = new JButton("Start");
		start.setToolTipText("Start Refreshing Statistics");
		start.addActionListener(new CAPEListener(_gui));
		// START_STATISTICS_TIMER and STOP_STATISTICS_TIMER are the commands these two buttons send
		// to their listeners.
		start.setActionCommand("START_STATISTICS_TIMER");
		start.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(3,
				10, 3, 10)));

		JButton stop = new JButton("Stop");
		stop.setToolTipText("Stop Refreshing Statistics");
		stop.addActionListener(new CAPEListener(_gui));
		stop.setActionCommand("STOP_STATISTICS_TIMER");
		stop.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(3,
				10, 3, 10)));

		buttonPanel.add(start);
		buttonPanel.add(stop);

		// PAGE_START places the buttons above the tabs.
		statsPanel.add(buttonPanel, BorderLayout.PAGE_START);

		return statsPanel;
	}

	// what to plot panel

	private Component makeWhatToPlotPanel() {

		// Builds the chooser for which kind of statistics to plot: five grouped radio buttons
		// whose action commands are makePanel names, registered under WHAT_TO_PLOT, plus Ok and
		// Cancel buttons.
		JPanel mainPanel = new JPanel();
		mainPanel.setOpaque(true);
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		mainPanel.setPreferredSize(new Dimension(200, 185));
		try {

			JPanel selectPanel = new JPanel();
			selectPanel.setOpaque(false);
			selectPanel.setLayout(new BoxLayout(selectPanel, BoxLayout.PAGE_AXIS));
			selectPanel.setBorder(BorderFactory
					.createTitledBorder("Select Statistics to Plot"));

			ArrayList selectBoxes = new ArrayList();

			JRadioButton tree = new JRadioButton("Tree", true);
			tree.setActionCommand("PLOT_TREE_STATS");
			selectPanel.add(tree);
			selectBoxes.add(tree);

			JRadioButton queue = new JRadioButton("Queue", false);
			queue.setActionCommand("PLOT_QUEUE_STATS");
			selectPanel.add(queue);
			selectBoxes.add(queue);

			JRadioButton operator = new JRadioButton("Operator", false);
			operator.setActionCommand("PLOT_OPERATOR_STATS");
			selectPanel.add(operator);
			selectBoxes.add(operator);

			JRadioButton system = new JRadioButton("System", false);
			system.setActionCommand("PLOT_SYSTEM_STATS");
			// Tree was created selected, so Tree and System are both selected until they are
			// grouped. ButtonGroup.add keeps the first selected button it receives as the
			// selection and deselects any later selected one. Tree is added first, so it is the
			// one left selected.
			system.setSelected(true);
			selectPanel.add(system);
			selectBoxes.add(system);

			JRadioButton file = new JRadioButton("From File", false);
			file.setActionCommand("PLOT_FILE_STATS");
			selectPanel.add(file);
			selectBoxes.add(file);

			// add all to the button group
			ButtonGroup group = new ButtonGroup();

			group.add(tree);
			group.add(queue);
			group.add(operator);
			group.add(system);
			group.add(file);

			// set the radio buttons for this panel
			_gui.getOptionsStorage().setOptions("WHAT_TO_PLOT", selectBoxes);

			JPanel buttonPanel = new JPanel();
			buttonPanel.setOpaque(false);
			buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
			buttonPanel.setBorder(BorderFactory
					.createEmptyBorder(3, 0, 0, 0));

			JButton okButton = new JButton("Ok");
			okButton.setToolTipText("Plot Selected Statistics");
			okButton.addActionListener(new CAPEListener(_gui));
			okButton.setActionCommand("WHAT_TO_PLOT_OK");
			okButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(
					3, 10, 3, 10)));

			JButton cancelButton = new JButton("Cancel");
			cancelButton.setToolTipText("Cancel");
			cancelButton.addActionListener(new CAPEListener(_gui));
			cancelButton.setActionCommand("WHAT_TO_PLOT_CANCEL");
			cancelButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(
					3, 10, 3, 10)));

			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);

			mainPanel.add(selectPanel, BorderLayout.PAGE_START);
			mainPanel.add(buttonPanel, BorderLayout.PAGE_END);

		} catch (Exception e) {
			System.err.println("PanelMaker: Error creating WHAT_TO_PLOT panel.");
		}

		return mainPanel;
	}

	// user input panel
	private Component makeUserInputPanel() {
		// Builds the tabbed user options area: three icon-only tabs for operator, migration and
		// distribution options, each holding an empty titled panel, placed at the top of a 200 by
		// 300 panel. Scheduler mode radio buttons are also built, with Adapt Mode selected.
		JPanel userInputPanel = new JPanel();
		userInputPanel.setOpaque(true);
		userInputPanel.setLayout(new BorderLayout());
		userInputPanel.setPreferredSize(new Dimension(200, 300));
		userInputPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));

		// make the tabs
		JTabbedPane tabsPane = new JTabbedPane(JTabbedPane.TOP);

		// Resource paths resolve relative to the package of CAPE_GUI, so the images must sit in an
		// images folder beside that class on the class path.
		URL schedURL = CAPE_GUI.class
				.getResource("images/scheduler_small.png");
		ImageIcon sched = new ImageIcon(schedURL, "Scheduler");

		URL opURL = CAPE_GUI.class.getResource("images/operator_small.png");
		ImageIcon op = new ImageIcon(opURL, "Operator");

		URL migURL = CAPE_GUI.class.getResource("images/migration2.png");
		ImageIcon mig = new ImageIcon(migURL, "Migration");

		
		URL distURL = CAPE_GUI.class.getResource("images/distributor_small.png");
		ImageIcon dist = new ImageIcon(distURL, "Distribution");
		
		// Scheduler Options panel (not added as a tab)
		JPanel schedPanel = new JPanel();
		TitledBorder schedTitle = BorderFactory
				.createTitledBorder(BorderFactory.createLineBorder(Color.gray),
						"Scheduler Options");
		schedPanel.setBorder(schedTitle);

		// The button group makes the two modes mutually exclusive.
		JRadioButton adaptModeButton = new JRadioButton("Adapt Mode");
		adaptModeButton.setActionCommand("ADAPT_MODE");
		adaptModeButton.setSelected(true);

		JRadioButton selectModeButton = new JRadioButton("Select Algorithm");
		selectModeButton.setActionCommand("SELECT_MODE");

		// create a button group for the scheduling options
		ButtonGroup schedModeButtons = new ButtonGroup();
		schedModeButtons.add(adaptModeButton);
		schedModeButtons.add(selectModeButton);

		JPanel schedModeRadioPanel = new JPanel(new GridLayout(0, 1));
		schedModeRadioPanel.add(adaptModeButton);
		schedModeRadioPanel.add(selectModeButton);

		schedPanel.add(schedModeRadioPanel);

		// Operator Options Tab
		JPanel opPanel = new JPanel();
		TitledBorder opTitle = BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.gray), "Operator Options");
		opPanel.setBorder(opTitle);

		// Migration Options Tab
		JPanel migPanel = new JPanel();
		TitledBorder migTitle = BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.gray), "Migration Options");
		migPanel.setBorder(migTitle);
		
		// Data Distribution Tab
		JPanel distPanel = new JPanel();
		TitledBorder distTitle = BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.gray), "Distribution Options");
		distPanel.setBorder(distTitle);

		// Add tabs
		tabsPane.addTab(null, op, opPanel);
		tabsPane.addTab(null, mig, migPanel);
		tabsPane.addTab(null, dist, distPanel);
		
		// Add the tabbed panel to the user panel
		userInputPanel.add(tabsPane, BorderLayout.PAGE_START);

		return userInputPanel;
	}

	/*
	 * makeDeviceStreamShieldPanel( ) is used to initialize the form for Device
	 * Stream components
	 */
	private Component makeDeviceStreamShieldPanel(Stream[] streams) {

		// Builds the device form with its no-argument constructor.
		DeviceStreamShieldMainForm mainFrame = new DeviceStreamShieldMainForm();

		return mainFrame;
	}

	/*
	 * makeServerStreamShieldPanel( ) is used to initialize the form for Server
	 * Stream components
	 */
	private Component makeServerStreamShieldPanel(Stream[] streams) {

		// The server form receives the stream array that makePanel built from the first tree's
		// leaves.
		ServerStreamShieldMainForm mainFrame = new ServerStreamShieldMainForm(
				streams);

		return mainFrame;
	}

	/*
	 * makeClientStreamShieldPanel( ) has no client form and always returns null
	 */
	private Component makeClientStreamShieldPanel(Stream[] streams) {

		return null;
	}
}
