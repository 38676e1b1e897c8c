package edu.wpi.cs.dsrg.xmldb.xat.component.gui.initialgui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class handles the listening for the pressing of buttons on the Initial GUI,
 * along with validity checks for input data.
 */
public class CAPEInitialGUIListener implements ActionListener
{
	/** Components this listener works on:
	 * 		- [0]: JButton enabled once all dependent components are valid
	 * 		- [1]: JTextField receiving the selected file path
	 * 		- [2]: JTextArea (system configuration) or JScrollPane holding a JTable (stream configuration)
	 */	
	private Component[] parents;
	
	/** 
	 * Components to be checked for validity - if one of these components is clicked,
	 * all of these components will be checked to see if they contain a String pointing
	 * to an existing file. */
	private Component[] depComponents;
	
	public CAPEInitialGUIListener() {
		
	}
	
	public CAPEInitialGUIListener(Component _parent) {
		parents = new Component[1];
		parents[0] = _parent;
	}
	
	public CAPEInitialGUIListener(Component _parent, Component[] _depComponents) {
		parents = new Component[1];
		parents[0] = _parent;
		depComponents = _depComponents;
	}
	
	public CAPEInitialGUIListener(Component[] _parents, Component[] _depComponents) {
		parents = _parents;
		depComponents = _depComponents;
	}

	/**
	 * Handles the button clicks for this gui. Valid commands are:
	 *	- STREAM_FILE_BROWSE: Opens a file selection dialog
	 *	- CONFIG_FILE_BROWSE: Opens a file selection dialog
	 */
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();

		// STREAM_FILE_BROWSE
		if (action == "STREAM_FILE_BROWSE")
		{
			// Each browse builds a fresh chooser that opens in the folder held by the "user.dir"
			// property, which the branch below overwrites after a pick.
			JFileChooser fileBrowser = new JFileChooser();
			fileBrowser.setMultiSelectionEnabled(false);
			fileBrowser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileBrowser.setApproveButtonText("OK");
			fileBrowser.setControlButtonsAreShown(true);
			fileBrowser.setDialogTitle("Select Stream Configuration File");
			fileBrowser.setCurrentDirectory(new File(System.getProperty("user.dir")));		
			fileBrowser.setFileFilter(new XMLFileFilter());
			// Anything happens only when the dialog is approved and a file is selected.
			if (fileBrowser.showOpenDialog(parents[1]) == JFileChooser.APPROVE_OPTION
					&& fileBrowser.getSelectedFile() != null)
			{
				((JTextField)parents[1]).setText(fileBrowser.getSelectedFile().getAbsolutePath());
				
				//change the default directory to this directory
				System.setProperty("user.dir", fileBrowser.getSelectedFile().getPath());
				
				//also, parse the stream config and list the stream schemas in the table
				try {
					// Row i of the table gets stream i and column j gets that stream's j-th schema
					// element. The table must already have that many rows and columns. The catch
					// below swallows any failure and keeps the cells written up to that point.
					ArrayList streamSchemaArray = retrieveStreamSchema(fileBrowser.getSelectedFile());
					JScrollPane streamSchemaPane = (JScrollPane)parents[2];
					JTable streamSchemaTable = (JTable) streamSchemaPane.getViewport().getView();
					for (int r = 0; r < streamSchemaTable.getRowCount(); r++) {
						for (int c = 0; c < streamSchemaTable.getColumnCount(); c++) {
							streamSchemaTable.setValueAt(null, r, c);
						}
					}
					for (int i = 0; i < streamSchemaArray.size() ; i++) {
						ArrayList streamSchema = (ArrayList) streamSchemaArray.get(i);
						for (int j = 0; j < streamSchema.size(); j++) {
							streamSchemaTable.setValueAt((String)streamSchema.get(j), i, j);
						}
					}
				} catch (Exception myException) { myException.printStackTrace(); }
			}	
			
			// The button needs every dependent JTextField to name an existing file. This method
			// only ever enables it and never disables it again.
			boolean allValid = true;
			for (int i = 0 ; i < depComponents.length ; i++) {
				// The body is empty on purpose. Only the failure branch does anything, and it
				// stops at the first field that fails.
				if ((((JTextField)depComponents[i]).getText() != null) &&
					(new File(((JTextField)depComponents[i]).getText()).exists())) {
				} else {
					allValid = false;
					break;
				}
			}
			if (allValid) {
				((JButton)parents[0]).setEnabled(true);
			}
			return;
		}
		
