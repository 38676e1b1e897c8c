package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet;

import java.io.Serializable;

/** 
 * This class represents a packet.
 * 
 *
 */
public class NetworkPacket implements Serializable {
    /** The maximum size of the network packet */
    private int size = 100;
	/** The current position of the cursor of this packet. */
	private int cursor = 0;
	/** The packets to be stored in this network packet. */
	private Packet[] packets = null;

    /**
     * Constructs a network packet.
     */
    public NetworkPacket() {
        this.packets = new Packet[this.size];
    }

    /**
     * Constructs a network packet.
     *
     *
     * @param size The size of the network packet
     */
    public NetworkPacket(int size) {
        this.size = size;
        this.packets = new Packet[this.size];
    }

	/**
	 * Adds packet to this network packet.
	 * 
	 * @param packet the packet to be added to this network packet.
	 * @throws ArrayIndexOutOfBoundsException if this network packet already
	 * reached its maximum capacity.
	 * 
	 */
	public void addPacket(Packet packet) 
	throws ArrayIndexOutOfBoundsException {
		packets[cursor] = packet;
		cursor++;
	}
	
	/**
	 * Returns the packet given a location inside this network packet.
	 * 
	 * @param location given position to retrieve the packet in the network packet.
	 */
	public Packet getPacket(int location) {
		return packets[location];
	}
	
	/**
	 * Returns the current size of this network packet.
	 * 
	 * @return the current size of this network packet.
	 */
	public int size() {
		return cursor;
	}

    /**
     * Returns the total size.
     *
     * @return the total size.
     */
    public int totalSize() {
        return this.size;
    }

}
