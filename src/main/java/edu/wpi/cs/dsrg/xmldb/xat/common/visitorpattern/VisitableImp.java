/*
 * Implements accept by passing itself to the visitor's one-parameter visit, ignoring the result.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern;

public class VisitableImp implements Visitable {
	public VisitableImp() {
	}

	public void accept(Visitor vi) {
		vi.visit(this);
	}
}
