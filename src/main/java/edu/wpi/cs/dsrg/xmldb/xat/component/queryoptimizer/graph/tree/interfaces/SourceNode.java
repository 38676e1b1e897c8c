package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces;

/**
 * Adds nothing to Node. Source combines it with SourceVertex.
 */
public interface SourceNode extends Node {
	//inherits node methods
}
