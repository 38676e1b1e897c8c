package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

/**
 * The AccessStream interface is used by the Working@Query Queue to access a
 * stream.
 */
public interface AccessStream {
    
	public XATStream getStream(String streamName);
}
