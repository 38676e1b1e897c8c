package edu.wpi.cs.dsrg.xmldb.xat.component.application;

import java.awt.Dimension;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

// Cluster Application for displaying cluster densities in the sensor network
/* ======================================================================== */
/** * The Cluster Application Sits on the Client
 *   Receives the query results from multiple clients
 *   displays the each result set, representing a query.
/**
 * * ============================================================
 * <div style="margin: 0px 400px 0px 0px"> Application Runs as a Server, just like the Query Receiver.
 *</div>
 */
public class SimpleClusterApplication {


	/**
	 * USAGE:
	 * SimpleClusterApplication port [-o sfc]
	 * 		s- screen
	 * 		f- file
	 */
	private static String USAGE = "Usage: SimpleClusterApplication port [-o sfc]\n s- screen \n f- file";
	/**
	 * Main Program Method Creates a Cluster Application Open up the specified
	 * port and waits for connections.
	 * @param args
	 *            The port to listen on
	 */
	public static void main(String[] args) {

		JFrame frame = new JFrame("Cluster Application ICDE 2007 Demo - Istanbul");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(400, 500);
		JFrame.setDefaultLookAndFeelDecorated(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// Create The JPanel
		JPanel map = new JPanel();
		frame.add(map);
		map.setPreferredSize(new Dimension(0,0));
		map.setVisible(false);

		//We'll be using the Spring Layout
		SpringLayout layout = new SpringLayout();
		// Set the layout of the components
		frame.setLayout(layout);
		// Make Visible
		frame.setVisible(true);
		// Add Our Custom Canvas
		frame.getContentPane().add(new JCanvas());
		frame.setLocation(0, 350);

		int port = -1;
		boolean toFile = false;
		boolean toScreen = false;
		boolean count = true;

		try {

			if (args.length < 1) {
				System.out.println(USAGE);
				return;
			}
			port = Integer.parseInt(args[0]);

			if ((port > 0) && (port <= 20000)) {
				final ServerSocket socket = new ServerSocket(port);
				// Lets start listening
				int i = 1;
				while (true) {

					Socket inc = socket.accept();

					System.out.println("Now Receiving Cluster Query Results to Display");

					Thread t = new ClusterDisplayHandler(inc, frame);

					t.setName("ClusterDisplayHandler" + i);

					t.setDaemon(true);

					t.start();
					i++;
				}
			} else {
				System.out.println("Error: " + "Please specifiy a port between 1"
				+ " and 20000");
			}

		} catch (IOException ioe) {
			System.out.println("Could not start the Query Receiver: "
					+ ioe.getMessage());
		}
	}
}
