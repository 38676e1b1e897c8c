/*
 * Builds and shows the CAPE configuration window: main takes the project directory from the
 * command line, starts a thread whose run calls init, and init puts a single-column form into a
 * frame. The form collects a stream file and a system file through Browse buttons, shows a blank
 * stream schema table and a query text area, and offers three interval settings of 0 to 60
 * seconds, each a slider paired with a numeric field. The Start button begins disabled; it, the
 * two file fields and the three sliders are handed to a system action listener together with the
 * project directory.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.initialgui;

import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.text.NumberFormatter;

/**
 * The Initial GUI to configure and run CAPE system
 */

 public class CAPEInitialGUI extends CAPE_GUI implements Runnable 
{
	/**
	 * Project directory from the command line; it is printed here and passed on to the Start
	 * button's listener.
	 */
	private String dir;
    public CAPEInitialGUI(String dir) 
	{	
		super();
		this.dir=dir;
		System.out.println("batch file dir: "+ dir);
	}	
    
	public String getName() { return ""; }

	/**
	 * Each call yields a new formatter limited to min through max inclusive, so each field can own
	 * its formatter; the migration and distribution fields use it with 0 and 60.
	 */
	private static NumberFormatter createIntervalFormatter(NumberFormat format, int min, int max)
	{
		NumberFormatter intervalFormatter = new NumberFormatter(format);
		intervalFormatter.setMinimum(new Integer(min));
		intervalFormatter.setMaximum(new Integer(max));
		return intervalFormatter;
	}

	public void init() 
	{
        JFrame frame = new JFrame("CAPE Configuration");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    	this.setOpaque(true);
        frame.setContentPane(this);
        frame.getContentPane().add(getConfigOptionsPanel(), BorderLayout.CENTER);
    	frame.pack();

        Toolkit tk = Toolkit.getDefaultToolkit();
        // Centering uses these fixed numbers, not the packed size: the corner is half the screen
        // minus half of 400 and of 720, so on a 1920 by 1080 screen it lands at (760, 180).
        int width=400;
        int height=720;
        frame.setLocation(new Point((new Double((tk.getScreenSize().getWidth()/2.0-width/2))).intValue(),(new Double((tk.getScreenSize().getHeight()/2.0-height/2))).intValue()));
        frame.setVisible(true);
        frame.toFront();        
    }
	
	/**
	 * Returns a new panel on each call, with new components and listeners; the six sections are
	 * stacked in one column in the order they are added near the end.
	 */
	public JPanel getConfigOptionsPanel()
	{
		JPanel left = new JPanel();
		left.setLayout(new SpringLayout());
		
		// Stream configuration file selection
		JPanel topLeft = new JPanel();
		topLeft.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Select Stream Configuration File"));
		JTextField streamFileTextField = new JTextField();
		streamFileTextField.setColumns(35);
		topLeft.add(streamFileTextField);
		
		JButton streamBrowseButton = new JButton("Browse");
		streamBrowseButton.setActionCommand("STREAM_FILE_BROWSE");
		topLeft.add(streamBrowseButton);

		// System configuration file selection
		JPanel middleLeft = new JPanel();
		middleLeft.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Select System Configuration File"));
		JTextField configFileTextField = new JTextField();
		configFileTextField.setColumns(35);
		middleLeft.add(configFileTextField);
		
		JButton configBrowseButton = new JButton("Browse");
		configBrowseButton.setActionCommand("CONFIG_FILE_BROWSE");
		middleLeft.add(configBrowseButton);
		
		// Stream schema display
		JPanel streamSchemaDisplayPanel = new JPanel();
		streamSchemaDisplayPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Stream Schema"));
				
		// Five rows of thirteen blank cells, one per entry of columnNames; each row must keep the
		// same length as that array.
		String[][] data = {{"          ", "          ", "          ","          ", "          ", "          ","          ", "          ", "          ","          ", "          ", "          ","          "},
						   {"          ", "          ", "          ","          ", "          ", "          ","          ", "          ", "          ","          ", "          ", "          ","          "},
						   {"          ", "          ", "          ","          ", "          ", "          ","          ", "          ", "          ","          ", "          ", "          ","          "},
						   {"          ", "          ", "          ","          ", "          ", "          ","          ", "          ", "          ","          ", "          ", "          ","          "},
						   {"          ", "          ", "          ","          ", "          ", "          ","          ", "          ", "          ","          ", "          ", "          ","          "}};
		
		String[] columnNames = {"Stream", "Column 1", "Column 2", "Column 3", "Column 4", "Column 5", "Column 6", "Column 7", "Column 8", "Column 9", "Column 10", "Column 11", "Column 12"};
		JTable streamSchemaTable = new JTable(data, columnNames);
		// With automatic resizing off, 13 columns at the default width of 75 pixels take 975
		// pixels, wider than the 500-pixel pane below, so the horizontal scroll bar appears.
		streamSchemaTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); 
		
