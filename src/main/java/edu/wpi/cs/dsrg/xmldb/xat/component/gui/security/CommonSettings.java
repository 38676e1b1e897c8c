package edu.wpi.cs.dsrg.xmldb.xat.component.gui.security;

/**
 * Marks the parts of the Server StreamShield form.
 */
public interface CommonSettings {
}
