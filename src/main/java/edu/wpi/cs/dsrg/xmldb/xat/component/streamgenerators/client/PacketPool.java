/*
 * Blocking FIFO queue shared by the receive threads, which add packets, and the stream feeder,
 * which takes them out in arrival order.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client;

import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.Packet;

import java.util.ArrayList;

public class PacketPool implements ClientAdder,Consumer{
    ArrayList packets = null;
    public PacketPool(){
        packets = new ArrayList();
    }
    public synchronized void addPacket(Packet p){
        packets.add(p);
        // removePacket waits only while the list is empty, so a wake-up is sent when an add takes
        // the list from empty to one element.
        if(packets.size() == 1){
            notify();
        }
    }
    public synchronized Packet removePacket() throws InterruptedException {
        while(packets.size() == 0){
            wait();
        }
        return (Packet)packets.remove(0);
    }
    
}
