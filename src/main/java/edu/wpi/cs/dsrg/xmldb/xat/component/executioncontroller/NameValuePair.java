package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import java.io.Serializable;

/**
 * One setting of a config file, or one statistic and its quantifier.
 */
public class NameValuePair implements Serializable {
	private String name;

	private String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return name + "=" + value;
	}
}
