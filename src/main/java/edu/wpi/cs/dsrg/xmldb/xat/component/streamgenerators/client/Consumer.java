/*
 * Taking side of the pool, which blocks until a packet is there.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client;

import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.Packet;

public interface Consumer{
    public Packet removePacket() throws InterruptedException;
}