		JScrollPane streamSchemaPane = new JScrollPane(streamSchemaTable, 
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);  

		streamSchemaPane.setPreferredSize(new Dimension(500, 115));
        streamSchemaDisplayPanel.add(streamSchemaPane, BorderLayout.CENTER);	

		// CAPE-QL query display.
		JPanel queryTextDisplayPanel = new JPanel();
		queryTextDisplayPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "CAPE-QL Query"));
		JTextArea queryTextArea = new JTextArea(7,37);
		queryTextDisplayPanel.add(queryTextArea);
		
		// Adaptation configuration.
		JPanel topRight = new JPanel();
		topRight.setBorder(BorderFactory.createTitledBorder("Adaptation Configuration"));
		SpringLayout layout = new SpringLayout();
		topRight.setLayout(layout);
		
		int min = 0;
		int max = 60;
		// Halfway between the bounds: (60 - 0) / 2 = 30, the starting value of every slider and
		// its field.
		int init = ((max - min) / 2);
		
        NumberFormat amountFormat = NumberFormat.getIntegerInstance();    

        	// Each interval field gets its own formatter, since a formatter can be installed in
        	// only one field. Every interval field accepts only 0 to 60.
        	NumberFormatter formatter = new NumberFormatter(amountFormat);
		
		// Scheduler Configuration
		JLabel schedulerConfigLabel = new JLabel("Scheduler Interval:");
		schedulerConfigLabel.setForeground(Color.BLUE);
		topRight.add(schedulerConfigLabel);
		JSlider schedulerConfigSlider = new JSlider(SwingConstants.HORIZONTAL, min, max, init);
		// Major ticks every 10 carry the labels 0, 10, ..., 60; minor ticks fall every 2.
		schedulerConfigSlider.setMajorTickSpacing(10);
		schedulerConfigSlider.setMinorTickSpacing(2);
		schedulerConfigSlider.setPaintTicks(true);
		schedulerConfigSlider.setPaintLabels(true);
		schedulerConfigSlider.setPaintTrack(true);
		schedulerConfigLabel.setLabelFor(schedulerConfigSlider);	
		JFormattedTextField schedulerConfigIntervalTextField = new JFormattedTextField(formatter);
		schedulerConfigIntervalTextField.setValue(new Integer(init));
		schedulerConfigIntervalTextField.setColumns(2);
		JLabel schedSec = new JLabel("sec");

		// Add Listeners
		schedulerConfigSlider.addChangeListener(new CAPEInitialGUIListenerC(schedulerConfigIntervalTextField));
		// The slider's listener holds the field and the field's listener holds the slider, linking
		// the pair in both directions; the same wiring is repeated for migration and distribution.
		schedulerConfigIntervalTextField.addPropertyChangeListener(new CAPEInitialGUIListenerPC(schedulerConfigSlider));
		
		topRight.add(schedulerConfigSlider);
		topRight.add(schedulerConfigIntervalTextField);
		topRight.add(schedSec);

		// Migration Configuration
		JLabel migrationConfigLabel = new JLabel("Migration Interval:");
		migrationConfigLabel.setForeground(Color.BLUE);
		topRight.add(migrationConfigLabel);
		JSlider migrationConfigSlider = new JSlider(SwingConstants.HORIZONTAL, min, max, init);
		migrationConfigSlider.setMajorTickSpacing(10);
		migrationConfigSlider.setMinorTickSpacing(2);
		migrationConfigSlider.setPaintTicks(true);
		migrationConfigSlider.setPaintLabels(true);
		migrationConfigSlider.setPaintTrack(true);
		migrationConfigLabel.setLabelFor(migrationConfigSlider);
		// These bounds apply to the scheduler field's formatter; the other fields get the same
		// 0 to 60 bounds from createIntervalFormatter.
		formatter.setMinimum(new Integer(min));
		formatter.setMaximum(new Integer(max));
		JFormattedTextField migrationConfigIntervalTextField = new JFormattedTextField(createIntervalFormatter(amountFormat, min, max));
		migrationConfigIntervalTextField.setValue(new Integer(init));
		migrationConfigIntervalTextField.setColumns(2);
		JLabel migSec = new JLabel("sec");

		// Add Listeners
		migrationConfigSlider.addChangeListener(new CAPEInitialGUIListenerC(migrationConfigIntervalTextField));
		migrationConfigIntervalTextField.addPropertyChangeListener(new CAPEInitialGUIListenerPC(migrationConfigSlider));
		topRight.add(migrationConfigSlider);
		topRight.add(migrationConfigIntervalTextField);
		topRight.add(migSec);

		// Distribution Configuration
		JLabel distributionConfigLabel = new JLabel("Distribution Interval:");
		distributionConfigLabel.setForeground(Color.BLUE);
		topRight.add(distributionConfigLabel);
		JSlider distributionConfigSlider = new JSlider(SwingConstants.HORIZONTAL, min, max, init);
		distributionConfigSlider.setMajorTickSpacing(10);
		distributionConfigSlider.setMinorTickSpacing(2);
		distributionConfigSlider.setPaintTicks(true);
		distributionConfigSlider.setPaintLabels(true);
		distributionConfigSlider.setPaintTrack(true);
		distributionConfigLabel.setLabelFor(distributionConfigSlider);
		JFormattedTextField distributionConfigIntervalTextField = new JFormattedTextField(createIntervalFormatter(amountFormat, min, max));
		distributionConfigIntervalTextField.setValue(new Integer(init));
		distributionConfigIntervalTextField.setColumns(2);
		JLabel distSec = new JLabel("sec");

		// Add Listeners
		distributionConfigSlider.addChangeListener(new CAPEInitialGUIListenerC(distributionConfigIntervalTextField));
		distributionConfigIntervalTextField.addPropertyChangeListener(new CAPEInitialGUIListenerPC(distributionConfigSlider));
		topRight.add(distributionConfigSlider);
		topRight.add(distributionConfigIntervalTextField);
		topRight.add(distSec);
		
		// Each row here is a label, a slider, a field and "sec", so the twelve components give 12
		// / 4 = 3 rows of 4 columns; a component added outside that pattern would break the
		// division.
		SpringUtilities.makeCompactGrid(topRight, topRight.getComponentCount()/4, 4, 5, 5, 5, 10);

		// Start button
		JPanel bottomRight = new JPanel();
		// Index 0 holds the stream file field and index 1 the system file field; the listener
		// receives them by position.
		JTextField[] startActionCommandArgs = new JTextField[2];
        startActionCommandArgs[0] = streamFileTextField;
        startActionCommandArgs[1] = configFileTextField;        
        
        // The slider array runs migration, distribution, scheduler, which is not the on-screen
        // order, since scheduler is shown first.
        JSlider[] sliderValues = new JSlider[3];
        sliderValues[0] = migrationConfigSlider;
        sliderValues[1] = distributionConfigSlider;
        sliderValues[2] = schedulerConfigSlider;
        
		JButton startButton = new JButton("Start");
		startButton.setForeground(Color.RED);
		// Starts disabled; the button is also passed to both Browse listeners below as their first
		// dependent component.
		startButton.setEnabled(false);
		startButton.setActionCommand("START_SYSTEM");
		startButton.addActionListener(new CAPESystemActionListener(startActionCommandArgs, sliderValues, dir));
		
		
		//- define dependency between GUI components
		JTextField[] depFields = new JTextField[2];
		depFields[0] = streamFileTextField;
		depFields[1] = configFileTextField;
		Component[] streamDepFields = new Component[3];
		streamDepFields[0] = startButton;
		streamDepFields[1] = streamFileTextField;
		streamDepFields[2] = streamSchemaPane;

		Component[] configDepFields = new Component[3];
		configDepFields[0] = startButton;
		configDepFields[1] = configFileTextField;
		configDepFields[2] = queryTextArea;
		streamBrowseButton.addActionListener(new CAPEInitialGUIListener(streamDepFields, depFields));
		configBrowseButton.addActionListener(new CAPEInitialGUIListener(configDepFields, depFields));
		
		bottomRight.add(startButton);

		// Stop button
		JButton stopButton = new JButton("Stop");
		stopButton.setForeground(Color.BLUE);
		stopButton.setActionCommand("STOP_SYSTEM");
		// The Stop listener is built with no fields, sliders or directory, unlike the Start one.
		stopButton.addActionListener(new CAPESystemActionListener());
		stopButton.setEnabled(true);
		bottomRight.add(stopButton);
		
		// Adding all to the left panel
		left.add(topLeft);
		left.add(middleLeft);
		left.add(streamSchemaDisplayPanel);
		left.add(queryTextDisplayPanel);
		left.add(topRight);
		left.add(bottomRight);
		
		// The six sections give six rows of a single column.
		SpringUtilities.makeCompactGrid(left, left.getComponentCount(), 1, 5, 5, 5, 5);
		
		return left;
	}

	/**
	 * Required method to implement the Runnable interface.
	 */
	public void run() 
	{
				// Runs init on whatever thread calls run; main starts it on the thread named "CAPE
				// Initial GUI", not on the Swing event thread.
				init();
	}

	public static void main(String[] args) 
	{
		// Exactly one argument, the project folder, is required; with zero or several, the usage
		// line is printed and nothing is started.
		if(args.length!=1)
		{System.out.println("Usage: java CAPEInitialGUI [projectFolderDir (for example: C:/eclipse/Raindrop)] ");
		return;}
	    Thread guiThread = new Thread(new CAPEInitialGUI(args[0]));
	    guiThread.setName("CAPE Initial GUI");
	    guiThread.start();
	}	
}
