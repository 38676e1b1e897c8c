package edu.wpi.cs.dsrg.xmldb.xat.component.application;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import javax.swing.JFrame;

import org.jdesktop.jdic.browser.WebBrowser;
import org.jdesktop.jdic.browser.WebBrowserEvent;
import org.jdesktop.jdic.browser.WebBrowserListener;

/* ======================================================================== */
/**  The VRML Application Sits on the Client
 *   Receives the query results from multiple clients
 *   and displays them in a VRML scene shown in an embedded web browser.
 */
/**
 * * ============================================================
 * <div style="margin: 0px 400px 0px 0px"> Application Runs as a Server, just like the Query Receiver.
 *</div>
 */
public class VRMLApplication {


	/**
	 * USAGE:
	 * VRMLApplication port [-o sfc]
	 * 		s- screen
	 * 		f- file
	 */
	private static String USAGE = "Usage: VRMLApplication port [-o sfc]\n s- screen \n f- file";
	/**
	 * Main Program Method Creates a VRML Application Open up the specified
	 * port and waits for connections All data received is sent to this
	 * application.
	 * @param args
	 *            The port to listen on
	 */
	public static void main(String[] args) {

		JFrame frame = new JFrame("FireStream ICDE 2007 Demo - Istanbul");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		WebBrowser webBrowser = new WebBrowser();
		webBrowser.addWebBrowserListener(new WebBrowserListener() {
			boolean isFirstPage = true;

			public void initializationCompleted(WebBrowserEvent event) {
			}

			public void downloadStarted(WebBrowserEvent event) {
			}

			public void downloadCompleted(WebBrowserEvent event) {
			}

			public void downloadProgress(WebBrowserEvent event) {
			}

			public void downloadError(WebBrowserEvent event) {
			}

			public void documentCompleted(WebBrowserEvent event) {
			}

			public void titleChange(WebBrowserEvent event) {
			}

			public void statusTextChange(WebBrowserEvent event) {
			}
		});
		try {
			webBrowser
			.setURL(new URL(
					"file:///C:/Documents and Settings/demo/workspace/Raindrop/resources/firestream/VRML/Nightclub/Demo-NightClub.htm"));
		} catch (MalformedURLException e) {
			System.out.println(e.getMessage());
			return;
		}

		webBrowser.setPreferredSize(new Dimension(500, 500));
		frame.setPreferredSize(new Dimension(400, 350));
		frame.getContentPane().add(webBrowser, BorderLayout.CENTER);

		frame.pack();
		frame.setVisible(true);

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
				final ServerSocket socket = new ServerSocket(port);
				// Lets start listening
				int i = 1;
				while (true) {

					Socket inc = socket.accept();

					System.out.println("Now start Receiving Query Results to Display in VRML");

					Thread t = new VRMLResultDisplayHandler(inc, webBrowser);

					t.setName("VRMLResultDisplayHandler" + i);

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
