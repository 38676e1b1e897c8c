/*
 * Pattern node built for a function step; it only passes the given string to the base constructor.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.bindingtree;

import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.DOMPatternNodeImp;

public class FunctionNodeImp extends DOMPatternNodeImp implements FunctionNode {

	public FunctionNodeImp() {
		super();
	}

	public FunctionNodeImp(String name) {
		super(name);
	}

}
