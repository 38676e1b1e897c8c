package edu.wpi.cs.dsrg.xmldb.xat.component.gui;

import diva.graph.basic.BasicEdgeRenderer;
import diva.graph.basic.BasicGraphController;
import diva.graph.basic.BasicNodeRenderer;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.manager.DistributionManager;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.SystemObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.listeners.CAPEListener;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.listeners.UpdateCurrentInfoListener;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.listeners.UpdateNodeColorListener;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.listeners.UpdateQueuesListener;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.listeners.UpdateStatisticTableListener;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.listeners.UpdateTreesListener;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.storage.OptionsStorage;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.storage.StatisticStorage;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.storage.TreeStorage;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.BasicGraphModelMaker;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.CAPEUtils;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.CreateSampleTrees;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.FramesManager;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.GraphManager;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.JMenuBarCAPE;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.PanelMaker;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.TableMaker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.Timer;

/**
 * The abstract GUI class that controls everything in the CAPE gui.
 */
public abstract class CAPE_GUI extends JPanel {

	// initial default visible frequencies
	private final int UPDATE_QUEUES_MILLISECONDS = 1000;

	private final int UPDATE_NODE_COLOR_MILLISECONDS = 1000;

	private final int UPDATE_STATISTICS_MILLISECONDS = 1000;

	private final int UPDATE_TREES_MILLISECONDS= 1000;

	// -------------------------------------------
	// Instance Variables - for Working w/Labels
	// -------------------------------------------

	private Timer _updateStatisticTableTimer;

	private Timer _updateQueuesTimer;

	private Timer _updateNodesTimer;
	
	private Timer _updateTreesTimer;

	// -------------------------------------------
	// "Manager" type Instance Variables
	// -------------------------------------------

	private BasicGraphModelMaker _bgmm = new BasicGraphModelMaker(this);

	private FramesManager _fm = new FramesManager(this);

	private GraphManager _gm = new GraphManager(this);

	private JMenuBarCAPE _menuBar = new JMenuBarCAPE(this);

	private OptionsStorage _os = new OptionsStorage();

	protected PanelMaker _pm;
	
	private JSplitPane _splitPane;

	private StatisticStorage _ss = new StatisticStorage(this);

	private TableMaker _tm = new TableMaker(this);

	private JToolBar _tb = new JToolBar();

	private TreeStorage _ts = new TreeStorage();

	// -------------------------------------------
	// Instance Variables - for Interface with Controller
	// -------------------------------------------

	protected XATTree[] _XATTrees;

	protected String _clientName;

	protected SystemObject _systemObject;

	/**
	 * This array contains the name and host of the distribution (if specified).
	 */
	protected String[] _distInfo;

	// -------------------------------------------
	// Instance Variables - for Interface with Querent and integrating client
	// -------------------------------------------

	private DistributionManager dm;

	// -------------------------------------------
	// Instance Variables - for Stream Fire Simulation
	// -------------------------------------------

	public static boolean fireStream = false;

	// -------------------------------------------
	// Instance Variables - for File Based Stream Simulation
	// -------------------------------------------

	private Hashtable _fsReaders = null;

	private Hashtable _fileToTreeOptionsMap = null;

	private Hashtable _fileToOpOptionsMap = null;

	private Hashtable _fileToOperatorsMap = null;

	// -------------------------------------------
	// Constructors
	// -------------------------------------------

	/**
	 * Constructor with no trees specified. Sample trees are created instead.
	 */
	public CAPE_GUI() {
		_XATTrees = createSampleTrees();
		// The PanelMaker must exist before initGUI, which builds the GRAPH and
		// CURRENT_CONFIGURATION panels through it.
		_pm = new PanelMaker(this);

		initGUI();
	}

	public CAPE_GUI(XATTree[] trees, String clientName) {
		_clientName = clientName;
		_XATTrees = trees;
		_pm = new PanelMaker(this);

		initGUI();
	}

	public CAPE_GUI(XATTree[] trees, String clientName,
			SystemObject systemObject) {
		_XATTrees = trees;
		_clientName = clientName;
		_systemObject = systemObject;
		_pm = new PanelMaker(this);

		initGUI();
	}

