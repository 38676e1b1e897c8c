package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.interfaces;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.SourceVertex;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.SourceNode;

/**
 * The <code>Source</code> interface represents a source data element.
 *  
 */
public interface Source extends SourceVertex, SourceNode {
	//inherits both SourceNode and SourceVertex methods
}
