package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol;

/**
 * A convenient tag
 */
public interface Protocol {

}
