/*
 * Receiving side of the pool: receive threads put packets here.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client;

import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.Packet;

public interface ClientAdder {

    public void addPacket(Packet p);
}