	/**
	 * 
	 * @param trees
	 * @param clientName
	 * @param systemObject
	 * @param distInfo
	 *            the name and host of a distribution
	 */
	public CAPE_GUI(XATTree[] trees, String clientName,
			SystemObject systemObject, String[] distInfo) {
		_XATTrees = trees;
		_clientName = clientName;
		_systemObject = systemObject;
		// A copy is kept, so later changes to the caller's array do not show here; a null distInfo
		// throws NullPointerException.
		_distInfo = distInfo.clone();
		_pm = new PanelMaker(this);

		initGUI();
	}

	/**
	 * 
	 * @param trees
	 * @param clientName
	 * @param systemObject
	 * @param dm
	 *            The DistributionManager associated with this GUI
	 */
	public CAPE_GUI(XATTree[] trees, String clientName,
			SystemObject systemObject, DistributionManager dm) {
		_XATTrees = trees;
		_clientName = clientName;
		_systemObject = systemObject;
		this.dm = dm;
		_pm = new PanelMaker(this);

		initGUI();
	}

	// -------------------------------------------
	// General Methods
	// -------------------------------------------

	/**
	 * Applies the label color, text sizes and node shape chosen in the
	 * customization options to the currently selected graph.
	 */
	public void applyCustomization() {
		try {
			GraphManager gm = getGraphManager();
			BasicGraphController controller = (BasicGraphController) gm
					.getGraph(gm.getGraphTabbedPane().getSelectedIndex())
					.getGraphPane().getGraphController();
			BasicNodeRenderer nodeRenderer = (BasicNodeRenderer) controller
					.getNodeController().getNodeRenderer();
			BasicEdgeRenderer edgeRenderer = (BasicEdgeRenderer) controller
					.getEdgeController().getEdgeRenderer();
			// The CUSTOMIZE options are read by position: 0 is node label color, 1 is node label
			// size, 2 is node shape and 3 is edge label size, so reordering that list changes
			// which combo box drives which setting.
			nodeRenderer.setLabelTextColor(CAPEUtils.determineColor(
					((JComboBox) ((ArrayList) _os.getOptions("CUSTOMIZE"))
							.get(0)).getSelectedIndex()));
			nodeRenderer.setLabelTextSize(CAPEUtils.determineTextSize(
					((JComboBox) ((ArrayList) _os.getOptions("CUSTOMIZE"))
							.get(1)).getSelectedIndex()));
			edgeRenderer.setLabelTextSize(CAPEUtils.determineTextSize(
					((JComboBox) ((ArrayList) _os.getOptions("CUSTOMIZE"))
							.get(3)).getSelectedIndex()));
			nodeRenderer.setNodeShape(CAPEUtils.determineNodeSize(
					((JComboBox) ((ArrayList) _os.getOptions("CUSTOMIZE"))
							.get(2)).getSelectedIndex()));
			// The renderers are installed again and the selected graph is rerendered and redrawn
			// so the open tab shows the new settings.
			controller.getEdgeController().setEdgeRenderer(edgeRenderer);
			controller.getNodeController().setNodeRenderer(nodeRenderer);
			controller.rerender();
			gm.redrawGraph(gm.getGraph(gm.getGraphTabbedPane()
					.getSelectedIndex()));
		} catch (Exception e) {
			// Any failure, such as no selected tab (index -1) or an option that is not a
			// JComboBox, is only reported here and the graph keeps its previous look.
			System.err.println("CAPE_GUI: Error customizing graph.");
		}
	}

	/**
	 * Checks the text of the parameter textField against a number pattern
	 * (digits, punctuation, digits).
	 * @return true if the input does not match the pattern, false otherwise.
	 */
	public boolean checkFreqFormat(JTextField textField) {
		String text = textField.getText();
		boolean formatOk;
		// Examples: "1.5" and "." match, so the result is false; "15" and the empty string have no
		// punctuation, so the result is true.
		if (!Pattern.matches("\\d*\\p{Punct}++\\d*",
				text.subSequence(0, text.length()))) {
			formatOk = true;
		} else {
			formatOk = false;
		}
		return formatOk;
	}

	private XATDag[] createSampleTrees() {
		CreateSampleTrees createSampleTrees = new CreateSampleTrees();
		// The property is set before the sample trees are built and stays set for the rest of the
		// JVM.
		System.setProperty("DATA_MODEL", "XATMemoryQueueImp");

		return createSampleTrees.createSampleTrees();
	}

