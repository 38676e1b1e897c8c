package edu.wpi.cs.dsrg.xmldb.xat.component.application;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.NetworkPacket;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.TupleReceiver;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.net.Socket;
import java.net.SocketException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.jdic.browser.WebBrowser;

class VRMLResultDisplayHandler extends
Thread {
	/** The Client Connected on the Socket */
	private Socket incoming;

	private WebBrowser webBrowser;

	/**
	 * The Query Identifier This is passed inside one of the packets so we know
	 * what query this result belongs to one of the packets when the connection
	 * is started
	 */
	private String identifier;

	/**
	 * The name of the query We do not know what this is until a control packet
	 * is received indicating the name of the query that this result belongs to.
	 */
	private String queryName;

	/** Whether or not to write the results to screen */
	private boolean toScreen;

	/** Whether or not to write the results to a file */
	private boolean toFile;

	/** The frame we are drawing the results on. */
	private JFrame frame;

	/** The text area where we draw the query results. */
	private JTextArea text;

	/** The pane where we draw the query results. */
	private JScrollPane pane;

	/** The panel where we draw the query results. */
	private JPanel panel;

	private boolean count;
	private int tupleCount;

	public VRMLResultDisplayHandler(Socket i, WebBrowser _webBrowser) {
		incoming = i;
		webBrowser = _webBrowser;
	}

	/** Rounds a float value to the given number of decimal places.
	 *
	 * @param val
	 * The float to round
	 * @param places
	 * The number of decimal places to keep
	 */
	public static float round(float val, int places) {
		long factor = (long) Math.pow(10, places);

		// Shift the decimal the correct number of places
		// to the right.
		val = val * factor;

		// Round to the nearest integer.
		long tmp = Math.round(val);

		// Shift the decimal the correct number of places
		// back to the left.
		return (float) tmp / factor;
	}

	public int getInstrumentID(String _name)
	{
		String id = new String("-1");
		_name = _name.trim();
		if(_name.trim().indexOf("DAN") == 0)
		{
			id = _name.replaceFirst("DAN","");
		}else if(_name.trim().indexOf("DAE") == 0)
		{
			id = _name.replaceFirst("DAE","");
		}else if(_name.trim().indexOf("DAS") == 0)
		{
			id = _name.replaceFirst("DAS","");
		}else if(_name.trim().indexOf("SC") == 0)
		{
			id = _name.replaceFirst("SC","");
		}else if(_name.trim().indexOf("DFN") == 0)
		{
			id = _name.replaceFirst("DFN","");
		}else if(_name.trim().indexOf("DFF") == 0)
		{
			id = _name.replaceFirst("DFF","");
		}
		return Integer.parseInt(id);
	}


	public String getInstrumentName(String _name)
	{
		String mappedName = new String(" ");
		if(_name.trim().indexOf("DAN") == 0)
		{
			mappedName = "TCSLA";
		}else if(_name.trim().indexOf("DAE") == 0)
		{
			mappedName = "TCA";
		}else if(_name.trim().indexOf("DAS") == 0)
		{
			mappedName = "TCSRA";
		}else if(_name.trim().indexOf("SC") == 0)
		{
			mappedName = "TCB";
		}else if(_name.trim().indexOf("DFN") == 0)
		{
			mappedName = "TCC";
		}else if(_name.trim().indexOf("DFF") == 0)
		{
			mappedName = "TCD";
		}
		return mappedName;
	}

	/**
	 * Waits for the data to arrive in the socket, deserializes the tuples and
	 * sends their readings to the VRML scene.
	 */
	@Override
	public void run() {

		long startTime = System.currentTimeMillis();

		try {

			boolean enable = true;
			boolean haveSchema = false;


			ObjectInputStream in = new ObjectInputStream(incoming.getInputStream());
			in.setObjectInputFilter(TupleReceiver.SOCKET_FILTER);

			while (true) {
				try {
					Object o = in.readObject();
					NetworkPacket np = (NetworkPacket) o;

					Packet p = null;

					for (int j = 0; j < np.size(); j++) {
						p = np.getPacket(j);

						if (p.getControlMessage().equals("schema")
								&& !haveSchema) {
							System.out.println("Received The Schema: "
									+ p.getObject().toString());
							haveSchema = true;
						}

						//Dont care about this package
						else if (p.getControlMessage().equals("schema")) {

						} else {
							if (p.getControlMessage().compareTo("newquery") == 0) {
								// Get the query Name string and store in a local
								// variable
								identifier = p.getIdentifier();
								queryName = (String) p.getObject();
							} else {
								// Display code specific to the VRML scene
								XATTuple t = (XATTuple) p.getObject();
								tupleCount++;
								System.out.println(t.getCell(1).toString() + " " + t.getCell(2) + " " + t.getCell(3).toString());
								String instrumentName = getInstrumentName(t.getCell(1).toString());
								int instrumentID = getInstrumentID(t.getCell(1).toString());
								float reading = round(Float.parseFloat(t.getCell(2).toString()),0);
								//check to see if the browser is initialized...
								if(webBrowser.isInitialized())
									webBrowser.executeScript("javascript:var a = document.getElementsByName(\"Cortona\").item(0).Engine.Nodes(\"" + instrumentName + "\").Fields('setTCTemperature')= \"" + instrumentID + "," + reading + "\"");

							}
						}
					}
				} catch (EOFException e) {
					// Received a EOF therefore we have an inactive socket
					// connection.
					System.out.println("Error");
					e.printStackTrace();
					// We cannot do anything, so we simply initialize a new
					// input stream
					in = new ObjectInputStream(incoming.getInputStream());
					in.setObjectInputFilter(TupleReceiver.SOCKET_FILTER);

				}
			}
		} catch (StreamCorruptedException sce) {
			sce.printStackTrace();
		} catch (SocketException se) {
			System.out.println("Time: " + (System.currentTimeMillis() - startTime) + "received a total of: " + tupleCount + " tuples.");
			System.out.println("Connection Failed: Cannot get stream data from "
					+ incoming.getInetAddress() + ":" + incoming.getPort());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				incoming.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

}
