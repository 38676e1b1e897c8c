package edu.wpi.cs.dsrg.xmldb.xat.component.application;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.NetworkPacket;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.TupleReceiver;

import java.io.EOFException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.net.Socket;
import java.net.SocketException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/* ======================================================================== */
/**
 * This Internal Thread Class Handles the connection for a single query and
 * displays the results on the interface
 */
class QueryAnswerHandler extends Thread {

	/** The Client Connected on the Socket */
	private Socket incoming;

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
	 * Constructor
	 *
	 * @param i
	 * 		Client socket connection.
	 * @param toScreen
	 *      Whether to write the results to screen.
	 * @param toFile
	 *      Whether to write the results to a file.
	 * @param count
	 *      Whether to periodically print the number of received tuples.
	 */
	public QueryAnswerHandler(Socket i, boolean toScreen, boolean toFile, boolean count) {
		incoming = i;
		this.toScreen = toScreen;
		this.toFile = toFile;
		text = new JTextArea();
		text.setAutoscrolls(true);
		text.setEditable(false);
		text.setFocusable(true);
		this.count = count;
		tupleCount = 0;
	}

	public void setIdentifier(String id)
	{
		identifier = id;
	}

	@Override
	public void run() {
		ObjectInputStream in;
		File outFile = null;
		FileWriter outWriter = null;
		long lastTime = System.currentTimeMillis();
		long startTime = System.currentTimeMillis();

		try {
			boolean enable = true;
			boolean haveSchema = false;
			in = new ObjectInputStream(incoming.getInputStream());
			in.setObjectInputFilter(TupleReceiver.SOCKET_FILTER);

			// Lets open a file if we are writing to a file.
			if (toFile)
			{
				outFile = new File(identifier+"_result.csv");
				outWriter = new FileWriter(outFile);
			}

			if (toScreen) {

				// Create The JFrame

				frame = new JFrame("Query Result.");

				// Create The JPanel
				pane = new JScrollPane();
				panel = new JPanel();

				frame.setContentPane(panel);


				// Lets create the pane that the text area will be added to and
				// also
				// the text area where we are going to be displaying the result
				// tuples.

				pane.setBounds(6, 4, 700, 300);

				pane.setViewportView(text);

				frame.setSize(750, 400);
				frame.setVisible(true);
				frame.setResizable(true);
				frame.setFocusable(true);

				text.append("Query Answer:\n");
				text.setBounds(0, 0, 700, 305);

				text.setFocusable(true);

				frame.getContentPane().add(pane);

				frame.requestFocus();
			}

			while (enable) {
				if(count)
				{
					long currentTime = System.currentTimeMillis();
					if(currentTime-lastTime > 15000)
					{
						lastTime = System.currentTimeMillis();
						System.out.println("Time: " + (System.currentTimeMillis() - startTime) + " received a total of: " + tupleCount + " tuples.");
					}
				}
				try {
					// readObject blocks until data arrives, so the CPU is not kept busy
					Object o = in.readObject();
					NetworkPacket np = (NetworkPacket) o;

					Packet p = null;

					for (int j = 0; j < np.size(); j++) {
						p = np.getPacket(j);

						if (p.getControlMessage().equals("schema")
								&& !haveSchema) {
							System.out.println("Received The Schema: "
									+ p.getObject().toString());
							if (toScreen) {
								text.append(p.getObject().toString() + "\n");
								text.requestFocus();
							}

							if (toFile) {
								outWriter.write(p.getObject().toString() + "\n");
								outWriter.flush();
							}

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
								XATTuple t = (XATTuple) p.getObject();
								tupleCount++;

								if (toScreen) {
									text.append(t.toString() + "\n");
									text.requestFocus();
								}

								if (toFile) {
									outWriter.write(t.toString()+ "\n");
									outWriter.flush();
								}
							}
						}

						if (p.getControlMessage().compareTo("end") == 0) {
							enable = false;
						}
					}
				} catch (EOFException e) {
					// Received a EOF therefore we have an inactive socket
					// connection.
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
				if (outWriter != null)
					outWriter.close();
			} catch (IOException e) {
			}
			try {
				incoming.close();
			} catch (IOException e) {
			}
		}
	}

}
