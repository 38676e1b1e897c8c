package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol;

//This allows from the send/receive classes to check type of class received
public interface ReplicationStyleProtocol {

}
