package edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern;

import java.io.Serializable;

/**
 * <p>Title: TinyProj</p>
 *
 * <p>Description: Marker interface for objects that can be visited in the visitor pattern</p>
 */
public interface Visitable extends Serializable {
	//pure interface
}
