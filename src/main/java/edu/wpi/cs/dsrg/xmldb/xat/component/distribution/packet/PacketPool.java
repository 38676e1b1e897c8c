package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet;

import java.util.ArrayList;

/**
 * This is the implementation of a shared fifo queue used for receiving 
 * packets.
 *
 */
public class PacketPool {
    ArrayList packets = null;

    /**
     * Constructs a new instance.
     */
    public PacketPool() {
        this.packets = new ArrayList();
    }

    /**
     * Adds the packet to the packet buffer.
     *
     * @param p The new packet to be added to the pool.
     */
    public synchronized void addPacket(Packet p) {
        packets.add(p);

        if (packets.size() == 1)
            notify();
    }

    /**
     * Removes the packet from the pool.
     *
     * @return The packet retrieved from the pool.
     */
    public synchronized Packet removePacket() throws InterruptedException {
        while (packets.size() == 0)
            wait();

        Packet p = (Packet) packets.remove(0);

        return p;
    }

    /**
     * Gets the size of the PacketPool.
     *
     * @return The size of the PacketPool.
     */
    public synchronized int size() {
        return packets.size();
    }

    /**
     * Gets the content of this object in String representation.
     *
     * @return The contents of this object in String representation.
     */
    public String toString() {
        return packets.toString();
    }
}