		// CONFIG_FILE_BROWSE
		if (action == "CONFIG_FILE_BROWSE") {
			JFileChooser fileBrowser = new JFileChooser();
			fileBrowser.setMultiSelectionEnabled(false);
			fileBrowser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileBrowser.setApproveButtonText("OK");
			fileBrowser.setControlButtonsAreShown(true);
			fileBrowser.setDialogTitle("Select System Configuration File");
			fileBrowser.setCurrentDirectory(new File(System.getProperty("user.dir")));		
			fileBrowser.setFileFilter(new XMLFileFilter());
			if (fileBrowser.showOpenDialog(parents[1]) == JFileChooser.APPROVE_OPTION
					&& fileBrowser.getSelectedFile() != null) {
				((JTextField)parents[1]).setText(fileBrowser.getSelectedFile().getAbsolutePath());
				
				//change the default directory to this directory
				System.setProperty("user.dir", fileBrowser.getSelectedFile().getPath());
				
				//also, open up a query plan and retrieve the query text and display it in the JTextArea 
				try {
					((JTextArea)parents[2]).setText(retrieveQueryText(fileBrowser.getSelectedFile()));
				} catch (Exception myException) { myException.printStackTrace(); }
			}
			
			// Same rule as the stream branch: every dependent field must name an existing file
			// before the button is enabled.
			boolean allValid = true;
			for (int i = 0 ; i < depComponents.length ; i++) {
				if ((((JTextField)depComponents[i]).getText() != null) &&
					(new File(((JTextField)depComponents[i]).getText()).exists())) {
				} else {
					allValid = false;
					break;
				}
			}
			if (allValid) {
				((JButton)parents[0]).setEnabled(true);
			}
			return;
		}
	}
		
	
	/**
	 * Retrieves the text for the query from the query plan.  Returns a String representing the query,
	 * or an empty string if the configuration names no query file.
	 * @param configFile	-the system configuration file
	 * @return				-the contents of the query file
	 */
	private String retrieveQueryText(File configFile) throws ParserConfigurationException, SAXException, IOException {

		// setFeature throws ParserConfigurationException if the parser does not know a feature, so
		// parsing never starts.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// keep external entities and DTDs out of the parsed configuration
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(configFile);

		// The file needs at least one QueryPlan element, and only the first one is read. With
		// none, item(0) is null and the next call throws.
		NodeList queryPlanNodes = doc.getElementsByTagName("QueryPlan");
		NodeList queryPlanPropertyList = queryPlanNodes.item(0).getChildNodes();

		String planTextFileName = "";
		for( int i=0; i < queryPlanPropertyList.getLength(); i++ ) {
			Node next = queryPlanPropertyList.item(i);
			// Whitespace and text children come back as nodes too, so only element children are
			// looked at.
			if (next.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE) continue;
			NamedNodeMap attrs = next.getAttributes();
			// Every element child must have a "name" attribute. A missing one throws here.
			String name = attrs.getNamedItem("name").getNodeValue();
			// The first QUERY_FILE_NAME entry wins and later ones are ignored.
			if (name.equals("QUERY_FILE_NAME")) {
				planTextFileName = attrs.getNamedItem("value").getNodeValue();
				break;
			}
		}
		if (planTextFileName.length() == 0) {
			//no query file found - just return empty string
			return "";
		}

		StringBuffer queryTextBuffer = new StringBuffer(); 
		// The query file name is opened as written, not relative to the config file's folder.
		BufferedInputStream in = new BufferedInputStream(new FileInputStream (planTextFileName));
		try {
			char nextChar = (char)in.read();
			while (nextChar != (char)-1) {
				queryTextBuffer.append(nextChar);
				nextChar = (char)in.read();
			}
		} finally {
			in.close();
		}

		return queryTextBuffer.toString();
	}

	/**
	 * Returns an ArrayList containing ArrayLists containing the schemas of the streams
	 * @param streamConfigFile	-the File to be opened as the Stream Configuration
	 * @return				  -a list with one entry per stream (numbered starting at 0); each entry is a list of
	 * 						   Strings, one per schema element: "name (type)" for attributes, otherwise the name
	 */
	private ArrayList retrieveStreamSchema(File streamConfigFile)
		throws ParserConfigurationException, SAXException, IOException {
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// keep external entities and DTDs out of the parsed configuration
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(streamConfigFile);

		// Schemas come back in document order, so list index i is the i-th schema element in the
		// file.
		NodeList schemaList = doc.getElementsByTagName("schema");
		ArrayList streamSchemaArray = new ArrayList();
		for( int i=0; i < schemaList.getLength(); i++ ) {
			NodeList schemaPropertyList = schemaList.item(i).getChildNodes();
			
			ArrayList singleStreamSchemaArray = new ArrayList();
			
			for( int j=0; j < schemaPropertyList.getLength(); j++ ) {
				Node next = schemaPropertyList.item(j);
				// Only element children count. Each one must have a "name" attribute.
				if (next.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE) continue;
				NamedNodeMap attrs = next.getAttributes();
				String name = attrs.getNamedItem("name").getNodeValue();
				if (next.getNodeName() == "attribute") {
					// Attribute elements must also have "type". For example, name="price" and
					// type="int" give "price (int)".
					String type = attrs.getNamedItem("type").getNodeValue();
					singleStreamSchemaArray.add(name + " (" + type + ")");					
				} else {
					singleStreamSchemaArray.add(name);
				}
			}
			streamSchemaArray.add(singleStreamSchemaArray);
		}
		
		return streamSchemaArray;
	}

}
