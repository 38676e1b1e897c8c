/*
 * Listens on the given port in its own thread and, for each accepted socket, starts a daemon
 * ConnectionHandler that shares the in and out connection tables and the controller; handlers are
 * numbered in the order they are accepted. requestStop clears keepGoing, stops every handler
 * started so far and closes the server socket, which unblocks accept.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedExecutionController;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Accepts the connections made to a query processor's connection listener
 * port (by the distribution manager, the stream servers and other processors)
 * and hands each one to a ConnectionHandler, which applies the rules it reads.
 */
public class ConnectionListener implements Runnable {
   private int port;
   private ConnectionTable in;
   private ConnectionTable out;
   private DistributedExecutionController exec;
   private ArrayList handlers;
   private boolean keepGoing;
   private ServerSocket socket;

   public ConnectionListener(int port, ConnectionTable in, ConnectionTable out,
         DistributedExecutionController exec) {
      this.port = port;
      this.in = in;
      this.out = out;
      this.exec = exec;
      handlers = new ArrayList();
      keepGoing = true;
   }

   public void run() {
      try {
         socket = new ServerSocket(port);
         System.out.println("Starting ConnectionListener on port: " + port);
         int i = 0;
         while (keepGoing) {
            Socket inc = socket.accept();
            ConnectionHandler handler = new ConnectionHandler(inc, in, out, i, exec);
            handler.setName("ConnectionHandler" + i);
            handler.setDaemon(true);
            handler.start();
            // Taking the same lock as requestStop means a handler accepted during a stop is either
            // in the list requestStop walks or sees keepGoing false here and is stopped at once.
            synchronized (handlers) {
               handlers.add(handler);
               if (!keepGoing)
                  handler.requestStop();
            }
            i++;
         }
      }
      catch (IOException ioe) {
         // Closing the socket in requestStop makes accept throw, so the message is printed only
         // when no stop was requested.
         if (keepGoing)
            System.out.println("Could not start the Connection Listener: " + ioe.getMessage());
      }
   }

   public void requestStop() {
      synchronized (handlers) {
         keepGoing = false;
         for (int i = 0; i < handlers.size(); i++)
            ((ConnectionHandler) handlers.get(i)).requestStop();
      }
      try {
         if (socket != null)
            socket.close();
      }
      catch (IOException e) {
      }
   }
}
