/*
 * An empty marker interface that declares no methods.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces;

public interface DiffNode {
}
