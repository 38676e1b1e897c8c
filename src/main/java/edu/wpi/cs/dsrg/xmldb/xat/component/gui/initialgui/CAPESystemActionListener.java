package edu.wpi.cs.dsrg.xmldb.xat.component.gui.initialgui;

import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.NameValuePair;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.ConnectException;
import java.util.ArrayList;

import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 * This class handles the listening for the pressing of buttons on the System GUI,
 * along with validity checks for input data.
 */
public class CAPESystemActionListener implements ActionListener
{
	/**
	 * This is static, so every listener shares one list. STOP_SYSTEM destroys processes started by
	 * any instance, and entries are never removed.
	 */
	private static ArrayList processes;
	
	private String dir = "C:/eclipse/workspace/Raindrop";
	
	private JTextField[] args;
	
	private JSlider[] sliders;
	
	public CAPESystemActionListener() {
		if (processes == null) {
			processes = new ArrayList();
		}
	}
	
	public CAPESystemActionListener(JTextField[] _args, JSlider[] _sliders, String _dir) {
		dir = _dir;
		if (processes == null) {
			processes = new ArrayList();
		}
		
		args = _args;
		sliders = _sliders;
	}
	
	/**
	 * Handles the button clicks for this gui.
	 */
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();

		if (action == "START_SYSTEM")
		{
			//DEBUG STATEMENT-args
			for (int i = 0; i < args.length; i++) {
				System.out.println(args[i].getText());
			}
			
			try {
				// All four scripts must exist under dir/resources/GUI. If one is missing, the
				// method prints which one and starts nothing.
				File streamGeneratorFile = new File(dir + "/resources/GUI/StreamGenerator.bat");
				File applicationFile = new File(dir + "/resources/GUI/Application.bat");
				File queryProcessorFile = new File(dir + "/resources/GUI/QueryProcessor.bat");
				File testRunFile = new File(dir + "/resources/GUI/TestRun.bat");
				if (!streamGeneratorFile.exists()) {
					System.out.println("ERROR: Stream Generator file does not exist.");
					System.out.println(" ---> \"" + streamGeneratorFile.getAbsolutePath() + "\"");
					return;
				} else if (!applicationFile.exists()) {
					System.out.println("ERROR: Application file does not exist.");
					System.out.println(" ---> \"" + applicationFile.getAbsolutePath() + "\"");
					return;
				} else if (!queryProcessorFile.exists()) {
					System.out.println("ERROR: Query Processor file does not exist.");
					System.out.println(" ---> \"" + queryProcessorFile.getAbsolutePath() + "\"");
					return;
				} else if (!testRunFile.exists()) {
					System.out.println("ERROR: Test Run file does not exist.");
					System.out.println(" ---> \"" + testRunFile.getAbsolutePath() + "\"");
					return;
				}
				// The temp script keeps only the first line of the original, plus the quoted path
				// from args[0]. For example, "run" and C:\s.xml give run "C:\s.xml". An empty
				// script gives a line starting with "null".
				BufferedReader br = new BufferedReader(new FileReader(streamGeneratorFile));
				
				//read in the first line of the script and append the first path argument to it
				String line = br.readLine();
				br.close();
				line = line + " \"" + args[0].getText() + "\"";
				File streamGeneratorTempFile = new File(dir + "/resources/GUI/StreamGeneratorTemp.bat");
				streamGeneratorTempFile.createNewFile();
				BufferedWriter bw = new BufferedWriter(new FileWriter(streamGeneratorTempFile));
				bw.write(line);
				bw.close();
				streamGeneratorTempFile.setExecutable(true);
				
				// This requires at least two text fields. args[1] is appended to TestRun's first
				// line the same way.
				br = new BufferedReader(new FileReader(testRunFile));
				
				//read in the first line of the script and append the second path argument to it
				line = br.readLine();
				br.close();
				line = line + " \"" + args[1].getText() + "\"";
				File testRunTempFile = new File(dir + "/resources/GUI/TestRunTemp.bat");
				testRunTempFile.createNewFile();
				bw = new BufferedWriter(new FileWriter(testRunTempFile));
				bw.write(line);
				bw.close();
				testRunTempFile.setExecutable(true);
				
				Runtime rt = Runtime.getRuntime();
				// The four scripts start in this order and are recorded for STOP_SYSTEM.
				Process streamGeneratorProc = rt.exec(streamGeneratorTempFile.getAbsolutePath()); 
				Process applicationProc = rt.exec(applicationFile.getAbsolutePath()); 
				Process queryProcessorProc = rt.exec(queryProcessorFile.getAbsolutePath()); 
				Process testRunProc = rt.exec(testRunTempFile.getAbsolutePath());
				processes.add(streamGeneratorProc);
				processes.add(applicationProc);
				processes.add(queryProcessorProc);
				processes.add(testRunProc);
				// The temp scripts are removed only when this JVM exits, after the launched
				// scripts have read them.
				streamGeneratorTempFile.deleteOnExit();
				testRunTempFile.deleteOnExit();
				
				/* Get the IP address of this interface */
				InetAddress addr = InetAddress.getLocalHost();
				/* Get IP Address */
				byte[] ipAddr = addr.getAddress();
				/* Convert to dot representation */
				String ipAddrStr = "";
				for (int i=0; i<ipAddr.length; i++) {
					if (i > 0) {
						ipAddrStr += ".";
					}
					// &0xFF turns a signed byte into 0 to 255. For example, byte -64 becomes 192.
					ipAddrStr += ipAddr[i]&0xFF;
				}
				//now have the String representing this machine's IP
				// The system property GUI_SETTINGS_PORT can move the port.
				int port = Integer.getInteger("GUI_SETTINGS_PORT", 8005).intValue();
				
				//send the slider settings to the controller, from a thread of its own so the
				//window stays usable while it waits
				new Thread(new Runnable() { public void run() {
				System.out.println("Connecting to server...");
				try {
					//no timeout - wait until the connection is complete
					ServerSocket startup = new ServerSocket(port);
					final Socket outgoing = startup.accept();
					ObjectOutputStream out = new ObjectOutputStream(outgoing.getOutputStream());
					System.out.println("Successfully connected to server.");
					
					// This requires at least three sliders. Each value is multiplied by 1000, so 5
					// is sent as "5000". The key strings must match the receiver exactly as
					// spelled.
					NameValuePair[] sliderVals = new NameValuePair[3];
					sliderVals[0] = new NameValuePair("MIGRATION_INTERVAL", Integer.toString(sliders[0].getValue() * 1000));
					sliderVals[1] = new NameValuePair("REDISBRIBUTION_TIME", Integer.toString(sliders[1].getValue() * 1000));
					sliderVals[2] = new NameValuePair("RESCHEDULING_INTERVAL", Integer.toString(sliders[2].getValue() * 1000));
					
					System.out.println("Sending slider information to server...");
					out.writeObject(sliderVals);
					System.out.println("Successfully sent slider information to server.");
					outgoing.close();
					startup.close();
				} catch (ConnectException ce) {
					System.out.println("Cannot connect to server");
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				}}, "Slider settings sender").start();
			} catch (Exception my_exception) { my_exception.printStackTrace(); }
			
			return;
		}
		
		if (action == "STOP_SYSTEM")
		{
			// Every process ever started is destroyed, including ones from earlier START_SYSTEM
			// clicks.
			for (int i = 0; i < processes.size(); i++) {
				System.out.println("Attempting to destroy: " + ((Process)processes.get(i)).toString());
				((Process)processes.get(i)).destroy();
			}
			
			return;
		}
	}
}
