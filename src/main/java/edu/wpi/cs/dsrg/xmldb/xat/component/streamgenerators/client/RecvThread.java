/*
 * Connects to one stream server over TCP, sends its comma-separated stream names ending in a
 * newline, and needs an "accepted" reply line before reading serialized Packets. The constructor
 * does this handshake and creates a daemon thread without starting it; start, join, isAlive and
 * disable all act on that thread. run puts each data Packet into the shared PacketPool. It counts
 * "end" control packets, stops once it has one per requested name, and then closes the object
 * stream and socket.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.TupleReceiver;
import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

/** Recieve thread that is connected the corresponding server.
 *
 */
public class RecvThread implements Runnable{
    PacketPool packetPool = null;
    Socket clientSocket = null;
    ObjectInputStream oInputStream = null;
    boolean enable = false;
    Thread t = null;
    int countCurrentStreams = 0;
    String serverName = null;
    public RecvThread(PacketPool packetPool,String serverName,String ipAddress,String port,String streamNames) throws  CannotServeStreamException, IOException{
        this.packetPool = packetPool;
        int portNumber = Integer.parseInt(port);
        this.serverName = serverName;
        clientSocket = new Socket(ipAddress,portNumber);
        System.out.println("Socket connected");
        
        try{
            OutputStream os = clientSocket.getOutputStream();
            System.out.println("Sending the streamnames "+streamNames);
            // The newline is added before counting; countStreams treats it as a separator, so
            // "a,b\n" still counts 2.
            streamNames += "\n";
            countCurrentStreams = countStreams(streamNames);
            os.write(streamNames.getBytes());
            os.flush();
            InputStream is = clientSocket.getInputStream();
            String temp = readLine(is);
            // readLine keeps the newline, so the reply must be exactly "accepted\n"; any other
            // line, including one cut short at end of input, closes the socket and becomes the
            // exception message.
            if(temp.compareTo("accepted\n")!=0){
                clientSocket.close();
                throw new CannotServeStreamException(temp);
            }
            System.out.println("Acknowledgement Received");
            
            // Built only after the text reply: its constructor reads the serialization header, and
            // readLine has read exactly up to the newline, so the header comes next on the stream.
            oInputStream = new ObjectInputStream(is);
            oInputStream.setObjectInputFilter(TupleReceiver.SOCKET_FILTER);
        } catch (IOException e){
            // Any failure during the handshake closes the socket before rethrowing.
            clientSocket.close();
            throw e;
        }
        enable = true;
        t = new Thread(this,"Recv Packet Thread");
        // A daemon thread does not by itself keep the JVM running.
        t.setDaemon(true);
    }
    
    public void run(){
        Object o;
        Packet p;
        while(enable){
            try{
                o = oInputStream.readObject();
                p = (Packet)o;
                System.out.println(p.getControlMessage());
                // "end" packets are not passed to the pool; each one closes one of the streams
                // counted in the constructor.
                if(p.getControlMessage().compareTo("end")==0){
                    System.out.println("End of the stream ="+p.getIdentifier());
                    countCurrentStreams--;
                    if(countCurrentStreams == 0){
                        System.out.println("Shutting down Receive thread");
                        enable = false;
                    }
                    
                }else{
                    packetPool.addPacket(p);
                }
            } catch (IOException e){
                e.printStackTrace();
                if(!enable){
                    System.out.println("Thread stopped");
                }else {
                    System.out.println("----Thread terminated----");
                    System.out.println("----Receive thread Closed down-----");
                    System.out.println("----Server shutdown----");
                    enable = false;
                }
            } catch (ClassNotFoundException e){
                e.printStackTrace();
            }
            
        }
        try{
            oInputStream.close();
            clientSocket.close();
        } catch (IOException e){
            e.printStackTrace();
        }
        
    }
    /**
     * Closing the socket makes a readObject blocked in run fail with an IOException, which run
     * sees with enable false and leaves its loop.
     */
    public void disable() throws IOException{
        enable = false;
        t.interrupt();
        clientSocket.close();
    }
    public void start(){
        t.start();
    }
    public void join() throws InterruptedException{
        t.join();
    }
    // reads up to and including the '\n'
    private String readLine(InputStream is) throws IOException{
        String temp = "";
        char c = 0;
        while(c != '\n'){
            int r = is.read();
            if(r == -1){
                break;
            }
            c = (char)r;
            temp += c;
        }
        String streamNames = temp;
        
        return streamNames;
    }
    /**
     * Counts names separated by commas or newlines; empty tokens are skipped, so "a,,b\n" gives 2.
     */
    int countStreams(String streamNames){
        int count = 0;
        StringTokenizer st = new StringTokenizer(streamNames,",\n");
        while(st.hasMoreTokens()){
            st.nextToken();
            count++;
        }
        return count;
    }
    public boolean isAlive(){
        return t.isAlive();
    }
}
