package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;

import java.io.IOException;

/**
 * Class that sends each tuple to all the clients
 * subscribed to the stream name.
 */
public class Sender {
    /**
     * The Accessor supplies the clients subscribed to each stream name, and it is told when a
     * client has to be dropped.
     */
    private Accessor accessor = null;
    
    //----------------------------------------------------------------------    
    //Constructor.
    /**
     * Receives an object <code>Accessor</code> that is used to get
     * all the clients subscribed to a stream.
     */
    public Sender(Accessor accessor) {
        if(accessor == null) {
            throw new IllegalArgumentException();
        }
        this.accessor = accessor;
    }
    
    //----------------------------------------------------------------------    
    //Methods.
    /**
     * Main method that sends the <code>XATTuple</code> to the client.
     */
    public void send(String streamName, XATTuple tuple) 
            throws ClientDisconnectedException, NoClientSubscribedException {
        
        if(streamName == null || tuple == null) {
            throw new IllegalArgumentException();
        }
        
        // The packet is built even when nobody is subscribed. An empty client array then ends in
        // NoClientSubscribedException, and nothing is sent.
        Client[] arrClient = accessor.getClients(streamName);
        
        Packet packet = new Packet(streamName, tuple, "tuple");
            
        if(arrClient.length == 0) {                
            throw new NoClientSubscribedException();
        }
            
        sendPacket(arrClient, packet);
    }
    
    /**
     * Housekeeping Method.
     */
    public void cleanup() {
        // After this call the Sender cannot be reused, because send and sendEndNotification both
        // call the now null accessor.
        accessor = null;        
    }
    
    /**
     * Send a special <code>Packet</code> that indicates an end of a stream.
     */
    public void sendEndNotification(String streamName) {
        // Any exception from sending, a disconnected client included, is printed here and not
        // passed to the caller.
        Client[] arrClient = accessor.getClients(streamName);
        Packet packet = new Packet(streamName, "end");
        if(arrClient != null) {
            // One client at a time, so a disconnected client does not cost the later ones the end.
            for(int i=0; i<arrClient.length; i++) {
                try {
                    sendPacket(new Client[] {arrClient[i]}, packet);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
        
    /**
     * This method actually sends the <code>Packet</code> to the clients
     * provided in the array <code>arrClient</code>.
     */
    private void sendPacket(Client[] arrClient, Packet packet) 
            throws ClientDisconnectedException {
        boolean isOK = true;
        
        if(arrClient == null) {
            throw new IllegalArgumentException();
        }
        
        //Iterate through the clients, and send the packet to each. 
        for(int i=0; i<arrClient.length; i++) {
            try {
                // A client whose send returns false is removed and the loop goes on. An
                // IOException also removes the client but ends the loop, so later clients in the
                // array miss this packet.
                isOK = arrClient[i].send(packet);
                
                //If transmit was not okay, then remove the Client.
                if(!isOK) {
                    accessor.removeClient(arrClient[i]);                    
                }
            } catch (IOException e) {
                accessor.removeClient(arrClient[i]);
                System.out.println(
                        "--Client "+arrClient[i].toString()+" disconnected " +
                        "from "+packet.getIdentifier()+" --");
                throw new ClientDisconnectedException();
            }            
        }
    }    
}
