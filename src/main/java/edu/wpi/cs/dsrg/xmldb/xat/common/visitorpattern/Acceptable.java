/*
 * Adds to the Visitable marker an accept method taking a Visitor.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern;

public interface Acceptable extends Visitable {

	public void accept(Visitor vi);
}
