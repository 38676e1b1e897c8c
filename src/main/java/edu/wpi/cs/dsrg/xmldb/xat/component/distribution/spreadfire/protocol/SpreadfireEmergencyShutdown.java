/*
 * Serializable message with no usable data; receivers act on its type alone.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol;

import java.io.Serializable;

public class SpreadfireEmergencyShutdown 
	implements Serializable, ReplicationStyleProtocol {

	@SuppressWarnings("unused")
	private String foo = "bar";

}
