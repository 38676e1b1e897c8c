package edu.wpi.cs.dsrg.xmldb.xat.component.application;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.NetworkPacket;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.TupleReceiver;

import java.awt.Dimension;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.jdesktop.jdic.browser.WebBrowser;

/* ======================================================================== */
/**
 * This Internal Thread Class Handles the connection for a single application
 * and displays the results on the interface
 */
class ClusterDisplayHandler extends Thread {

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

	/**
	 * Handles the results arriving on the socket and lists them in a text area added to the
	 * given frame.
	 */
	public ClusterDisplayHandler(Socket i, JFrame _frame) {
		incoming = i;
		frame = _frame;
		text = new JTextArea();
		text.setEditable(false);
		pane = new JScrollPane(text);
		pane.setPreferredSize(new Dimension(380, 440));
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.getContentPane().add(pane);
				frame.validate();
			}
		});
	}

	public int getInstrumentID(String _name)
	{
		String id = new String("-1");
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
			mappedName = "S2";
		}else if(_name.trim().indexOf("DAE") == 0)
		{
			mappedName = "S1";
		}else if(_name.trim().indexOf("DAS") == 0)
		{
			mappedName = "S3";
		}else if(_name.trim().indexOf("SC") == 0)
		{
			mappedName = "S4";
		}else if(_name.trim().indexOf("DFN") == 0)
		{
			mappedName = "S5";
		}else if(_name.trim().indexOf("DFF") == 0)
		{
			mappedName = "S6";
		}
		return mappedName;
	}

	public boolean isInVector(Vector _list, String _string)
	{
		boolean found = false;
		if(_list != null)
		{
			for(int i = 0 ; i < _list.size(); i++)
			{
				if(_list.get(i).toString().compareTo(_string) == 0)
					found = true;
			}
			return found;
		}else
		{
			return found;
		}
	}

	public String getSensorString(ArrayList _list)
	{
		String result = new String();
		if(_list != null)
		{
			for(int i = 0 ; i < _list.size(); i++)
			{
				result += _list.get(i).toString()+ " ";
			}
			return result;
		}else
		{
			return result;
		}
	}

	public Vector getSensors(String _sensor)
	{
		Vector result = new Vector();
		StringTokenizer st = new StringTokenizer(_sensor, ",");
		while (st.hasMoreTokens())
		{
			String nextToken = getInstrumentName(st.nextToken());
			if(isInVector(result, nextToken) != true)
			{
				result.add(nextToken);
			}
		}
		return result;
	}

	/**
	 * Waits for the data to arrive in the socket and deserializes the
	 * received tuples.
	 */
	@Override
	public void run() {
		frame.repaint();
		ObjectInputStream in;
		tupleCount = 0;

		long startTime = System.currentTimeMillis();

		try {
			boolean enable = true;
			boolean haveSchema = false;
			in = new ObjectInputStream(incoming.getInputStream());
			in.setObjectInputFilter(TupleReceiver.SOCKET_FILTER);

			while (true) {
				try {

					Object o = in.readObject();

					NetworkPacket np = (NetworkPacket) o;

					Packet p = null;
					String clusterID = new String();
					String sensors = new String();
					Vector sensorList = new Vector();
					String level = new String();
					String embedded = new String();

					for (int j = 0; j < np.size(); j++) {
						sensorList = new Vector();
						Vector embeddedList = new Vector();
						p = np.getPacket(j);

						if (p.getControlMessage().equals("schema") && !haveSchema) {
							System.out.println("Received The Schema: "
									+ p.getObject().toString());
							haveSchema = true;
						}

						else if (p.getControlMessage().equals("schema")) {

						} else {
							if (p.getControlMessage().compareTo("newquery") == 0) {
								// Get the query Name string and store in a local
								// variable
								identifier = p.getIdentifier();
								queryName = (String) p.getObject();
							} else {
								XATTuple t = (XATTuple) p.getObject();
								System.out.println(t.toString());
								tupleCount++;
								clusterID = t.getCell(0).toString();
								sensors = t.getCell(1).getValue().toString();
								sensorList = getSensors(sensors);
								if(sensorList.size() > 0)
								{
									level = (t.getCell(2)).toString();
									if(level.trim().compareTo("") != 0)
									{
										final String line = "Cluster " + clusterID + ": sensors " + sensorList + ", level " + level.trim() + "\n";
										SwingUtilities.invokeLater(new Runnable() {
											public void run() {
												text.append(line);
											}
										});
									}
								}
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
		}

		catch (StreamCorruptedException sce) {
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
