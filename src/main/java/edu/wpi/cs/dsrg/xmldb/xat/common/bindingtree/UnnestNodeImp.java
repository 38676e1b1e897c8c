/*
 * Pattern node built for an unnest step; it only passes the given string to the base constructor.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.bindingtree;

import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.DOMPatternNodeImp;

public class UnnestNodeImp extends DOMPatternNodeImp implements UnnestNode {

	public UnnestNodeImp() {
		super();
	}

	public UnnestNodeImp(String name) {
		super(name);
	}

}
