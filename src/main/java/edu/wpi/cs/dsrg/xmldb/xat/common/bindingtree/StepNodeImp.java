/*
 * Pattern node built for node and descendant steps; it passes the given string to the base
 * constructor.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.bindingtree;

import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.DOMPatternNodeImp;

public class StepNodeImp extends DOMPatternNodeImp implements StepNode {

	public StepNodeImp() {
		super();
	}

	public StepNodeImp(String name) {
		super(name);
	}

}
