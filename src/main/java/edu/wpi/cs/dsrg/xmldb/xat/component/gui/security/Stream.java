package edu.wpi.cs.dsrg.xmldb.xat.component.gui.security;

/**
 * A stream shown on the StreamShield forms, known by its name.
 */
public class Stream {
	private String name;

	public Stream(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