	public BufferedReader getFileStatsReader(File inFile) {
		// Returns null until setFileStatsReader has opened a reader for this file.
		if (_fsReaders != null && _fsReaders.containsKey(inFile)) {
			return (BufferedReader) _fsReaders.get(inFile);
		} else {
			return null;
		}
	}

	public void setFileStatsReader(File inFile) throws FileNotFoundException {
		if (_fsReaders == null) {
			_fsReaders = new Hashtable();
		}

		try {
			// put a reader for this file into storage to be used by other
			// methods
			if (!_fsReaders.containsKey(inFile)) {
				// Only one reader is kept per file and it stays open; a second call for the same
				// file keeps the existing reader, so its read position is not reset.
				_fsReaders.put(inFile, new BufferedReader(new FileReader(inFile)));
			}
		} catch (IOException ioe) {
			// The new exception carries no message or cause from the original IOException.
			throw new FileNotFoundException();
		}
	}

	public ArrayList getFileStats() {
		/*
		 * Files may contain any number of trees. We assume all file names
		 * are full path names.
		 */
		String[] files = (String[]) _os.getOptions("PLOT_FILE_STATS_SELECTED_FILES");
		ArrayList result = new ArrayList();

		// A null file selection throws NullPointerException here, because this line is outside the
		// per-file try block.
		for (int i = 0; i < files.length; i++) {
			try {
				File currFile = new File(files[i]);
				this.setFileStatsReader(currFile);
				BufferedReader reader = this.getFileStatsReader(currFile);

				String line = new String();
				boolean readOpOptions = false;
				boolean readLastLine = false;

				ArrayList operators = new ArrayList();
				ArrayList options = new ArrayList();
				// grab the relevant statistic options from this file
				for (int l = 0; !readLastLine; l++) {
					line = reader.readLine();
					if (l >= 2) {
						if (l == 2) {
							String[] optionsStr = line.split(",");
							for (int k = 1; k < optionsStr.length; k++) {
								options.add(optionsStr[k]);
							}
							result.add(options);
							readLastLine = true;
						}
					}
				}

				if (_fileToOperatorsMap == null) {
					_fileToOperatorsMap = new Hashtable();
				}
				if (!_fileToOperatorsMap.containsKey(currFile)) {
					// The first operator list stored for a file is kept; later calls do not
					// replace it.
					_fileToOperatorsMap.put(currFile, operators);
				}
			} catch (Exception e) {
				// A failing file is reported and skipped, so the result can hold fewer entries
				// than there are selected files.
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * Returns null both when no file has been mapped yet and when this file has no entry; File
	 * keys compare by path.
	 */
	public ArrayList getTreeOptions(File inFile) {
		if (_fileToTreeOptionsMap == null) {
			return null;
		} else if (_fileToTreeOptionsMap.containsKey(inFile)) {
			return (ArrayList) _fileToTreeOptionsMap.get(inFile);
		} else {
			return null;
		}
	}

	public ArrayList getOpOptions(File inFile) {
		if (_fileToOpOptionsMap == null) {
			return null;
		} else if (_fileToOpOptionsMap.containsKey(inFile)) {
			return (ArrayList) _fileToOpOptionsMap.get(inFile);
		} else {
			return null;
		}
	}

	public ArrayList getOperators(File inFile) {
		if (_fileToOperatorsMap == null) {
			return null;
		} else if (_fileToOperatorsMap.containsKey(inFile)) {
			return (ArrayList) _fileToOperatorsMap.get(inFile);
		} else {
			return null;
		}
	}

	/**
	 * Returns the FramesManger for this gui.
	 */
	public FramesManager getFramesManager() {
		return _fm;
	}

	/**
	 * Returns the GraphManger for this gui.
	 */
	public GraphManager getGraphManager() {
		return _gm;
	}

	/**
	 * This array contains the name and host of the distribution (if specified).
	 */
	public String[] getDistInfo() {
		return _distInfo;
	}

	public JMenuBar getJMenuBar() {
		return _menuBar.createJMenuBarCAPE();
	}

	/**
	 * Returns the BasicGraphModelMaker for this gui.
	 */
	public BasicGraphModelMaker getModelMaker() {
		return _bgmm;
	}

	/**
	 * 
	 * @return the unique identifier for this GUI type.
	 */
	@Override
	public abstract String getName();

	/**
	 * Returns the OptionsStorage for this gui.
	 */
	public OptionsStorage getOptionsStorage() {
		return _os;
	}

	public PanelMaker getPanelMaker() {
		return _pm;
	}

	public JSplitPane getSplitPane() {
		return _splitPane;
	}

	/**
	 * Returns the StatisticStorage for this gui.
	 */
	public StatisticStorage getStatisticStorage() {
		return _ss;
	}

	/**
	 * 
	 * @return the system object associated with this gui.
	 */
	public SystemObject getSystemObject() {
		return _systemObject;
	}

	/**
	 * Returns the TableMaker for this gui.
	 */
	public TableMaker getTableMaker() {
		return _tm;
	}

	public JToolBar getToolBar() {
		return _tb;
	}

	/**
	 * Returns the TreeStorage for this gui.
	 */
	public TreeStorage getTreeStorage() {
		return _ts;
	}

	public Timer getUpdateNodesTimer() {
		return _updateNodesTimer;
	}

	/**
	 * Returns a timer used to initiate the process of updating the queue
	 * labels.
	 */
	public Timer getUpdateQueuesTimer() {
		return _updateQueuesTimer;
	}

	/**
	 * Returns a timer used to initiate the process of updating the statistic
	 * table.
	 */
	public Timer getUpdateStatisticTableTimer() {
		return _updateStatisticTableTimer;
	}

	public XATTree getXATTree(int index) {
		// An index outside 0 to getXATTreeCount() - 1 throws ArrayIndexOutOfBoundsException.
		return _XATTrees[index];
	}

	public int getXATTreeCount() {
		return _XATTrees.length;
	}

	/**
	 * Draws tree i. A tree that fails is reported and skipped, so later trees are still drawn.
	 */
	protected void drawXATTree(int i) {
		try {
			getGraphManager().drawModel(getModelMaker().makeModel(getXATTree(i)), getXATTree(i));
		} catch (Exception e) {
			System.err.println("Tree " + i + " could not be modeled or drawn.");
			e.printStackTrace();
		}
	}

	// -------------------------------------------
	// Methods for Graphical User Interface
	// -------------------------------------------
	/**
	 * Returns a timer used to initiate the process of updating the queue
	 * labels.
	 */
	protected Timer makeUpdateQueuesTimer() {
		_updateQueuesTimer = new Timer(UPDATE_QUEUES_MILLISECONDS, 
				new UpdateQueuesListener(this));
		return _updateQueuesTimer;
	}

	/**
	 * Returns a timer used to initiate the process of repainting the node based
	 * on queue sizes.
	 */
	protected Timer makeUpdateNodesTimer() {
		_updateNodesTimer = new Timer(UPDATE_NODE_COLOR_MILLISECONDS, 
				new UpdateNodeColorListener(this));
		return _updateNodesTimer;
	}

	/**
	 * Returns a timer used to initiate the process of repainting the tree and
	 * panes associated with this gui based on updates to the system state
	 */
	protected Timer makeUpdateTreesTimer() {
		// Kept in the field so it can be reached later; each call replaces the stored reference
		// with a new, unstarted timer.
		_updateTreesTimer = new Timer(UPDATE_TREES_MILLISECONDS, 
				new UpdateTreesListener(this));
		return _updateTreesTimer;
	}

	/**
	 * Returns a timer used to initiate the process of updating the statistic
	 * table.
	 */
	protected Timer makeUpdateStatisticTableTimer() {
		// Returned unstarted; the caller decides when to start it through the returned timer or
		// getUpdateStatisticTableTimer.
		_updateStatisticTableTimer = new Timer(UPDATE_STATISTICS_MILLISECONDS,
				new UpdateStatisticTableListener(this));
		return _updateStatisticTableTimer;
	}

	protected void setSplitPane(JSplitPane splitPane) {
		_splitPane = splitPane;
	}

	protected Component makeToolbar() {
		JToolBar tb = new JToolBar();
		tb.setLayout(new BoxLayout(tb, BoxLayout.X_AXIS));
		tb.setRollover(true);
		tb.setFloatable(false);
		tb.setBorderPainted(true);
		tb.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(3, 3, 0, 3), BorderFactory
				.createEtchedBorder()));

		URL plotURL = CAPE_GUI.class.getResource("images/plot.png");
		ImageIcon plot = new ImageIcon(plotURL, "Plot Statistics");
		JButton pB = new JButton("Plot ", plot);
		pB.setIconTextGap(5);
		pB.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		pB.setToolTipText("Plot Statistics");
		pB.addActionListener(new CAPEListener(this));
		// The action command goes with each ActionEvent, so a CAPEListener can tell which of the
		// three buttons fired.
		pB.setActionCommand("WHAT_TO_PLOT");

		URL treeURL = CAPE_GUI.class.getResource("images/tree.png");
		ImageIcon tree = new ImageIcon(treeURL, "Tree Statistics");
		JButton tSB = new JButton("Tree Statistics ", tree);
		tSB.setIconTextGap(3);
		tSB.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		tSB.setToolTipText("Tree Statistics");
		tSB.addActionListener(new CAPEListener(this));
		tSB.setActionCommand("DISPLAY_TREE_STATS");

		URL sysURL = CAPE_GUI.class.getResource("images/system.png");
		ImageIcon sys = new ImageIcon(sysURL, "System Statistics");
		JButton sSB = new JButton("System Statistics", sys);
		sSB.setIconTextGap(3);
		sSB.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		sSB.setToolTipText("System Statistics");
		sSB.addActionListener(new CAPEListener(this));
		sSB.setActionCommand("DISPLAY_SYSTEM_STATS");

		tb.add(pB);
		tb.add(tSB);
		tb.add(sSB);
		return tb;
	}

	protected void initGUI() {
		setLayout(new BorderLayout());
		JLayeredPane layeredPane = new JLayeredPane();
		layeredPane.setLayout(new BorderLayout(3, 3));
		layeredPane.setOpaque(true);
		// VERTICAL_SPLIT puts the graph panel on top and the current configuration panel below it.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, 
				true,//continuousLayout 
				_pm.makePanel("GRAPH"), _pm
						.makePanel("CURRENT_CONFIGURATION"));
		setSplitPane(splitPane);
		layeredPane.add(makeToolbar(), BorderLayout.PAGE_START);
		layeredPane.add(splitPane, BorderLayout.CENTER);
		add(layeredPane);

		// Relies on the CURRENT_CONFIGURATION panel layout: its first component is a JTabbedPane
		// whose first tab is a JPanel holding at least two JPanels. Any other layout fails here
		// with ClassCastException or an index error.
		JPanel panel = (JPanel) ((JTabbedPane) _pm
				.getPanel("CURRENT_CONFIGURATION").getComponent(0))
				.getComponentAt(0);
		// These two 500 ms timers refresh the two info panels twice as often as the 1000 ms update
		// timers, and they start as soon as the panel is built.
		Timer optTimer = new Timer(500, 
				new UpdateCurrentInfoListener(this,
						(JPanel) (panel.getComponent(0))));
		optTimer.start();

		Timer distTimer = new Timer(500, 
				new UpdateCurrentInfoListener(this,
						(JPanel) (panel.getComponent(1))));
		distTimer.start();

	}

	/**
	 * Shows the GUI frame, draws the trees and constructs the update timers.
	 */
	public abstract void init();

	/**
	 * Given an fname, this method attempts to open up the filename fname
	 * and reads its header lines.
	 * @return True if the file could be found and opened; False otherwise.
	 */
	public boolean makeStatisticsFromFile(String fname) {
		File inFile = new File(fname);
		// A missing file returns false without opening anything.
		if (inFile.exists()) {
			BufferedReader in = null;
			try {
				in = new BufferedReader(new FileReader(inFile));

				String temp = new String();
				temp = in.readLine(); // skip first line
				// Text before column 11 is dropped. A second line shorter than 11 characters
				// throws StringIndexOutOfBoundsException, and a missing line throws
				// NullPointerException; neither is caught here.
				temp = in.readLine().substring(11); // second line, from column 11

				temp = in.readLine(); // skip third line

				return true;

			} catch (IOException ioe) {
				return false;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// nothing more to do
					}
				}
			}
		}
		return false;
	}
}// end CAPE_GUI
