package edu.wpi.cs.dsrg.xmldb.xat.component.application;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/* ======================================================================== */
/**  The Raindrop Application Sits on the Client
 *   Receives the query results from multiple clients
 *   and writes each result set to screen and/or file.
 */
/**
 * * ============================================================
 * <div style="margin: 0px 400px 0px 0px"> Application Runs as a Server, just like the Query Receiver.
 *</div>
 */
public class RaindropApplication {


	/**
	 * USAGE:
	 * RaindropApplication port [-o sfc]
	 * 		s- screen
	 * 		f- file
	 */
	private static String USAGE = "Usage: RaindropApplication port [-o sfc]\n s- screen \n f- file";
	/**
	 * Main Program Method Creates a Raindrop Application Open up the specified
	 * port and waits for connections All data received is sent to this
	 * application.
	 * @param args
	 *            The port to listen on
	 */
	public static void main(String[] args) {

		int port = -1;
		boolean toFile = false;
		boolean toScreen = false;
		boolean count = true;

		try {

			if ((args.length > 4) || args.length == 0) {
				System.out.println(USAGE);
				return;
			}

			port = Integer.parseInt(args[0]);

			if ((port > 0) && (port <= 20000)) {

				if ((args.length > 1) && args[1].equals("-o")) {
					if (args.length < 3) {
						System.out.println(USAGE);
						return;
					}
					if (args[2].equals("s")) {
						toFile = false;
						toScreen = true;
					}
					if (args[2].equals("f")) {
						toFile = true;
						toScreen = false;
					}
					if (args[2].equals("sf") || args[2].equals("fs")) {
						toFile = true;
						toScreen = true;
					}

				}

				final ServerSocket socket = new ServerSocket(port);

				System.out.println("Starting Application on port: " + port);

				if (toFile) {
					System.out.println("Will write query results to file.");
				}

				if (toScreen) {
					System.out.println("Will write query results to screen.");
				}

				// Lets start listening
				int i = 1;
				while (true) {

					Socket inc = socket.accept();

					socket.setPerformancePreferences(1, 0, 2);

					socket.setReceiveBufferSize(1024 * 512);

					socket.setReuseAddress(true);

					System.out.println("Now start Receiving Query Results");

					Thread t = new QueryAnswerHandler(inc, toScreen, toFile, count);

					t.setName("QueryAnswerHandler" + i);

					t.setDaemon(true);

					if (args.length > 3) {
						System.out.println("Setting identifier with parameter [" + args[3] + "]");
						((QueryAnswerHandler)t).setIdentifier(args[3]);
					} else {
						System.out.println("Setting identifier with parameter [" + args[0] + "]");
						((QueryAnswerHandler)t).setIdentifier(args[0]);
					}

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
