package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.manager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/**
 * The ResultReceiverHandler which deals with each of the query results sent from the machines of the system. Each ResultReceiverHandler receives the
 * query result and stores them in a csv file that corresponds to the query
 *
 */
class ResultReceiverHandler extends Thread {

    private  Socket incoming;

    private int handlerNumber;

    private boolean running;
    private ResultReceiver parent;

    /**
     * The constructor for the Handler that creates the handler to take care of the connection accepted from the ResultReceiver.
     *
     * @param i             - the socket accepted by the Handler
     * @param handlerNumber - the ID of the handler
     */
    public ResultReceiverHandler(Socket i, int handlerNumber, ResultReceiver rr) {
        incoming = i;
        this.handlerNumber = handlerNumber;
        setPriority(Thread.MAX_PRIORITY);
        running = true;
        parent = rr;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The principal method of the Handler. Reads the result file name (terminated by '@') sent
     * from a machine, then writes the rest of the stream, up to the end marker 0xFF, into that file with a .csv extension.
     */
    public synchronized void run() {
        BufferedOutputStream fw = null;
        try {
            String filename="", temp="";
            int r;
            BufferedInputStream in = new BufferedInputStream(incoming.getInputStream());

            char []fileread = new char[1];

            do{
                r=in.read();
                if (r == -1)
                    throw new EOFException();
                fileread[0] = (char) r;
                temp = new String(fileread);
                if(!temp.equals("@"))
                    filename=filename.concat(temp);

            }while(fileread[0] != '@');

            if (filename.contains("/") || filename.contains("\\"))
                throw new IOException("Invalid result file name: " + filename);

            //add extension to resultsfile
            filename=filename.concat(".csv");
            //add filename to results receiver arraylist
            parent.addFileName(filename);

            //open file for writing
            fw = new BufferedOutputStream(new FileOutputStream(filename));

            //write rest of data to file stream
            r=0;
            while(r!=-1){
                r= in.read();
                if (r == -1 || r == 0xFF)
                    break;
                fw.write(r);
            }


            System.out.println("Received results from " + filename);
            //close file stream and socket connection
            fw.flush();
            fw.close();
            in.close();
            incoming.close();
            running = false;
            interrupt();
        } catch (EOFException eofe) {
            try {
                incoming.close();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        } catch (SocketException se) {
            System.out.println("Connection Failed: Cannot get stream data from " + incoming.getInetAddress() + ":" + incoming.getPort());
        }
        catch(Exception e){
            e.printStackTrace();
        } finally {
            running = false;
            try {
                if (fw != null)
                    fw.close();
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
            try {
                incoming.close();
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
        }
    }
}
